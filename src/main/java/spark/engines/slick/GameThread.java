package spark.engines.slick;

import org.lwjgl.opengl.Display;

/**
 * A thread to be started to create the LWJGL Display
 * 
 *
 */
final class GameThread extends Thread {
	
		/**
		 * The applet whose game container is initialized on this thread.
		 */
		private SparkAppletGameContainer container;
		
		/**
		 * Create a new GameThread
		 * 
		 * @param container The container we'll create on
		 */
		GameThread(SparkAppletGameContainer container) {
			super();
			
			this.container = container;
		}
		
		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run() {
			try {
				container.gameContainer.initialize();
			} catch (Exception e) {
				e.printStackTrace();
				
				// On failure the display is torn down and the canvas swapped for an error panel
				// inside the container.
				if (Display.isCreated()) {
					Display.destroy();
				}
				
				container.canvas.setVisible(false);
				
				container.add(new ErrorPanel(container, e));
				container.validate();
			}
		}
	
}
