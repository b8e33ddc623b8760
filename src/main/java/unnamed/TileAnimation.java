package unnamed;

public final class TileAnimation
{
	char flag;
	public char kind;
	/**
	 * Fixed at 32 slots. count is not tied to this length here.
	 */
	public final int[] values = new int[32];
	int count;
	long timestamp;
	
}
