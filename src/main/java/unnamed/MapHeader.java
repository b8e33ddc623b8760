package unnamed;

public final class MapHeader
{
	/**
	 * Stored as chars, so each is an unsigned 16-bit number from 0 to 65535.
	 */
	public char mapColor;
	public char teamCount;
	public char flagDamageSpec;
	public char defaultDamageSpec;
	public int mapWidth;
	public int mapHeight;
	/**
	 * Each per-team buffer holds exactly four chars and cannot be reassigned.
	 */
	final char[] teamInfo = new char[4];
	final char[] sisLength = new char[4];
	final char[] sis = new char[4];	
	int mapNameLength;
	public String mapName;
	char mapLetter;
	int offset;
	public int[] mapSlots;
	public String description;
	
}
