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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play as a user has it: alice (team 0) is the game started through Spark.main and driven with key
 * and mouse events; bob (team 1) is a player whose protocol lines the test speaks itself, and what
 * he hears is what another client is told of alice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	private static final int PORT = 17431;
	// alice's 800x600 window, centred on the 1024x768 screen
	private static final int LEFT = 112, TOP = 84;

	private static Stage stage;
	private static Robot robot;
	/**
	 * Shared by all jobs; they read only the lines after the index they record.
	 */
	private static final List<String> heard = new CopyOnWriteArrayList<>();
	private static PrintWriter bob;

	@BeforeClass
	public static void start() throws Exception
	{
		stage = new Stage();
		stage.stub("MapSite");
		stage.stub("GameServer", "" + PORT);
		stage.client("alice", stage.signIn("alice", PORT));
		assertTrue(Stage.await(stage.log("alice"), "New player added: alice"));
		Socket socket = new Socket("localhost", PORT);
		bob = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		new Thread(() -> { try { for (String line; (line = in.readLine()) != null;) heard.add(line); } catch (Exception e) { } }).start();
		bob.println("login bob");
		assertTrue(Stage.await(stage.log("alice"), "New player added: bob"));
		robot = new Robot();
		robot.setAutoDelay(20);
		// The pointer on alice's window so key events go to her game.
		robot.mouseMove(LEFT + 200, TOP + 150);
		Thread.sleep(1500);
	}

	@AfterClass
	public static void stop()
	{
		stage.close();
	}

	/** Whether bob hears a line that starts so, after the first from lines, within ten seconds. */
	private static boolean hears(int from, String start) throws Exception
	{
		// Lines before from are skipped so earlier jobs' lines do not match.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (String line : heard.subList(from, heard.size()))
				if (line.startsWith(start))
					return true;
		return false;
	}

	/** alice's state as bob last heard it: x, y, moveY and health, as Mob.unpackState reads it. */
	private static int[] alice()
	{
		String line = null;
		for (String heardLine : heard)
			if (heardLine.startsWith("state 0 "))
				line = heardLine;
		long state = Long.parseLong(line.split(" ")[2]);
		// x is bits 52..63, y bits 40..51, moveY bits 36..37 less 1 (-1..2), health bits 28..35.
		return new int[] { (int) (state >>> 52), (int) (state >>> 40) & 0xfff, (int) (state >>> 36 & 3) - 1, (int) (state >>> 28) & 0xff };
	}

	private static void press(int key)
	{
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	private static void click(int button)
	{
		robot.mousePress(button);
		robot.mouseRelease(button);
	}

	@Test
	public void job1TheShipMovesWithTheKeysStopsAtTheWallAndTheOthersFollowIt() throws Exception
	{
		// alice's starting y.
		assertEquals(2048, alice()[1]);
		int from = heard.size();
		press(KeyEvent.VK_W);
		assertTrue(hears(from, "state 0 "));
		assertEquals(-1, alice()[2]);
		// the arena's top wall is tile row 100, 448 px up: the ship keeps going up and stops below it
		Thread.sleep(9000);
		int y = alice()[1];
		Thread.sleep(1500);
		assertEquals(y, alice()[1]);
		// 2048 - 448 = 1600, so she stops just under the wall.
		assertTrue("y " + y, y > 1600 && y < 1620);
	}

	@Test
	public void job2EachWeaponFiresAndTheOthersAreTold() throws Exception
	{
		int from = heard.size();
		click(InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(hears(from, "laser 0 "));
		click(InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(hears(from, "missile 0 "));
		// the next ammo slots, as the cycle key chooses them; energy for each shot builds up first
		Thread.sleep(2500);
		press(KeyEvent.VK_R);
		click(InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(hears(from, "grenade 0 "));
		Thread.sleep(1500);
		press(KeyEvent.VK_R);
		click(InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(hears(from, "bouncy 0 "));
	}

	@Test
	public void job3BobsLasersHitAliceUntilSheDiesShowsTheKillAndRespawns() throws Exception
	{
		int[] at = alice();
		int from = heard.size();
		// lasers from 60 px right of alice's centre, flying left
		for (int i = 0; i < 30 && !heard.contains("death 0 1 1 1"); i++)
		{
			// The centre is 16 px in, so +76 puts the laser 60 px right of it; 3.1416 rad is about
			// pi, pointing left.
			bob.println("laser " + (at[0] + 76) + " " + (at[1] + 16) + " 3.1416 0");
			Thread.sleep(150);
		}
		// her client tells of each hit (laser, 9 damage, from full health first) and of her death
		assertTrue(hears(from, "hit 0 1 1 9 224.0 "));
		assertTrue(hears(from, "death 0 1 1 1"));
		// the server's answer: alice at her spawn point, whole again
		from = heard.size();
		assertTrue(hears(from, "state 0 "));
		assertEquals(1888, alice()[0]);
		assertEquals(224, alice()[3]);
		// "bob destroyed alice" in the chat, top left: bob red, alice green
		BufferedImage chat = robot.createScreenCapture(new Rectangle(LEFT, TOP, 300, 40));
		int red = 0, green = 0;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 40; y++)
			{
				Color c = new Color(chat.getRGB(x, y));
				red += c.getRed() > 200 && c.getGreen() < 60 ? 1 : 0;
				green += c.getGreen() > 150 && c.getRed() < 60 ? 1 : 0;
			}
		assertTrue("red " + red + " green " + green, red > 20 && green > 20);
	}

	@Test
	public void job4SpectatingAndTeamChangesAreRefusedTooSoon() throws Exception
	{
		int from = heard.size();
		press(KeyEvent.VK_F4);
		assertTrue(hears(from, "changeteam 0 -1"));
		// back on a team at once (an admin's move): a change within 7 s of spectating is refused
		bob.println("moveplayer alice 0");
		assertTrue(hears(from, "changeteam 0 0"));
		Thread.sleep(500);
		from = heard.size();
		press(KeyEvent.VK_F4);
		// Two quiet seconds with no changeteam show the request was refused.
		Thread.sleep(2000);
		assertFalse(heard.subList(from, heard.size()).stream().anyMatch(line -> line.startsWith("changeteam")));
	}

	@Test
	public void job5ASpectatorJoinsATeamFromTheEscapeMenuButNotTooSoon() throws Exception
	{
		// job4's lock ends first
		Thread.sleep(5000);
		int from = heard.size();
		press(KeyEvent.VK_F4);
		assertTrue(hears(from, "changeteam 0 -1"));
		// the menu's second team, red, within 7 s of leaving: refused
		press(KeyEvent.VK_ESCAPE);
		press(KeyEvent.VK_2);
		// 7.5 s outlasts the 7 s lock, so the next try is accepted.
		Thread.sleep(7500);
		assertFalse(heard.subList(from, heard.size()).contains("changeteam 0 1"));
		press(KeyEvent.VK_ESCAPE);
		press(KeyEvent.VK_2);
		assertTrue(hears(from, "changeteam 0 1"));
	}
}
