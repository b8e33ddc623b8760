package spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A game recorded by a live client, then watched by a client started on the replay file, as the
 * README says, with no game server running.
 */
public class ReplayTest
{
	@Test
	public void aRecordedGamePlaysBackAtItsPaceWithoutAServer() throws Exception
	{
		try (Stage stage = new Stage())
		{
			stage.stub("MapSite");
			Process server = stage.stub("GameServer", "17611");
			Process alice = stage.client("alice", stage.signIn("alice", 17611));
			assertTrue(Stage.await(stage.log("alice"), "New player added: alice   Index: 0"));
			Process bob = stage.client("bob", stage.signIn("bob", 17611));
			assertTrue(Stage.await(stage.log("alice"), "New player added: bob   Index: 1"));
			// bob stays about 3 s, which the playback must reproduce.
			Thread.sleep(3000);
			bob.destroy();
			assertTrue(Stage.await(stage.log("alice"), "Player removed bob   Index: 1"));
			alice.destroy();
			server.destroy();

			// Recorded under alice's own home, since each client's user.home is its own folder.
			File[] replays = stage.dir.resolve("alice/.armorcritical/replays").toFile().listFiles();
			assertEquals(1, replays.length);
			// The watcher reads the replay from its own data folder, so it is copied there.
			Path watched = stage.dir.resolve("carol/.armorcritical/replays/" + replays[0].getName());
			Files.createDirectories(watched.getParent());
			Files.copy(replays[0].toPath(), watched);
			String[] args = stage.signIn("carol", 17611);
			// Only the file name is passed; the client finds it in its replays folder.
			args[1] = new JSONObject(args[1]).put("replayFile", replays[0].getName()).toString();
			stage.client("carol", args);
			// the watcher spectates from a slot of its own, on the replay's map
			assertTrue(Stage.await(stage.log("carol"), "Map Name: TwoTeams"));
			assertTrue(Stage.await(stage.log("carol"), "New player added: carol   Index: 63"));
			assertTrue(Stage.await(stage.log("carol"), "New player added: bob   Index: 1"));
			// Timed from bob's join, so a replay at its recorded pace keeps him over 2.5 s of his
			// 3.
			long joined = System.currentTimeMillis();
			assertTrue(Stage.await(stage.log("carol"), "Player removed bob   Index: 1"));
			long stayed = System.currentTimeMillis() - joined;
			assertTrue("bob stayed " + stayed + " ms", stayed > 2500);
		}
	}
}
