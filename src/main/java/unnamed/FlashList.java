/*
 * Holds the live Flash objects in a list that grows on each spawnTrail and shrinks as update
 * removes finished ones. Unlike the other lists here, no object is reused, so draw draws every
 * entry without checking a flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import spark.Spark;

public final class FlashList 
{
    private final ArrayList flashes = new ArrayList();
    private final Spark game;

    public FlashList(Spark game)
    {
        this.game = game;
    }
     
    public final void update()
    {
        ListIterator iterator = this.flashes.listIterator();

        while(iterator.hasNext()) 
        {
            Flash flash = (Flash)iterator.next();
            
            flash.advance();
            if(flash.frame > 8) 
            {
                // Removing through the iterator keeps the ongoing loop valid; a flash is dropped
                // as soon as it reaches frame 9.
                iterator.remove();
            }
        }
    }

    public final void spawnTrail(int x, int y, int source, int variant, int kind) 
    {
        Flash flash = new Flash(game);
        flash.x = x;
        flash.y = y;
        flash.variant = variant;
        flash.kind = kind;
        // Only kinds 0 and 1 get a duration, 25 and 75; any other kind keeps 0 and steps whenever
        // startTime has moved.
        switch(kind) 
        {
            case 0: flash.frameDuration = 25; break;
            case 1: flash.frameDuration = 75; break;
            default: break;
        }

        flash.nextFrameTime = game.startTime + flash.frameDuration;

        this.flashes.add(flash);

    }

    public final void draw() 
    {
        ListIterator iterator = this.flashes.listIterator();

        while(iterator.hasNext()) 
        {
            Flash flash = (Flash)iterator.next();
            flash.draw();
        }
    }
}
