package spark.engines.slick;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.PixelFormat;
import org.newdawn.slick.openal.SoundStore;
import org.newdawn.slick.opengl.InternalTextureLoader;
import org.newdawn.slick.util.Log;

/**
 * An utility to create the LWJGL display
 * 
 *
 */
public final class DisplayInitializer {
	
	private SparkGameContainer gameContainer;

	private SparkAppletGameContainer container;
	
	/**
	 * Create a new display initializer around an applet container
	 * 
	 * @param container The container to create the display within
	 */
	public DisplayInitializer(SparkAppletGameContainer container, SparkGameContainer gameContainer) {		
		this.container = container;
		this.gameContainer = gameContainer;
	}
	
	/**
	 * Create the actual display, falling back to the default pixel format
	 */
	private void createDisplay() throws LWJGLException {
		try {
			// Asks for a pixel format of 8,8,0 first; if that fails the half-made display is
			// destroyed and the default format is used.
			Display.create(new PixelFormat(8,8,0));
		} catch (Exception e) {
			Display.destroy();
			Display.create();
		}
	}
	
	/**
	 * Begin the display creation. Will call on the initializer provided in 
	 * the constructor
	 */
	public final void startDisplay() {
		try {
			// The display has to be parented to the canvas before it is created.
			Display.setParent(container.canvas);

			Display.setVSyncEnabled(true);
			
			try{
				createDisplay();
			}catch (LWJGLException e){
				e.printStackTrace();
				
				//retry once after a short pause
				Thread.sleep(2000);
				
				createDisplay();
			}
			
			try {
				// Cached textures and sounds are cleared before the game container starts on the
				// new context.
				InternalTextureLoader.get().clear();
				SoundStore.get().clear();
				
				gameContainer.start();
			} catch (Exception e) {
				Log.error(e);
				
				gameContainer.stopLoop();
			}
			
			container.canvas.requestFocus();
			
			gameContainer.runLoop();
			
		} catch (Throwable t) {
			// Rethrows any throwable unchanged, checked ones included, without declaring them.
			throw sneakyThrow(t);
		}
	}	
	
	//rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
