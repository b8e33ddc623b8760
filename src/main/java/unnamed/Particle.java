package unnamed;

import java.awt.Rectangle;

import spark.Spark;

/**
 * Single-pixel debris that moves in a straight line and expires on a timer or on touching terrain.
 */
public final class Particle 
{
    private final Spark game;
    double x;
    double y;
    double angle;
    double speed;
    long expireTime;
    int red;
    int green;
    int blue;
    boolean alive;

    Particle(Spark game)
    {
        this.game = game;
    }

    public final void update(int dt) 
    {  
        if(game.replayPlaying)
            dt *= game.replaySpeed;
        
        // Uses cos for x and sin for y, as Shrapnel does: the angle is measured from the x axis.
        this.x += Math.cos(this.angle) * this.speed * dt;
        this.y += Math.sin(this.angle) * this.speed * dt;

        final int tileX = (int)(this.x / 16.0);
        final int tileY = (int)(this.y / 16.0);

        boolean inBounds = false;

        // As with bullets, tile 0 and 256 and beyond count as out of bounds and skip terrain
        // tests.
        if((tileX > 0) & (tileY > 0) & (tileX < 256) & (tileY < 256)) 
        {
            inBounds = true;
        }

        // TERRAIN
        if(inBounds) 
        {
            int tile = game.currentLevel.mapdata.mapSlots[tileY * (game.currentLevel.mapdata.mapWidth) + tileX];
            
            // animated tiles carry the animation index in the low byte
            if((tile & 32768) != 0) 
            {
                final char animIndex = (char)(tile & 255);
                tile = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].frame];
            }

            if(Terrain.isSolid(tile, this.angle)) 
            {
                int cellX = tileX << 4;
                int cellY = tileY << 4;
                int sourceY = tile / 40 << 4;
                int sourceX = tile % 40 << 4;
                Rectangle rect = GameUtils.opaquePixelIntersection((int)this.x, (int)this.y, game.collisionImage, cellX, cellY, 16, 16, sourceX, sourceY, 0);

                // touching terrain makes the particle expire
                if(rect != null) 
                {
                    // Setting expireTime to 0 lets ParticleList retire the particle on its next
                    // timer check instead of here.
                    this.expireTime = 0L;
                }
            }
        }
    }

    public final void draw() {
        int screenX = (int)this.x - (int)(game.gameState.cameraX - game.gameState.offsetX);
        int screenY = (int)this.y - (int)(game.gameState.cameraY - game.gameState.offsetY);
        game.engine.setColorRgba(this.red, this.green, this.blue, 255);
        // Drawn as a 1x1 filled rectangle coloured by red, green and blue with full alpha.
        game.engine.fillRect(screenX, screenY, 1.0F, 1.0F);
    }
}
