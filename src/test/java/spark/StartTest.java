package spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop start as a user runs it: the stand-ins of stubs/ and clients started through
 * Spark.main, each in a process of its own.
 */
public class StartTest
{
	private static Stage site;
	private Stage stage;

	@BeforeClass
	public static void startMapSite() throws Exception
	{
		// the stand-in's map, and the same with a setting that is not a whole number
		Path maps = Files.createTempDirectory("maps");
		byte[] map = Files.readAllBytes(Path.of("stubs/maps/TwoTeams.map"));
		Files.write(maps.resolve("TwoTeams.map"), map);
		// Reading and writing through ISO_8859_1 maps each byte to one char and back, so the copy
		// differs from the map only in the replaced setting.
		Files.write(maps.resolve("BadSetting.map"), new String(map, StandardCharsets.ISO_8859_1).replace("format=1.0", "dht=1.5000").getBytes(StandardCharsets.ISO_8859_1));
		site = new Stage();
		site.stub("MapSite", "18080", maps.toString());
	}

	@AfterClass
	public static void stopMapSite()
	{
		site.close();
	}

	@Before
	public void setUp() throws Exception
	{
		stage = new Stage();
	}

	@After
	public void tearDown()
	{
		// Closing waits for every process to end, so this test's ports are free again afterwards.
		stage.close();
	}

	@Test
	public void signedInClientDrawsTheMapAndRecordsAReplay() throws Exception
	{
		stage.stub("GameServer", "17101");
		stage.client("alice", stage.signIn("alice", 17101));
		assertTrue(Stage.await(stage.log("alice"), "Map Name: TwoTeams"));
		assertTrue(Stage.await(stage.log("alice"), "New player added: alice"));
		// The pause gives the client time to draw before the screen is captured.
		Thread.sleep(2000);
		// the local tank: a 22 px square of team 0's green
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(0, 0, 1024, 768));
		int green = 0;
		for (int x = 0; x < screen.getWidth(); x++)
			for (int y = 0; y < screen.getHeight(); y++)
				if (screen.getRGB(x, y) == new Color(0, 200, 0).getRGB())
					green++;
		// The threshold sits below 22 × 22 = 484 pixels, so a square that is partly covered still
		// passes.
		assertTrue("green pixels: " + green, green >= 400);
		File[] replays = stage.dir.resolve("alice/.armorcritical/replays").toFile().listFiles();
		assertEquals(1, replays.length);
		// The replay file is polled, since the recorder may not have written the join line yet.
		assertTrue(Stage.await(replays[0].toPath(), "joingame 0"));
	}

	@Test
	public void aHashThatDoesNotMatchTheNameIsRefused() throws Exception
	{
		String[] args = stage.signIn("mallory", 17102);
		// Only the first launch argument gets the other name, so the hash no longer matches it; no
		// server runs on this port, and only the sign-in arguments are used.
		args[0] = args[0].replace("mallory", "eve");
		Process client = stage.client("eve", args);
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));
		assertTrue(Stage.await(Path.of(stage.dir + "/eve.out"), "Hash does not match username!"));
		assertFalse(Files.readString(stage.log("eve")).contains("Initializing game engine"));
	}

	@Test
	public void aMapTheSiteDoesNotHaveOrThatCannotBeReadEndsTheGame() throws Exception
	{
		stage.stub("GameServer", "17103", "Nowhere.map");
		Process client = stage.client("bob", stage.signIn("bob", 17103));
		assertTrue(Stage.await(stage.log("bob"), "Map Nowhere.map not found!"));
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));

		stage.stub("GameServer", "17105", "BadSetting.map");
		client = stage.client("erin", stage.signIn("erin", 17105));
		assertTrue(Stage.await(stage.log("erin"), "Error reading map"));
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));
	}

	@Test
	public void aSecondClientAppearsAndLeavesWhenItQuits() throws Exception
	{
		stage.stub("GameServer", "17104");
		stage.client("carol", stage.signIn("carol", 17104));
		assertTrue(Stage.await(stage.log("carol"), "Map Name: TwoTeams"));
		Process dave = stage.client("dave", stage.signIn("dave", 17104));
		assertTrue(Stage.await(stage.log("carol"), "New player added: dave   Index: 1"));
		dave.destroy();
		assertTrue(Stage.await(stage.log("carol"), "Player removed dave   Index: 1"));
	}
}
