/*
 * Animates and draws one flash sprite using the same nine-frame table and clock stepping as
 * Explosion, with kind choosing how the table values are transformed and where the frame is drawn.
 * advance moves frame forward once game.startTime passes nextFrameTime, while FlashList sets the
 * fields at spawn and drops the flash once frame passes 8. Only kinds 0 to 2 are handled; any
 * other kind draws the raw table values with no screen adjustment.
 */
package unnamed;

import spark.Spark;

public final class Flash 
{
    private final Spark game;
            
    int frame;
    int frameDuration;
    long nextFrameTime;
    int x;
    int y;
    int variant;
    int kind;

    Flash(Spark game)
    {
        this.game = game;
    }

    /**
     * Moves at most one frame per call; a frameDuration of 0 makes the frame move on whenever the
     * clock has changed since the last step.
     */
    public final void advance() {
        if(game.startTime > this.nextFrameTime)
        {
            ++this.frame;
            this.nextFrameTime = game.startTime + (long)this.frameDuration;
        }
    }

    public final void draw() {
        int explosionX = this.x - (int)(game.gameState.cameraX - game.gameState.offsetX);
        int explosiony = this.y - (int)(game.gameState.cameraY - game.gameState.offsetY);
        // Kind 0 shifts the screen point up and left by 5, and kinds 1 and 2 shift it by 8.
        switch(this.kind) 
        {
            case 0:
                explosionX -= 5;
                explosiony -= 5;
                break;
            case 1:
                explosionX -= 8;
                explosiony -= 8;
                break;
            case 2:
                explosionX -= 8;
                explosiony -= 8;
                break;
            default:
                break;
        }

        int frameIdx = 0;
        int cellRow = 0;
        int cellCol = 0;
        int padLeft = 0;
        int padTop = 0;
        // Frames outside 0 to 8 leave every value at 0.
        switch(this.frame) 
        {
            case 0:
                cellRow = 693;
                cellCol = 12;
                padLeft = 3;
                padTop = 3;
                frameIdx = 4;
                break;
            case 1:
                cellRow = 693;
                cellCol = 17;
                padLeft = 3;
                padTop = 2;
                frameIdx = 5;
                break;
            case 2:
                cellRow = 693;
                cellCol = 22;
                padLeft = 1;
                padTop = 2;
                frameIdx = 8;
                break;
            case 3:
                cellRow = 693;
                cellCol = 32;
                padLeft = 1;
                padTop = 1;
                frameIdx = 8;
                break;
            case 4:
                cellRow = 692;
                cellCol = 42;
                padLeft = 1;
                padTop = 0;
                frameIdx = 9;
                break;
            case 5:
                cellRow = 693;
                cellCol = 53;
                padLeft = 0;
                padTop = 0;
                frameIdx = 10;
                break;
            case 6:
                cellRow = 693;
                cellCol = 65;
                padLeft = 0;
                padTop = 0;
                frameIdx = 10;
                break;
            case 7:
                cellRow = 692;
                cellCol = 76;
                padLeft = 1;
                padTop = 0;
                frameIdx = 9;
                break;
            case 8:
                cellRow = 692;
                cellCol = 88;
                padLeft = 1;
                padTop = 0;
                frameIdx = 9;
                break;
            default:
                break;
        }
        // Kind 1 doubles the table like kind 2, but it maps row 693 to 621 and moves 17 rows per
        // variant: frame 0 with variant 2 gives source row 655 and size 5.
        if(this.kind == 1)
        {
            frameIdx <<= 1;
            frameIdx -= 3;
            cellCol = cellCol - 12;
            cellCol <<= 1;
            cellCol = cellCol + 12;
            cellRow = 620 + (cellRow - 692);
            padLeft <<= 1;
            padTop <<= 1;
            padLeft++;
            padTop++;
            if(this.frame == 4) 
            {
                padTop++;
            }

            cellRow += this.variant * 17;
        } 
        else if(this.kind == 0) 
        {
            // Kind 0 keeps the unscaled table and offsets the source by variant: variant 3 at
            // frame 0 reads from column 102, row 704, with size 4.
            switch(this.variant) 
            {
                case 1:
                    cellCol += 90;
                    break;
                case 2:
                    cellRow += 11;
                    break;
                case 3:
                    cellRow += 11;
                    cellCol += 90;
                    break;
                default:
                    break;
            }
        } 
        else if(this.kind == 2)
        {
            // Same transform as Explosion.draw: row 693 becomes 604, and the frame 0 size of 4
            // becomes 5.
            frameIdx <<= 1;
            frameIdx -= 3;
            cellCol = cellCol - 12;
            cellCol <<= 1;
            cellCol = cellCol + 12;
            cellRow = 620 + (cellRow - 692) - 17;
            padLeft <<= 1;
            padTop <<= 1;
            ++padLeft;
            ++padTop;
            if(this.frame == 4) ++padTop;
        }

        // Padding is applied after the transform, so for kinds 1 and 2 it is the doubled value
        // plus one.
        explosionX += padLeft;
        explosiony += padTop;
        game.engine.drawSprite(explosionX, explosiony, explosionX + frameIdx, explosiony + frameIdx, (int)cellCol, (int)cellRow, cellCol + frameIdx, cellRow + frameIdx);
    }
}
