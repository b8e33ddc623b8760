package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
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
	public void loadKeepsTheLinesItPlaysOnceWithTheirGapsAndSeekRefusesTimesOutOfBoundsAndGoesBack() throws Exception
	{
		File dir = Files.createTempDirectory("replay").toFile();
		new File(dir, "replays").mkdir();
		Spark.dataDirectory = dir.getPath() + "/";
		try (PrintWriter out = new PrintWriter(new File(dir, "replays/test.rec")))
		{
			out.println("mapname Arena" + SEP + "500");
			out.println("playerjoin 1 Bob" + SEP + "1000");
			out.println("ping 5" + SEP + "2000");
			out.println("joingame 3" + SEP + "2100");
			out.println("recharge 3" + SEP + "2200");
			out.println("TCPSENT 3 chat hello" + SEP + "3000");
			out.println("TCPSENT 3 ping 1" + SEP + "4000");
			out.println("PLAYERSENT 3 STATE 7  8" + SEP + "5000");
			// a line the server sends back to the sender too: the server's copy alone is played
			out.println("TCPSENT 3 turrethit 64 2 34" + SEP + "5500");
			out.println("turrethit 3 64 2 34" + SEP + "5600");
			out.println("TCPSENT 3 remove" + SEP + "6000");
			out.println("move 1 2" + SEP + "9000");
		}
		Spark spark = new Spark();
		ReplayPlayer player = ReplayPlayer.create(spark, "test.rec");
		assertNull(ReplayPlayer.create(spark, "test.rec"));
		// the map is loaded at once, as the server's line loads it
		assertEquals("[mapname Arena]", spark.connection.pending.toString());
		// the filtered lines are dropped, the sent ones become the server's relayed form, each kept
		// line waits the time since the one before; the first kept line starts the clock
		StringBuilder kept = new StringBuilder();
		for (Object event : player.events)
			kept.append(((TimedName) event).name).append(" after ").append(((TimedName) event).timestamp).append("; ");
		assertEquals("playerjoin 1 Bob after 0; chat 3 hello after 2000; state 3 7 8 after 2000; turrethit 3 64 2 34 after 600; remove 3 after 400; move 1 2 after 3000; ",
				kept.toString());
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

		// back from 0:06 to 0:02: the others leave, none still driving when the start adds them again
		Field elapsed = ReplayPlayer.class.getDeclaredField("elapsed");
		elapsed.setAccessible(true);
		elapsed.set(player, 6000L);
		// slot 1 as addPlayer leaves it
		spark.inputState.players[1].team = 1;
		spark.inputState.players[1].active = true;
		spark.inputState.players[1].moveX = 1;
		player.seek("2");
		assertFalse(spark.inputState.players[1].active);
		assertEquals(0, spark.inputState.players[1].moveX);
		assertEquals(8000L, player.getTotalDuration());
	}
}
