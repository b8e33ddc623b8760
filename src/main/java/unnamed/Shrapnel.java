package unnamed;

import java.awt.Rectangle;

import spark.Spark;

/**
 * One pooled piece of shrapnel; BulletList reuses instances whose active flag is false, so every field is
 * reassigned on spawn.
 */
public final class Shrapnel
{    
    private final Spark game;
    
    /**
     * Cleared on expiry and on any hit; the pool reuses only instances whose flag is false.
     */
    boolean active;
    double x;
    double y;
    /**
     * An index into the 64 player slots, and the one slot the ship scan skips.
     */
    int shooterId;
    int team;
    /**
     * 0 reports a shrapnel hit and 1 a grenade hit; any other value removes the bullet without
     * reporting damage.
     */
    int mode;
    float life;
    double angle;
    float speed;
            
    Shrapnel(Spark game)
    {
        this.game = game;
    }
    
    public final void update(int dt) 
    {
        // While a replay plays the step is multiplied by game.replaySpeed; the int multiply truncates
        // any fractional result.
        if(game.replayPlaying)
            dt *= game.replaySpeed;
        
        // Life is consumed by distance travelled (speed*dt), not by elapsed time, so slower
        // bullets last longer in time.
        life -= speed*dt;

        // Expiry is checked before moving, so an expired bullet is never advanced or
        // collision-tested on that step.
        if(life < 0)
        {
            active = false;
            return;
        }

        x += Math.cos(angle)*speed*dt;
        y += Math.sin(angle)*speed*dt;

        boolean hitShip = false;

        // SHIPS
        final int tileX = (int)(x/16.0);
        final int tileY = (int)(y/16.0);
        // Tile 0 on either axis counts as out of bounds, as does anything at or beyond 256;
        // out-of-bounds bullets skip both ship and terrain tests and never die from collision.
        boolean isInBounds = (tileX > 0) & (tileY > 0) & (tileX < 256) & (tileY < 256);

        if(isInBounds)
        {
            // Scans a fixed 64 player slots; the shooter is skipped so a bullet cannot
            // hit its own ship.
            for(int i=0; i<64; ++i) 
            {
                if(!game.inputState.players[i].active || i == shooterId || game.inputState.players[i].dead || game.inputState.players[i].level < 0)
                    continue;

                Rectangle rect = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(i), (int) game.inputState.playerY(i), 31, 31, 256, 0,2);

                if(rect != null) 
                {
                    // Hits are reported only when the local player is struck; every client still
                    // removes the bullet locally.
                    if(i == game.gameState.playerId)
                    {
                        switch(mode) 
                        {
                            case 0:
                                game.ships.hitShrapnel(shooterId,team);
                                break;
                            case 1:
                                game.ships.hitGrenade(shooterId,team);
                                break;
                            default:
                                break;
                        }
                    }

                    // The loop keeps going after a hit, so several ships overlapping one bullet
                    // can all be flagged.
                    hitShip = true;
                }
            }
        }

        // TERRAIN
        boolean hitTerrain = false;

        // don't do terrain checks if we know we've already hit a ship
        if(hitShip == true)
        {
            hitTerrain = true;
        }    
        else
        {
            int tile;
            if (isInBounds)
            {
                // Row-major index using the map width while the bounds check assumes 256, so the
                // two must agree.
                tile = game.currentLevel.mapdata.mapSlots[tileY*(game.currentLevel.mapdata.mapWidth)+ tileX];
                // animated tiles carry the animation index in the low byte
                if ((tile & 32768) != 0) {
                    char animIndex = (char) (tile & 255);
                    // The slot takes the animation's current frame, so the collision shape follows
                    // the animation.
                    tile = game.currentLevel.animations[animIndex].values[game.currentLevel.animations[animIndex].frame];
                }

                if (Terrain.isSolid(tile, angle)) {
                    // The tile's top-left corner in world pixels; e.g. tile column 3 starts at x =
                    // 48.
                    int px = tileX << 4;
                    int py= tileY << 4;
                    // The tile id selects a 16x16 cell in a 40-column atlas; e.g. tile 85 gives
                    // column 5 and row 2, i.e. source (80, 32).
                    int srcY = tile / 40 << 4;
                    int srcX = tile % 40 << 4;
                    if (GameUtils.opaquePixelIntersection((int) x, (int) y, game.collisionImage, px, py, 16, 16, srcX, srcY, 0) != null) {
                        hitTerrain = true;
                    }
                }
            }
            else hitTerrain = false;
        }

        if(hitTerrain == true)
        {
            // Life is forced negative as well as clearing active, so any code checking either sees
            // the bullet as spent.
            life = -1.0F;
            active = false;
            return;
        }
    }

    public final void draw() 
    {
        // Converts world to screen by subtracting the view's top-left corner, then shifts 2 px to
        // centre the 5x5 sprite.
        int screenX = ((int)this.x - (int)(game.gameState.cameraX - game.gameState.offsetX)) - 2;
        int screenY = ((int)this.y - (int)(game.gameState.cameraY - game.gameState.offsetY)) - 2;
        // The source rectangle (3,756) to (8,761) is 5x5, the same size as the destination.
        game.engine.drawSprite(screenX, screenY, screenX + 5, screenY + 5, 3, 756, 8, 761);
    }
}
