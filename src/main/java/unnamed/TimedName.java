package unnamed;

/**
 * A name associated with a timestamp.
 */
public final class TimedName
{
	/**
	 * Both fields are package-private and mutable.
	 */
	String name;
	long timestamp;

	public TimedName(String name, long timestamp)
	{
		this.name = name;
		this.timestamp = timestamp;
	}
}
