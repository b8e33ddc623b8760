package unnamed;

/**
 * One flag on the map. All fields are public and mutable.
 */
public final class Flag
{
	public boolean active;
	public int priority;
	public float x;
	public float y;
	public int eventType;
	public int playerId;
	public long startTime;
	public long endTime;
}
