/*
 * Checks the chat without a window, on one Spark built once for the class. Its data folder is in a
 * temp directory, and it has a Slick engine and game, particles off and a live game screen. Lines
 * go in through setInput and submitInput. What is sent is read from a local ServerSocket that the
 * connection logs into, and what is displayed is read by reflection from the chat's private
 * messages list. Each test first lifts every ignore and clears the display, so nothing one test
 * leaves reaches the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

import spark.Spark;
import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;

/**
 * The chat's rules without a window: what a typed line sends, the filter, ignoring, and which
 * messages the display keeps.
 */
public class ChatManagerTest
{
	// one game a JVM: the replay recorder is made for the first Spark only
	private static Spark spark;
	private static ChatManager chat;

	@BeforeClass
	public static void startGame() throws Exception
	{
		File dir = Files.createTempDirectory("chat").toFile();
		new File(dir, "replays").mkdir();
		// The data folder is set before the Spark is built, with its replays folder already in
		// place.
		Spark.dataDirectory = dir.getPath() + "/";
		spark = new Spark();
		spark.engine = new SlickEngine(spark);
		spark.engine.game = new SlickGame(spark, spark.engine);
		spark.settings.particlesEnabled = false;
		spark.currentScreen = new GameMode("Live");
		chat = spark.chat;
	}

	@Before
	public void setUp()
	{
		submit("/unignoreall");
		chat.clearMessages();
	}

	private void submit(String line)
	{
		chat.setInput(line);
		chat.submitInput();
	}

	/** The messages on the display, newest first. */
	@SuppressWarnings("unchecked")
	private List<String> shown() throws Exception
	{
		Field field = ChatManager.class.getDeclaredField("messages");
		field.setAccessible(true);
		List<String> labels = new ArrayList<>();
		for (GameUtils message : (List<GameUtils>) field.get(chat))
			labels.add(message.label);
		return labels;
	}

	@Test
	public void typedLinesAndCommandsSendWhatTheServerReads() throws Exception
	{
		// Port 0 takes any free port; the connection's first line is the login with the player
		// name.
		try (ServerSocket server = new ServerSocket(0))
		{
			spark.gameState.playerName = "alice";
			spark.gameState.team = 0;
			spark.connection.connect("localhost", server.getLocalPort());
			BufferedReader in = new BufferedReader(new InputStreamReader(server.accept().getInputStream(), StandardCharsets.UTF_8));
			assertEquals("login alice", in.readLine());

			// An empty line sends nothing: the next line read is the broadcast.
			submit("");
			submit("hello all");
			assertEquals("broadcast hello all", in.readLine());
			submit(";go left");
			assertEquals("teamchat go left", in.readLine());
			submit("/pm bob see you");
			assertEquals("privatemessage bob see you", in.readLine());
			// Both spellings give pause or unpause according to the paused flag, not the word
			// typed.
			submit("/p");
			assertEquals("pause", in.readLine());
			spark.paused = true;
			submit("/pause");
			assertEquals("unpause", in.readLine());
			submit("/lock");
			assertEquals("lockgame", in.readLine());
			// The timeout with a number sends nothing; the bare one sends settimeout and then a
			// broadcast giving 120 seconds.
			submit("/timeout 200");
			submit("/timeout");
			assertEquals("settimeout", in.readLine());
			assertEquals("broadcast **TIMEOUT STARTING NOW: 120 SECONDS.**", in.readLine());
			// Map flipping is local: it sets the engine's x flip to -1 and sends no line.
			submit("/mapflip x");
			assertEquals(-1, spark.engine.getFlipX());
			// An unknown command goes to the server as typed.
			submit("/frobnicate now");
			assertEquals("/frobnicate now", in.readLine());

			// "/r " becomes "/pm <the last private message's sender> "
			chat.lastPmSender = "bob";
			spark.input.typingMode = true;
			chat.setInput("/r");
			// The expansion happens on the space key in typing mode, before the rest is appended.
			spark.input.handleKey(Keyboard.KEY_SPACE, ' ', true);
			chat.appendInput("thanks");
			chat.submitInput();
			assertEquals("privatemessage bob thanks", in.readLine());
		}
		finally
		{
			spark.connection.disconnect();
		}
	}

	@Test
	public void theFilterReplacesSlursAndLeavesOtherWords() throws Exception
	{
		spark.gameState.playerName = "alice";
		submit("good game all");
		submit("what a fag");
		List<String> shown = shown();
		assertEquals("alice > good game all", shown.get(1));
		assertTrue(shown.get(0), shown.get(0).startsWith("alice > what a "));
		assertFalse(shown.get(0), shown.get(0).contains("fag"));
	}

	@Test
	public void ignoredPlayersAndTeamsAreNotShown() throws Exception
	{
		spark.connection.pending.add("newplayer 1 1 carol");
		spark.connection.pending.add("newplayer 2 0 dave");
		spark.connection.poll();
		// Ignoring a name is case-insensitive. Green is team 0, so dave (slot 2, team 0) is hidden
		// along with carol (slot 1, team 1).
		submit("/ignore Carol");
		submit("/ignoreteam green");
		chat.clearMessages();
		spark.connection.pending.add("broadcast 1 hi");
		spark.connection.pending.add("teamchat 1 psst");
		spark.connection.pending.add("privatemessage 1 alice hey");
		spark.connection.pending.add("broadcast 2 hello");
		spark.connection.poll();
		assertEquals(0, shown().size());

		submit("/unignore carol");
		submit("/unignoreteam green");
		chat.clearMessages();
		spark.connection.pending.add("broadcast 1 hi");
		spark.connection.pending.add("teamchat 2 psst");
		spark.connection.pending.add("privatemessage 1 alice hey");
		spark.connection.poll();
		// Newest first, so the three lines appear in the reverse of their arrival.
		assertEquals(List.of("carol (TO YOU) > hey", "dave (TO TEAM) > psst", "carol > hi"), shown());
	}

	@Test
	public void messagesExpireEightAFrameAndAtMostFiftyAreKept() throws Exception
	{
		spark.startTime = 1000;
		for (int i = 0; i < 60; i++)
			chat.addMessage("line " + i, 1);
		assertEquals(50, shown().size());
		assertEquals("line 59", shown().get(0));

		chat.render();
		assertEquals(50, shown().size());
		// past the ten seconds a message lasts, a frame drops the eight it shows
		spark.startTime += 10000;
		chat.render();
		assertEquals(42, shown().size());
		assertEquals("line 51", shown().get(0));
	}
}
