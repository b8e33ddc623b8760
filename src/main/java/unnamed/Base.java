package unnamed;

import org.newdawn.slick.particles.ConfigurableEmitter;

/**
 * A flag or switch base found on the map: its tile, the team and type it belongs to, and
 * whether it currently holds a flag (index: the flag it was built for, into SparkMap.flags).
 */
public class Base
{
	/**
	 * All fields are public and set from outside, and nothing here checks their ranges.
	 */
	public int x;
	public int y;
	public int team;
	public int type;
	public int index;
	public int tile;
	public boolean active;
	/** the ring shown around an active base in assassin mode */
	public ConfigurableEmitter emitter;
}
