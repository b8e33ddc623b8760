/*
 * Keeps the local player's health, energy, ammo counts and the current map's damage values, and
 * applies them when firing and when being hit. update runs each tick with the elapsed time n. It
 * advances every projectile and effect system, regenerates energy, recharges the three ammo slots
 * and recomputes the HUD bar widths. Each fire method checks death, ammo and energy, spawns the
 * projectile locally, sends a text message over game.connection and then charges energy. Each hit
 * method takes the normal or altMode damage, records damage statistics and either lowers health or
 * calls die, then reports the hit by UDP. reset reads game.currentLevel, so it needs a loaded map.
 */
package unnamed;

import spark.Spark;

public final class WeaponSystem {
    private final Spark game;
    /**
     * The startTime after which the next energy point may be granted; update moves it forward by
     * regenInterval after each check that passes.
     */
    private long regenTime;
    public int energy;
    public int maxEnergy = 56;
    /**
     * Kept as a float but changed only by whole damage and regen amounts. reduceHealth floors it
     * at 0 and regenerate caps it at maxHealth.
     */
    public float health = 224.0f;
    public int maxHealth = 224;
    public int armor;
    public int missiles;
    public int lives;
    public int grenades;
    public int mines;
    public int bouncyShots;
    public int regenRate = 60;
    public int lowHealthLevel = 80;
    /**
     * Energy spent per shot, checked by hasEnergy before firing. When gameState.altMode is on, the
     * fire methods use the matching Alt field instead.
     */
    public int laserCost = 12;
    public int missileCost = 37;
    public int grenadeCost = 19;
    public int bouncyCost = 12;
    /**
     * Damage dealt to this player by weapon types 1 to 4 and by shrapnel, filled from the map by
     * loadWeaponStats. The Alt fields hold the altMode values.
     */
    public int damage1;
    public int damage2;
    private int damage3;
    public int damage4;
    private int shrapnelDamage;
    private int damage1Alt;
    private int damage2Alt;
    private int damage3Alt;
    private int damage4Alt;
    private int shrapnelDamageAlt;
    public int laserCostAlt = 12;
    public int missileCostAlt = 37;
    public int grenadeCostAlt = 19;
    public int bouncyCostAlt = 12;
    public int regenRateAlt = 60;
    public int regenInterval = 60;
    /**
     * startTime before which fireLaser refuses to fire.
     */
    private long nextLaserTime;
    // time spent on the charge under way of each ammo slot, in ms
    private int missileTime;
    private int grenadeTime;
    private int bouncyTime;
    // Widths of the 21-pixel reload bars under the three weapon slots in the HUD.
    public int barWidthA;
    public int barWidthB;
    public int barWidthC;
    // The spectator camera target, set when stepping through the players.
    public float targetX;
    public float targetY;
    
    public WeaponSystem(final Spark game) {
        this.game = game;
    }
    
    /**
     * Copies the map's per-weapon damage. Shrapnel damage is derived from missile damage divided
     * by 3.77 and truncated: missile damage 75 gives 19.89, so 19. The f-prefixed map fields feed
     * the Alt values the same way.
     */
    public final void loadWeaponStats() {
        this.damage1 = this.game.currentLevel.laserDamage;
        this.damage2 = this.game.currentLevel.missileDamage;
        this.damage3 = this.game.currentLevel.grenadeDamage;
        this.damage4 = this.game.currentLevel.bouncyDamage;
        this.shrapnelDamage = (int)(this.game.currentLevel.missileDamage / 3.77);
        this.damage1Alt = this.game.currentLevel.fLaserDamage;
        this.damage2Alt = this.game.currentLevel.fMissileDamage;
        this.damage3Alt = this.game.currentLevel.fGrenadeDamage;
        this.damage4Alt = this.game.currentLevel.fBouncyDamage;
        this.shrapnelDamageAlt = (int)(this.game.currentLevel.fMissileDamage / 3.77);
    }
    
