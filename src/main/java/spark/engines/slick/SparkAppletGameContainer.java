package spark.engines.slick;

import java.applet.Applet;

import org.newdawn.slick.util.Log;

/**
 * The applet the game runs in: the display lives in canvas and the game loop runs on its own
 * thread from the moment the canvas is shown until it is removed.
 */
public class SparkAppletGameContainer extends Applet {
	protected GameCanvas canvas;
	protected SparkGameContainer engine;
	protected GameThread gameThread;

	/**
	 * Starts the game thread, once; called when the canvas is added.
	 */
	final void startDisplay() {
		if (gameThread != null)
			return;

		gameThread = new GameThread(this);
		gameThread.start();
	}

	/**
	 * Stops the game loop and waits for the game thread to end; called when the canvas is removed.
	 */
	final void stopDisplay() {
		engine.recover();

		try {
			gameThread.join();
		} catch (InterruptedException e) {
			Log.error(e);
		}
	}
}
