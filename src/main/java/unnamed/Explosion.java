/*
 * Animates and draws a single explosion sprite. advance steps frame by one whenever the shared
 * clock game.startTime has passed nextFrameTime, and draw turns frame and size into a square
 * source cell and a screen position for game.engine.drawSprite. The fields are package-visible so
 * ExplosionList can reset them when it reuses a pooled instance, and ExplosionList clears active
 * once frame passes 8.
 */
package unnamed;

import spark.Spark;

public final class Explosion 
{
    private final Spark game;
            
    int frame;
    int frameDuration;
    long nextFrameTime;
    int x;
    int y;
    int size;
    boolean active;

    Explosion(Spark game)
    {
        this.game = game;
    }

    /**
     * Steps at most one frame per call, even if several frameDurations have elapsed, and times the
     * next step from now rather than from the missed deadline, so a late call delays the rest of
     * the animation.
     */
    public final void advance() {
        if(game.startTime > this.nextFrameTime)
        {
            ++this.frame;
            this.nextFrameTime = game.startTime + (long)this.frameDuration;
        }
    }

    public final void draw() {
        // Camera minus offset maps world to screen; from here on particleEngine holds the screen x
        // and x holds the screen y.
        int particleEngine = this.x - (int)(game.gameState.cameraX - game.gameState.offsetX);
        int x = this.y - (int)(game.gameState.cameraY - game.gameState.offsetY);
        switch(this.size) 
        {
            case 0:
                particleEngine -= 5;
                x -= 5;
                break;
            case 1:
                particleEngine -= 8;
                x -= 8;
                break;
            case 2:
                particleEngine -= 8;
                x -= 8;
                break;
            default:
                break;
        }

        // Frames outside 0 to 8 match no case and keep every value at 0.
        int tile = 0;
        int col = 0;
        int row = 0;
        int padLeft = 0;
        int padTop = 0;
        switch(this.frame) 
        {
            case 0:
                row = 693;
                col = 12;
                padLeft = 3;
                padTop = 3;
                tile = 4;
                break;
            case 1:
                row = 693;
                col = 17;
                padLeft = 3;
                padTop = 2;
                tile = 5;
                break;
            case 2:
                row = 693;
                col = 22;
                padLeft = 1;
                padTop = 2;
                tile = 8;
                break;
            case 3:
                row = 693;
                col = 32;
                padLeft = 1;
                padTop = 1;
                tile = 8;
                break;
            case 4:
                row = 692;
                col = 42;
                padLeft = 1;
                padTop = 0;
                tile = 9;
                break;
            case 5:
                row = 693;
                col = 53;
                padLeft = 0;
                padTop = 0;
                tile = 10;
                break;
            case 6:
                row = 693;
                col = 65;
                padLeft = 0;
                padTop = 0;
                tile = 10;
                break;
            case 7:
                row = 692;
                col = 76;
                padLeft = 1;
                padTop = 0;
                tile = 9;
                break;
            case 8:
                row = 692;
                col = 88;
                padLeft = 1;
                padTop = 0;
                tile = 9;
                break;
            default:
                break;
        }

        // Doubles the table values: for frame 0, tile 4 becomes 5, col 12 stays 12, row 693
        // becomes 604, and both paddings of 3 become 7.
        tile <<= 1;
        tile -= 3;
        col -= 12;
        col <<= 1;
        col += 12;
        row = 620 + (row - 692) - 17;
        padLeft <<= 1;
        padTop <<= 1;
        ++padLeft;
        ++padTop;
        if(this.frame == 4) 
        {
            ++padTop;
        }

        particleEngine += padLeft;
        x += padTop;
        // Draws a tile-by-tile square, with the destination at the padded screen point and the
        // source at col and row.
        game.engine.drawSprite(particleEngine, x, particleEngine + tile, x + tile, (int)col, (int)row, col + tile, row + tile);
    }

}
