package spark.engines.slick;

import org.newdawn.slick.BasicGame;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;

import spark.Spark;

/**
 * The Slick game that SlickEngine hands to its container. All drawing goes through graphics,
 * the context of the frame being rendered.
 */
public final class SlickGame extends BasicGame {
	private Spark spark;
	private SlickEngine engine;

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
	}

	@Override
	public void update(GameContainer container, int delta) throws SlickException {
	}

	@Override
	public void render(GameContainer container, Graphics g) throws SlickException {
		graphics = g;
	}
}
