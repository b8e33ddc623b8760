/*
 * Owns the list of laser bullets. spawn fills in a Bullet, update moves each active one every
 * frame and removes it once its trail has fully retracted, and render draws the active ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import org.newdawn.slick.Color;

import spark.Spark;

/**
 * Holds a reusable pool of bullets. Inactive entries are refilled by spawn instead of being
 * allocated again.
 */
public final class BulletManager {
   private final ArrayList bullets = new ArrayList();
   private final Spark game;

   public BulletManager(Spark g) {
      this.game = g;
   }

   public final void update(int delta) {
      for(ListIterator it = this.bullets.listIterator(); it.hasNext();) {
         Bullet bullet = (Bullet)it.next();
         if(bullet.active) {
            bullet.move(delta);
            // A negative trailLength ends a bullet's life; removing through the iterator keeps the
            // loop valid.
            if(bullet.trailLength < 0.0F) {
               it.remove();
            }
         }
      }

   }

   /**
    * Fields not assigned here, such as trailLength and lastX/lastY, keep the entry's existing
    * values; a new Bullet starts from its field defaults.
    */
   public final Bullet spawn(double x, double y, double dir, int shooterId) {
      ListIterator it = this.bullets.listIterator();

      Bullet bullet;
      while (true) {
         if(it.hasNext()) {
             bullet = (Bullet) it.next();
             if(bullet.active) {
                 // Active entries are skipped; if the list runs out, a new Bullet is appended.
                 continue;
             }
         } else {
             bullet = new Bullet(this.game);
             this.bullets.add(bullet);
         }
          break;
      }

      bullet.active = true;
      bullet.x = x;
      bullet.y = y;
      bullet.targetX = x;
      bullet.targetY = y;
      bullet.angle = dir;
      bullet.team = this.game.inputState.getTeam(shooterId);
      bullet.shooterId = shooterId;
      // Ids from 60 up skip the players lookup and always get the normal laser speed and range;
      // flag carriers get the level's fLaserSpeed and fLaserTtl.
      if(shooterId < 60 && this.game.inputState.players[shooterId].carryingFlag) {
         bullet.speed = this.game.currentLevel.fLaserSpeed;
         bullet.remainingDistance = this.game.currentLevel.fLaserTtl;
      } else {
         bullet.speed = this.game.currentLevel.laserSpeed;
         bullet.remainingDistance = this.game.currentLevel.laserTtl;
      }



      // totalDistance keeps the starting budget, so Bullet can derive the distance flown.
      bullet.totalDistance = bullet.remainingDistance;
      Color color;
      // Teams 0 to 3 pick a configured colour; any other team leaves red/green/blue unchanged,
      // which is black for a new Bullet.
      switch (bullet.team) {
          case 0:
              color = new Color(this.game.settings.teamColor0);
              bullet.red = color.r;
              bullet.green = color.g;
              bullet.blue = color.b;
              break;
          case 1:
              color = new Color(this.game.settings.teamColor1);
              bullet.red = color.r;
              bullet.green = color.g;
              bullet.blue = color.b;
              break;
          case 2:
              color = new Color(this.game.settings.teamColor2);
              bullet.red = color.r;
              bullet.green = color.g;
              bullet.blue = color.b;
              break;
          case 3:
              color = new Color(this.game.settings.teamColor3);
              bullet.red = color.r;
              bullet.green = color.g;
              bullet.blue = color.b;
      }

      return bullet;
   }

   public final void render() {
      for(ListIterator it = this.bullets.listIterator(); it.hasNext();) {
         Bullet bullet = (Bullet)it.next();
         if(bullet.active) {
            bullet.render();
         }
      }

   }
}
