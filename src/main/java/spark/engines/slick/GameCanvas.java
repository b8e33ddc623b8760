package spark.engines.slick;

import java.awt.Canvas;

/**
 * A canvas to contain our GL display
 * 
 *
 */
final class GameCanvas extends Canvas {
	
		private SparkAppletGameContainer container;
		
		/**
		 * Create a new game canvas
		 * 
		 * @param container The container holding the canvas
		 */
		GameCanvas(SparkAppletGameContainer container) {
			// Display creation is tied to the canvas lifecycle through the notify hooks below.
			super();
			this.container = container;
		}
		
		/**
		 * @see java.awt.Canvas#addNotify()
		 */
		@Override
		public final void addNotify() {
			// The display can only be parented once the native peer exists, so startDisplay comes
			// after super.addNotify.
			super.addNotify();
			container.startDisplay();
		}
		
		/**
		 * @see java.awt.Canvas#removeNotify()
		 */
		@Override
		public final void removeNotify() {
			// The display is stopped before the peer is removed.
			container.stopDisplay();
			super.removeNotify();
		}
}
