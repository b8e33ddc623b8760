/*
 * Plays a frame-by-frame explosion sprite. advance moves to the next frame each time
 * game.startTime passes nextFrameTime and marks the effect finished after the last frame of its
 * type. draw maps the type and frame to a rectangle on the sprite sheet. ExplosionManager creates,
 * advances, draws and removes these effects.
 */
package unnamed;

import spark.Spark;

public final class SpriteEffect
{
	private final Spark game;
	
	boolean finished;
	int x;
	int y;
	int type;
	private int frame;
	int frameDelay;
	long nextFrameTime;
	
	SpriteEffect(Spark game) {
		this.game = game;
	}
	
	/**
	 * Advance an effect to the next frame.
	 */
	public final void advance()
	{
		switch (type)
		{
			case 0:
				if (game.startTime > nextFrameTime)
				{
					nextFrameTime = game.startTime + frameDelay;
					// The frame moves forward at most once per call, so a long pause still
					// advances it only one frame.
					frame++;
				}
				// Type 0 ends after frames 0..8, the entries of its table in draw.
				if (frame > 8)
				{
					finished = true;
					return;
				}
				
				break;
				
			case 1:
				if (game.startTime > nextFrameTime)
				{
					nextFrameTime = game.startTime + frameDelay;
					frame++;
				}
				// 10 frames, 0..9, which are two rows of five in draw.
				if (frame > 9)
				{
					finished = true;
					return;
				}
				
				break;
				
			case 2:
				if (game.startTime > nextFrameTime)
				{
					nextFrameTime = game.startTime + frameDelay;
					frame++;
				}
				// 20 frames, 0..19, which are four rows of five.
				if (frame > 19)
				{
					finished = true;
					return;
				}
				
				break;
		}
	}
	
	/**
	 * Draw an effect at the correct frame.
	 */
	public final void draw()
	{
		int tx = 0;
		int ty = 0;
		int cx = 0;
		int cy = 0;
		int size = 0;
		
		switch (type)
		{
			case 0:
				//Missile explosion
				switch (frame)
				{
					case 0:
						size = 4;
						tx = 12;
						ty = 693;
						cx = 3;
						cy = 3;
						break;
						
					case 1:
						size = 5;
						tx = 17;
						ty = 693;
						cx = 3;
						cy = 2;
						break;
						
					case 2:
						size = 8;
						tx = 22;
						ty = 693;
						cx = 1;
						cy = 2;
						break;
						
					case 3:
						size = 8;
						tx = 32;
						ty = 693;
						cx = 1;
						cy = 1;
						break;
						
					case 4:
						size = 9;
						tx = 42;
						ty = 692;
						cx = 1;
						cy = 0;
						break;
						
					case 5:
						size = 10;
						tx = 53;
						ty = 693;
						cx = 0;
						cy = 0;
						break;
						
					case 6:
						size = 10;
						tx = 65;
						ty = 693;
						cx = 0;
						cy = 0;
						break;
						
					case 7:
						size = 9;
						tx = 76;
						ty = 692;
						cx = 1;
						cy = 0;
						break;
						
					case 8:
						size = 9;
						tx = 88;
						ty = 692;
						cx = 1;
						cy = 0;
						break;
				}
				// The table entries are scaled to the larger sheet. For frame 2, size 8 becomes
				// 13, tx 22 becomes 32, ty 693 becomes 721, and cx/cy 1/2 become 3/5.
				size *= 2;
				size -= 3;
				tx -= 12;
				tx *= 2;
				tx = 12 + tx;
				ty = 720 + (ty - 692);
				cx *= 2;
				cy *= 2;
				cx += 1;
				cy += 1;
				if (frame == 4)
				{
					cy += 1;
				}
				break;
				
			case 1:
				//Grenade explosion
				tx = ((frame % 5) * 64);
				// Five frames per row, 64 px apart. Rows are 44 px high from y 786 and shifted 2
				// px right per row, so frame 7 is read at 130, 830.
				ty = ((frame / 5) * 44) + 786;
				tx += (frame / 5) * 2;
				size = 44;
				break;
				
			case 2:
				//Ship explosion
				tx = (frame % 5) * 64;
				// Rows are 65 px high from y 886, so frame 12 is read at 128, 1016.
				ty = ((frame / 5) * 65) + 886;
				size = 64;
				break;
		}
		
		// World coordinates become screen coordinates by subtracting the camera position less the
		// view offset.
		int x2 = x - (int) (game.gameState.cameraX - game.gameState.offsetX);
		int y2 = y - (int) (game.gameState.cameraY - game.gameState.offsetY);
		
		x2 += cx;
		y2 += cy;
		
		game.engine.drawSprite(x2, y2, x2 + size, y2 + size, tx, ty, tx + size, ty + size);
	}
}
