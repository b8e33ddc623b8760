package unnamed;

import spark.Spark;

/**
 * GameView variant that accumulates the level's timers over time.
 */
public final class ScoreView extends GameView
{
	public ScoreView(Spark game)
	{
		super(game);
	}
	
	@Override
	public final void tick()
	{
		// Accumulates only while the game is not locked by an admin (gameLocked), with switches
		// present and the game neither paused nor counting down to resume (gameHalted).
		if (!this.game.gameLocked)
		{
			if (this.game.currentLevel.switches.size() > 0)
			{
				if (!this.game.gameHalted)
				{
					this.game.currentLevel.endTime = 0L;
					
					for (int i = 0; i < 4; i++)
					{
						// Each timer grows by its counter (the switches the team holds) times the
						// time since the last tick. For example, counter 2 and 100 elapsed adds 200.
						this.game.currentLevel.timers[i] += this.game.currentLevel.counters[i] * (this.game.startTime - this.game.currentLevel.startTime);
						
						// endTime is rebuilt from zero each tick as the sum of the four timers.
						this.game.currentLevel.endTime += this.game.currentLevel.timers[i];
					}
				}
			}
		}
		// the time paused or locked is not counted
		this.game.currentLevel.startTime = this.game.startTime;
	}

	@Override
	public final void playTeamSound(int index)
	{
		// Intentionally silent.
	}
}
