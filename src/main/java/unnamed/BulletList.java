package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import spark.Spark;

/**
 * Pool of Shrapnel objects; entries are never removed, so the list only grows to the peak number of
 * live bullets.
 */
public final class BulletList 
{
    private final ArrayList bullets = new ArrayList();
    private final Spark game;

    public BulletList(Spark game)
    {
        this.game = game;
    }

    public final void update(int dt) 
    {
        // Inactive bullets stay in the list and are skipped rather than removed.
        ListIterator iterator = this.bullets.listIterator();

        while(iterator.hasNext()) 
        {
            Shrapnel bullet = (Shrapnel)iterator.next();
            if(bullet.active) 
            {
                bullet.update(dt);
            }
        }
    }

    /**
     * Reuses the first inactive bullet if any, otherwise allocates one; a linear scan per spawn.
     */
    public final void fire(int x, int y,int shooterId,int team,double angle,int mode)
    {
        // try to find an unused bullet object from the list 
        Shrapnel bullet = null;
        ListIterator iterator = this.bullets.listIterator();

        while(iterator.hasNext()) 
        {
            Shrapnel candidate = (Shrapnel)iterator.next();
            if(!candidate.active) 
            {
                bullet = candidate;
                break;
            }
        }

        if(bullet != null)
        {
            // use the existing object
            bullet.active = true;
        } 
        else 
        {
            bullet = new Shrapnel(game);
            this.bullets.add(bullet);
            bullet.active = true;
        }

        bullet.x = x;
        bullet.y = y;
        bullet.shooterId = shooterId;
        bullet.team = team;
        bullet.mode = mode;
        bullet.angle = angle;

        // Folds angles above pi into (-pi, pi]; a single subtraction only, so inputs above 3*pi
        // stay outside that range.
        if(bullet.angle > Math.PI)
        {
            bullet.angle -= 2 * Math.PI;
        }    

        // Unknown modes keep the previous life and speed of a reused bullet, or zero for a new
        // one, which makes it expire on the first update.
        switch(mode) 
        {
            case 0:
                bullet.life = 30f;
                bullet.speed = 0.11f;
                break;
            case 1:
            
            // shooterId below 60 guards the players lookup; ids 60 and up always take the
            // values for a ship without a flag.
            if(shooterId < 60 && game.inputState.players[shooterId].carryingFlag) 
            {
                bullet.speed = game.currentLevel.fShrapSpeed;
                bullet.life = game.currentLevel.fShrapTtl;
            } 
            else 
            {
                bullet.speed = game.currentLevel.shrapSpeed;
                bullet.life = game.currentLevel.shrapTtl;
            }
            break;
            default:
            break;
        }
    }            

    public final void draw() 
    {
        ListIterator iterator = this.bullets.listIterator();

        while(iterator.hasNext()) 
        {
            Shrapnel bullet = (Shrapnel)iterator.next();
            if(bullet.active) 
            {
                bullet.draw();
            }
        }
    }
}
