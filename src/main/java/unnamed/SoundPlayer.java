package unnamed;

import java.io.InputStream;

import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

import spark.Spark;
import sparkresource.SparkResource;

/**
 * The game's sound player (Spark.soundPlayer), on OpenAL. Sound n is sparkresource/sounds/n.ogg. A
 * sound given a place in the world is heard from there, relative to the local ship, fading out
 * toward viewWidth and not played at all past it. Without a sound device the game is silent.
 */
public class SoundPlayer
{
	// the highest sound number
	private static final int SOUNDS = 33;
	// how many sounds play at once; more are dropped
	private static final int SOURCES = 16;
	// a sound without a place is heard at the ship
	private static final float[] HERE = {0, 0, 0};

	private final Spark game;

	// how far from the view a positioned sound is still heard, set by Spark.updateViewport
	public int viewWidth;

	// false while there is no sound device
	private boolean open;
	/**
	 * Indexed by sound number 1 to 33; slot 0 is never filled. A missing file leaves its slot 0,
	 * OpenAL's null buffer, so that sound plays nothing.
	 */
	private final int[] buffers = new int[SOUNDS + 1];
	private final int[] sources = new int[SOURCES];

	public SoundPlayer(Spark game)
	{
		this.game = game;
	}

	/** Opens OpenAL and decodes every sound into a buffer. */
	public final void initialize()
	{
		try {
			AL.create();
		} catch (LWJGLException e) {
			// no OpenAL library or no device to open
			System.err.println("No sound device, the game goes on without sound: " + e.getMessage());
			return;
		}
		for (int sound = 1; sound <= SOUNDS; sound++) {
			InputStream input = SparkResource.class.getResourceAsStream("sounds/" + sound + ".ogg");
			if (input == null)
				continue;
			OggData ogg = OggDecoder.decode(input);
			buffers[sound] = AL10.alGenBuffers();
			// OpenAL places only mono buffers in space; a stereo file plays without a position.
			AL10.alBufferData(buffers[sound], ogg.channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, ogg.data, ogg.sampleRate);
		}
		// the listener stays at the origin: every source is placed relative to it, that is to the ship
		AL10.alDistanceModel(AL11.AL_LINEAR_DISTANCE_CLAMPED);
		for (int i = 0; i < SOURCES; i++) {
			sources[i] = AL10.alGenSources();
			// With relative sources each position is an offset from the listener, so the listener
			// itself never has to move.
			AL10.alSourcei(sources[i], AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
		}
		open = true;
	}

	/** Closes the sound device as the game ends, which lets OpenAL finish its output. */
	public final void close()
	{
		if (!open)
			return;
		// Cleared before the device is destroyed, so any later start call returns at once.
		open = false;
		AL.destroy();
	}

	/** Plays a sound at the ship: the low-health warning. */
	public final void play(int sound)
	{
		start(sound, HERE);
	}

	/** The team calls. */
	public final void playSound(int sound)
	{
		play(sound);
	}

	/** The ammo slot chosen on the HUD. */
	public final void trigger(int sound)
	{
		play(sound);
	}

	/** The ammo slot chosen with a mouse button. */
	public final void setPreset(int sound)
	{
		play(sound);
	}

	/** Plays a sound heard from a place in the world: shots, hits and deaths. */
	public final void playAt(int sound, float x, float y)
	{
		// from the local ship's centre
		float[] place = place(x - (game.gameState.cameraX + 16), y - (game.gameState.cameraY + 16), viewWidth);
		if (place != null)
			start(sound, place);
	}

	/** A missile bouncing, a grenade bursting. */
	public final void playSound(int sound, float x, float y)
	{
		playAt(sound, x, y);
	}

	/** A shot stopped by a wall. */
	public final void shake(int sound, float x, float y)
	{
		playAt(sound, x, y);
	}

	/** A flag taken or a president elected: the call of the team the event is credited to. */
	public final void onFlagEvent(int flagTeam, int team)
	{
		// Sounds 30 to 33 are the team calls; any team outside 0 to 3 plays nothing.
		switch (team) {
			case 0:
				play(31);
				break;
			case 1:
				play(30);
				break;
			case 2:
				play(32);
				break;
			case 3:
				play(33);
				break;
		}
	}

	public final void recenter()
	{
		// Nothing to bring back: the listener never leaves the ship, each sound is placed
		// relative to the ship as it starts.
	}

	/**
	 * Where OpenAL hears a sound that is dx, dy pixels from the ship (screen right and down), or
	 * null when it is farther than range. x is to the right; screen down is OpenAL's +z, behind
	 * the listener, who faces -z.
	 */
	static float[] place(float dx, float dy, int range)
	{
		// Squared distances are compared, so no square root is needed; e.g. with range 400, an
		// offset of (300, 300) gives 180000 > 160000 and is dropped.
		if (dx * dx + dy * dy > (float) range * range)
			return null;
		return new float[] {dx, 0, dy};
	}

	// Plays the sound on a free source; with none free the sound is dropped. A replay plays with
	// the sound muted.
	private void start(int sound, float[] place)
	{
		if (!open || game.replayPlaying)
			return;
		for (int source : sources) {
			// Any source not playing can be reused; when all 16 are busy the loop ends without
			// playing.
			if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
				AL10.alSourcei(source, AL10.AL_BUFFER, buffers[sound]);
				AL10.alSource3f(source, AL10.AL_POSITION, place[0], place[1], place[2]);
				// Set again on each play, so a change to viewWidth applies to every new sound.
				AL10.alSourcef(source, AL10.AL_MAX_DISTANCE, viewWidth);
				AL10.alSourcePlay(source);
				return;
			}
		}
	}
}