    /**
     * Readies the weapons for a newly loaded map: takes its damage values and starts again with
     * full health and energy.
     */
    public final void reset() {
        this.loadWeaponStats();
        this.health = this.maxHealth;
        this.energy = this.maxEnergy;
    }
    
    /**
     * n is the elapsed time since the previous tick. It is passed to the projectile systems and
     * added to the ammo charge timers.
     */
    public final void update(final int n) {
        // While the game is halted, the whole simulation and energy regeneration freeze.
        if (this.game.gameHalted) {
            return;
        }
        this.game.lasers.update(n);
        this.game.missiles.update(n);
        this.game.grenades.update(n);
        this.game.bouncyMissiles.update(n);
        this.game.flashes.update();
        this.game.sparks.update(n);
        this.game.shrapnel.update(n);
        // In low-detail mode the explosion effects are not advanced at all.
        if (!this.game.settings.lowDetail) {
            this.game.explosions.update();
            this.game.smallExplosions.update();
        }
        // Energy grows only while alive or while respawnTimer is non-negative. The check allows at
        // most one point per regenInterval of startTime, however many ticks fall inside it.
        if ((!this.game.gameState.dead || this.game.gameState.respawnTimer >= 0) && this.game.startTime > this.regenTime) {
            if (this.energy < this.maxEnergy) {
                ++this.energy;
            }
            this.regenTime = this.game.startTime + this.regenInterval;
        }
        // Ammo: a slot below its full count (the pips the HUD has room for: 3 missiles, 2 grenades,
        // 3 bouncies) gains a charge every recharge time of the map, the flag carrier's times while
        // carrying. The 21 px bar under the slot shows the charge under way, full when the slot is.
        if (!this.game.gameState.dead) {
            final SparkMap map = this.game.currentLevel;
            // Recharge times are floored at 1, so the bar-width divisions below never divide by
            // zero when a map gives 0.
            final int missileRecharge = Math.max(this.game.gameState.altMode ? map.fMissileRecharge : map.missileRecharge, 1);
            final int grenadeRecharge = Math.max(this.game.gameState.altMode ? map.fGrenadeRecharge : map.grenadeRecharge, 1);
            final int bouncyRecharge = Math.max(this.game.gameState.altMode ? map.fBouncyRecharge : map.bouncyRecharge, 1);
            // Because of short-circuiting, a full slot's timer does not advance. On a charge, the
            // timer restarts at 0 and any time past the recharge is dropped.
            if (this.missiles < 3 && (this.missileTime += n) >= missileRecharge) {
                ++this.missiles;
                this.missileTime = 0;
            }
            if (this.grenades < 2 && (this.grenadeTime += n) >= grenadeRecharge) {
                ++this.grenades;
                this.grenadeTime = 0;
            }
            if (this.bouncyShots < 3 && (this.bouncyTime += n) >= bouncyRecharge) {
                ++this.bouncyShots;
                this.bouncyTime = 0;
            }
            // Multiplying before dividing keeps the integer result precise: 1500 of 3000 charged
            // gives 21 × 1500 / 3000 = 10 pixels.
            this.barWidthA = this.missiles < 3 ? 21 * this.missileTime / missileRecharge : 21;
            this.barWidthB = this.grenades < 2 ? 21 * this.grenadeTime / grenadeRecharge : 21;
            this.barWidthC = this.bouncyShots < 3 ? 21 * this.bouncyTime / bouncyRecharge : 21;
        }
    }
    
    /**
     * A cost equal to the remaining energy is allowed: with 12 energy and a cost of 12 the shot
     * fires and leaves 0.
     */
    public final boolean hasEnergy(final int n) {
        if (n > this.energy) {
            return false;
        }
        return true;
    }
    
    /**
     * Clamps at 0. Every spend also pushes gameState.recoverTime forward by recoverDelay, the same
     * way damage does in reduceHealth.
     */
    private void consumeEnergy(final int n) {
        this.energy -= n;
        if (this.energy < 0) {
            this.energy = 0;
        }
        this.game.gameState.recoverTime = this.game.startTime + this.game.gameState.recoverDelay;
    }
    
