/*
 * Turns key and mouse events into game actions by reading and writing fields of the shared Spark
 * game object. Both handlers first push the idle deadline forward. handleKey sends every key to an
 * open menu. Otherwise it tracks held movement, weapon and slot keys, whose bindings swap when the
 * engine reports a flipped axis. On presses it runs chat, HUD and team commands or appends typed
 * text, and typingMode decides which of these apply. handleClick tries debug emitter placement,
 * chat clearing and the open menu, then the HUD, spectator target cycling, or firing and weapon
 * selection, while updateMovement turns the four held direction flags into moveX and moveY.
 */
package unnamed;

import java.io.IOException;

import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleIO;

import spark.Spark;

public final class InputHandler {
   private final Spark game;
   /**
    * Each held flag is set on press and cleared on release of its key, and handleKey only ever
    * writes them.
    */
   public boolean prevWeaponHeld;
   public boolean nextWeaponHeld;
   public boolean prevSlotHeld;
   public boolean nextSlotHeld;
   /**
    * These four private flags are read only by updateMovement to build moveX and moveY.
    */
   private boolean leftHeld;
   private boolean rightHeld;
   private boolean upHeld;
   private boolean downHeld;
   /**
    * Any movement key press sets this to true, and any weapon or slot key, pressed or released,
    * sets it to false.
    */
   public boolean manualOverride;
   /**
    * While chat is enabled and this is true, movement, weapon, slot and most command keys are
    * skipped and keys feed the chat input instead; keyChatOpen sets it and keySubmit clears it.
    */
   public boolean typingMode;
   /**
    * Flipped by button 1 when alternateFire is on; while set, button 0 fires the HUD-selected
    * weapon instead of the laser.
    */
   public boolean sneakToggle;
   public boolean zoomed;
   /**
    * Counts key 1 presses on a blank chat input when escapeOpensMenu is off; every second one
    * opens the menu and resets the count to 0.
    */
   private int weaponCycle = 0;

   public InputHandler(Spark game) {
      this.game = game;
   }

