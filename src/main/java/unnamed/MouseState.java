package unnamed;

/**
 * Where the mouse is on screen and whether a button is held; input writes it, the HUD and
 * InputHandler read it.
 */
public final class MouseState
{
	/**
	 * Screen pixels, as SlickGame's mouse handlers store them.
	 */
	public int x;
	public int y;
	public boolean pressed;
}