    /**
     * Damage equal to the remaining health is absorbed, not fatal: with 12 health a 12-point hit
     * leaves 0 health and the player alive.
     */
    private boolean canAbsorb(final float n) {
        if (!(n > this.health)) {
            return true;
        }
        return false;
    }
    
    /**
     * The low-health sound plays once when health first drops below lowHealthLevel. It plays again
     * only after respawn clears lowHealthWarned.
     */
    private void reduceHealth(final int n) {
        this.health -= n;
        if (this.health < this.lowHealthLevel && !this.game.gameState.lowHealthWarned) {
            this.game.gameState.lowHealthWarned = true;
            this.game.soundPlayer.play(18);
        }
        if (this.health < 0.0f) {
            this.health = 0.0f;
        }
        this.game.gameState.recoverTime = this.game.startTime + this.game.gameState.recoverDelay;
    }
    
    /**
     * j is the attacker, n the attacker's team, (n2, n3) the impact point, and n4 is passed to
     * every spark and to the message. lastAttacker is updated only for hits from another team.
     */
    public final void hitLaser(final int j, final int n, final int n2, final int n3, final float n4) {
        if (this.game.gameState.team != n) {
            this.game.gameState.lastAttacker = j;
        }
        this.game.soundPlayer.playAt(7, n2, n3);
        for (int i = 0; i < 30; ++i) {
            this.game.sparks.spawn(n2, n3, n4);
        }
        // The health before damage goes into the message, because the branches below change
        // this.health.
        final float health = this.health;
        if (this.game.gameState.altMode) {
            // Enemy hits always count. A teammate's hit counts only when canBeHit allows it.
            if (this.game.gameState.team != n || this.canBeHit(n)) {
                // applyDamage runs before die or reduceHealth, because it clamps the recorded
                // damage to the health still left.
                this.applyDamage(j, this.damage1Alt);
                if (!this.canAbsorb(this.damage1Alt)) {
                    this.die(j);
                }
                else {
                    this.reduceHealth(this.damage1Alt);
                }
            }
            // Message fields: attacker, weapon type 1, damage, health before, x, y, n4, the
            // attacker's total damage dealt, this player's total damage taken, stamp. It is sent
            // even when the hit caused no damage.
            this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 1").append(" ").append(this.damage1Alt).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" ").append(n4).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
            return;
        }
        if (this.game.gameState.team != n || this.canBeHit(n)) {
            this.applyDamage(j, this.damage1);
            if (!this.canAbsorb((float)this.damage1)) {
                this.die(j);
            }
            else {
                this.reduceHealth(this.damage1);
            }
        }
        this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 1").append(" ").append(this.damage1).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" ").append(n4).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
    }
    
