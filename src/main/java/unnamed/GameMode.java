package unnamed;

/**
 * Represents a game mode.
 */
public final class GameMode
{
	private String mode = null;

	public GameMode(String name)
	{
		this.mode = name;
	}

	/**
	 * Checks whether this is the replay mode.
	 * @return Whether the mode name is "Replay".
	 */
	public final boolean isReplay()
	{
		// The comparison is exact and case-sensitive.
		return mode.equals("Replay");
	}
}
