package unnamed;

import spark.Spark;

/**
 * The game's sound player (Spark.camera). Sounds are numbered; a sound with a position is heard
 * within viewWidth of the view. The playing itself comes later.
 */
public class Particles
{
	private final Spark game;

	// how far from the view a positioned sound is still heard, set by Spark.updateViewport
	public int viewWidth;

	public Particles(Spark game)
	{
		this.game = game;
	}

	public final void initialize()
	{
	}

	public final void play(int sound)
	{
	}

	public final void playAt(int sound, float x, float y)
	{
	}

	public final void onFlagEvent(int eventType, int team)
	{
	}

	public final void recenter()
	{
	}
}
