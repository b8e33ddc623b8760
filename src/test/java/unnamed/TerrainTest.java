/*
 * Checks where Terrain places each tile id's sprite in its sheet, and which ids count as solid or
 * blocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TerrainTest
{
	@Test
	public void tilesSitInA40WideSheetOf16PixelCells()
	{
		// Tile 85 sits at column 85 % 40 = 5 and row 85 / 40 = 2, giving 5 * 16 = 80 and 2 * 16 =
		// 32.
		assertEquals(80, Terrain.spriteX[85]);
		assertEquals(32, Terrain.spriteY[85]);
	}

	@Test
	public void emptyTilesAndIdsPastTheSheetAreNeverHit()
	{
		assertTrue(Terrain.isSolid(1, 0.0));
		assertFalse(Terrain.isSolid(280, 0.0));
		assertFalse(Terrain.isSolid(4000, 0.0));
		assertTrue(Terrain.isBlockedTile(1));
		assertFalse(Terrain.isBlockedTile(160));
	}
}
