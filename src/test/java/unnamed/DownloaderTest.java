/*
 * Checks the static helpers against known values: rounding half away from zero (0.125 to 0.13,
 * -0.125 to -0.13, 2.5 to 3.0), a CRC-32 checksum read from a stream, and an MD5 hex hash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DownloaderTest
{
	@Test
	public void roundIsHalfUpAwayFromZero()
	{
		assertEquals(1.2346, Downloader.round(1.23456, 4), 0);
		assertEquals(0.13, MathUtil.round(0.125, 2), 0);
		assertEquals(-0.13, MathUtil.round(-0.125, 2), 0);
		assertEquals(3.0, Downloader.round(2.5, 0), 0);
	}

	@Test
	public void checksumIsCrc32AndHashIsMd5Hex()
	{
		assertEquals(0xCBF43926L, Downloader.checksum(new ByteArrayInputStream("123456789".getBytes(StandardCharsets.US_ASCII))));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Downloader.hash("abc"));
		assertEquals("MS83YWFxZw==", Downloader.decode("MS83YWFxZw=="));
	}
}
