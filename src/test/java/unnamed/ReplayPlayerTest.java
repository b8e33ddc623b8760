package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;

import spark.Spark;

public class ReplayPlayerTest
{
	private static final String SEP = "\u00f6\u00f6\u00f6\u00f6\u00f6";

	@Test
	public void formatTimeShowsHoursOnlyWhenThereAreAny()
	{
		assertEquals("1:02:03", ReplayPlayer.formatTime(3723000L));
		assertEquals("1:05", ReplayPlayer.formatTime(65000L));
		assertEquals("0:00", ReplayPlayer.formatTime(999L));
	}

	@Test
	public void seekKeepsFilteredGapsAndRefusesTimesOutOfBounds() throws Exception
	{
		File dir = Files.createTempDirectory("replay").toFile();
		new File(dir, "replays").mkdir();
		Spark.dataDirectory = dir.getPath() + "/";
		try (PrintWriter out = new PrintWriter(new File(dir, "replays/test.rec")))
		{
			out.println("mapname Arena" + SEP + "500");
			out.println("playerjoin 1 Bob" + SEP + "1000");
			out.println("ping 5" + SEP + "2000");
			out.println("TCPSENT 3 chat hello" + SEP + "3000");
			out.println("TCPSENT 3 ping 1" + SEP + "4000");
			out.println("move 1 2" + SEP + "9000");
		}
		Spark spark = new Spark();
		ReplayPlayer player = ReplayPlayer.create(spark, "test.rec");
		assertNull(ReplayPlayer.create(spark, "test.rec"));
		// mapname, ping and the sent ping are dropped; the first kept line starts the clock
		assertEquals(8000L, player.getTotalDuration());
		for (String bad : new String[] { "0", "9", "1 2 3 4", "x", "0 0 8 1" })
		{
			try
			{
				player.seek(bad);
				fail(bad);
			}
			catch (NumberFormatException expected) { }
		}
		player.seek("0 0 8");
		assertTrue(spark.inGame);
		assertEquals(ReplayPlayer.maxSpeed, spark.scale, 0f);
	}
}
