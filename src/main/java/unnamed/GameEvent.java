package unnamed;

/**
 * Plain holder for one event. All fields are public and mutable.
 */
public final class GameEvent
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
