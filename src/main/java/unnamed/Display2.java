package unnamed;

public final class Display2
{
	public char first;
	public char second;
	public char third;
	public char fourth;
	public int width;
	public int height;
	/**
	 * Each sample buffer holds exactly four chars and cannot be reassigned.
	 */
	final char[] sampleA = new char[4];
	final char[] sampleB = new char[4];
	final char[] sampleC = new char[4];	
	int cursor;
	public String label;
	char letter;
	int offset;
	public int[] indices;
	public String text;
	
}
