/*
 * Keeps the live shrapnel missiles in a list. spawn builds one with its start point, angle, team,
 * and the level's life and speed, plus two team-tinted trail emitters when particles are enabled.
 * update moves each missile and removes it once life drops below zero, and render draws every
 * missile in the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import org.newdawn.slick.Color;
import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class ShrapnelMissileManager {
   private final ArrayList missiles = new ArrayList();
   public float speed = 0.3F;
   private final Spark game;
   public float range = 480.0F;

   public ShrapnelMissileManager(Spark g) {
      this.game = g;
   }

   public final void update(int delta) {
      for(ListIterator it = this.missiles.listIterator(); it.hasNext();) {
         ShrapnelMissile missile = (ShrapnelMissile)it.next();
         missile.move(delta);
         if(missile.life < 0.0F) {
             // The emitters are wrapped up before the entry is removed, so their remaining
             // particles can finish.
             if (this.game.settings.particlesEnabled) {
                 missile.trailEmitter1.wrapUp();
                 missile.trailEmitter2.wrapUp();
             }
             it.remove();
         }
      }

   }

   /**
    * Builds and registers a missile. The trail emitters exist only when trails are enabled, and
    * ShrapnelMissile relies on that same setting before it touches them.
    */
   public final ShrapnelMissile spawn(double x, double y, double dir, int shooterId) {
      ShrapnelMissile missile = new ShrapnelMissile(this.game);
      missile.x = x;
      missile.y = y;
      // targetX/targetY keep the spawn point; move skips its back-out loop while a frame starts
      // there, that is on the missile's first frame.
      missile.targetX = x;
      missile.targetY = y;
      missile.angle = dir;
      missile.shooterId = shooterId;
      missile.team = this.game.inputState.getTeam(shooterId);
      if (this.game.settings.particlesEnabled) {
          // Templates from game.properties are duplicated, so each missile has its own emitters.
          missile.trailEmitter1 = ((ConfigurableEmitter)this.game.properties.get("missiletrail1")).duplicate();
          missile.trailEmitter2 = ((ConfigurableEmitter)this.game.properties.get("missiletrail2")).duplicate();
          // Placed 1 px right of the spawn point, the same offset move uses.
          missile.trailEmitter1.setPosition((float)x + 1.0F, (float)y, false);
          missile.trailEmitter2.setPosition((float)x + 1.0F, (float)y, false);
          missile.trailEmitter1.setEnabled(true);
          missile.trailEmitter2.setEnabled(true);
          // Teams 0 to 3 add their colour at the end of particle life; any other team keeps the
          // template colours.
          switch (missile.team) {
          case 0:
              missile.trailEmitter1.addColorPoint(1.0F, new Color(this.game.settings.teamColor0));
              missile.trailEmitter2.addColorPoint(1.0F, new Color(this.game.settings.teamColor0));
              break;
          case 1:
              missile.trailEmitter1.addColorPoint(1.0F, new Color(this.game.settings.teamColor1));
              missile.trailEmitter2.addColorPoint(1.0F, new Color(this.game.settings.teamColor1));
              break;
          case 2:
              missile.trailEmitter1.addColorPoint(1.0F, new Color(this.game.settings.teamColor2));
              missile.trailEmitter2.addColorPoint(1.0F, new Color(this.game.settings.teamColor2));
              break;
          case 3:
              missile.trailEmitter1.addColorPoint(1.0F, new Color(this.game.settings.teamColor3));
              missile.trailEmitter2.addColorPoint(1.0F, new Color(this.game.settings.teamColor3));
          }

          this.game.particles.addEmitter(missile.trailEmitter1);
          this.game.particles.addEmitter(missile.trailEmitter2);
      }
      // Ids from 60 up skip the players lookup; flag carriers get fMissileTtl here and
      // fMissileSpeed below.
      if(shooterId < 60 && this.game.inputState.players[shooterId].carryingFlag) {
        missile.life = this.game.currentLevel.fMissileTtl;
    } else {
        missile.life = this.game.currentLevel.missileTtl;
    }
      if(shooterId < 60 && this.game.inputState.players[shooterId].carryingFlag) {
          missile.speed = this.game.currentLevel.fMissileSpeed;
       } else {
          missile.speed = this.game.currentLevel.missileSpeed;
       }
      this.missiles.add(missile);
      return missile;
   }

   public final void render() {
      for(ListIterator it = this.missiles.listIterator(); it.hasNext();) {
         ShrapnelMissile missile = (ShrapnelMissile)it.next();
         // Every missile in the list is drawn, since expired ones are removed in update.
         missile.render();
      }

   }
}
