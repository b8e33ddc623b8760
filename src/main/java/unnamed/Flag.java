package unnamed;

/**
 * One flag on the map. All fields are public and mutable.
 */
public final class Flag
{
	/**
	 * Nothing here checks these fields; callers keep them consistent.
	 */
	public boolean active;
	public int blinkVisible;
	public float x;
	public float y;
	public int team;
	public int playerId;
	public long nextBlinkTime;
	public long blinkUntil;
}
