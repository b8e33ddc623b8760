package unnamed;

/**
 * Per-tile terrain tables, indexed by tile id: a map slot without the animation bit, or the
 * current frame of an animation. Both are 16-bit values, so every table covers 0x10000 ids.
 *
 * Ids below 4000 are cells of the 40-tile-wide tileset, and of the collision sheets laid out the
 * same way, whose pixels give each tile's shape. These tables only choose which tiles are tested
 * against those pixels, and for whom; ids from 4000 up have no cell and are never tested.
 */
public final class Terrain
{
	/**
	 * 0x10000 is 65536, one entry for every 16-bit id, so any char-sized tile indexes these
	 * tables.
	 */
	private static final int TILES = 0x10000;
	private static final int SHEET_TILES = 4000;

	/** source cell of each tile in the tileset, in pixels */
	public static final int[] spriteX = new int[TILES];
	public static final int[] spriteY = new int[TILES];

	/**
	 * Empty tiles: not drawn (the background shows through); every ship is tested against their
	 * pixels. These are 160, 280 and 320, the tiles not counted in the map size.
	 */
	public static final boolean[] blocked = new boolean[TILES];

	/** the ship type a tile is closed to, -1 for none */
	public static final int[] owner = new int[TILES];

	/** the only ship type a tile is open to, -1 for all */
	public static final int[] team = new int[TILES];

	/**
	 * Tiles a flag carrier, or any other ship, is tested against: every drawn
	 * tile, whose pixels decide.
	 */
	public static final boolean[] flagCarrierBlocked = new boolean[TILES];
	public static final boolean[] normalBlocked = new boolean[TILES];

	static
	{
		for (int tile = 0; tile < TILES; tile++)
		{
			// E.g. tile 85 gives the cell (80, 32). Ids from 4000 up get a cell too, but it is
			// never read for a pixel test.
			spriteX[tile] = (tile % 40) << 4;
			spriteY[tile] = (tile / 40) << 4;
			owner[tile] = -1;
			team[tile] = -1;
			// True for every sheet tile, so isBlockedTile comes down to an id below 4000 that is
			// not one of the empty tiles.
			flagCarrierBlocked[tile] = tile < SHEET_TILES;
			normalBlocked[tile] = tile < SHEET_TILES;
		}
		blocked[160] = true;
		blocked[280] = true;
		blocked[320] = true;
	}

	/**
	 * Whether a shot moving at angle is tested against the tile's pixels: any drawn tile. Shots
	 * pass empty tiles, and no tile depends on the angle.
	 */
	public static boolean isSolid(int tile, double angle)
	{
		// The id test comes first, so blocked is only read for ids below 4000.
		return tile < SHEET_TILES && !blocked[tile];
	}

	/**
	 * Whether a landing shell bursts on the tile without a pixel test: any tile every ship is
	 * tested against, empty tiles aside.
	 */
	public static boolean isBlockedTile(int tile)
	{
		return !blocked[tile] && flagCarrierBlocked[tile] && normalBlocked[tile];
	}
}
