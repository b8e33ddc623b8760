/*
 * Checks the connection's dispatcher on a Spark with a temp data folder. Lines queued on pending
 * wait until an engine and game exist, and are then handled by their first word. What comes in and
 * goes out is written to the replay file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import spark.Spark;
import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;

public class NetClientTest
{
	@Test
	public void dispatchesOnTheFirstWordAndRecordsWhatComesAndGoes() throws Exception
	{
		File dir = Files.createTempDirectory("net").toFile();
		new File(dir, "replays").mkdir();
		Spark.dataDirectory = dir.getPath() + "/";
		Spark spark = new Spark();
		spark.gameView = new GameView(spark);
		spark.connection.pending.add("joingame 5");
		// nothing is handled before the game loop runs
		spark.connection.poll();
		assertEquals(0, spark.gameState.playerId);

		spark.engine = new SlickEngine(spark);
		spark.engine.game = new SlickGame(spark, spark.engine);
		spark.connection.pending.add("changeteam 5 1");
		spark.connection.pending.add("changeteam 7 2");
		spark.connection.pending.add("getstats 3 1");
		spark.connection.pending.add("ping 40");
		spark.connection.pending.add("ping 80");
		spark.connection.poll();
		// The joingame queued before the engine existed was kept and handled now, so the local id
		// is 5 and changeteam 5 sets the local team.
		assertEquals(5, spark.gameState.playerId);
		assertEquals(1, spark.gameState.team);
		assertEquals(2, spark.inputState.getTeam(7));
		assertEquals(80, spark.connection.lastPing);
		assertEquals(50, spark.connection.avgPing);

		File replay = new File(dir, "replays").listFiles()[0];
		// The pause gives the recorder time to write.
		Thread.sleep(200);
		String recorded = new String(Files.readAllBytes(replay.toPath()), StandardCharsets.UTF_8);
		assertTrue(recorded, recorded.contains("changeteam 7 2\u00f6"));
		// Each recorded line ends in ö; the reply to the last ping is recorded as sent, with the
		// local id.
		assertTrue(recorded, recorded.contains("TCPSENT 5 pong 80\u00f6"));
	}
}
