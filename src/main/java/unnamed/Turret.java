/*
 * Shows damage on a turret. While its health is above zero but below the ships' low-health level,
 * it spawns small explosions around its position.
 */
package unnamed;

import spark.Spark;

public final class Turret
{
	private final Spark game;

	public float health;

	private long nextSpawnTime = 0L;
	private int toggle;
	
	public int x;
	public int y;
	public int team;
	public int count;
	public int delay;
	
	public Turret(Spark game)
	{
		this.game = game;
	}
	
	public final void update()
	{
		if (health > 0.0F)
		{
			if (health < this.game.ships.lowHealthLevel)
			{
				// Limits spawning to one explosion per 400 ms of game time.
				if (this.game.startTime > nextSpawnTime)
				{
					nextSpawnTime = this.game.startTime + 400L;
					
					// nextInt(25) gives 0 to 24, so each offset ranges from -16 to +8.
					this.game.smallExplosions.spawn(x + this.game.random.nextInt(25) - 16, y + this.game.random.nextInt(25) - 16, 0, 0);
					
					toggle = 1 - toggle;
				}
			}
		}
	}
}
