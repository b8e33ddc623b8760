package spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's sounds as a user hears them, through OpenAL Soft: a client started through
 * Spark.main against the stand-ins, its sound written to a file by OpenAL Soft's wave output.
 */
public class SoundTest
{
	private static Stage stage;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		stage = new Stage();
		stage.stub("MapSite");
		stage.stub("GameServer", "17811");
	}

	@AfterClass
	public static void stopStandIns()
	{
		stage.close();
	}

	@Test
	public void aSlotChangePlaysItsSoundAndLeavingFinishesTheFile() throws Exception
	{
		Path wave = stage.dir.resolve("erin.wav");
		Path conf = stage.dir.resolve("alsoft.conf");
		// OpenAL Soft's config, sending all output to the wave file.
		Files.writeString(conf, "[general]\ndrivers = wave\n[wave]\nfile = " + wave + "\n");
		// slot sound 14 as a tone in place of the blank one, so that it can be heard in the file
		System.setProperty("stage.classes", Path.of(getClass().getResource("/tones").toURI()) + File.pathSeparator + System.getProperty("stage.classes", "target/classes"));
		Process erin = stage.client("erin", stage.signIn("erin", 17811), "ALSOFT_CONF=" + conf, "ALSOFT_DRIVERS=wave");
		assertTrue(Stage.await(stage.log("erin"), "New player added: erin"));
		Thread.sleep(1000);
		// Nothing should sound before the slot change.
		assertFalse(heard(wave));
		// the next ammo slot (R), with the pointer on the window so that the key goes there
		Robot robot = new Robot();
		// The centre of the 1024x768 screen.
		robot.mouseMove(512, 384);
		robot.keyPress(KeyEvent.VK_R);
		robot.keyRelease(KeyEvent.VK_R);
		Thread.sleep(1000);
		assertTrue(heard(wave));
		// the quit key: the device is closed, and the header then gives the length of the samples
		robot.keyPress(KeyEvent.VK_F5);
		robot.keyRelease(KeyEvent.VK_F5);
		assertTrue(erin.waitFor(20, TimeUnit.SECONDS));
		byte[] bytes = Files.readAllBytes(wave);
		// The size field follows the four "data" bytes, and the samples start 8 bytes after
		// "data".
		int data = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("data");
		// The size must equal the bytes after that header: a file of 1044 bytes with "data" at 36
		// holds 1000.
		assertEquals(bytes.length - data - 8, ByteBuffer.wrap(bytes, data + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	@Test
	public void withNoSoundDeviceTheGameStartsSilent() throws Exception
	{
		stage.client("fred", stage.signIn("fred", 17811), "ALSOFT_DRIVERS=none");
		assertTrue(Stage.await(stage.log("fred"), "New player added: fred"));
		// ISO_8859_1 maps every byte to a character, so the log never fails to decode.
		assertTrue(Files.readString(stage.log("fred"), StandardCharsets.ISO_8859_1).contains("No sound device, the game goes on without sound"));
	}

	// whether the samples after the wave file's header are anything but silence
	private static boolean heard(Path wave) throws Exception
	{
		byte[] bytes = Files.readAllBytes(wave);
		int data = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
		for (int i = data; i < bytes.length; i++)
			if (bytes[i] != 0)
				return true;
		return false;
	}
}
