package spark.engines.slick;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.slick.BasicGame;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.TrueTypeFont;
import org.newdawn.slick.particles.ParticleIO;
import org.newdawn.slick.particles.ParticleSystem;

import spark.Spark;
import sparkresource.SparkResource;
import unnamed.Turret;

/**
 * The Slick game that SlickEngine hands to its container. All drawing goes through graphics,
 * the context of the frame being rendered.
 */
public final class SlickGame extends BasicGame {
	/**
	 * The particle templates the game code looks up in spark.properties by name and duplicates.
	 */
	private static final String[] EMITTERS = { "smoke", "healthbonus", "flagring", "shipexplosion1", "shipexplosion2",
			"missiletrail1", "missiletrail2", "grenadetrail1", "grenadetrail2", "grenadeexplosion", "missileexplosion" };

	/**
	 * spark and engine stay null until bind is called; the applet builds the game with both null.
	 */
	private Spark spark;
	private SlickEngine engine;
	private GameContainer container;

	public Graphics graphics;

	public SlickGame(Spark spark, SlickEngine engine){
		super("Spark");

		bind(spark, engine);
	}

	public final void bind(Spark spark, SlickEngine engine){
		this.spark = spark;
		this.engine = engine;
	}

	@Override
	public void init(GameContainer container) throws SlickException {
		// Kept for mouseMoved, which reads the position from this container's input.
		this.container = container;
		// Text is measured (map summary, player labels) before the first frame is drawn.
		graphics = container.getGraphics();
		container.setTargetFrameRate(SlickEngine.fpsCap);
		// A slow frame is updated in steps of at most 20 ms, so that no ship or shot moves through
		// a 16 px wall in one step.
		container.setMaximumLogicUpdateInterval(20);
		container.setShowFPS(false);

		// sparkresource/image<N>.png fills image slot N; slots without a file stay empty.
		for (int i = 0; i < engine.resources.images.length; i++){
			InputStream in = SparkResource.class.getResourceAsStream("image" + i + ".png");
			if (in != null)
				engine.resources.images[i] = new Image(in, "image" + i + ".png", false);
		}

		// 0 and 1 plain text and chat, 2 player labels (measured) and 3 HUD (drawn) the same, 4
		// large numbers and banners.
		engine.resources.fonts[0] = new TrueTypeFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12), true);
		engine.resources.fonts[1] = engine.resources.fonts[0];
		engine.resources.fonts[2] = new TrueTypeFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11), true);
		engine.resources.fonts[3] = engine.resources.fonts[2];
		engine.resources.fonts[4] = new TrueTypeFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16), true);

		spark.particles = new ParticleSystem(new Image(SparkResource.class.getResourceAsStream("particle.png"), "particle.png", false));
		try{
			// Each template is stored under its own name. An IOException from any one ends init,
			// so the game does not start with only some of them.
			for (String name : EMITTERS)
				spark.properties.put(name, ParticleIO.loadEmitter(SparkResource.class.getResourceAsStream("emitters/" + name + ".xml")));
		}catch (IOException e){
			throw new SlickException("Could not load the particle emitters", e);
		}

		// A cursor that cannot be made is only logged; the HUD draws its own cursor anyway.
		try{
			spark.hud.loadCursors();
		}catch (SlickException e){
			e.printStackTrace();
		}
	}

	@Override
	public void update(GameContainer container, int delta) throws SlickException {
		// Taken once per update, so every line handled or sent in this frame carries the same
		// clock.
		spark.startTime = Spark.getTimeMillis();
		// Server lines are handled before anything moves, so this frame's update already sees
		// them.
		spark.connection.poll();
		// the frame rate the stats key prints
		spark.fps = container.getFPS();

		if (spark.currentLevel != null){
			// the local ship moves the way the movement keys last set, and its state goes out
			spark.inputState.setPlayerMove(spark.gameState.playerId, spark.gameState.moveX, spark.gameState.moveY);
			spark.inputState.update(delta);
			spark.ships.update(delta);
			spark.currentLevel.touchObjects();
			// Sent after the ships have moved and touched objects, so the state that goes out
			// includes this frame's movement.
			spark.inputState.sendState();
			spark.currentLevel.tickAnimations();
			for (Object turret : spark.currentLevel.turrets)
				((Turret)turret).update();
			spark.gameView.tick();
			spark.hud.updateSlide(delta);
			// a replay's clock runs with its lines instead (ReplayPlayer)
			if (!spark.currentScreen.isReplay())
				spark.hud.tickClock(delta);
		}
		// Particles keep running with no level as well.
		spark.particles.update(delta);
	}

	@Override
	public void render(GameContainer container, Graphics g) throws SlickException {
		// Other code draws through graphics rather than g, so it must point at this frame's
		// context before anything is drawn.
		graphics = g;
		// shut down in this frame: the applet's loop ends after it, without the engine
		if (spark.shuttingDown)
			return;

		if (spark.currentLevel != null){
			// The map, shots and effects are placed without the flip factors, so they are mirrored
			// by the transform; ships, labels and the HUD apply the flip themselves.
			engine.applyTransform(g);
			spark.currentLevel.render();
			// Reset so that the players' tick runs without the map's transform.
			g.resetTransform();

			spark.inputState.tickPlayers();

			engine.applyTransform(g);
			spark.lasers.render();
			spark.bouncyMissiles.render();
			spark.sparks.draw();
			// The shrapnel through the small explosions share one sprite span. endSprites closes
			// it before the particles are drawn.
			engine.beginSprites(1);
			spark.shrapnel.draw();
			spark.missiles.render();
			spark.grenades.render();
			spark.flashes.draw();
			spark.explosions.draw();
			spark.smallExplosions.draw();
			engine.endSprites();
			// World to screen as in GameState: with cameraX 500 and offsetX 320 the offset is
			// -180, so a particle at world x 600 lands at 420.
			spark.particles.render(spark.gameState.offsetX - spark.gameState.cameraX, spark.gameState.offsetY - spark.gameState.cameraY);
			g.resetTransform();

			spark.inputState.renderPlayers();
			spark.inputState.renderEffects();
			if (spark.settings.interfaceOn)
				spark.hud.render();
		}

		// Drawn with or without a level, in this order, so the menu is over the chat and the
		// cursor is over both.
		spark.chat.render();
		spark.menu.render();
		spark.hud.drawCursor();
		// drawCursor leaves its sprite span open in most branches.
		engine.endSprites();
	}

	@Override
	public void keyPressed(int key, char c){
		spark.input.handleKey(key, c, true);
	}

	@Override
	public void keyReleased(int key, char c){
		spark.input.handleKey(key, c, false);
	}

	@Override
	public void mousePressed(int button, int x, int y){
		spark.mouse.x = x;
		spark.mouse.y = y;
		spark.mouse.pressed = true;
		// InputHandler reads the position from spark.mouse, so it is stored before the click is
		// handled.
		spark.input.handleClick(button);
	}

	@Override
	public void mouseReleased(int button, int x, int y){
		spark.mouse.x = x;
		spark.mouse.y = y;
		spark.mouse.pressed = false;
	}

	/**
	 * While the mouse is grabbed Slick passes only the movement here, so the position is read from
	 * the input, which keeps it within the window.
	 */
	@Override
	public void mouseMoved(int oldx, int oldy, int newx, int newy){
		spark.mouse.x = container.getInput().getMouseX();
		spark.mouse.y = container.getInput().getMouseY();
	}

	@Override
	public void mouseDragged(int oldx, int oldy, int newx, int newy){
		// A drag moves the cursor exactly as a plain move does.
		mouseMoved(oldx, oldy, newx, newy);
	}

	/**
	 * The wheel comes in as buttons 4 (up) and 5 (down), which InputHandler reads as weapon slot
	 * choices.
	 */
	@Override
	public void mouseWheelMoved(int change){
		// A change of 0 does nothing.
		if (change > 0)
			spark.input.handleClick(4);
		else if (change < 0)
			spark.input.handleClick(5);
	}

	@Override
	public boolean closeRequested(){
		// Returning true lets Slick go on closing after the game has shut down.
		spark.shutdown();
		return true;
	}
}
