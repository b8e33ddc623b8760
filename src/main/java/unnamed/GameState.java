package unnamed;

import spark.Spark;

/**
 * The local player's state: slot, team, camera and view offset, and the flags the HUD, input and
 * weapons share.
 */
public class GameState
{
	private final Spark spark;

	// the local player's slot
	public int playerId;
	public String playerName;
	// the local team; -1 while spectating
	public int team = -1;
	// the player a spectator's camera follows; -1 for none
	public int targetIndex = -1;
	// team changes are refused until startTime passes this
	public long teamLockUntil;

	// world position the view is centred on (the local ship, or the spectator camera)
	public float cameraX;
	public float cameraY;
	// screen position of that point: x - (cameraX - offsetX) turns world into screen
	public int offsetX;
	/**
	 * Same on y. For example, with cameraX 500 and offsetX 320, world x 600 is drawn at screen x
	 * 420.
	 */
	public int offsetY;
	public boolean cameraLocked;

	public int moveX;
	public int moveY;

	public boolean dead;
	public boolean spectating;
	// carrying a flag: the weapons take the map's flag costs and damage
	public boolean altMode;
	// elected president in Assassin mode
	public boolean vip;
	public boolean shielded;
	public boolean lowHealthWarned;
	public int lastAttacker = -1;
	public int respawnTimer = -1;
	public long recoverTime;
	public long recoverDelay;

	public boolean holdingPen;
	public long holdEndTime;
	/**
	 * Stays true until the server's respawns line gives a count of 0 or less.
	 */
	public boolean respawnAllowed = true;

	public boolean mutedGlobal;
	public boolean mutedPublic;

	public boolean needsRedraw;

	// tile under the cursor, shown by "/debug tile"
	public int tileX;
	public int tileY;
	public int tileValue;

	public GameState(Spark spark)
	{
		this.spark = spark;
	}

	/**
	 * The game clock, sent as the last field of each shot and hit message.
	 */
	public final long stamp()
	{
		// The same for everything sent in one update, since startTime is set once per frame.
		return spark.startTime;
	}
}
