package unnamed;

public final class TileAnimation
{
	/**
	 * frame and frameDelay are chars, so they hold 0..65535 and wrap past that.
	 */
	char frame;
	public char frameDelay;
	/**
	 * Fixed at 32 slots. frameCount is not tied to this length here.
	 */
	public final int[] values = new int[32];
	int frameCount;
	long nextFrameTime;
	
}