    /**
     * Same flow as hitLaser for weapon type 2. It spawns an explosion instead of sparks, and the
     * message carries 0 where the laser sends n4.
     */
    public final void hitMissile(final int n, final int i, final int n2, final int n3) {
        if (this.game.gameState.team != i) {
            this.game.gameState.lastAttacker = n;
        }
        this.game.soundPlayer.playAt(11, n2, n3);
        // The 10-pixel offset places the explosion sprite around the impact point.
        this.game.explosions.spawn(n2 - 10, n3 - 10, 0);
        final float health = this.health;
        if (this.game.gameState.altMode) {
            if (this.game.gameState.team != i || this.canBeHit(i)) {
                this.applyDamage(n, this.damage2Alt);
                if (!this.canAbsorb((float)this.damage2Alt)) {
                    this.die(n);
                }
                else {
                    this.reduceHealth(this.damage2Alt);
                }
            }
            this.game.connection.sendUdp(new StringBuilder("hit ").append(n).append(" 2").append(" ").append(this.damage2Alt).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" 0").append(" ").append(this.game.inputState.getDamageDealt(n)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
            return;
        }
        if (this.game.gameState.team != i || this.canBeHit(i)) {
            this.applyDamage(n, this.damage2);
            if (!this.canAbsorb((float)this.damage2)) {
                this.die(n);
            }
            else {
                this.reduceHealth(this.damage2);
            }
        }
        this.game.connection.sendUdp(new StringBuilder("hit ").append(n).append(" 2").append(" ").append(this.damage2).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" 0").append(" ").append(this.game.inputState.getDamageDealt(n)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
    }
    
    /**
     * Grenade hits carry no position, so the message has neither coordinates nor an angle, and no
     * sound or effect is played here.
     */
    public final void hitGrenade(final int j, final int n) {
        if (this.game.gameState.team != n) {
            this.game.gameState.lastAttacker = j;
        }
        if (this.game.gameState.altMode) {
            final float health = this.health;
            // Unlike the other weapons, a shielded player takes no grenade damage even from an
            // enemy.
            if ((this.game.gameState.team != n || this.canBeHit(n)) && !this.game.gameState.shielded) {
                this.applyDamage(j, this.damage3Alt);
                if (!this.canAbsorb((float)this.damage3Alt)) {
                    this.die(j);
                }
                else {
                    this.reduceHealth(this.damage3Alt);
                }
            }
            this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 3").append(" ").append(this.damage3Alt).append(" ").append(health).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
            return;
        }
        final float health = this.health;
        if ((this.game.gameState.team != n || this.canBeHit(n)) && !this.game.gameState.shielded) {
            this.applyDamage(j, this.damage3);
            if (!this.canAbsorb((float)this.damage3)) {
                this.die(j);
            }
            else {
                this.reduceHealth(this.damage3);
            }
        }
        this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 3").append(" ").append(this.damage3).append(" ").append(health).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
    }
    
    /**
     * Hit by weapon type 4. It follows the same flow as hitLaser, with its own damage values and
     * sound.
     */
    public final void hitBouncy(final int j, final int n, final int n2, final int n3, final float n4) {
        if (this.game.gameState.team != n) {
            this.game.gameState.lastAttacker = j;
        }
        this.game.soundPlayer.playAt(10, n2, n3);
        for (int i = 0; i < 30; ++i) {
            this.game.sparks.spawn(n2, n3, n4);
        }
        final float health = this.health;
        if (this.game.gameState.altMode) {
            if (this.game.gameState.team != n || this.canBeHit(n)) {
                this.applyDamage(j, this.damage4Alt);
                if (!this.canAbsorb((float)this.damage4Alt)) {
                    this.die(j);
                }
                else {
                    this.reduceHealth(this.damage4Alt);
                }
            }
            this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 4").append(" ").append(this.damage4Alt).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" ").append(n4).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
            return;
        }
        if (this.game.gameState.team != n || this.canBeHit(n)) {
            this.applyDamage(j, this.damage4);
            if (!this.canAbsorb((float)this.damage4)) {
                this.die(j);
            }
            else {
                this.reduceHealth(this.damage4);
            }
        }
        this.game.connection.sendUdp(new StringBuilder("hit ").append(j).append(" 4").append(" ").append(this.damage4).append(" ").append(health).append(" ").append(n2).append(" ").append(n3).append(" ").append(n4).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
    }
    
    /**
     * Same flow as the other hits with the shrapnel damage, but with no sound or effect. It is
     * reported as "shraphit" with weapon type 2.
     */
    public final void hitShrapnel(final int j, final int n) {
        if (this.game.gameState.team != n) {
            this.game.gameState.lastAttacker = j;
        }
        final float health = this.health;
        if (this.game.gameState.altMode) {
            if (this.game.gameState.team != n || this.canBeHit(n)) {
                this.applyDamage(j, this.shrapnelDamageAlt);
                if (!this.canAbsorb((float)this.shrapnelDamageAlt)) {
                    this.die(j);
                }
                else {
                    this.reduceHealth(this.shrapnelDamageAlt);
                }
            }
            this.game.connection.sendUdp(new StringBuilder("shraphit ").append(j).append(" 2").append(" ").append(this.shrapnelDamageAlt).append(" ").append(health).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
            return;
        }
        if (this.game.gameState.team != n || this.canBeHit(n)) {
            this.applyDamage(j, this.shrapnelDamage);
            if (!this.canAbsorb((float)this.shrapnelDamage)) {
                this.die(j);
            }
            else {
                this.reduceHealth(this.shrapnelDamage);
            }
        }
        this.game.connection.sendUdp(new StringBuilder("shraphit ").append(j).append(" 2").append(" ").append(this.shrapnelDamage).append(" ").append(health).append(" ").append(this.game.inputState.getDamageDealt(j)).append(" ").append(this.game.inputState.getDamageTaken(this.game.gameState.playerId)).append(" ").append(this.game.gameState.stamp()).toString());
    }
    
    /**
     * (n, n2) is the spawn point and n3 the direction sent with it. Coordinates are rounded to 2
     * decimals and the direction to 4 before sending.
     */
    public final void fireLaser(final double n, final double n2, final double n3) {
        if (!this.game.gameState.dead && this.game.startTime > this.nextLaserTime) {
            // The cooldown starts before the energy check, so an attempt refused for lack of
            // energy still blocks the next one for 92 units of startTime.
            this.nextLaserTime = this.game.startTime + 92L;
            if (this.game.gameState.altMode) {
                if (this.hasEnergy(this.laserCostAlt)) {
                    this.game.lasers.spawn(n, n2, n3, this.game.gameState.playerId);
                    final NetClient connection = this.game.connection;
                    if (!this.game.currentLevel.tcpTest) {
                        // When the map's tcpTest is set, the same message goes over TCP instead.
                        this.game.connection.sendUdp(new StringBuilder("laser ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    else {
                        this.game.connection.sendTcp(new StringBuilder("laser ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    this.game.soundPlayer.playAt(1, (int)n, (int)n2);
                    // Energy is charged only after the spawn and the message, and only on the
                    // branch that passed hasEnergy.
                    this.consumeEnergy(this.laserCostAlt);
                }
            }
            else if (this.hasEnergy(this.laserCost)) {
                this.game.lasers.spawn(n, n2, n3, this.game.gameState.playerId);
                final NetClient connection2 = this.game.connection;
                if (!this.game.currentLevel.tcpTest) {
                    this.game.connection.sendUdp(new StringBuilder("laser ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                }
                else {
                    this.game.connection.sendTcp(new StringBuilder("laser ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                }
                this.game.soundPlayer.playAt(1, (int)n, (int)n2);
                this.consumeEnergy(this.laserCost);
            }
        }
    }
    
    /**
     * Missiles have no cooldown. A shot needs both a stored missile and enough energy, and it
     * consumes one of each.
     */
    public final void fireMissile(final double n, final double n2, final double n3) {
        if (!this.game.gameState.dead) {
            if (this.game.gameState.altMode) {
                if (this.missiles > 0 && this.hasEnergy(this.missileCostAlt)) {
                    --this.missiles;
                    this.game.missiles.spawn(n, n2, n3, this.game.gameState.playerId);
                    if (!this.game.currentLevel.tcpTest) {
                        this.game.connection.sendUdp(new StringBuilder("missile ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    else {
                        this.game.connection.sendTcp(new StringBuilder("missile ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    this.game.soundPlayer.playAt(3, (int)n, (int)n2);
                    this.consumeEnergy(this.missileCostAlt);
                }
            }
            else if (this.missiles > 0 && this.hasEnergy(this.missileCost)) {
                --this.missiles;
                this.game.missiles.spawn(n, n2, n3, this.game.gameState.playerId);
                this.game.connection.sendUdp(new StringBuilder("missile ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                this.game.soundPlayer.playAt(3, (int)n, (int)n2);
                this.consumeEnergy(this.missileCost);
            }
        }
    }
    
    /**
     * In assassin mode only the VIP may throw. The target is the cursor offset (n, n2) translated
     * from screen to world coordinates, minus 16 to centre on a 32-pixel sprite. For example,
     * a=100, n=50, offsetX=20 gives 100+50-20-16 = 114.
     */
    public final void fireGrenade(double a, double a2, final int n, final int n2, final double n3) {
        if ((!this.game.currentLevel.assassinMode || this.game.gameState.vip) && !this.game.gameState.dead) {
            if (this.game.gameState.altMode) {
                if (this.grenades > 0 && this.hasEnergy(this.grenadeCostAlt)) {
                    // The target is worked out only after ammo and energy are confirmed. The
                    // target values spawned and sent are the 2-decimal rounded ones.
                    final double n4 = a + n - this.game.gameState.offsetX - 16.0;
                    final double n5 = a2 + n2 - this.game.gameState.offsetY - 16.0;
                    final double a3 = MathUtil.round(n4, 2);
                    final double a4 = MathUtil.round(n5, 2);
                    // nudge the start so it never matches the target on exactly one axis
                    if ((float)MathUtil.round(a, 2) != (float)MathUtil.round(a3, 2) || (float)MathUtil.round(a2, 2) != (float)MathUtil.round(a4, 2)) {
                        // Example: start (114.0, 50.0) and target (114.0, 80.0) match on x only,
                        // so x becomes 114.1. If both axes match, nothing is changed.
                        if ((float)MathUtil.round(a, 2) == (float)MathUtil.round(a3, 2)) {
                            a += 0.1;
                        }
                        else if ((float)MathUtil.round(a2, 2) == (float)MathUtil.round(a4, 2)) {
                            a2 += 0.1;
                        }
                    }
                    // The nudged start, not the caller's value, is what is spawned, sent and used
                    // for the sound.
                    --this.grenades;
                    this.game.grenades.spawn(a, a2, a3, a4, n3, this.game.gameState.playerId);
                    if (!this.game.currentLevel.tcpTest) {
                        this.game.connection.sendUdp(new StringBuilder("grenade ").append((float)MathUtil.round(a, 2)).append(" ").append((float)MathUtil.round(a2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append((float)MathUtil.round(a3, 2)).append(" ").append((float)MathUtil.round(a4, 2)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    else {
                        this.game.connection.sendTcp(new StringBuilder("grenade ").append((float)MathUtil.round(a, 2)).append(" ").append((float)MathUtil.round(a2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append((float)MathUtil.round(a3, 2)).append(" ").append((float)MathUtil.round(a4, 2)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    this.game.soundPlayer.playAt(4, (int)a, (int)a2);
                    this.consumeEnergy(this.grenadeCostAlt);
                }
            }
            else if (this.grenades > 0 && this.hasEnergy(this.grenadeCost)) {
                final double n6 = a + n - this.game.gameState.offsetX - 16.0;
                final double n7 = a2 + n2 - this.game.gameState.offsetY - 16.0;
                final double a5 = MathUtil.round(n6, 2);
                final double a6 = MathUtil.round(n7, 2);
                if ((float)MathUtil.round(a, 2) != (float)MathUtil.round(a5, 2) || (float)MathUtil.round(a2, 2) != (float)MathUtil.round(a6, 2)) {
                    if ((float)MathUtil.round(a, 2) == (float)MathUtil.round(a5, 2)) {
                        a += 0.1;
                    }
                    else if ((float)MathUtil.round(a2, 2) == (float)MathUtil.round(a6, 2)) {
                        a2 += 0.1;
                    }
                }
                --this.grenades;
                this.game.grenades.spawn(a, a2, a5, a6, n3, this.game.gameState.playerId);
                this.game.connection.sendUdp(new StringBuilder("grenade ").append((float)MathUtil.round(a, 2)).append(" ").append((float)MathUtil.round(a2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append((float)MathUtil.round(a5, 2)).append(" ").append((float)MathUtil.round(a6, 2)).append(" ").append(this.game.gameState.stamp()).toString());
                this.game.soundPlayer.playAt(4, (int)a, (int)a2);
                this.consumeEnergy(this.grenadeCost);
            }
        }
    }
    
    /**
     * Same flow as fireMissile, drawing on bouncyShots and the bouncy costs and spawning into
     * bouncyMissiles.
     */
    public final void fireBouncy(final double n, final double n2, final double n3) {
        if (!this.game.gameState.dead) {
            if (this.game.gameState.altMode) {
                if (this.bouncyShots > 0 && this.hasEnergy(this.bouncyCostAlt)) {
                    --this.bouncyShots;
                    this.game.bouncyMissiles.spawn(n, n2, n3, this.game.gameState.playerId);
                    if (!this.game.currentLevel.tcpTest) {
                        this.game.connection.sendUdp(new StringBuilder("bouncy ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    else {
                        this.game.connection.sendTcp(new StringBuilder("bouncy ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                    }
                    this.game.soundPlayer.playAt(5, (int)n, (int)n2);
                    this.consumeEnergy(this.bouncyCostAlt);
                }
            }
            else if (this.bouncyShots > 0 && this.hasEnergy(this.bouncyCost)) {
                --this.bouncyShots;
                this.game.bouncyMissiles.spawn(n, n2, n3, this.game.gameState.playerId);
                if (!this.game.currentLevel.tcpTest) {
                    this.game.connection.sendUdp(new StringBuilder("bouncy ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                }
                else {
                    this.game.connection.sendTcp(new StringBuilder("bouncy ").append((float)MathUtil.round(n, 2)).append(" ").append((float)MathUtil.round(n2, 2)).append(" ").append(MathUtil.round(n3, 4)).append(" ").append(this.game.gameState.stamp()).toString());
                }
                this.game.soundPlayer.playAt(5, (int)n, (int)n2);
                this.consumeEnergy(this.bouncyCost);
            }
        }
    }
    
    /**
     * Adds the mode's regen amount and caps at maxHealth: 200 health plus 60 gives 260, which is
     * capped to 224.
     */
    public final void regenerate() {
        if (this.game.gameState.altMode) {
            this.health += this.regenRateAlt;
        }
        else {
            this.health += this.regenRate;
        }
        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }
    }
    
    /**
     * n is the killer. The local player is marked dead, the explosion is placed at the camera
     * minus 16, and health and energy drop to 0.
     */
    public final void die(final int n) {
        this.game.gameState.dead = true;
        this.game.explosions.spawn((int)(this.game.gameState.cameraX - 16.0f), (int)(this.game.gameState.cameraY - 16.0f), 2);
        this.game.soundPlayer.playAt(11, this.game.gameState.cameraX - 16.0f, this.game.gameState.cameraY - 16.0f);
        this.health = 0.0f;
        this.energy = 0;
        // This player's death count is incremented locally and sent to others in the death
        // message. playerDied elsewhere stores the reported count rather than adding to it.
        this.game.inputState.setDeaths(this.game.gameState.playerId, this.game.inputState.getDeaths(this.game.gameState.playerId) + 1);
        this.game.inputState.setDead(this.game.gameState.playerId, true);
        this.game.currentLevel.dropFlag(this.game.gameState.playerId);
        // A self-kill adds no kill to anyone.
        if (n != this.game.gameState.playerId) {
            this.game.inputState.setKills(n, this.game.inputState.getKills(n) + 1);
        }
        // Sent by TCP, unlike hits. The message carries the killer id, the killer's kills and this
        // player's deaths.
        this.game.connection.sendTcp(new StringBuilder("death ").append(n).append(" ").append(this.game.inputState.getKills(n)).append(" ").append(this.game.inputState.getDeaths(this.game.gameState.playerId)).toString());
        String s = "destroyed";
        // In assassin mode, the word changes when the dying player is elected.
        if (this.game.currentLevel.assassinMode && this.game.inputState.players[this.game.gameState.playerId].elected) {
            s = "assassinated";
        }
        if (n != this.game.gameState.playerId) {
            this.game.chat.addTripleMessage(this.game.inputState.getName(n), new StringBuilder(" ").append(s).append(" ").toString(), this.game.gameState.playerName, this.game.chat.teamColorIndex(this.game.inputState.getTeam(n)), 1, this.game.chat.teamColorIndex(this.game.gameState.team));
            return;
        }
        this.game.chat.addDualMessage(this.game.inputState.getName(n), " blew up!", this.game.chat.teamColorIndex(this.game.inputState.getTeam(n)), 1);
    }
    
    /**
     * Another player's death as its client reports it (die there): its explosion, its deaths and
     * the killer's kills, the local killer's health bonus, the flag it carried dropped, and the
     * chat line die shows there.
     */
    public final void playerDied(final int victim, final int killer, final int kills, final int deaths) {
        final Mob mob = this.game.inputState.players[victim];
        this.game.explosions.spawn((int)(mob.posX - 16.0f), (int)(mob.posY - 16.0f), 2);
        this.game.soundPlayer.playAt(11, mob.posX - 16.0f, mob.posY - 16.0f);
        // The reported totals are stored as they are rather than incremented, so the counts match
        // the dying client's own.
        this.game.inputState.setDeaths(victim, deaths);
        this.game.inputState.setDead(victim, true);
        this.game.currentLevel.dropFlag(victim);
        if (killer != victim) {
            this.game.inputState.setKills(killer, kills);
            // the map's health bonus for a kill, which the killer's next state carries to the others;
            // a killer that died meanwhile comes back whole anyway
            if (killer == this.game.gameState.playerId && !this.game.gameState.dead) {
                this.regenerate();
            }
            this.game.chat.addTripleMessage(this.game.inputState.getName(killer), " " + this.game.gameView.describeEvent(victim) + " ", this.game.inputState.getName(victim), this.game.chat.teamColorIndex(this.game.inputState.getTeam(killer)), 1, this.game.chat.teamColorIndex(this.game.inputState.getTeam(victim)));
            return;
        }
        this.game.chat.addDualMessage(this.game.inputState.getName(killer), " blew up!", this.game.chat.teamColorIndex(this.game.inputState.getTeam(killer)), 1);
    }

    /**
     * A dead player put back at its spawn point: alive with full health, and for the local player
     * with full energy too, stopped until a movement key is pressed.
     */
    public final void respawn(final int slot) {
        // Any player's health is set to the local maxHealth. Only the local slot also clears
        // gameState, stops movement and runs reset.
        this.game.inputState.setDead(slot, false);
        this.game.inputState.setPlayerHealth(slot, this.maxHealth);
        if (slot == this.game.gameState.playerId) {
            this.game.gameState.dead = false;
            this.game.gameState.lowHealthWarned = false;
            this.game.gameState.moveX = 0;
            this.game.gameState.moveY = 0;
            this.reset();
        }
    }

    /**
     * n is the attacker and n2 the damage. Damage beyond the remaining health is not counted: with
     * 30 health, a 37-point missile adds 30 to damage taken and to the attacker's damage dealt.
     */
    private void applyDamage(final int n, float n2) {
        if (!this.canAbsorb(n2)) {
            n2 = this.health;
        }
        this.game.inputState.setDamageTaken(this.game.gameState.playerId, this.game.inputState.getDamageTaken(this.game.gameState.playerId) + n2);
        // The attacker's damage dealt is updated only for ids below 63.
        if (n < 63) {
            this.game.inputState.setDamageDealt(n, this.game.inputState.getDamageDealt(n) + n2);
        }
    }
    
    /**
     * n is the attacker's team. Callers consult this only for same-team hits. It returns false
     * whenever the map has friendly fire off; with friendly fire on, only a shielded teammate
     * target is spared.
     */
    private boolean canBeHit(final int n) {
        if (this.game.currentLevel.friendlyFire) {
            if (this.game.gameState.team == n && this.game.gameState.shielded) {
                return false;
            }
            return true;
        }
        return false;
    }
}