   /**
    * keyCode is normalized before any matching, ch is used only to append typed text, and releases
    * only ever update the held flags.
    */
   public final void handleKey(int keyCode, char ch, boolean pressed) {
      // Any input pushes the idle deadline forward; spectators get a longer one
      if (this.game.gameState.team >= 0) {
         // For example, a player on team 0 gets startTime plus 180000 ms (three minutes), while a
         // spectator gets startTime plus 600000 ms (ten minutes).
         this.game.idleDeadline = this.game.startTime + 180000L;
      } else {
         this.game.idleDeadline = this.game.startTime + 600000L;
      }

      int key = KeyTranslator.normalizeKeyCode(keyCode);
      // An open menu takes every key, press and release alike, and nothing else in handleKey runs.
      if (this.game.menu.active) {
         this.game.menu.handleKey(key, pressed);
      } else {
         // The condition reduces to not (chatEnabled and typingMode), so while typing, keys bound
         // to movement reach the chat input as text.
         if (!this.game.settings.chatEnabled
            || this.game.settings.chatEnabled && !this.typingMode) {
            // Which of keyPrevWeapon and keyNextWeapon means "previous" flips when getFlipX() is
            // -1. The next branch uses the opposite choice, so each key maps to exactly one of the
            // two flags.
            if (key == (this.game.engine.getFlipX() == -1 ? this.game.settings.keyNextWeapon : this.game.settings.keyPrevWeapon)) {
               // Weapon and slot keys return right away so the same key is not also handled as a
               // command or as text.
               this.manualOverride = false;
               if (pressed) {
                  this.prevWeaponHeld = true;
               } else {
                  this.prevWeaponHeld = false;
               }

               return;
            }

            if (key == (this.game.engine.getFlipX() == -1 ? this.game.settings.keyPrevWeapon : this.game.settings.keyNextWeapon)) {
               this.manualOverride = false;
               if (pressed) {
                  this.nextWeaponHeld = true;
               } else {
                  this.nextWeaponHeld = false;
               }

               return;
            }

            // The slot keys swap the same way, but the choice depends on getFlipY() rather than
            // getFlipX().
            if (key == (this.game.engine.getFlipY() == -1 ? this.game.settings.keyNextSlot : this.game.settings.keyPrevSlot)) {
               this.manualOverride = false;
               if (pressed) {
                  this.prevSlotHeld = true;
               } else {
                  this.prevSlotHeld = false;
               }

               return;
            }

            if (key == (this.game.engine.getFlipY() == -1 ? this.game.settings.keyPrevSlot : this.game.settings.keyNextSlot)) {
               this.manualOverride = false;
               if (pressed) {
                  this.nextSlotHeld = true;
               } else {
                  this.nextSlotHeld = false;
               }

               return;
            }

            // With getFlipY() at -1, pressing keyDown sets upHeld, and the next branch then maps
            // keyUp to downHeld.
            if (key == (this.game.engine.getFlipY() == -1 ? this.game.settings.keyDown : this.game.settings.keyUp)) {
               if (pressed) {
                  this.upHeld = true;
                  // A press sets the flag, marks manualOverride and recomputes moveX and moveY at
                  // once.
                  this.manualOverride = true;
                  this.updateMovement();
               } else {
                  // A release clears the flag, but only team -1 recomputes movement; for other
                  // teams the old direction stays until the next movement press calls
                  // updateMovement.
                  this.upHeld = false;
                  if (this.game.gameState.team == -1) {
                     this.updateMovement();
                  }
               }

               return;
            }

            // Same getFlipY-based swap as the up key, using the opposite binding.
            if (key == (this.game.engine.getFlipY() == -1 ? this.game.settings.keyUp : this.game.settings.keyDown)) {
               if (pressed) {
                  this.downHeld = true;
                  this.manualOverride = true;
                  this.updateMovement();
               } else {
                  this.downHeld = false;
                  if (this.game.gameState.team == -1) {
                     this.updateMovement();
                  }
               }

               return;
            }

            // Left and right choose their bindings from getFlipX(), not getFlipY().
            if (key == (this.game.engine.getFlipX() == -1 ? this.game.settings.keyRight : this.game.settings.keyLeft)) {
               if (pressed) {
                  this.leftHeld = true;
                  this.manualOverride = true;
                  this.updateMovement();
               } else {
                  this.leftHeld = false;
                  if (this.game.gameState.team == -1) {
                     this.updateMovement();
                  }
               }

               return;
            }

            if (key == (this.game.engine.getFlipX() == -1 ? this.game.settings.keyLeft : this.game.settings.keyRight)) {
               if (pressed) {
                  this.rightHeld = true;
                  this.manualOverride = true;
                  this.updateMovement();
               } else {
                  this.rightHeld = false;
                  if (this.game.gameState.team == -1) {
                     this.updateMovement();
                  }
               }

               return;
            }
         }

         // Everything below acts on presses only, so releases of keys not matched above end here.
         if (pressed) {
            if (key == this.game.settings.keySubmit
               && (this.game.settings.chatEnabled && this.typingMode || !this.game.settings.chatEnabled)) {
               this.game.chat.submitInput();
               this.typingMode = false;
               return;
            }

            // Only one binding in this chain acts per press, and the first match wins if two
            // settings share a key; keyChatOpen works only with chat enabled and not already
            // typing.
            if (key == this.game.settings.keyChatOpen && this.game.settings.chatEnabled && !this.typingMode) {
               this.typingMode = true;
            } else if (key == this.game.settings.keyCycleSelection
               && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               this.game.hud.cycleSelection();
            } else if (key == this.game.settings.keyDrop && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               // drop is sent only in superBouncyMode while the game is not over; otherwise the
               // key does nothing.
               if (this.game.currentLevel.superBouncyMode && !this.game.gameOver) {
                  NetClient client = this.game.connection;
                  this.game.connection.send("drop");
               }
            } else if (key == this.game.settings.keyToggleCollapse
               && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               this.game.hud.collapsed = !this.game.hud.collapsed;
               // Toggling collapse also sets hud.pauseUntil to 1000 ms past startTime.
               this.game.hud.pauseUntil = this.game.startTime + 1000L;
            } else if (key == this.game.settings.keyNextTab
               && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               if (this.game.hud.collapsed) {
                  // Tabs change only while collapsed and wrap around: with tabCount 3, tab 2
                  // becomes 3, which is reset to 0.
                  this.game.hud.activeTab++;
                  if (this.game.hud.activeTab >= this.game.hud.tabCount) {
                     this.game.hud.activeTab = 0;
                  }

                  this.game.hud.pauseUntil = this.game.startTime + 1000L;
                  this.game.inputState.nextSortTime = 0L;
               }
            } else if (key == this.game.settings.keyTeamSwitch
               && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               // Switching needs startTime past teamLockUntil; a switch locks for 7000 ms and
               // clears targetIndex and team locally before sending changeteam -1.
               if (this.game.startTime > this.game.gameState.teamLockUntil) {
                  if (this.game.gameState.team >= 0) {
                     this.game.gameState.teamLockUntil = this.game.startTime + 7000L;
                     this.game.gameState.targetIndex = -1;
                     this.game.gameState.team = -1;
                     NetClient client = this.game.connection;
                     this.game.connection.send("changeteam -1");
                  } else {
                     this.game.chat.addMessage("You are already spectating!", 1);
                  }
               } else {
                  this.game.chat.addMessage("It is too soon to change teams again!", 1);
               }
            } else if (key == this.game.settings.keyToggleStats
               && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               this.game.hud.showStats = !this.game.hud.showStats;
            } else if (key == this.game.settings.keyQuit && (this.game.settings.chatEnabled && !this.typingMode || !this.game.settings.chatEnabled)) {
               this.game.menu.close();
            } else if (key == this.game.settings.keyPrintStats && (!this.game.settings.chatEnabled || this.game.settings.chatEnabled && !this.typingMode)) {
               this.game.chat.printStats();
            } else {
               // Reached when no binding above matched; keyToggleMode and keyReset ignore
               // typingMode, and the key still falls through to the switch, so while typing it may
               // also be appended as text.
               if (key == this.game.settings.keyToggleMode) {
                  this.game.toggleMode();
               }

               if (key == this.game.settings.keyReset) {
                  this.game.soundPlayer.recenter();
               }

               // These cases test raw normalized codes rather than settings bindings.
               switch (key) {
                  case 1:
                     // With a blank input and escapeOpensMenu set, the menu opens at once without
                     // menu.cancel(); otherwise every second press opens it and cancel runs on
                     // each press. A non-blank input is cleared instead.
                     if (this.game.chat.isInputBlank()) {
                        if (this.game.settings.escapeOpensMenu) {
                           this.game.engine.openMenu();
                           return;
                        }

                        if (++this.weaponCycle == 2) {
                           this.weaponCycle = 0;
                           this.game.engine.openMenu();
                        }

                        this.game.menu.cancel();
                     } else {
                        this.game.chat.clearInput();
                     }

                     return;
                  case 14:
                  case 211:
                     // Keys 14 and 211 delete the last character while typing, or always when chat
                     // is disabled.
                     if (this.game.settings.chatEnabled && this.typingMode || !this.game.settings.chatEnabled) {
                        this.game.chat.deleteLastChar();
                     }
                     break;
                  case 57:
                     // Key 57 is ignored only when chat is enabled and not typing; when chat is
                     // disabled it appends a space.
                     if (this.game.settings.chatEnabled && !this.typingMode) {
                        break;
                     }
                     // After appending, an input that starts with "/r " is rewritten to "/pm
                     // <lastPmSender> ". If lastPmSender is null the input stays as is, and the
                     // method still returns.
                     this.game.chat.appendInput(" ");
                     if (this.game.chat.inputMatchesPrefix("/r ")) {
                        String target;
                        if ((target = this.game.chat.lastPmSender) != null) {
                           this.game.chat.setInput("/pm " + target + " ");
                        }
                        return;
                     }
                     break;
                  case 88:
                     // Key 88 clears chat messages regardless of typingMode or the chat setting.
                     this.game.chat.clearMessages();
                     break;
                  default:
                     // Characters are appended while typing, or whenever chat is disabled;
                     // undefined characters and identifier-ignorable ones such as some control
                     // characters are dropped.
                     if ((!this.game.settings.chatEnabled || !this.typingMode) && this.game.settings.chatEnabled
                        || !Character.isDefined(ch)
                        || Character.isIdentifierIgnorable(ch)) {
                        break;
                     }

                     String str = "" + ch;
                     this.game.chat.appendInput(str);
               }
            }
         }
      }
   }

