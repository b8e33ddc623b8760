package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SoundPlayerTest
{
	@Test
	public void aSoundIsPlacedFromTheShipAndDroppedPastTheHearingRange()
	{
		// 300 px left of the ship and 400 px down (500 px off): heard from the left, behind
		assertArrayEquals(new float[] {-300, 0, 400}, SoundPlayer.place(-300, 400, 600), 0);
		// Exactly 600 px off is still heard.
		assertArrayEquals(new float[] {0, 0, -600}, SoundPlayer.place(0, -600, 600), 0);
		// 640 px off
		assertNull(SoundPlayer.place(400, 500, 600));
	}
}
