/*
 * Keeps a growing pool of Explosion objects that spawn reuses, and update and draw touch only
 * active entries. update advances each active explosion and frees it once frame passes 8, so each
 * one runs through nine frames, each lasting at least 80 units of game.startTime.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import spark.Spark;

public final class ExplosionList {
    private final ArrayList explosions = new ArrayList();
    private final Spark game;

    public ExplosionList(Spark game)
    {
        this.game = game;
    }

    public final void update()
    {
        ListIterator iterator = this.explosions.listIterator();

        while(iterator.hasNext()) 
        {
            Explosion explosion = (Explosion)iterator.next();
            if(explosion.active) 
            {
                explosion.advance();
                // Frame 9 is the first past the drawable frames 0 to 8, so the slot goes back to
                // the pool for spawn to reuse.
                if(explosion.frame > 8) 
                {
                    explosion.active = false;
                }
            }
        }
    }

    public final void spawn(int x, int y, int source, int type) 
    {
        // Takes the first inactive entry, or appends a new one if every entry is active.
        Explosion explosion = null;
        ListIterator iterator = this.explosions.listIterator();

        while(iterator.hasNext()) 
        {
            Explosion candidate = (Explosion)iterator.next();
            if(!candidate.active) 
            {
                explosion = candidate;
                break;
            }
        }

        if(explosion != null) 
        {
            explosion.active = true;
        } 
        else 
        {
            explosion = new Explosion(game);
            this.explosions.add(explosion);
            explosion.active = true;
        }

        explosion.x = x;
        explosion.y = y;
        
        game.inputState.onExplosion(0);
        // Every field is reset here because a reused object keeps its old values; size is always
        // 0.
        explosion.size = 0;

        explosion.frame = 0;
        explosion.frameDuration = 80;
        explosion.nextFrameTime = game.startTime + explosion.frameDuration;
    }

    public final void draw() 
    {
        ListIterator iterator = this.explosions.listIterator();

        while(iterator.hasNext()) 
        {
            Explosion explosion = (Explosion)iterator.next();
            if(explosion.active) 
            {
                explosion.draw();
            }
        }
    }
}
