package spark.engines.slick;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.Game;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.opengl.CursorLoader;
import org.newdawn.slick.opengl.ImageData;
import org.newdawn.slick.util.Log;

/**
 * The game container used in applet mode. Its display is created inside the applet's canvas by
 * initialize(), or, where the applet (SparkWeb) has made the display itself, the applet calls
 * start() and runLoop().
 */
public class SparkGameContainer extends GameContainer {
	/**
	 * The applet whose canvas initialize() creates the display in; null for SparkWeb.
	 */
	private final SparkAppletGameContainer applet;

	public SparkGameContainer(SparkAppletGameContainer applet, Game game) {
		super(game);

		this.applet = applet;
	}

	/**
	 * Creates the display in the applet's canvas and runs the game on it until it is stopped.
	 */
	public final void initialize() {
		new DisplayInitializer(applet, this).startDisplay();
	}

	/**
	 * Sets up GL and input and initializes the game; the display must exist.
	 */
	public final void start() throws SlickException {
		// the size of the canvas the display is parented to
		width = Display.getWidth();
		height = Display.getHeight();
		// The width and height read just above must be set before GL setup and the orthographic
		// view use them.
		initSystem();
		enterOrtho();

		// Any failure, native ones included, is only logged, so a machine without controller
		// support still starts.
		try {
			getInput().initControllers();
		} catch (Throwable e) {
			Log.info("Controllers not available");
		}

		// The game is initialized only after GL is set up, since it loads images and fonts.
		game.init(this);
		// Discards the time spent in init so the first frame's delta does not include it.
		getDelta();
	}

	/**
	 * Stops the game loop.
	 */
	public final void stopLoop() {
		// runLoop checks this between frames, so the frame in progress still completes.
		running = false;
	}

	/**
	 * Runs the game loop until it is stopped, then destroys the display.
	 */
	public final void runLoop() throws SlickException {
		while (running) {
			int delta = getDelta();
			updateAndRender(delta);
			updateFPS();
			// Swaps the buffers and polls input once per frame.
			Display.update();
		}

		// The display is destroyed on the loop's own thread, after the last frame.
		Display.destroy();
	}

	public final void setFullscreen(boolean fullscreen) throws SlickException {
		// Asking for the mode already in use does nothing.
		if (fullscreen == Display.isFullscreen())
			return;

		try {
			Display.setFullscreen(fullscreen);
		} catch (LWJGLException e) {
			throw new SlickException("Unable to switch fullscreen", e);
		}
	}

	@Override
	public int getScreenWidth() {
		return Display.getDesktopDisplayMode().getWidth();
	}

	@Override
	public int getScreenHeight() {
		return Display.getDesktopDisplayMode().getHeight();
	}

	@Override
	public boolean hasFocus() {
		// Always true, whatever the canvas's focus.
		return true;
	}

	/**
	 * An applet has no window icon.
	 */
	@Override
	public void setIcon(String ref) throws SlickException {
	}

	@Override
	public void setIcons(String[] refs) throws SlickException {
	}

	@Override
	public void setMouseGrabbed(boolean grabbed) {
		Mouse.setGrabbed(grabbed);
	}

	@Override
	public boolean isMouseGrabbed() {
		return Mouse.isGrabbed();
	}

	@Override
	public void setMouseCursor(String ref, int hotSpotX, int hotSpotY) throws SlickException {
		try {
			// Any failure, native ones included, is rethrown as a SlickException.
			Mouse.setNativeCursor(CursorLoader.get().getCursor(ref, hotSpotX, hotSpotY));
		} catch (Throwable e) {
			throw new SlickException("Failed to set mouse cursor", e);
		}
	}

	@Override
	public void setMouseCursor(ImageData data, int hotSpotX, int hotSpotY) throws SlickException {
		try {
			Mouse.setNativeCursor(CursorLoader.get().getCursor(data, hotSpotX, hotSpotY));
		} catch (Throwable e) {
			throw new SlickException("Failed to set mouse cursor", e);
		}
	}

	@Override
	public void setMouseCursor(Image image, int hotSpotX, int hotSpotY) throws SlickException {
		try {
			// The image is copied flipped onto a power-of-two image, whose pixels make the cursor.
			Image temp = new Image(get2Fold(image.getWidth()), get2Fold(image.getHeight()));
			Graphics g = temp.getGraphics();
			ByteBuffer buffer = BufferUtils.createByteBuffer(temp.getWidth() * temp.getHeight() * 4);
			g.drawImage(image.getFlippedCopy(false, true), 0, 0);
			g.flush();
			// Only the image's own area is read into the buffer, starting at its beginning.
			g.getArea(0, 0, image.getWidth(), image.getHeight(), buffer);

			Mouse.setNativeCursor(CursorLoader.get().getCursor(buffer, hotSpotX, hotSpotY, temp.getWidth(), image.getHeight()));
		} catch (Throwable e) {
			throw new SlickException("Failed to set mouse cursor", e);
		}
	}

	@Override
	public void setMouseCursor(Cursor cursor, int hotSpotX, int hotSpotY) throws SlickException {
		try {
			Mouse.setNativeCursor(cursor);
		} catch (Throwable e) {
			throw new SlickException("Failed to set mouse cursor", e);
		}
	}

	@Override
	public void setDefaultMouseCursor() {
		try {
			// null restores the system's default cursor.
			Mouse.setNativeCursor(null);
		} catch (LWJGLException e) {
			Log.error(e);
		}
	}

	/**
	 * Smallest power of two not below fold, never below 2: 1 and 2 give 2, 20 gives 32, 33 gives
	 * 64.
	 */
	private int get2Fold(int fold) {
		int ret = 2;
		while (ret < fold)
			ret *= 2;
		return ret;
	}
}
