/*
 * Moves a thrown shell in a straight line from its start toward its target. Its attached emitters
 * follow it, or trail sprites are spawned when particles are off. Once the shell has passed the
 * target on either axis, state becomes -1 and it tries to burst. The burst goes ahead only inside
 * the map and where the landing tile is blocked, or where the tile has an opaque collision pixel
 * at that point. A burst fires a ring of shrapnel and a grenade explosion and plays a sound.
 * render picks a sprite frame from the shell's distance to its target.
 */
package unnamed;

import java.awt.Rectangle;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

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
	int team;
	int throwDistance;
	int maxFrame;
	int shooterId;
	/**
	 * 0 while flying, -1 once stopped; update does nothing while it is negative.
	 */
	int state;
	float velocity;
	private long nextTrailTime;
	
	public ConfigurableEmitter primaryEmitter = null;
	public ConfigurableEmitter secondaryEmitter = null;
	Shell(Spark game)
	{
		this.game = game;
		state = 0;
	}
	
	public final void update(int delta)
	{
		if (game.replayPlaying) delta *= game.replaySpeed;
		if (state >= 0)
		{
			if (game.settings.particlesEnabled)
			{
				// The emitters are placed at the position before this tick's move.
				primaryEmitter.setPosition((float) x+2, (float) y+1, false);
				secondaryEmitter.setPosition((float) x+2, (float) y+1, false);
			}
			
			x += (Math.cos(angle)*velocity)*delta;
			y += (Math.sin(angle)*velocity)*delta;
			
			if (startX == targetX && startY == targetY)
			{
				state = -1;
			}
			
			if (!game.settings.particlesEnabled && state >= 0)
			{
				// Without particles, a trail mark is spawned at most once every 150 ms of
				// game.startTime.
				if (game.startTime > nextTrailTime)
				{
					nextTrailTime = game.startTime + 150;
					game.flashes.spawnTrail((int) x, (int) y, shooterId, team, 1);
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
				if ((tileX > 0) && (tileY > 0) && (tileX < game.currentLevel.mapdata.mapWidth) && (tileY < game.currentLevel.mapdata.mapHeight))
				{
					tileId = game.currentLevel.mapdata.mapSlots[tileY * game.currentLevel.mapdata.mapWidth + tileX];
					
					if ((tileId & 0x8000) != 0)
					{
						char animIndex = (char) (tileId & 0xFF);
						tileId = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].frame];
					}
					
					// The burst is cancelled when the shell lands outside the map, on tile 280, or
					// on a passable tile with no opaque pixel under it.
					if (!Terrain.isBlockedTile(tileId))
					{
						srcY = (tileId / 40)*16;
						srcX = (tileId % 40)*16;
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
				
				double bulletAngle = -Math.PI;
				// Steps by PI/16 across one full turn, firing shrapnel in directions 11.25 degrees
				// apart.
				while (bulletAngle < Math.PI)
				{
					game.shrapnel.fire((int) x, (int) y, shooterId, team, 2 * Math.PI - bulletAngle, 1);
					bulletAngle += Math.PI / 16;
				}
				
				// Subtracting 22 cancels the +22 centring inside ExplosionManager, so the grenade
				// explosion is centred on the shell.
				game.explosions.spawn((int) (x - 22), (int) (y - 22), 1);
				game.soundPlayer.playSound(9, (float) x, (float) y);
			}
		}
	}
	
	public final void render()
	{
		// Draws only within centerX/centerY of the local player's ship.
		if ((Math.abs(x - game.inputState.players[game.gameState.playerId].posX) < game.centerX)
				&& (Math.abs(y - game.inputState.players[game.gameState.playerId].posY) < game.centerY))
		{
			int screenX = (int) x - (int) (game.gameState.cameraX - game.gameState.offsetX);
			int screenY = (int) y - (int) (game.gameState.cameraY - game.gameState.offsetY);
			int dx = (int) (x - targetX);
			int dy = (int) (y - targetY);
			
			screenX -= 8;
			screenY -= 8;
			
			double dist = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
			// The sprite frame follows the distance to the target, mapped into the range 0..maxFrame.
			// A throwDistance of 0 is bumped to 1 only after the distance check, which prevents the
			// division by zero.
			if (dist > throwDistance / 2)
			{
				dist = Math.abs(dist - throwDistance);
			}
			dist *= 2;
			
			if (throwDistance == 0)
			{
				throwDistance = 1;
			}
			
			// The frame peaks at mid-flight. For example, with throwDistance 200 and maxFrame 4,
			// being 100 from the target gives 200 and frame 4, while being 150 away gives 50, then
			// 100, then frame 2.
			int spriteFrame = (int) (maxFrame * (dist / throwDistance));
			
			game.engine.drawSprite(screenX, screenY, screenX + 16, screenY + 16, spriteFrame * 16, 580, spriteFrame * 16 + 16, 596);
		}
	}
}
