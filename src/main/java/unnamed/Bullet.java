/*
 * Simulates one laser shot. move advances it in sub-steps along its angle and stops it at the
 * first ship or solid map pixel; after that it only lets the trail shrink until BulletManager
 * discards it. render draws that trail as a fading line. isBlocked is the side-effect-free test
 * used while stepping. hitsEnemy repeats the same ship and tile test but also reports hits: damage
 * to the local player, or a turret hit over the connection. It also plays impact effects. The
 * bullet counts as stopped once lastX or lastY is positive.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

import spark.Spark;

public final class Bullet {
   private final Spark game;
   /**
    * Set by BulletManager.spawn; the manager only moves and draws bullets with this flag.
    */
   boolean active;
   double x;
   double y;
   /**
    * Last free point found while backing out of an obstacle; copied into lastX/lastY.
    */
   private double savedX;
   private double savedY;
   /**
    * Position at the start of the current frame's stepping; the back-out loop compares it with
    * targetX/targetY.
    */
   private double startX;
   private double startY;
   /**
    * Spawn point, set by BulletManager.spawn to the starting position. render uses it as the fixed
    * tail while the trail is longer than the distance flown, and move uses it as the not-yet-moved
    * test.
    */
   double targetX;
   double targetY;
   /**
    * Resting point once the bullet has stopped; while both are zero move treats the bullet as
    * still flying.
    */
   private double lastX;
   private double lastY;
   double angle;
   int shooterId;
   int team;
   /**
    * Starting travel budget; totalDistance - remainingDistance is the distance flown so far.
    */
   float totalDistance;
   float remainingDistance;
   /**
    * Drawn trail length in pixels. After stopping it shrinks by speed*delta each frame, and the
    * manager drops the bullet once it goes negative.
    */
   float trailLength = 50.0F;
   float speed = 0.41F;
   /**
    * Collision sub-steps per frame: with speed 0.41 and delta 16 each sub-step moves 0.41/5*16 =
    * 1.312 px, 6.56 px per frame.
    */
   private int steps = 5;
   /**
    * Back-out distance per ms of delta; with delta 16 each retreat is 1.28 px.
    */
   private float stepSize = 0.08F;
   /**
    * Trail colour components, set from the shooter's team colour at spawn.
    */
   float red;
   float green;
   float blue;
   /**
    * Shadow colour, taken from settings.bulletColor when the bullet is built.
    */
   private Color color;

   Bullet(Spark g) {
      this.game = g;
      this.color = new Color(g.settings.bulletColor);
   }

   public final void move(int delta) {
      // While a replay plays the frame delta is rescaled by game.replaySpeed, so movement uses the
      // scaled time.
      if(this.game.replayPlaying) {
         delta = (int)(delta * this.game.replaySpeed);
      }
      // The travel budget is consumed on every frame, even after the bullet has stopped moving.
      this.remainingDistance -= this.speed * (float)delta;
      // Out of range: freeze at the current point so the stopped branch below starts retracting
      // the trail.
      if(this.remainingDistance < 0.0F) {
         this.lastX = this.x;
         this.lastY = this.y;
      }
      // Still at the spawn point means the bullet has not moved yet. A hit there, such as a muzzle
      // already inside a ship or wall, stops it at once.
      if(this.x == this.targetX && this.y == this.targetY && hitsEnemy()) {
           this.lastX = this.x;
           this.lastY = this.y;
      }
      // Stopped bullets stay at the resting point. If it stopped after flying less than
      // trailLength, for example 30 of 50 px, the trail is cut to 30 so it never reaches behind
      // the spawn point.
      if(this.lastX > 0.0D || this.lastY > 0.0D) {
           this.x = this.lastX;
           this.y = this.lastY;
           if(this.totalDistance - this.remainingDistance < this.trailLength) {
              this.trailLength = this.totalDistance - this.remainingDistance;
              this.remainingDistance = 0.0F;
           }
           this.trailLength -= this.speed * (float)delta;
           return;
      }
      this.startX = x;
      this.startY = y;
      // Stepping tests collision every speed/steps*delta pixels rather than once per frame.
      for (int i = 1; i <= steps; i++) {
          x += Math.cos(angle) * speed / steps * delta;
          y += Math.sin(angle) * speed / steps * delta;
          if (isBlocked()) {
              // Backs out in stepSize increments until just outside the obstacle, and records that
              // point as the resting position. startX/startY are left unchanged inside the loop,
              // and targetX/targetY are set to the spawn point, so the condition only decides
              // whether the backing-out runs at all: on the first frame it does not, and the bullet
              // rests where the frame started, the spawn point.
              savedX = startX;
              savedY = startY;
              while (startX != targetX || startY != targetY) {
                  x -= Math.cos(angle) * stepSize * delta;
                  y -= Math.sin(angle) * stepSize * delta;
                  // First free position: keep it, then step forward once more so x,y lie in the
                  // obstacle again for hitsEnemy.
                  if (!isBlocked()) {
                      savedX = x;
                      savedY = y;
                      x += Math.cos(angle) * stepSize * delta;
                      y += Math.sin(angle) * stepSize * delta;
                      break;
                  }
              }    
              lastX = savedX;
              lastY = savedY;

              // The return value is not needed here: the stop already happens through lastX/lastY,
              // and this call only reports the hit and plays effects.
              hitsEnemy();
              break;
          }
      }
   }

   public final void render() {
      // World to screen: subtract the camera position less the view offset.
      int x0 = (int)this.x - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX);
      int y0 = (int)this.y - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY);

      int x1 = 0;
      int y1 = 0;
      int x2;
      int y2;

      // Flown distance no longer than trailLength anchors the tail at the spawn point. Example:
      // total 300, remaining 280, trail 50 gives 280 >= 250, so the tail is drawn at the spawn
      // point.
      if(this.remainingDistance >= this.totalDistance - this.trailLength) {
           x2 = (int)this.targetX - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX);
           y2 = (int)this.targetY - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY);
           if(this.game.settings.shadowSize > 0.0F) {
              x1 = (int)this.targetX - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX);
              y1 = (int)this.targetY - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY);
           }
      } else {
           // Otherwise the tail lies trailLength pixels back along the angle, and the shadow tail
           // lies shadowSize pixels back.
           x2 = (int)this.x - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX) - (int)(Math.cos(this.angle) * (double)this.trailLength);
           y2 = (int)this.y - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY) - (int)(Math.sin(this.angle) * (double)this.trailLength);
           if(this.game.settings.shadowSize > 0.0F) {
               x1 = (int)this.x - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX) - (int)(Math.cos(this.angle) * (double)this.game.settings.shadowSize);
               y1 = (int)this.y - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY) - (int)(Math.sin(this.angle) * (double)this.game.settings.shadowSize);
           }
      }

      // Head fully opaque, fading to transparent at the tail.
      this.game.engine.drawQuad(x0, y0, this.red, this.green, this.blue, 1.0F, x2, y2, this.red, this.green, this.blue, 0.0F);
      if(this.game.settings.shadowSize > 0.0F) {
          this.game.engine.drawQuad(x0, y0, this.color.getRed(), this.color.getGreen(), this.color.getBlue(), 1.0F, x1, y1, this.color.getRed(), this.color.getGreen(), this.color.getBlue(), 0.0F);
      }

   }

   /**
    * Returns true for any ship overlap or solid tile pixel, and false outside tiles 1..255 or when
    * nothing is hit. Unlike isBlocked it checks every player after a ship hit, applies damage when
    * the hit ship is the local player's, and on a wall sends turret hits or plays sound and
    * sparks.
    */
   private final boolean hitsEnemy() {
      boolean isInRect = false;
      int xr = (int)(this.x / 16.0D);
      int yr = (int)(this.y / 16.0D);

      // Only tile coordinates 1..255 on both axes are tested; anything else counts as no hit.
      if((xr > 0) & (yr > 0) & (xr < 256) & (yr < 256)) {
         Rectangle aimpixel;
         for(int index = 0; index < 64; ++index) {
             // Skips inactive players, dead players, players with a negative team and the shooter,
             // then tests the ship's 31x31 collision mask at the player's position against the
             // bullet pixel.
             if (this.game.inputState.players[index].active && index != shooterId && !this.game.inputState.players[index].dead && this.game.inputState.players[index].team >= 0 && (aimpixel = GameUtils.opaquePixelIntersection((int) this.x, (int) this.y, this.game.shipCollisionImage, (int) this.game.inputState.playerX(index), (int) this.game.inputState.playerY(index), 31, 31, 256, 0, 2)) != null) {
                  if (!isInRect) {
                      isInRect = true;
                  }
                  if (index == this.game.gameState.playerId) {
                    this.game.ships.hitLaser(shooterId, team, (int)this.x, (int)this.y, (float)this.angle);
                  }
             }
         }

         // Ships take precedence: a ship hit returns before the tile is looked at.
         if(isInRect) {
            return isInRect;
         }

         // Row-major map, mapWidth slots per row.
         int tile = this.game.currentLevel.mapdata.mapSlots[yr * this.game.currentLevel.mapdata.mapWidth + xr];
         // Bit 0x8000 marks an animated slot; its low byte picks the animation, and that
         // animation's current frame value becomes the tile.
         if((tile & '\u8000') != 0) {
             char index1 = (char) (tile & 255);
             tile = this.game.currentLevel.animations[index1].values[this.game.currentLevel.animations[index1].frame];
         }

         if(Terrain.isSolid(tile, this.angle)) {
            int px = xr << 4;
            int py = yr << 4;
            // Source offset in the tile sheet, 40 tiles per row and 16 px per tile: tile 85 gives
            // column 5 and row 2, so (80, 32).
            int x = tile % 40 << 4;
            int y = tile / 40 << 4;
            if((aimpixel = GameUtils.opaquePixelIntersection((int)this.x, (int)this.y, this.game.collisionImage, px, py, 16, 16, x, y, 0)) != null) {
               int index2 = -1;
               // turret tiles
               if(shooterId == this.game.gameState.playerId && tile >= 2728 && tile <= 2731) {
                  // Turret ids follow the 64 player slots, so the first turret is 64. Only the
                  // first enemy turret within 8 px on both axes is considered.
                  for (int index3 = 0; index3 < this.game.currentLevel.turretCount; ++index3) {
                     Turret turret = (Turret) this.game.currentLevel.turrets.get(index3);
                     if (turret.team != team && this.x > turret.x - 8 && this.x < turret.x + 8 && this.y > turret.y - 8 && this.y < turret.y + 8) {
                        index2 = index3 + 64;
                        if (turret.health > 0.0F) {
                           this.game.connection.send("turrethit " + index2 + " 1 " + this.game.ships.damage1 + " " + (int)this.x + " " + (int)this.y + " " + (float)this.angle);
                           break;
                        }

                        // A turret with no health is treated like a wall, so it gets local
                        // feedback.
                        index2 = -1;
                        break;
                     }
                  }
               }

               // A turret hit that was not reported, or a plain wall, gives local feedback
               // instead: an impact sound and a burst of sparks.
               if(index2 == -1) {
                  this.game.soundPlayer.shake(2, (float)this.lastX, (float)this.lastY);

                  for(int k = 0; k < 30; ++k) {
                     this.game.sparks.spawn(this.lastX, this.lastY, this.angle);
                  }
               }

               return true;
            }
         }
      }

      return false;
   }

    /**
     * Collision test used by move: true on the first overlapping ship or solid tile pixel, with no
     * reporting or effects.
     */
    private final boolean isBlocked() {
        int xr = (int) (x / 16.0);
        int yr = (int) (y / 16.0);

        if ((xr > 0) & (yr > 0) & (xr < 256) & (yr < 256)) {
            Rectangle aimpixel;
            // loop through players
            for (int index = 0; index < 64; index++) {
                if (game.inputState.players[index].active && index != shooterId && !game.inputState.players[index].dead && game.inputState.players[index].team >= 0 && (aimpixel = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(index), (int) game.inputState.playerY(index), 31, 31, 256, 0, 2)) != null) {
                    return true;
                }
            }

            int tile = game.currentLevel.mapdata.mapSlots[yr * game.currentLevel.mapdata.mapWidth + xr];
            if ((tile & '\u8000') != 0) {
                char index1 = (char) (tile & 255);
                tile = game.currentLevel.animations[index1].values[game.currentLevel.animations[index1].frame];
            }

            if (Terrain.isSolid(tile, angle)) {
                int px = xr << 4;
                int py = yr << 4;
                int x = tile % 40 << 4;
                int y = tile / 40 << 4;
                if ((aimpixel = GameUtils.opaquePixelIntersection((int) this.x, (int) this.y, game.collisionImage, px, py, 16, 16, x, y, 0)) != null) {
                    return true;
                }
            }
        }
            return false;
    }
}
