package unnamed;

/**
 * A switch found on the map: its tile position, the original tile, and the team that holds it
 * (-1 while no team does).
 */
public class Switch
{
	/**
	 * A tile position, not pixels; map tiles are 16 pixels square.
	 */
	public int x;
	public int y;
	public int tile;
	public int team;
}
