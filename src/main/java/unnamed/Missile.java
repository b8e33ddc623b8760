/*
 * Simulates one bouncing projectile. update moves it in sub-steps along its angle and backs it off
 * any obstacle it meets. On contact it damages the local ship, queues a reflected copy through
 * game.bouncyMissiles, or reports a turret hit. After that it stays pinned at blockedX/blockedY
 * while progress counts down as a fade. isBlocked is the collision test shared by the stepping
 * loop and by the managers before they accept a new missile, and render draws the fading tail
 * quad.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

import spark.Spark;

public final class Missile
{
	private final Spark game;
	
	double x;
	double y;
	private double savedX;
	private double savedY;
	double startX;
	double startY;
	/**
	 * A value above zero in either blocked coordinate marks the missile as stopped. From then on
	 * update only fades it.
	 */
	private double blockedX;
	private double blockedY;
	double angle;
	int ownerIndex;
	int team;
	float maxFuel;
	/**
	 * Each update lowers fuel by speed*delta, the same distance the sub-steps cover in total, so
	 * maxFuel - fuel is the distance travelled.
	 */
	float fuel;
	/**
	 * Starts at maxProgress and serves as the tail length while flying, then counts down after the
	 * stop. MissileManager removes the missile once it drops below zero.
	 */
	float progress;
	float maxProgress = 85;
	float speed = (float) 0.52;
	float hitStep = (float) 0.05;
	/**
	 * Sub-steps per update. For example, with speed 0.52 and delta 16 the missile moves 8.32 px in
	 * total, in steps of 1.04 px, so thin walls are not skipped.
	 */
	private int steps = 8;
	
	float red;
	float green;
	float blue;
	
	private Color color;
	
	Missile(Spark game) {
		this.game = game;
		
		color = new Color(game.settings.missileColor);
	}
	
	/**
	 * Update a missile after every game tick.
	 *
	 * @param delta elapsed time since the last update
	 */
	public final void update(int delta)
	{
		// While a replay plays, elapsed time is multiplied by game.replaySpeed, so the missile moves
		// and fades at that rate.
		if (game.replayPlaying)
		{
			delta *= game.replaySpeed;
		}
		
		if (blockedX > 0 || blockedY > 0)
		{
			x = blockedX;
			y = blockedY;
			progress -= speed*delta;
			return;
		}
		
		// When fuel runs below zero, the current point becomes the stop point and the fade begins
		// on the next update.
		fuel -= speed*delta;
		
		if (fuel < 0)
		{
			blockedX = x;
			blockedY = y;
			return;
		}
		
		int tileX, tileY, srcX, srcY, tileId;
		
		for (int step = 1; step <= steps; step++)
		{
			x += (Math.cos(angle)*speed/steps)*delta;
			y += (Math.sin(angle)*speed/steps)*delta;
			if (isBlocked()) {
				// Step back until the missile is just outside the obstacle
				do {
					x -= (Math.cos(angle) * hitStep) * delta;
					y -= (Math.sin(angle) * hitStep) * delta;
				} while (isBlocked());
				// savedX/savedY hold the last free point. The move forward by one hitStep then
				// puts x/y back inside the obstacle, so the ship and tile tests below sample the
				// point that was hit.
				savedX = x;
				savedY = y;
				
				x += (Math.cos(angle) * hitStep) * delta;
				y += (Math.sin(angle) * hitStep) * delta;
				blockedX = savedX;
				blockedY = savedY;
				// Tiles are 16 px, so x = 100 gives tileX 6. Tile 0 in either axis, and 256 or
				// more, is skipped by the bounds test.
				tileX = (int) (x / 16.0);
				tileY = (int) (y / 16.0);
				if ((tileX > 0) & (tileY > 0) & (tileX < 256) & (tileY < 256))
				{
					boolean playerHit = false;
					for (int i = 0; i < 64; i++)
					{
						if ((game.inputState.players[i].active) & (i != ownerIndex)
								& (!game.inputState.players[i].dead))
						{
							if (game.inputState.players[i].team >= 0)
							{
								Rectangle collision = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(i), (int) game.inputState.playerY(i), 31, 31, 16 * 16, 0, 2);
								if (collision != null)
								{
									playerHit = true;
									// Only the client whose own ship was hit calls hitBouncy. Any
									// ship hit returns below without a bounce.
									if (game.gameState.playerId == i)
									{
										game.ships.hitBouncy(ownerIndex, team, (int) x, (int) y, (float) angle);
									}
								}
							}
						}
					}
					
					if (playerHit == true)
					{
						return;
					}
					
					// When bit 0x8000 is set, the low byte selects an animation, and that
					// animation's current frame gives the real tile id.
					tileId = game.currentLevel.mapdata.mapSlots[tileY * game.currentLevel.mapdata.mapWidth + tileX];
					if ((tileId & 0x8000) != 0)
					{
						char animIndex = (char) (tileId & 0xFF);
						tileId = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].frame];
					}
					
					if (Terrain.isSolid(tileId, angle))
					{
						// The collision sheet holds 40 tiles of 16 px per row. For example, tile
						// 85 is read at srcX 80, srcY 32.
						srcY = (tileId / 40)*16;
						srcX = (tileId % 40)*16;
						Rectangle collision = GameUtils.opaquePixelIntersection((int) x, (int) y, game.collisionImage, tileX*16, tileY*16, 16, 16, srcX, srcY, 0);
						if (collision != null)
						{
							if (tileId < 2728 || tileId > 2731)
							{
								// Bounce off the wall as a new queued missile
								double bounceAngle = Math.PI - angle;
								x = savedX;
								y = savedY;
								x += (Math.cos(bounceAngle) * speed / steps) * delta;
								y += (Math.sin(bounceAngle) * speed / steps) * delta;
								if (isBlocked())
								{
									bounceAngle = 2 * Math.PI - angle;
								}
								if (bounceAngle > Math.PI)
								{
									bounceAngle = bounceAngle - 2 * Math.PI;
								}
								// The copy receives the remaining fuel, truncated to int. It is
								// queued rather than spawned, so the list that is being iterated
								// is not changed.
								game.bouncyMissiles.queue(savedX, savedY, bounceAngle, ownerIndex, (int) fuel);
								game.soundPlayer.playSound(6, (float) x, (float) y);
							}
							else
							{
								// Turret tiles: report a hit on a nearby enemy turret
								if (ownerIndex == game.gameState.playerId)
								{
									// Only the owner's client sends the report, and only for an
									// enemy turret whose centre is within 8 px on both axes. The
									// id sent is the list index plus 64, and the return ends the
									// scan.
									for (int i = 0; i < game.currentLevel.turretCount; i++)
									{
										Turret turret = (Turret) game.currentLevel.turrets.get(i);
										if ((turret.team != team) && 
											 (x > (turret.x - 8)) & (x < (turret.x + 8)) &&
											 (y > (turret.y - 8)) & (y < (turret.y + 8)))
										{
											i += 64;
											if (turret.health > 0)
											{
												game.connection.send("turrethit " + i + " 4 " + game.ships.damage4 + " " + (int) x + " " + (int) y + " " + (float) angle);
											}
											return;
										}
									}
								}
							}
						}
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Render a missile on the screen.
	 */
	public final void render()
	{
		int x2 = (int) x - (int) (game.gameState.cameraX - game.gameState.offsetX);
		int y2 = (int) y - (int) (game.gameState.cameraY - game.gameState.offsetY);
		
		int cx2 = 0;
		int cy2 = 0;
		int shadowX = 0;
		int shadowY = 0;
		// The condition holds while the distance travelled is at most progress. For example, with
		// maxFuel 970, fuel 900 and progress 85, the tail still starts at the launch point; after
		// that it trails progress pixels behind along the angle.
		if (fuel >= (maxFuel - progress))
		{
			cx2 = (int) startX - (int) (game.gameState.cameraX - game.gameState.offsetX);
			cy2 = (int) startY - (int) (game.gameState.cameraY - game.gameState.offsetY);
			if ((game.settings.shadowOffset > 0) && !game.settings.rendererName.equals("java2d"))
			{
				shadowX = (int) startX - (int) (game.gameState.cameraX - game.gameState.offsetX);
				shadowY = (int) startY - (int) (game.gameState.cameraY - game.gameState.offsetY);
			}
		}
		else
		{
			cx2 = (int) x - (int) (game.gameState.cameraX - game.gameState.offsetX) - (int) (Math.cos(angle) * (progress));
			cy2 = (int) y - (int) (game.gameState.cameraY - game.gameState.offsetY) - (int) (Math.sin(angle) * (progress));
			if ((game.settings.shadowOffset > 0) && !game.settings.rendererName.equals("java2d"))
			{
				shadowX = (int) x - (int) (game.gameState.cameraX - game.gameState.offsetX) - (int) (Math.cos(angle) * (game.settings.shadowOffset));
				shadowY = (int) y - (int) (game.gameState.cameraY - game.gameState.offsetY) - (int) (Math.sin(angle) * (game.settings.shadowOffset));
			}
		}

		float alpha = 1;
		if ((blockedX > 0 || blockedY > 0))
		{
			// The fade runs from 1 down to 0 as progress falls after the stop.
			alpha = progress / maxProgress;
		}
		
		// The head is drawn at full alpha and the tail end at alpha 0, in the team colour.
		game.engine.drawQuad(x2, y2, red, green, blue, alpha, cx2, cy2, red, green, blue, 0F);
		
		if ((game.settings.shadowOffset > 0) && !game.settings.rendererName.equals("java2d"))
		{
			// The shadow quad is drawn only with a positive shadowOffset on a renderer other than
			// java2d.
			game.engine.drawQuad(x2, y2, color.getRed(), color.getGreen(), color.getBlue(), 1, shadowX, shadowY, color.getRed(), color.getGreen(), color.getBlue(), 0F);
		}
	}
	
	/**
	 * Check if a missile collides with another ship or a solid tile.
	 */
	protected final boolean isBlocked()
	{
		// Runs the same ship and tile tests as update but changes no state. It returns false
		// outside tiles 1..255.
		int tileX = (int) (x / 16.0);
		int tileY = (int) (y / 16.0);
		if ((tileX > 0) & (tileY > 0) & (tileX < 256) & (tileY < 256))
		{
			for (int i = 0; i < 64; i++)
			{
				if ((game.inputState.players[i].active) & (i != ownerIndex)
						& (!game.inputState.players[i].dead))
				{
					if (game.inputState.players[i].team >= 0)
					{
						Rectangle collision = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(i), (int) game.inputState.playerY(i), 31, 31, 16 * 16, 0, 2);
						if (collision != null)
						{
							return true;
						}
					}
				}
			}
			
			int tileId = game.currentLevel.mapdata.mapSlots[tileY * game.currentLevel.mapdata.mapWidth + tileX];
			if ((tileId & 0x8000) != 0)
			{
				char animIndex = (char) (tileId & 0xFF);
				
				tileId = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].frame];
			}
			
			if (Terrain.isSolid(tileId, angle))
			{
				int srcY = (tileId / 40)*16;
				int srcX = (tileId % 40)*16;
				Rectangle collision = GameUtils.opaquePixelIntersection((int) x, (int) y, game.collisionImage, tileX * 16, tileY * 16, 16, 16, srcX, srcY, 0);
				if (collision != null)
				{
					return true;
				}
			}
		}
		return false;
	}
}
