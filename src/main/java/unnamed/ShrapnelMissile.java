/*
 * Simulates one missile. move advances it in eight sub-steps per frame. On the first sub-step that
 * collides, it backs out to the last free point and then ends the missile: on a ship hit it
 * applies damage if the ship is the local player's, on an enemy turret with health it reports the
 * hit, and on a wall it sprays twelve shrapnel pieces with an explosion. collides is the
 * side-effect-free ship and tile test used while stepping. Setting life below zero marks the end,
 * and ShrapnelMissileManager removes the missile on that signal.
 */
package unnamed;

import java.awt.Rectangle;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class ShrapnelMissile {
   private final Spark game;
   double x;
   double y;
   /**
    * Last free point found by the back-out loop; shrapnel is fired from here.
    */
   private double lastX;
   private double lastY;
   /**
    * Position at the start of the frame's stepping.
    */
   private double prevX;
   private double prevY;
   double targetX;
   double targetY;
   double angle;
   int shooterId;
   int team;
   /**
    * Remaining travel budget: reduced by speed*delta each frame and forced to -1 on impact.
    */
   float life;
   float speed = 0.3F;
   private float stepSize = 0.08F;
   /**
    * With the default speed 0.3 and delta 16, each of the 8 sub-steps moves 0.6 px.
    */
   private int steps = 8;
   /**
    * Next game.startTime value at which a fallback flash trail may be spawned.
    */
   private long lastSmokeTime;
   public ConfigurableEmitter trailEmitter1 = null;
   public ConfigurableEmitter trailEmitter2 = null;

   ShrapnelMissile(Spark g) {
      this.game = g;
   }

   public final void move(int delta) {
      if(this.game.replayPlaying) {
         delta = (int)(delta * this.game.replaySpeed);
      }

      this.life -= this.speed * (float)delta;
      // Expired: stop feeding the trail and leave removal to the manager.
      if(this.life < 0.0F) {
          if (this.game.settings.particlesEnabled) {
              this.trailEmitter1.wrapUp();
              this.trailEmitter2.wrapUp();
          }
          return;
      }

      this.prevX = this.x;
      this.prevY = this.y;

      for (int i = 1; i <= this.steps; i++) {
          if (this.game.settings.particlesEnabled) {
             // Emitters follow the position before each sub-step, 1 px to the right.
             this.trailEmitter1.setPosition((float)this.x + 1.0F, (float)this.y, false);
             this.trailEmitter2.setPosition((float)this.x + 1.0F, (float)this.y, false);
          }

          this.x += Math.cos(angle) * speed / steps * delta;
          this.y += Math.sin(angle) * speed / steps * delta;
          if (collides()) {
              // As in Bullet, prevX/prevY do not change in this loop, so the condition only
              // decides whether backing out runs. On the first frame they equal the spawn point,
              // so it is skipped and lastX/lastY keep their old values.
              while (prevX != targetX || prevY != targetY) {
                  this.x -= Math.cos(angle) * stepSize * delta;
                  this.y -= Math.sin(angle) * stepSize * delta;
                  if (!collides()) {
                      lastX = x;
                      lastY = y;
                      // Step forward again so x,y lie in the obstacle for the ship and tile checks
                      // below.
                      this.x += Math.cos(angle) * stepSize * delta;
                      this.y += Math.sin(angle) * stepSize * delta;
                      break;
                  }
              }
              boolean alreadyHit = false;
              int xr = (int) (x / 16.0);
              int yr = (int) (y / 16.0);

              if ((xr > 0) & (yr > 0) & (xr < 256) & (yr < 256)) {
                  // loop through players
                  for (int index = 0; index < 64; index++) {
                      Rectangle aimpixel;
                      // Every overlapping ship is checked, but only the local player's ship takes
                      // the damage.
                      if (game.inputState.players[index].active && index != shooterId && !game.inputState.players[index].dead && game.inputState.players[index].team >= 0 && (aimpixel = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(index), (int) game.inputState.playerY(index), 31, 31, 256, 0, 2)) != null) {
                          if (!alreadyHit) {
                              alreadyHit = true;
                          }
                          if (game.gameState.playerId == index) {
                              game.ships.hitMissile(shooterId, team, (int) x, (int) y);
                          }
                      }
                  }
                  // A ship hit ends the missile with no shrapnel or explosion.
                  if (alreadyHit) {
                      life = -1.0F;
                      return;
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
                      Rectangle aimpixel;
                      if ((aimpixel = GameUtils.opaquePixelIntersection((int) this.x, (int) this.y, game.collisionImage, px, py, 16, 16, x, y, 0)) != null) {
                          int index2 = -1;
                          // turret tiles
                          if (shooterId == game.gameState.playerId && tile >= 2728 && tile <= 2731) {
                              for (int index3 = 0; index3 < game.currentLevel.turretCount; ++index3) {
                                  Turret turret = (Turret) game.currentLevel.turrets.get(index3);
                                  if (turret.team != team && this.x > turret.x - 8 && this.x < turret.x + 8 && this.y > turret.y - 8 && this.y < turret.y + 8) {
                                      // Turret ids follow the 64 player slots; the message carries
                                      // 2 where the laser sends 1, and carries damage2.
                                      index2 = index3 + 64;
                                      if (turret.health > 0.0F) {
                                          game.connection.send("turrethit " + index2 + " 2 " + game.ships.damage2 + " " + (int) this.x + " " + (int) this.y + " " + (float) this.angle);
                                          break;
                                      }

                                      index2 = -1;
                                      break;
                                  }
                              }
                          }

                          if (index2 == -1) {
                              // Wall, or a turret hit that was not reported: impact shake,
                              // shrapnel and an explosion.
                              game.soundPlayer.shake(8, (float) this.x, (float) this.y);

                              // r runs from -π in steps of π/6 up to, but not including, π, giving
                              // 12 directions; each piece is fired at 2π - r.
                              for(double r = -3.141592653589793D; r < 3.141592653589793D; r += 0.5235987755982988D) {
                                  game.shrapnel.fire((int)lastX, (int)lastY, shooterId, team, 6.283185307179586D - r, 0);
                              }

                              // The explosion is placed 10 px up and left of the impact.
                              game.explosions.spawn((int)(this.x - 10.0D), (int)(this.y - 10.0D), 0);
                          }

                          life = -1.0F;
                          return;
                      }
                  }
                  // Even a non-solid tile or a missed pixel test ends the missile here, because
                  // collides has already reported a hit.
                  life = -1.0F;
                  return;
              }
             // The backed-out position left the 1..255 tile range, so the missile just ends.
             life = -1.0F;
             break;
          } else { 
              // Without particles a flash trail is spawned instead, at most once per 16 units of
              // game.startTime, checked on every sub-step.
              if (game.startTime > lastSmokeTime && !game.settings.particlesEnabled) {
                  lastSmokeTime = game.startTime + 16;
                  game.flashes.spawnTrail((int) x, (int) y, shooterId, team, 0);
              }
          }
      }
   }

   public final void render() {
       // Screen position shifted 3 px up and left for the 4x4 sprite cut from (6,586)-(10,590).
       int x0 = (int)this.x - (int)(this.game.gameState.cameraX - this.game.gameState.offsetX) - 3;
       int y0 = (int)this.y - (int)(this.game.gameState.cameraY - this.game.gameState.offsetY) - 3;
       this.game.engine.drawSprite(x0, y0, x0 + 4, y0 + 4, 6, 586, 10, 590);
   }

   /**
    * Side-effect-free test: true for the first ship mask overlap (team from getTeam) or solid tile
    * pixel, false outside tiles 1..255.
    */
   private final boolean collides() {
        int xr = (int) (x / 16.0);
        int yr = (int) (y / 16.0);

        if ((xr > 0) & (yr > 0) & (xr < 256) & (yr < 256)) {
            Rectangle aimpixel;
            // loop through players
            for (int index = 0; index < 64; index++) {
                if (game.inputState.players[index].active && index != shooterId && !game.inputState.players[index].dead && game.inputState.getTeam(index) >= 0 && (aimpixel = GameUtils.opaquePixelIntersection((int) x, (int) y, game.shipCollisionImage, (int) game.inputState.playerX(index), (int) game.inputState.playerY(index), 31, 31, 256, 0, 2)) != null) {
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
