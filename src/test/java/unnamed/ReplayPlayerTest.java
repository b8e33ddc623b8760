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
import java.util.Arrays;

import org.junit.Test;

import spark.Spark;
import spark.Stage;
import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;

public class ReplayPlayerTest
{
	/**
	 * Five ö part a recorded line from its time in ms.
	 */
	private static final String SEP = "\u00f6\u00f6\u00f6\u00f6\u00f6";

	@Test
	public void formatTimeShowsHoursOnlyWhenThereAreAny()
	{
		// 3723000 ms is 1 h 2 min 3 s; 999 ms truncates to 0:00.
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
			out.println("mapname TwoTeams.map" + SEP + "500");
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
		new File(dir, "maps").mkdir();
		Spark spark = new Spark();
		spark.settings.particlesEnabled = false;
		spark.currentScreen = new GameMode("Replay");
		spark.engine = new SlickEngine(spark);
		spark.engine.game = new SlickGame(spark, spark.engine);
		ReplayPlayer player = ReplayPlayer.create(spark, "test.rec");
		// A second replay cannot start while this one exists.
		assertNull(ReplayPlayer.create(spark, "test.rec"));
		// the map is loaded at once, as the server's line loads it
		assertEquals("[mapname TwoTeams.map]", spark.connection.pending.toString());
		// The map site runs only while the mapname line is handled.
		try (Stage mapSite = new Stage())
		{
			mapSite.stub("MapSite");
			spark.connection.poll();
		}
		// the filtered lines are dropped, the sent ones become the server's relayed form, each kept
		// line waits the time since the one before; the first kept line starts the clock
		StringBuilder kept = new StringBuilder();
		for (Object event : player.events)
			kept.append(((TimedName) event).name).append(" after ").append(((TimedName) event).timestamp).append("; ");
		assertEquals("playerjoin 1 Bob after 0; chat 3 hello after 2000; state 3 7 8 after 2000; turrethit 3 64 2 34 after 600; remove 3 after 400; move 1 2 after 3000; ",
				kept.toString());
		// From the first kept line at 1000 to the last at 9000.
		assertEquals(8000L, player.getTotalDuration());
		// Each is refused: a time out of bounds, four parts, or not a number.
		for (String bad : new String[] { "0", "9", "1 2 3 4", "x", "0 0 8 1" })
		{
			try
			{
				player.seek(bad);
				fail(bad);
			}
			catch (NumberFormatException expected) { }
		}
		// 0 h 0 min 8 s, the whole length, is allowed.
		player.seek("0 0 8");
		assertTrue(spark.replaySeeking);
		assertEquals(ReplayPlayer.maxSpeed, spark.replaySpeed, 0f);

		// back from 0:06 to 0:02: the others leave, none still driving when the start adds them again
		Field elapsed = ReplayPlayer.class.getDeclaredField("elapsed");
		elapsed.setAccessible(true);
		// As if played to 0:06.
		elapsed.set(player, 6000L);
		// bob driving, and the map as the lines played so far left it: the switch red, the turret
		// hit, a score
		spark.connection.pending.add("newplayer 1 1 bob");
		spark.connection.pending.add("switch 1 0");
		spark.connection.pending.add("turrethit 1 64 2 100 2040 1928 0.0");
		spark.connection.pending.add("capture 1 0 1");
		spark.connection.poll();
		spark.inputState.players[1].moveX = 1;
		spark.hud.elapsedMs = 6000L;
		player.seek("2");
		assertFalse(spark.inputState.players[1].active);
		assertEquals(0, spark.inputState.players[1].moveX);
		// the map starts again as at the replay's start
		assertEquals(-1, ((Switch) spark.currentLevel.switches.get(0)).team);
		assertEquals(0, spark.currentLevel.counters[1]);
		assertEquals(224.0F, ((Turret) spark.currentLevel.turrets.get(0)).health, 0.0F);
		assertEquals("[0, 0, 0, 0]", Arrays.toString(spark.hud.teamScores));
		assertEquals(0L, spark.hud.elapsedMs);
		assertEquals(8000L, player.getTotalDuration());

		// the player plays the replay through to its last line
		spark.spectating = true;
		// Waits up to 20 s, 200 rounds of 100 ms, for the last line.
		for (int i = 0; i < 200 && !spark.connection.pending.contains("move 1 2"); i++)
			Thread.sleep(100);
		assertTrue(spark.connection.pending.contains("move 1 2"));
	}
}
