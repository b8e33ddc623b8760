/*
 * Creates grenade shells, steps them each frame and draws them. spawn sets a Shell's start and
 * target, team, angle and launch velocity. When particles are enabled it also adds two team-tinted
 * trail emitters to the game's particle system. update advances every shell. A shell whose state
 * has gone negative is no longer drawn and is counted down one per update until it passes -120,
 * then removed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import org.newdawn.slick.Color;
import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class GrenadeManager {
   private final ArrayList grenades = new ArrayList();
   private final Spark game;
   public float gravity = 8.5F;
   
   public GrenadeManager(Spark g) {
      this.game = g;
   }
   
   public final void update(int delta) {
      for(ListIterator it = this.grenades.listIterator(); it.hasNext();) {
         Shell shell = (Shell)it.next();
         shell.update(delta);
         if(shell.state < 0) {
            // Counts updates, not time: if Shell leaves state at -1, the shell is removed on the
            // 120th update that finds it negative, when it reaches -121.
            --shell.state;
            if(shell.state < -120) {
               it.remove();
            }
         }
      }

   }

   public final Shell spawn(double x, double y, double targetX, double targetY, double dir, int shooterId) {
      // Each spawn allocates a new Shell; entries are never reused.
      Shell shell = new Shell(this.game);
      shell.x = x;
      shell.y = y;
      shell.startX = x;
      shell.startY = y;
      shell.targetX = targetX;
      shell.targetY = targetY;
      shell.shooterId = shooterId;
      // shooterId keeps the raw player id, while team holds the team index that chooses the trail
      // colour.
      shell.team = this.game.inputState.getTeam(shooterId);
      if (this.game.settings.particlesEnabled) {
        // Emitters are duplicated from the shared templates, so each shell's position and colour
        // changes stay its own.
        shell.primaryEmitter = ((ConfigurableEmitter)this.game.properties.get("grenadetrail1")).duplicate();
        shell.secondaryEmitter = ((ConfigurableEmitter)this.game.properties.get("grenadetrail2")).duplicate();
        shell.primaryEmitter.setPosition((float)x, (float)y, false);
        shell.secondaryEmitter.setPosition((float)x, (float)y, false);
        shell.primaryEmitter.setEnabled(true);
        shell.secondaryEmitter.setEnabled(true);
        // Teams 0 to 3 add their colour at the end of particle life; any other team keeps the
        // template colours.
        switch (shell.team) {
        case 0:
          shell.primaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor0));
          shell.secondaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor0));
          break;
        case 1:
          shell.primaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor1));
          shell.secondaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor1));
          break;
        case 2:
          shell.primaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor2));
          shell.secondaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor2));
          break;
        case 3:
          shell.primaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor3));
          shell.secondaryEmitter.addColorPoint(1.0F, new Color(this.game.settings.teamColor3));
        }

        this.game.particles.addEmitter(shell.primaryEmitter);
        this.game.particles.addEmitter(shell.secondaryEmitter);
      }

      // The offsets are truncated to int before squaring. For example, dx 3.9 and dy 4.9 become 3
      // and 4, which gives a throwDistance of 5.
      int throwDistance = (int)Math.sqrt(Math.pow((int)(x - targetX), 2.0D) + Math.pow((int)(y - targetY), 2.0D));
      // The angle is clamped to the range -π to π.
      if(dir > Math.PI) {
         dir = Math.PI;
      }

      if(dir < -Math.PI) {
         dir = -Math.PI;
      }

      shell.angle = dir;
      shell.throwDistance = throwDistance;
      shell.maxFrame = 5;
      // The flag-carrier check runs only for ids below 60, so higher ids never read the players array
      // here and always use the normal grenade speed.
      if(shooterId < 60 && this.game.inputState.players[shooterId].carryingFlag) {
          // Launch speed grows with the square root of the throw distance: 400 px gives 20, so a
          // grenadeSpeed of 50 yields 20*50/1000 = 1.0.
          shell.velocity = (float)Math.sqrt(throwDistance) * this.game.currentLevel.fGrenadeSpeed / 1000.0F;
       } else {
          shell.velocity = (float)Math.sqrt(throwDistance) * this.game.currentLevel.grenadeSpeed / 1000.0F;
       }
      this.grenades.add(shell);
      return shell;
   }

   public final void render() {
      for(ListIterator it = this.grenades.listIterator(); it.hasNext();) {
         Shell shell = (Shell)it.next();
         // Shells counting down after state went negative are skipped.
         if(shell.state >= 0) {
            shell.render();
         }
      }

   }
}
