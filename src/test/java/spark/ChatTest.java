/*
 * Drives a real client, alice, with key events while two socket players, carol and dave, record
 * every protocol line the game server sends them. Each test checks both what they hear and what
 * alice's window shows, by counting pixels of a colour in screen captures. One server, one client
 * process and both peers live for the whole class, and the tests run in name order, job1 to job6,
 * because each one builds on the state the last one left: a player is ignored and then unignored,
 * and job6 ends alice's process.
 */
package spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat, private messages and slash commands as a user has them: alice is the game started through
 * Spark.main and typed into with key events; carol (team 1) and dave (alice's team 0) are players
 * whose protocol lines the test speaks itself. What alice shows is read off the screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest
{
	/**
	 * This port is shared by the game server, alice's sign-in and both Peer sockets, and differs
	 * from the ports PlayTest and AppletTest use.
	 */
	private static final int PORT = 17511;
	// alice's 800x600 window, centred on the 1024x768 screen
	private static final int LEFT = 112, TOP = 84;

	/**
	 * These are thresholds rather than exact values: WHITE needs every channel above 230, so
	 * (240,235,250) counts and (255,255,200) does not.
	 */
	private static final Predicate<Color> WHITE = c -> c.getRed() > 230 && c.getGreen() > 230 && c.getBlue() > 230;
	/**
	 * RED accepts team 1's 0xff0000 and GREEN accepts team 0's 0x00c800, so carol's lines count as
	 * red and alice's as green.
	 */
	private static final Predicate<Color> RED = c -> c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
	private static final Predicate<Color> GREEN = c -> c.getRed() < 60 && c.getGreen() > 150 && c.getBlue() < 60;
	private static final Predicate<Color> CYAN = c -> c.getRed() < 60 && c.getGreen() > 200 && c.getBlue() > 200;

	private static Stage stage;
	private static Process alice;
	private static Peer carol, dave;
	private static Robot robot;

	/** A player without a window: the lines it hears, and a way to speak. */
	private static final class Peer
	{
		final PrintWriter out;
		/**
		 * The reader thread fills this list while the test thread reads it, hence a copy-on-write
		 * list. It is never cleared, so checks that must ignore lines from earlier tests take a
		 * subList from a saved size.
		 */
		final List<String> heard = new CopyOnWriteArrayList<>();

		Peer(String name) throws Exception
		{
			Socket socket = new Socket("localhost", PORT);
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Reads until the socket closes; an exception ends the thread silently, and after that
			// heard stops growing.
			new Thread(() -> { try { for (String line; (line = in.readLine()) != null;) heard.add(line); } catch (Exception e) { } }).start();
			// The login goes out after the reader thread has started, so its replies land in
			// heard.
			out.println("login " + name);
		}

		boolean hears(String line) throws Exception
		{
			// Polls every 100 ms for up to 10 s; a matching line heard during an earlier test also
			// counts.
			for (int i = 0; i < 100 && !heard.contains(line); i++)
				Thread.sleep(100);
			return heard.contains(line);
		}

		boolean heardAny(String start)
		{
			// Checks at once without waiting, so a false result only means nothing has arrived so
			// far.
			return heard.stream().anyMatch(line -> line.startsWith(start));
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		stage = new Stage();
		stage.stub("MapSite");
		stage.stub("GameServer", "" + PORT);
		alice = stage.client("alice", stage.signIn("alice", PORT));
		assertTrue(Stage.await(stage.log("alice"), "New player added: alice"));
		carol = new Peer("carol");
		dave = new Peer("dave");
		assertTrue(Stage.await(stage.log("alice"), "New player added: dave"));
		robot = new Robot();
		robot.setAutoDelay(20);
		Thread.sleep(1500);
	}

	@AfterClass
	public static void stop()
	{
		stage.close();
	}

	/** Types into alice's window; '\n' is Enter. */
	private static void type(String text)
	{
		for (char ch : text.toCharArray())
			press(ch == '\n' ? KeyEvent.VK_ENTER : ch == ' ' ? KeyEvent.VK_SPACE : ch == '/' ? KeyEvent.VK_SLASH
					: ch == ';' ? KeyEvent.VK_SEMICOLON : KeyEvent.getExtendedKeyCodeForChar(ch));
		robot.delay(400);
	}

	private static void press(int key)
	{
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	/** Whether the screen comes to show it within five seconds: a frame can take a while. */
	private static boolean soon(BooleanSupplier shown) throws Exception
	{
		for (int i = 0; i < 25 && !shown.getAsBoolean(); i++)
			Thread.sleep(200);
		return shown.getAsBoolean();
	}

	private static void click()
	{
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** How many pixels of alice's window in the given area are of the colour. */
	private static int count(Predicate<Color> colour, int x, int y, int width, int height)
	{
		// Offsets are relative to the window; LEFT and TOP come from centring it on the screen:
		// (1024-800)/2 = 112 and (768-600)/2 = 84.
		BufferedImage screen = robot.createScreenCapture(new Rectangle(LEFT + x, TOP + y, width, height));
		int n = 0;
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				if (colour.test(new Color(screen.getRGB(i, j))))
					n++;
		return n;
	}

	// the chat lines, top left, past the mouse cursor at the corner
	private static int chat(Predicate<Color> colour)
	{
		return count(colour, 24, 0, 400, 110);
	}

	@Test
	public void job1ChatReachesAllTeamChatTheTeamAndAPrivateMessageTheNamedPlayer() throws Exception
	{
		// The first Enter opens chat and the second one sends; the peers hear the line with
		// alice's id 0 inserted after the command word.
		type("\nhello all\n");
		assertTrue(carol.hears("broadcast 0 hello all"));
		assertTrue(dave.hears("broadcast 0 hello all"));
		assertTrue(soon(() -> chat(GREEN) > 50));
		carol.out.println("broadcast hi there");
		assertTrue(soon(() -> chat(RED) > 50));

		// Each line is opened by one Enter and sent by the next; a leading ';' makes it teamchat,
		// and '/pm name text' makes it a privatemessage.
		type("\n;team plan\n\n/pm carol psst\n");
		assertTrue(dave.hears("teamchat 0 team plan"));
		assertTrue(carol.hears("privatemessage 0 carol psst"));
		// dave, on team 0, must not get the private message, and carol, on team 1, must not get
		// the team chat.
		assertFalse(carol.heardAny("teamchat"));
		assertFalse(dave.heardAny("privatemessage"));

		carol.out.println("privatemessage alice got it");
		Thread.sleep(1000);
		// /r answers the last private message received, so carol's line just before this makes the
		// reply go to her.
		type("\n/r ok\n");
		assertTrue(carol.hears("privatemessage 0 carol ok"));
	}

	@Test
	public void job2AnEmptyLineSendsNothingAndAnUnknownCommandGoesAsTyped() throws Exception
	{
		int from = carol.heard.size();
		// The first pair of Enters opens and sends an empty line, which must send nothing; the
		// unknown command goes out as typed, with the id inserted: /frobnicate 0 now.
		type("\n\n\n/frobnicate now\n");
		assertTrue(carol.hears("/frobnicate 0 now"));
		assertFalse(carol.heard.subList(from, carol.heard.size()).stream().anyMatch(line -> line.startsWith("broadcast")));
	}

	@Test
	public void job3AnIgnoredPlayersLinesAreHidden() throws Exception
	{
		type("\n/ignore carol\n\n/clear\n");
		carol.out.println("broadcast one");
		// dave hearing the line proves that carol sent it, so a red count of zero at alice means
		// the line was hidden, not lost.
		assertTrue(dave.hears("broadcast 1 one"));
		Thread.sleep(1000);
		assertEquals(0, chat(RED));

		type("\n/unignore carol\n");
		carol.out.println("broadcast two");
		assertTrue(dave.hears("broadcast 1 two"));
		assertTrue(soon(() -> chat(RED) > 50));
	}

	@Test
	public void job4PauseAndLockShowTheirBannersAndPauseStopsPlay() throws Exception
	{
		type("\n/pause\n");
		assertTrue(carol.hears("pause 0"));
		assertTrue(soon(() -> count(WHITE, 200, 226, 400, 24) > 100));
		// no shot leaves a paused game
		click();
		Thread.sleep(500);
		assertFalse(carol.heardAny("laser"));

		type("\n/pause\n");
		// Unpausing is announced with 5 and later with 0; the red countdown shows between the two.
		assertTrue(carol.hears("unpause 0 5"));
		Thread.sleep(500);
		// "Game is resuming in N seconds!" in red, then play goes on
		assertTrue(soon(() -> count(RED, 200, 258, 400, 22) > 100));
		assertTrue(carol.hears("unpause 0 0"));
		assertTrue(soon(() -> count(WHITE, 200, 226, 400, 24) < 50));
		click();
		for (int i = 0; i < 50 && !carol.heardAny("laser"); i++)
			Thread.sleep(100);
		assertTrue(carol.heardAny("laser"));

		type("\n/lock\n");
		assertTrue(carol.hears("lockgame 0"));
		assertTrue(soon(() -> count(WHITE, 200, 226, 400, 24) > 100));
		type("\n/unlock\n");
		assertTrue(carol.hears("unlockgame 0"));
		assertTrue(soon(() -> count(WHITE, 200, 226, 400, 24) < 50));
	}

	@Test
	public void job5LocalCommandsShowTheirResult() throws Exception
	{
		type("\n/help\n");
		assertTrue(soon(() -> chat(WHITE) > 300));
		type("\n/clear\n");
		assertTrue(soon(() -> chat(WHITE) < 50));
		type("\n/mapinfo\n");
		assertTrue(soon(() -> chat(CYAN) > 100));
		type("\n/clear\n");
		// F3 is keyPrintStats in OptionsMenu; its output shows as white chat lines.
		press(KeyEvent.VK_F3);
		assertTrue(soon(() -> chat(WHITE) > 50));

		// carol's red ship, right of alice, goes to the left
		assertTrue(soon(() -> count(RED, 600, 300, 200, 80) > 300));
		type("\n/mapflip x\n");
		// /mapflip x mirrors the view left to right, so carol's ship moves from the right 200 px
		// strip to the left one; /mapflip clear restores the view for the later tests.
		assertTrue(soon(() -> count(RED, 0, 300, 200, 80) > 300));
		type("\n/mapflip clear\n");

		// the tabs slide away
		assertTrue(soon(() -> count(WHITE, 0, 440, 340, 22) > 50));
		// The white tab text at the bottom left must go once hidetabs is on; the second toggle
		// turns it back off.
		type("\n/toggle hidetabs\n");
		assertTrue(soon(() -> count(WHITE, 0, 440, 340, 22) < 10));
		type("\n/toggle hidetabs\n");
	}

	@Test
	public void job6EscapeOpensTheMenuAndItsQuitLeavesTheGame() throws Exception
	{
		// Counted before Escape, so the menu is detected as an increase over whatever white is
		// already there.
		int before = count(WHITE, 280, 270, 240, 60);
		press(KeyEvent.VK_ESCAPE);
		assertTrue(soon(() -> count(WHITE, 280, 270, 240, 60) > before + 300));
		// Enter picks the menu's quit; the process must exit within 30 s, and the server tells
		// carol that id 0 was removed.
		press(KeyEvent.VK_ENTER);
		assertTrue(alice.waitFor(30, TimeUnit.SECONDS));
		assertTrue(carol.hears("remove 0"));
	}
}