   public final void handleClick(int button) {
      if (this.game.gameState.team >= 0) {
         this.game.idleDeadline = this.game.startTime + 180000L;
      } else {
         this.game.idleDeadline = this.game.startTime + 600000L;
      }

      // Branch order matters: debug emitter placement, then clearing on button 2, then the menu,
      // then the HUD, then targeting or firing.
      if (this.game.settings.debugEmitters && this.game.settings.showEmitters && button == 0) {
         // The +16 and -16 cancel out; for example, cameraX 100, toWorldX 250 and offsetX 50 give
         // 100 + 16 + (250 - 50 - 16) = 300.
         float x = this.game.gameState.cameraX
            + 16.0F
            + (this.game.engine.toWorldX(this.game.mouse.x) - this.game.gameState.offsetX - 16);
         float y = this.game.gameState.cameraY
            + 16.0F
            + (this.game.engine.toWorldY(this.game.mouse.y) - this.game.gameState.offsetY - 16);

         try {
            ConfigurableEmitter emitter;
            (emitter = ParticleIO.loadEmitter(Spark.dataDirectory + "particles/testemitter1.xml")).setPosition(x, y);
            emitter.setEnabled(true);
            this.game.particles.addEmitter(emitter);
            ConfigurableEmitter emitter2;
            (emitter2 = ParticleIO.loadEmitter(Spark.dataDirectory + "particles/testemitter2.xml")).setPosition(x, y);
            emitter2.setEnabled(true);
            this.game.particles.addEmitter(emitter2);
         } catch (IOException e) {
            this.game.handleCrash(e);
         }
      } else if (button == 2 && this.game.settings.clearOnRightClick) {
         this.game.chat.clearMessages();
      } else if (this.game.menu.active) {
         this.game.menu.handleClick(this.game.mouse.x, this.game.mouse.y);
      } else {
         if (button == 0 && !this.game.settings.keyboardOnly) {
            GameHud overlay = this.game.hud;
            int clickX = this.game.mouse.x;
            int clickY = this.game.mouse.y;
            // A click the HUD consumes stops here, and keyboardOnly skips the HUD check entirely.
            if (overlay.handleClick()) {
               return;
            }
         }

         // Button 0 steps to previousTarget and button 1 to nextTarget; a result of -1 leaves
         // ships.targetX and targetY unchanged.
         if (this.game.gameState.team == -1) {
            if (button == 0) {
               this.game.gameState.targetIndex = this.game.inputState.previousTarget(this.game.gameState.targetIndex);
               if (this.game.gameState.targetIndex != -1) {
                  this.game.ships.targetX = this.game.inputState.playerX(this.game.gameState.targetIndex);
                  this.game.ships.targetY = this.game.inputState.playerY(this.game.gameState.targetIndex);
               }
            } else if (button == 1) {
               this.game.gameState.targetIndex = this.game.inputState.nextTarget(this.game.gameState.targetIndex);
               if (this.game.gameState.targetIndex != -1) {
                  this.game.ships.targetX = this.game.inputState.playerX(this.game.gameState.targetIndex);
                  this.game.ships.targetY = this.game.inputState.playerY(this.game.gameState.targetIndex);
               }
            }
         } else {
            // The origin is camera plus 16 on each axis, and atan2(dy, dx) gives the angle in
            // radians from the screen anchor toward the mouse in world units.
            double shipX = this.game.gameState.cameraX + 16.0F;
            double shipY = this.game.gameState.cameraY + 16.0F;
            double angle = Math.atan2(
               this.game.engine.toWorldY(this.game.mouse.y) - this.game.gameState.offsetY - 16,
               this.game.engine.toWorldX(this.game.mouse.x) - this.game.gameState.offsetX - 16
            );
            // Downloader.round is applied with 2 for the coordinates and 4 for the angle before
            // anything is fired.
            shipX = Downloader.round(shipX, 2);
            shipY = Downloader.round(shipY, 2);
            angle = Downloader.round(angle, 4);
            // A halted game blocks all firing and selection changes, but only after the values
            // are computed.
            if (this.game.gameHalted) {
               return;
            }

            // With alternateFire off, button 0 fires the laser and button 1 the selected weapon;
            // with it on, button 0 fires the selected weapon only while sneakToggle is set.
            if (button == 0) {
               if (!this.game.settings.alternateFire) {
                  this.game.ships.fireLaser(shipX, shipY, angle);
               } else if (!this.sneakToggle) {
                  this.game.ships.fireLaser(shipX, shipY, angle);
               } else {
                  switch (this.game.hud.selectedIndex) {
                     case 0:
                        this.game.ships.fireMissile(shipX, shipY, angle);
                        break;
                     case 1:
                        // Outside a radius of 384 around the screen centre the aimed shot is ignored
                        if (this.game.settings.circularBounds
                           && (this.game.mouse.x - 683) * (this.game.mouse.x - 683) + (this.game.mouse.y - 384) * (this.game.mouse.y - 384) >= 147456) {
                           break;
                        }

                        this.game.ships
                           .fireGrenade(
                              shipX, shipY, this.game.engine.toWorldX(this.game.mouse.x), this.game.engine.toWorldY(this.game.mouse.y), angle
                           );
                        break;
                     case 2:
                        this.game.ships.fireBouncy(shipX, shipY, angle);
                  }
               }
            } else if (button == 1) {
               if (!this.game.settings.alternateFire) {
                  switch (this.game.hud.selectedIndex) {
                     case 0:
                        this.game.ships.fireMissile(shipX, shipY, angle);
                        break;
                     case 1:
                        // This is the same circle test negated, so a point exactly on the radius
                        // is skipped here as well.
                        if (!this.game.settings.circularBounds
                           || (this.game.mouse.x - 683) * (this.game.mouse.x - 683) + (this.game.mouse.y - 384) * (this.game.mouse.y - 384) < 147456) {
                           this.game.ships
                              .fireGrenade(
                                 shipX, shipY, this.game.engine.toWorldX(this.game.mouse.x), this.game.engine.toWorldY(this.game.mouse.y), angle
                              );
                        }
                        break;
                     case 2:
                        this.game.ships.fireBouncy(shipX, shipY, angle);
                  }
               } else {
                  // With alternateFire on, button 1 fires nothing and only flips sneakToggle.
                  this.sneakToggle = !this.sneakToggle;
               }
            } else if (button == 2) {
               // Buttons 2, 4 and 5 select index 1, 0 and 2. Selection sounds 14, 13 and 15
               // play only when the selection actually changes and announceSelection is on.
               if (this.game.hud.selectedIndex != 1) {
                  this.game.hud.selectedIndex = 1;
                  if (this.game.settings.announceSelection) {
                     this.game.soundPlayer.setPreset(14);
                  }
               }
            } else if (button == 4) {
               if (this.game.hud.selectedIndex != 0) {
                  this.game.hud.selectedIndex = 0;
                  if (this.game.settings.announceSelection) {
                     this.game.soundPlayer.setPreset(13);
                  }
               }
            } else if (button == 5 && this.game.hud.selectedIndex != 2) {
               this.game.hud.selectedIndex = 2;
               if (this.game.settings.announceSelection) {
                  this.game.soundPlayer.setPreset(15);
               }
            }
         }
      }
   }

   /**
    * Rebuilds both axes from zero, so when opposite keys are held, up and left win by being
    * checked last; for example, up and down held together give moveY -1.
    */
   private final void updateMovement() {
      this.game.gameState.moveX = 0;
      this.game.gameState.moveY = 0;
      if (this.downHeld) {
         this.game.gameState.moveY = 1;
      }

      if (this.upHeld) {
         this.game.gameState.moveY = -1;
      }

      if (this.rightHeld) {
         this.game.gameState.moveX = 1;
      }

      if (this.leftHeld) {
         this.game.gameState.moveX = -1;
      }
   }
}
