package spark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet start as a page runs it: the page stand-in stubs/AppletHost.java runs an applet class
 * against the stand-ins of stubs/, in a process of its own, and prints what the applet tells the page.
 */
public class AppletTest
{
	/**
	 * One MapSite serves every test in the class, while each test gets a fresh Stage and its own
	 * processes.
	 */
	private static Stage site;
	private Stage stage;

	@BeforeClass
	public static void startMapSite() throws Exception
	{
		site = new Stage();
		site.stub("MapSite");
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
		stage.close();
	}

	@Test
	public void eachAppletClassDrawsTheGameInItsCanvas() throws Exception
	{
		String[] applets = { "spark.SparkWeb", "spark.engines.slick.SparkAppletGameContainer" };
		for (int i = 0; i < applets.length; i++)
		{
			// Each pass uses its own port because the earlier pass's server runs until tearDown
			// closes the stage.
			stage.stub("GameServer", "" + (17701 + i));
			String name = "player" + i;
			Process page = stage.page(name, applets[i], stage.signIn(name, 17701 + i));
			assertTrue(Stage.await(stage.log(name), "Map Name: TwoTeams"));
			assertTrue(Stage.await(stage.log(name), "New player added: " + name));
			// Gives the page time to draw frames before the screen is read.
			Thread.sleep(2000);
			// the local tank: a 22 px square of team 0's green, in the page's 800x600 applet
			assertTrue(applets[i], count(new Color(0, 200, 0), 0, 0, 800, 600) >= 400);
			page.destroy();
			page.waitFor();
		}
	}

	@Test
	public void aHashThatDoesNotMatchTheNameOrAMissingNameIsPassedToThePage() throws Exception
	{
		String[] args = stage.signIn("mallory", 17705);
		// The hash was made for mallory, so swapping in eve leaves a name the hash does not match.
		args[0] = args[0].replace("mallory", "eve");
		stage.page("eve", "spark.SparkWeb", args);
		assertTrue(Stage.await(Path.of(stage.dir + "/eve.out"), "showDocument: javascript:closeMe('Invalid username!', '')"));
		// No Error.log shows the game never started for the rejected name.
		assertFalse(Files.exists(stage.log("eve")));

		// game info with no user name: the page is told why
		stage.page("oscar", "spark.SparkWeb", new String[] { "{}", args[1] });
		// "{}" keeps the second argument but drops the user name from the first.
		assertTrue(Stage.await(Path.of(stage.dir + "/oscar.out"), "showDocument: javascript:closeMe('org.json.JSONException: JSONObject["));
	}

	@Test
	public void aDisplayThatCannotBeMadeShowsTheErrorPanel() throws Exception
	{
		stage.stub("GameServer", "17703");
		// Xvfb serves no indirect OpenGL, so the display's context cannot be made
		stage.page("frank", "spark.engines.slick.SparkAppletGameContainer", stage.signIn("frank", 17703), "LIBGL_ALWAYS_INDIRECT=1");
		assertTrue(Stage.await(stage.log("frank"), "org.lwjgl.LWJGLException"));
		assertTrue(errorPanelShown());
	}

	@Test
	public void aContainerPageWhoseGameCannotStartShowsTheErrorPanel() throws Exception
	{
		String[] wrongHash = stage.signIn("mallory", 17706);
		wrongHash[0] = wrongHash[0].replace("mallory", "ivan");
		// the second has no game server on its port
		String[][] pages = { wrongHash, stage.signIn("judy", 17706) };
		for (int i = 0; i < pages.length; i++)
		{
			Process page = stage.page("page" + i, "spark.engines.slick.SparkAppletGameContainer", pages[i]);
			// The check runs before the page is destroyed, and the assert comes after, so a
			// failing page is still ended.
			boolean shown = errorPanelShown();
			page.destroy();
			page.waitFor();
			assertTrue("page " + i, shown);
		}
	}

	@Test
	public void leavingTheGameTellsThePage() throws Exception
	{
		stage.stub("GameServer", "17704");
		stage.page("grace", "spark.SparkWeb", stage.signIn("grace", 17704));
		assertTrue(Stage.await(stage.log("grace"), "New player added: grace"));
		// the quit key (and Enter, where it asks first), in the game under the pointer
		Robot robot = new Robot();
		// The window's centre, so the key events reach the game.
		robot.mouseMove(400, 300);
		for (int key : new int[] { KeyEvent.VK_F5, KeyEvent.VK_ENTER })
		{
			Thread.sleep(500);
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		assertTrue(Stage.await(Path.of(stage.dir + "/grace.out"),
				"showDocument: javascript:closeMe('An unknown error occured.  Shutting down the game.', '')"));
	}

	// the panel's first line: white words on black over its text of the failure
	private static boolean errorPanelShown() throws Exception
	{
		boolean shown = false;
		// Sleeps only after a failed check: at most 100 checks 100 ms apart, about 10 s.
		for (int i = 0; i < 100 && !shown; i++, Thread.sleep(100))
			shown = count(Color.black, 0, 0, 800, 20) > 8000 && count(Color.white, 0, 0, 800, 20) > 50;
		return shown;
	}

	// the screen's pixels of one colour in a rectangle
	private static int count(Color color, int x0, int y0, int width, int height) throws Exception
	{
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(x0, y0, width, height));
		int n = 0;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				if (screen.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}
}
