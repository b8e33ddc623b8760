package spark.engines.slick;

import java.applet.Applet;
import java.awt.BorderLayout;

import org.newdawn.slick.util.Log;

import spark.Spark;
import spark.SparkWeb;

/**
 * The applet the game runs in: the display lives in canvas and the game loop runs on its own
 * thread from the moment the canvas is shown until it is removed.
 */
public class SparkAppletGameContainer extends Applet {
	protected GameCanvas canvas;
	protected SparkGameContainer gameContainer;
	protected GameThread gameThread;

	/**
	 * Builds the game from the page's gameinfo and gameoptions parameters, hands it and its
	 * container to Spark, and adds the canvas the display is made in. A game that could not start
	 * (a name its Hash does not match, no server) shows the ErrorPanel with the reason instead.
	 */
	@Override
	public void init() {
		Spark.appletMode = true;
		Spark.main(new String[] { getParameter("gameinfo"), getParameter("gameoptions") });
		setLayout(new BorderLayout());
		// A set exitMessage means the game did not start. Only the error panel is added, so no
		// canvas is shown and no game thread starts.
		if (SparkWeb.exitMessage != null) {
			add(new ErrorPanel(this, new Exception(SparkWeb.exitMessage)));
			return;
		}
		SlickGame game = new SlickGame(null, null);
		gameContainer = new SparkGameContainer(this, game);
		Spark.initGame(gameContainer, game);

		canvas = new GameCanvas(this);
		canvas.setSize(getWidth(), getHeight());
		add(canvas);
		// The canvas takes focus so key events reach the game.
		canvas.setFocusable(true);
		canvas.requestFocus();
		// AWT paint requests are ignored; the game thread draws every frame itself.
		canvas.setIgnoreRepaint(true);
	}

	/**
	 * Starts the game thread, once; called when the canvas is added.
	 */
	final void startDisplay() {
		// Adding the canvas again does not start a second thread.
		if (gameThread != null)
			return;

		gameThread = new GameThread(this);
		gameThread.start();
	}

	/**
	 * Stops the game loop and waits for the game thread to end; called when the canvas is removed.
	 */
	final void stopDisplay() {
		// The loop finishes its current frame, then destroys the display; join waits for that.
		gameContainer.stopLoop();

		try {
			gameThread.join();
		} catch (InterruptedException e) {
			// An interrupted wait is only logged, and the game thread may still be running.
			Log.error(e);
		}
	}
}
