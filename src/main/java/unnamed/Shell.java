package unnamed;

import java.awt.Rectangle;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

/**
 * Arcing shell that flies from start to target and then bursts into a ring of projectiles, but
 * only over solid terrain.
 */
public final class Shell
{
	
	private final Spark game;
	
	double x;
	double y;
	double startX;
	double startY;
	double targetX;
	double targetY;
	double angle;
	int sourceId;
	int size;
	int frame;
	int team;
	int state;
	float velocity;
	private long nextSoundTime;
	
	public ConfigurableEmitter primaryEmitter = null;
	public ConfigurableEmitter secondaryEmitter = null;
	Shell(Spark game)
	{
		this.game = game;
		state = 0;
	}
	
	public final void update(int delta)
	{
		if (game.soundMuted) delta *= game.scale;
		if (state >= 0)
		{
			if (game.settings.particlesEnabled)
			{
				// The trail emitters follow the position from before this tick's move.
				primaryEmitter.setPosition((float) x+2, (float) y+1, false);
				secondaryEmitter.setPosition((float) x+2, (float) y+1, false);
			}
			
			x += (Math.cos(angle)*velocity)*delta;
			y += (Math.sin(angle)*velocity)*delta;
			
			// A shell fired at its own start point detonates on the first update.
			if (startX == targetX && startY == targetY)
			{
				state = -1;
			}
			
			if (!game.settings.particlesEnabled && state >= 0)
			{
				if (game.startTime > nextSoundTime)
				{
					nextSoundTime = game.startTime + 150;
					game.explosions.spawnTrail((int) x, (int) y, team, sourceId, 1);
				}
			}
			
			// Stop once the shell has passed its target
			if (targetX-startX > 0)
			{
				if (targetY-startY > 0)
				{
					if (x > targetX)
					{
						state = -1;
					}
					if (y > targetY)
					{
						state = -1;
					}
				}
				else
				{
					if (x > targetX)
					{
						state = -1;
					}
					if (y < targetY)
					{
						state = -1;
					}
				}
			}
			else
			{
				if (targetY-startY > 0)
				{
					if (x < targetX)
					{
						state = -1;
					}
					if (y > targetY)
					{
						state = -1;
					}
				}
				else
				{
					if (x < targetX)
					{
						state = -1;
					}
					if (y < targetY)
					{
						state = -1;
					}
				}
			}
			
			int tileX, tileY, srcY, srcX, tileId;
			if (state == -1)
			{
				if (game.settings.particlesEnabled)
				{
					primaryEmitter.wrapUp();
					secondaryEmitter.wrapUp();
				}
				
				tileX = (int) (x / 16.0);
				tileY = (int) (y / 16.0);
				// A shell that stops outside the map interior, or over an open pixel, vanishes
				// with no burst.
				if ((tileX > 0) && (tileY > 0) && (tileX < game.currentLevel.mapdata.mapWidth) && (tileY < game.currentLevel.mapdata.mapHeight))
				{
					tileId = game.currentLevel.mapdata.mapSlots[tileY * game.currentLevel.mapdata.mapWidth + tileX];
					
					if ((tileId & 0x8000) != 0)
					{
						char animIndex = (char) (tileId & 0xFF);
						tileId = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].flag];
					}
					
					if (!Terrain.isBlockedTile(tileId))
					{
						srcY = (tileId / 40)*16;
						srcX = (tileId % 40)*16;
						// Tile 280 never triggers a burst.
						if (tileId != 280)
						{
							Rectangle collision = GameUtils.opaquePixelIntersection((int) x, (int) y, game.collisionImage, tileX*16, tileY*16, 16, 16, srcX, srcY, 0);
							if (collision == null)
							{
								return;
							}
						}
						else
						{
							return;
						}
					}
				}
				else
				{
					return;
				}
				
				// The loop fires 32 projectiles spaced PI/16 apart, covering a full circle.
				double bullet_angle = -Math.PI;
				while (bullet_angle < Math.PI)
				{
					game.projectiles.fire((int) x, (int) y, team, sourceId, 2 * Math.PI - bullet_angle, 1);
					bullet_angle += Math.PI / 16;
				}
				
				// Minus 22 centres the 44-pixel grenade explosion on the burst point.
				game.effects.spawn((int) (x - 22), (int) (y - 22), 1);
				game.camera.playSound(9, (float) x, (float) y);
			}
		}
	}
	
	public final void render()
	{
		// The shell is drawn only within centerX and centerY of the local ship.
		if ((Math.abs(x - game.inputState.players[game.gameState.playerId].posX) < game.centerX)
				&& (Math.abs(y - game.inputState.players[game.gameState.playerId].posY) < game.centerY))
		{
			int x2 = (int) x - (int) (game.gameState.cameraX - game.gameState.offsetX);
			int y2 = (int) y - (int) (game.gameState.cameraY - game.gameState.offsetY);
			int cx2 = (int) (x - targetX);
			int cy2 = (int) (y - targetY);
			
			x2 -= 8;
			y2 -= 8;
			
			double dist = Math.sqrt(Math.pow(cx2, 2) + Math.pow(cy2, 2));
			// The sprite frame follows the distance to the target, mapped into the range 0..frame.
			// A size of 0 is bumped to 1 only after the distance check, which prevents the
			// division by zero.
			if (dist > size / 2)
			{
				dist = Math.abs(dist - size);
			}
			dist *= 2;
			
			if (size == 0)
			{
				size = 1;
			}
			
			int src = (int) (frame * (dist / size));
			
			game.engine.drawSprite(x2, y2, x2 + 16, y2 + 16, src * 16, 580, src * 16 + 16, 596);
		}
	}
}
