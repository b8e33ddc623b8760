/*
 * Simulates, serializes and draws one game entity on a tile map through the shared Spark context.
 * For mobs with a team, update runs each frame and does the following in order: it drives
 * low-health effects, turns move input into a velocity and a facing frame, and applies push tiles
 * and flag-carrier rules. It then moves each axis separately using the pixel-mask test in
 * collides, tries a sidestep when fully blocked, clamps to the level, and writes camera or
 * distance values back into spark. For the local player without a team, update moves a free camera
 * instead. packState and unpackState convert position, input, health and energy to and from one
 * long, and render draws the sprite and flag badge relative to the camera that update writes.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class Mob {

    /**
     * Shared game context; every setting, level, camera value, input state and effect list that
     * update, collides and render use is reached through it.
     */
    private final Spark spark;
    public String name;
    public String label;
    public int labelWidth;
    public int slot;
    public boolean active;
    public float posX;
    public float posY;
    /**
     * Negative means no team: update then only moves a free camera for the local player, and
     * collides reports no collision at once. Non-negative values also pick the sprite row in
     * render, 292 + team × 32.
     */
    public int team = -1;
    public int targetIndex = -1;
    /**
     * Sprite column 0..8 chosen in update and read by render as x = frame × 32.
     */
    private int frame;
    /**
     * Move input per axis, expected in -1..1 because packState stores moveX + 1 and moveY + 1 in
     * two bits each.
     */
    public int moveX;
    public int moveY;
    /**
     * Displacement in pixels for the current update, not a rate; the sidestep search overwrites it
     * with probe values and update restores the input-only value afterwards.
     */
    private float velX;
    private float velY;
    /**
     * Push from animated push tiles, reset to zero every update and added to the velocity only for
     * the move itself.
     */
    private float pushX;
    private float pushY;
    public boolean dead;
    public boolean hidden;
    /**
     * Time in spark.startTime units before which no low-health explosion spawns; starting at 0
     * lets the first one spawn at once.
     */
    private long nextShotTime;
    private int blinkPhase;
    public int level = 100;
    public boolean carryingFlag = false;
    public int flagIndex;
    public boolean elected = false;
    public int points = 0;
    public int kills = 0;
    public int deaths = 0;
    public float damageDealt = 0.0F;
    public float damageTaken = 0.0F;
    /**
     * Countdown shown by render as a shrinking sprite; update lowers it at most once per 30 time
     * units and clears it at 1 once the mob has left lastX/lastY.
     */
    public int stuckTicks;
    public float lastX;
    public float lastY;
    public long nextCheckTime;
    public String suffix;
    /**
     * Stored in 8 bits by packState, so values above 255 wrap; the default 224 fits.
     */
    public float health = 224.0F;
    public int energy;
    public long timeStamp;
    /**
     * Speeds are per unit of delta. With delta 16, a straight walk moves 0.0713 × 16 ≈ 1.14 px and
     * a diagonal 0.0535 × 16 = 0.856 px on each axis; runSpeed and runDiagSpeed replace them while
     * carryingFlag is set.
     */
    public float walkSpeed = 0.0713F;
    public float diagSpeed = 0.0535F;
    public float runSpeed = 0.0535F;
    public float runDiagSpeed = 0.040125F;
    /**
     * Magnitude of a push tile's nudge, multiplied by delta before it is added to the velocity.
     */
    public float nudgeSpeed = 0.0535F;
    public double friction = 0.9;
    public double rating = 30.0;
    public double pathRange = 10.0;
    /**
     * Squared distance to the camera position, recomputed each update for mobs other than the
     * local player.
     */
    public float distSq = 0.0F;
    /**
     * Squared distance offered to inputState.nearestShipDistSq; 640000 (800 squared) is written
     * for dead or hidden mobs.
     */
    private float minDist = 640000.0F;
    /**
     * Health seen by the previous particle update; starting at 0 makes the first update with
     * positive health count as a rise and replay the fire emitter.
     */
    private float lastHealth = 0.0F;
    /**
     * update calls emitterIdle and emitterFire whenever settings.particlesEnabled is true, so both
     * must be assigned before such an update.
     */
    public ConfigurableEmitter emitterIdle = null;
    public ConfigurableEmitter emitterFire = null;
    public ConfigurableEmitter emitterSmoke = null;
    public ConfigurableEmitter emitterSpark = null;

    public Mob(Spark spark) {
        this.spark = spark;
    }

    /**
     * Every displacement below scales with delta, so an update with delta 0 moves nothing and
     * leaves the facing frame unchanged.
     */
    public final void update(int delta) {
        if (spark.replayPlaying) {
            // Replay speed scales time before anything else, e.g. delta 16 at replaySpeed 2
            // becomes 32, and 15 at 0.5 truncates to 7.
            delta = (int)(delta * spark.replaySpeed);
        }
        if (active == false) {
            return;
        }
        // While a replay is paused, only the local player's mob is simulated.
        if (spark.replayPlaying && spark.replayPaused && slot != spark.gameState.playerId) {
            return;
        }
        if (spark.settings.particlesEnabled) {
            // Emitters are placed 16 px into the 32 x 32 sprite, its centre, and are moved before
            // the dead check so a dead mob's emitters still follow it.
            emitterIdle.setPosition(posX + 16, posY + 16, false);
            emitterFire.setPosition(posX + 16, posY + 16, false);
            // A dead mob stops and clears its idle emitter; emitterFire is left as it is.
            if (dead) {
                emitterIdle.setEnabled(false);
                emitterIdle.reset();
            }
        }
        // Dead mobs are not moved or collision-tested and write no camera or distance values.
        if (dead) {
            return;
        }
        if (team >= 0) {
            // Heat effects: particle emitters when enabled, otherwise periodic spawned effects
            if (spark.settings.particlesEnabled) {
                // Emitters react only when health changes. A rise replays the fire burst, and
                // reaching lowHealthLevel turns off the idle emitter.
                if (health != lastHealth) {
                    if (health < spark.ships.lowHealthLevel) {
                        emitterIdle.setEnabled(true);
                    } else {
                        emitterIdle.setEnabled(false);
                        emitterIdle.reset();
                    }
                    if (health > lastHealth) {
                        emitterFire.replay();
                        emitterFire.setEnabled(true);
                        spark.particles.addEmitter(emitterFire);
                    }
                }
                lastHealth = health;
            } else {
                // Without emitters, an effect spawns at most every 400 ms at a random point inside
                // the sprite while health is below lowHealthLevel.
                if (health < spark.ships.lowHealthLevel && spark.startTime > nextShotTime) {
                    nextShotTime = spark.startTime + 400L;
                    // Random offsets of 0..24 px on each axis are added to the truncated position.
                    spark.smallExplosions.spawn((int)posX + spark.random.nextInt(25), (int)posY + spark.random.nextInt(25), 0, 0);
                    // blinkPhase flips between 0 and 1 with each spawned explosion.
                    blinkPhase = 1 - blinkPhase;
                }
            }
            // Movement velocity and sprite frame from the move direction
            velX = 0;
            velY = 0;
            if (moveX == 0 && moveY == 0) {
                frame = 8;
            } else {
                float accel;
                if (carryingFlag == false) {
                    accel = walkSpeed;
                } else {
                    accel = runSpeed;
                }
                // Each axis first gets the full straight speed; the diagonal block below then
                // replaces both components with the diagonal speed, e.g. walking right and down
                // with delta 16 gives velX = velY = 0.856 px instead of 1.14.
                if (moveY > 0) {
                    velY = accel * delta;
                }

                if (moveY < 0) {
                    velY -= accel * delta;
                }

                if (moveX > 0) {
                    velX = accel * delta;
                }

                if (moveX < 0) {
                    velX -= accel * delta;
                }

                if (velX != 0 && velY != 0) {
                    float diagAccel = diagSpeed;
                    if (carryingFlag) {
                        diagAccel = runDiagSpeed;
                    }
                    if (velX < 0) {
                        velX = - diagAccel * delta;
                    } else {
                        velX = diagAccel * delta;
                    }
                    if (velY < 0) {
                        velY = - diagAccel * delta;
                    } else {
                        velY = diagAccel * delta;
                    }
                }

                // Only the signs of the velocity matter for the facing frame.
                int dirX = 0;
                int dirY = 0;
                if (velX < 0) {
                    dirX = -1;
                }
                if (velX > 0) {
                    dirX = 1;
                }
                if (velY < 0) {
                    dirY = -1;
                }
                if (velY > 0) {
                    dirY = 1;
                }

                // The switch below matches -1, 0 and 1, the direction times the view's flip factor.
                // Frame 8 is used only when there is no move input.
                int cellX = dirX * spark.engine.getFlipX();
                int cellY = dirY * spark.engine.getFlipY();
                // Frames go round the eight directions: (1,0)→0, (1,-1)→1, (0,-1)→2, (-1,-1)→3,
                // (-1,0)→4, (-1,1)→5, (0,1)→6, (1,1)→7. A flip factor of -1 mirrors the pick, so
                // dirX 1 selects a column -1 frame. The pair (0,0) has no case and keeps the
                // previous frame.
                switch (cellX) {

                case -1:
                    switch (cellY) {

                    case -1:
                        frame = 3;
                        break;

                    case 0:
                        frame = 4;
                        break;

                    case 1:
                        frame = 5;
                        break;
                    }
                    break;

                case 0:
                    switch (cellY) {

                    case -1:
                        frame = 2;
                        break;

                    case 1:
                        frame = 6;
                        break;
                    }
                    break;

                case 1:
                    switch (cellY) {

                    case -1:
                        frame = 1;
                        break;

                    case 0:
                        frame = 0;
                        break;

                    case 1:
                        frame = 7;
                        break;
                    }
                    break;
                }

            }
            // The start position is kept so that each axis can be reverted on its own after a
            // collision.
            float startX = posX;
            float startY = posY;
            pushX = 0;
            pushY = 0;
            // While gameHalted is set, push tiles and the flag-carrier rules are skipped, but the
            // mob still moves by its input.
            if (spark.gameHalted == false) {
                Mob mob = this;

                // Scans a 4 x 4 block of tiles that starts one tile above and left of the mob's
                // tile, which covers the 32 px sprite wherever it sits inside its tile. Row and
                // column 0, and tiles outside mapWidth × mapHeight, are skipped.
                if (mob.team >= 0) {

                    // Animated push tiles nudge the mob on contact
                    tileScan:
                    for (int dx = -1; dx < 3; dx++) {
                        for (int dy = -1; dy < 3; dy++) {
                            int tx = (int)(mob.posX / 16) + dx;
                            int ty = (int)(mob.posY / 16) + dy;
                            if (tx > 0 && ty > 0 && tx < mob.spark.currentLevel.mapdata.mapWidth && ty < mob.spark.currentLevel.mapdata.mapHeight) {
                                int tile = mob.spark.currentLevel.mapdata.mapSlots[ty * mob.spark.currentLevel.mapdata.mapWidth + tx];
                                // A set 0x8000 bit marks an animated slot whose low byte indexes
                                // currentLevel.animations; only the low bytes listed below push.
                                if ((tile & 0x8000) != 0) {
                                    char ch = (char)(tile & 0xff);
                                    switch (ch) {

                                    // Each group sets one push component: 0x94–0x99 push +Y,
                                    // 0xa7–0xac −Y, 0xb1–0xb6 −X and 0xb7–0xbc +X. The tile's
                                    // current animation frame is looked up in collisionImage as 16
                                    // px cells, 40 per row, e.g. frame 85 at (80, 32).
                                    case 0x94:
                                    case 0x95:
                                    case 0x96:
                                    case 0x97:
                                    case 0x98:
                                    case 0x99:
                                        {
                                            int frameIndex = mob.spark.currentLevel.animations[ch].values[mob.spark.currentLevel.animations[ch].frame];
                                            Rectangle hit = GameUtils.pixelIntersection((int)mob.posX + 15, (int)mob.posY + 15, mob.spark.collisionImage, tx << 4, ty << 4, 16, 16, (frameIndex % 40) << 4, (frameIndex / 40) << 4);
                                            // The first contact ends the whole scan, so at most
                                            // one push component is set per update, and the scan
                                            // order (dx outer, dy inner) decides which one.
                                            if (hit != null) {
                                                mob.pushY = mob.nudgeSpeed;
                                                break tileScan;
                                            }
                                            break;
                                        }
                                    case 0xa7:
                                    case 0xa8:
                                    case 0xa9:
                                    case 0xaa:
                                    case 0xab:
                                    case 0xac:
                                        {
                                            int frameIndex = mob.spark.currentLevel.animations[ch].values[mob.spark.currentLevel.animations[ch].frame];
                                            Rectangle hit = GameUtils.pixelIntersection((int)mob.posX + 15, (int)mob.posY + 15, mob.spark.collisionImage, tx << 4, ty << 4, 16, 16, (frameIndex % 40) << 4, (frameIndex / 40) << 4);
                                            if (hit != null) {
                                                mob.pushY = -mob.nudgeSpeed;
                                                break tileScan;
                                            }
                                            break;
                                        }
                                    case 0xb1:
                                    case 0xb2:
                                    case 0xb3:
                                    case 0xb4:
                                    case 0xb5:
                                    case 0xb6:
                                        {
                                            int frameIndex = mob.spark.currentLevel.animations[ch].values[mob.spark.currentLevel.animations[ch].frame];
                                            Rectangle hit = GameUtils.pixelIntersection((int)mob.posX + 15, (int)mob.posY + 15, mob.spark.collisionImage, tx << 4, ty << 4, 16, 16, (frameIndex % 40) << 4, (frameIndex / 40) << 4);
                                            if (hit != null) {
                                                mob.pushX = -mob.nudgeSpeed;
                                                break tileScan;
                                            }
                                            break;
                                        }
                                    case 0xb7:
                                    case 0xb8:
                                    case 0xb9:
                                    case 0xba:
                                    case 0xbb:
                                    case 0xbc:
                                        {
                                            int frameIndex = mob.spark.currentLevel.animations[ch].values[mob.spark.currentLevel.animations[ch].frame];
                                            Rectangle hit = GameUtils.pixelIntersection((int)mob.posX + 15, (int)mob.posY + 15, mob.spark.collisionImage, tx << 4, ty << 4, 16, 16, (frameIndex % 40) << 4, (frameIndex / 40) << 4);
                                            if (hit != null) {
                                                mob.pushX = mob.nudgeSpeed;
                                                break tileScan;
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (mob.carryingFlag) {
                        // Flag carriers publish the carried flag's team into inputState and then
                        // drop any push that points against the current movement on that axis.
                        mob.spark.inputState.teamFlags[mob.team] = ((Flag) mob.spark.currentLevel.flags.get(mob.flagIndex)).team;
                        // A push against the current movement cancels both
                        if (pushX > 0 && velX < 0) {
                            // E.g. moving left onto a +X push tile leaves the mob with no X motion
                            // at all for this update.
                            velX = 0;
                            pushX = 0;
                        } else if (pushX < 0 && velX > 0) {
                            velX = 0;
                            pushX = 0;
                        }
                        if (pushY > 0 && velY < 0) {
                            velY = 0;
                            pushY = 0;
                        } else if (pushY < 0 && velY > 0) {
                            velY = 0;
                            pushY = 0;
                        }
                    }
                }
            }
            // Save velocity before the push is added
            float savedVelX = velX;
            float savedVelY = velY;
            // Push scales with delta like input, e.g. nudgeSpeed 0.0535 at delta 16 adds 0.856 px.
            velX += pushX * delta;
            velY += pushY * delta;
            // X and Y move separately, and each is undone only if it collides, so a diagonal move
            // into a wall keeps its sliding part; e.g. moving right and down into a wall on the
            // right keeps the Y step.
            posX += velX;
            if (collides()) {
                posX = startX;
            }
            posY += velY;
            if (collides()) {
                posY = startY;
            }
            // Restore velocity after corrections
            velX = savedVelX;
            velY = savedVelY;
            // Sliding corrections
            float prevX = startX;
            float prevY = startY;
            // straightStep is the sideways probe distance and diagStep the diagonal step actually
            // taken; both start at diagSpeed × delta.
            int step = delta;
            float straightStep = diagSpeed * step;
            float diagStep = diagSpeed * step;
            Mob mob = this;
            // Sliding wall / obstacle correction: when blocked on a straight move, try sidestepping
            if ((mob.velX != 0 || mob.velY != 0) && mob.posX == prevX && mob.posY == prevY) {
                // Reached only when both axes were reverted while the velocity is nonzero. Each
                // pass restores the saved velocity and starts from the start position. Only a
                // purely horizontal or purely vertical velocity gets a sidestep; any other
                // velocity runs through the passes without moving.
                int reverseStep = 0;
                float savedX0 = prevX;
                float savedY0 = prevY;
                float fixedVelX = mob.velX;
                float fixedVelY = mob.velY;
                while (reverseStep <= mob.spark.engine.stepLimit) {
                    mob.velX = fixedVelX;
                    mob.velY = fixedVelY;
                    float curX = savedX0;
                    float curY = savedY0;
                    // Horizontal case: probe stepStraight toward +Y, and if that spot is free also
                    // one diagStep along velX. If both are free, the mob moves one diagStep on Y
                    // and one on X from the start position, dropping the X part if it collides.
                    // Otherwise the same is tried toward -Y.
                    if (mob.velX != 0 && mob.velY == 0) {
                        // result tells whether a sidestep was found
                        boolean result;
                        Mob m1 = mob;
                        float startY1 = curY;
                        float startX1 = curX;
                        float stepDiag = diagStep;
                        float stepStraight = straightStep;
                        if (mob.velX > 0) { m1.velX = stepStraight; } else { m1.velX = -stepStraight; }
                        m1.velY = stepStraight;
                        m1.posY += m1.velY;
                        sidestep:
                        {
                            if (m1.collides()) {
                                m1.posY = startY1;
                            } else {
                                if (m1.velX > 0) {
                                    m1.posX += stepDiag;
                                } else {
                                    m1.posX -= stepDiag;
                                }
                                if (!m1.collides()) {
                                    m1.posY = startY1;
                                    m1.posY += stepDiag;
                                    m1.posX = startX1;
                                    if (m1.velX > 0) {
                                        m1.posX += stepDiag;
                                    } else {
                                        m1.posX -= stepDiag;
                                    }
                                    if (m1.collides()) {
                                        m1.posX = startX1;
                                    }
                                    result = true;
                                    break sidestep;
                                }
                                m1.posX = startX1;
                                m1.posY = startY1;
                            }
                            // Second probe, toward -Y; reached when the +Y probe or its forward
                            // step was blocked, with the position already back at the start.
                            m1.velY = -stepStraight;
                            m1.posY += m1.velY;
                            if (m1.collides()) {
                                m1.posY = startY1;
                                result = false;
                            } else {
                                if (m1.velX > 0) {
                                    m1.posX += stepDiag;
                                } else {
                                    m1.posX -= stepDiag;
                                }
                                if (!m1.collides()) {
                                    m1.posY = startY1;
                                    m1.posY -= stepDiag;
                                    m1.posX = startX1;
                                    if (m1.velX > 0) {
                                        m1.posX += stepDiag;
                                    } else {
                                        m1.posX -= stepDiag;
                                    }
                                    if (m1.collides()) {
                                        m1.posX = startX1;
                                    }
                                    result = true;
                                } else {
                                    m1.posX = startX1;
                                    m1.posY = startY1;
                                    result = false;
                                }
                            }
                        }
                        if (result == true)
                            break;
                    } else if (mob.velY != 0 && mob.velX == 0) {
                        // result tells whether a sidestep was found
                        boolean result;
                        Mob m1 = mob;
                        float startY1 = curY;
                        float startX1 = curX;
                        float stepDiag = diagStep;
                        float stepStraight = straightStep;
                        if (mob.velY > 0) { m1.velY = stepStraight; } else { m1.velY = -stepStraight; }
                        m1.velX = stepStraight;
                        m1.posX += m1.velX;
                        sidestep:
                        {
                            if (m1.collides()) {
                                m1.posX = startX1;
                            } else {
                                if (m1.velY > 0) {
                                    m1.posY += stepDiag;
                                } else {
                                    m1.posY -= stepDiag;
                                }
                                if (!m1.collides()) {
                                    m1.posX = startX1;
                                    m1.posX += stepDiag;
                                    m1.posY = startY1;
                                    if (m1.velY > 0) {
                                        m1.posY += stepDiag;
                                    } else {
                                        m1.posY -= stepDiag;
                                    }
                                    if (m1.collides()) {
                                        m1.posY = startY1;
                                    }
                                    result = true;
                                    break sidestep;
                                }
                                m1.posX = startX1;
                                m1.posY = startY1;
                            }
                            m1.velX = -stepStraight;
                            m1.posX += m1.velX;
                            if (m1.collides()) {
                                m1.posX = startX1;
                                result = false;
                            } else {
                                if (m1.velY > 0) {
                                    m1.posY += stepDiag;
                                } else {
                                    m1.posY -= stepDiag;
                                }
                                if (!m1.collides()) {
                                    m1.posX = startX1;
                                    m1.posX -= stepDiag;
                                    m1.posY = startY1;
                                    m1.posY = startY1;
                                    if (m1.velY > 0) {
                                        m1.posY += stepDiag;
                                    } else {
                                        m1.posY -= stepDiag;
                                    }
                                    if (m1.collides()) {
                                        m1.posY = startY1;
                                    }
                                    result = true;
                                } else {
                                    m1.posX = startX1;
                                    m1.posY = startY1;
                                    result = false;
                                }
                            }
                        }
                        if (result == true)
                            break;
                    }
                    // After a failed pass only the probe grows: straightStep becomes diagSpeed ×
                    // reverseStep, e.g. 1.712 px at reverseStep 32 and 2.568 px at 48 with
                    // diagSpeed 0.0535. This finds gaps further to the side while the move taken
                    // stays one diagStep; the search ends once reverseStep passes stepLimit.
                    reverseStep += step;
                    straightStep = mob.diagSpeed * reverseStep;
                }
            }
            // Restore velocity
            velX = savedVelX;
            velY = savedVelY;
            // Stuck timer logic
            if (stuckTicks != 0 && spark.startTime > nextCheckTime) {
                // Example: stuckTicks 4 reaches 1 after three checks spaced more than 30 time
                // units apart, then stays at 1 until posX or posY differs from lastX/lastY, which
                // this method never sets.
                if (stuckTicks > 1) {
                    stuckTicks--;
                } else {
                    if (lastX != posX || lastY != posY) {
                        stuckTicks = 0;
                    }
                }
                nextCheckTime = spark.startTime + 30;
            }
            // Clamp to map bounds
            if (posX < 0) {
                // Clamping runs after the collision and sidestep moves, so it can override where
                // they left the mob.
                posX = 0;
            }
            if (posY < 0) {
                posY = 0;
            }
            // maxX and maxY are the upper position bounds.
            if (posX > spark.currentLevel.maxX) {
                posX = spark.currentLevel.maxX;
            }
            if (posY > spark.currentLevel.maxY) {
                posY = spark.currentLevel.maxY;
            }
            // Only the local player's mob writes the camera; mobs updated before it in the same
            // frame read the previous camera values.
            if (spark.gameState.playerId == slot) {
                spark.gameState.cameraX = posX;
                spark.gameState.cameraY = posY;
                // The local mob takes its health from the ships state. At lowHealthLevel the camera
                // unlocks and the rest of the update is skipped.
                health = spark.ships.health;
                if (health >= spark.ships.lowHealthLevel) {
                    spark.gameState.cameraLocked = false;
                    return;
                }
            } else {
                // distSq is measured from the local player. minDist is measured from a view point
                // offset from the local player by (100, 75) minus the gameState offset.
                // inputState.nearestShipDistSq keeps the smallest such value, so it must be reset by the
                // caller between frames.
                distSq = (posY - spark.gameState.cameraY) * (posY - spark.gameState.cameraY) + (posX - spark.gameState.cameraX) * (posX - spark.gameState.cameraX);
                if (dead || hidden) {
                    minDist = 640000.0F;
                } else {
                    float targetX = spark.gameState.cameraX - spark.gameState.offsetX + 100;
                    float targetY = spark.gameState.cameraY - spark.gameState.offsetY + 75;
                    // E.g. camera (500, 400) with offsetX 100 and offsetY 75 gives target (500,
                    // 400), and a mob at (530, 440) gets 30² + 40² = 2500.
                    minDist = (posY - targetY) * (posY - targetY) + (posX - targetX) * (posX - targetX);
                    if (minDist < spark.inputState.nearestShipDistSq) {
                        spark.inputState.nearestShipDistSq = minDist;
                    }
                    return;
                }
            }
            return;
        } else if (slot == spark.gameState.playerId) {
            // No ship type: free camera movement for the local player
            velX = 0;
            velY = 0;
            if (moveX != 0 || moveY != 0) {
                // Same straight and diagonal walking speeds as a mob with a team, without the
                // flag-carrier variants.
                if (moveY > 0) {
                    velY = walkSpeed * delta;
                }

                if (moveY < 0) {
                    velY -= walkSpeed * delta;
                }

                if (moveX > 0) {
                    velX = walkSpeed * delta;
                }

                if (moveX < 0) {
                    velX -= walkSpeed * delta;
                }

                if (velX != 0 && velY != 0) {
                    if (velX < 0) {
                        velX = - diagSpeed * delta;
                    } else {
                        velX = diagSpeed * delta;
                    }
                    if (velY < 0) {
                        velY = - diagSpeed * delta;
                    } else {
                        velY = diagSpeed * delta;
                    }
                }
            }
            // With no input, the camera snaps each update to the player followed through
            // gameState.targetIndex, if there is one.
            if (velX == 0 && velY == 0) {
                if (spark.gameState.targetIndex >= 0) {
                    posX = spark.inputState.playerX(spark.gameState.targetIndex);
                    posY = spark.inputState.playerY(spark.gameState.targetIndex);
                }
            } else {
                // Any input stops following; outside zoom the camera moves ten times as far, e.g.
                // 1.14 px becomes 11.4 px at delta 16.
                spark.gameState.targetIndex = -1;
                if (spark.input.zoomed == false) {
                    velX *= 10;
                    velY *= 10;
                }
                posX += velX;
                posY += velY;
                // The free camera is clamped to the same bounds but is never collision-tested.
                if (posX < 0) {
                    posX = 0;
                }
                if (posY < 0) {
                    posY = 0;
                }
                if (posX > spark.currentLevel.maxX) {
                    posX = spark.currentLevel.maxX;
                }
                if (posY > spark.currentLevel.maxY) {
                    posY = spark.currentLevel.maxY;
                }
            }
            spark.gameState.cameraX = posX;
            spark.gameState.cameraY = posY;
            return;
        }
    }

    /**
     * Bit layout of the packed 64-bit state, high to low: 12 bits posX, 12 bits posY, 2 bits
     * moveX, 2 bits moveY, 8 bits health, 6 bits energy; the low 22 bits are ignored.
     */
    public final void unpackState(long f) {
        // The mask keeps the top 12 bits, but >> on a long keeps the sign, so a set top bit gives
        // a negative value that 4096 + posX maps to 2048..4095, e.g. all ones gives -1 and then
        // 4095. The lower fields never reach bit 63 and need no correction.
        posX = (int)((f & 0xfff0000000000000L) >> 52);
        if (posX < 0) {
            posX = 4096 + posX;
        }
        posY = (int)((f & 0x000fff0000000000L) >> 40);
        // Two-bit fields 0..2 become move values -1..1; a stored 3 would give 2.
        moveX = (int)((f & 0x000000c000000000L) >> 38) - 1;
        moveY = (int)((f & 0x0000003000000000L) >> 36) - 1;
        health = (int)((f & 0x0000000ff0000000L) >> 28);
        energy = (int)((f & 0x000000000fc00000L) >> 22);
    }

    /**
     * The state unpackState reads, packed from this mob's fields; the low 22 bits stay 0.
     */
    public final long packState() {
        // Positions are cut to their integer part and then to 12 bits, so 4096 and above wrap
        // (4100 packs as 4). health keeps its low 8 bits and energy its low 6, and fractions of
        // health are dropped. moveX + 1 and moveY + 1 are shifted in without a mask.
        return ((long)((int)posX & 0xfff) << 52) | ((long)((int)posY & 0xfff) << 40) | ((long)(moveX + 1) << 38)
                | ((long)(moveY + 1) << 36) | ((long)((int)health & 0xff) << 28) | ((long)(energy & 0x3f) << 22);
    }

    /**
     * Draws the 32x32 sprite from the sheet row 292 + team * 32, column frame * 32.
     */
    public final void render() {
        // Mobs without a name are skipped, as are inactive or dead ones.
        if (!active || dead || name == null) {
            return;
        }
        // Screen position is the distance from the camera times the flip factor plus the view
        // offset, e.g. posX 300, cameraX 200, flip 1 and offsetX 100 give 200, while flip -1 gives
        // 0.
        int screenX = (int)(spark.engine.getFlipX() * posX - spark.engine.getFlipX() * spark.gameState.cameraX) + spark.gameState.offsetX;
        int screenY = (int)(spark.engine.getFlipY() * posY - spark.engine.getFlipY() * spark.gameState.cameraY) + spark.gameState.offsetY;
        spark.engine.beginSprites(1);
        if (stuckTicks == 0) {
            spark.engine.drawSprite(screenX, screenY, screenX + 32, screenY + 32, frame << 5, 292 + (team << 5), (frame << 5) + 32, 292 + (team << 5) + 32);
        } else {
            // A nonzero stuckTicks shrinks the sprite toward its centre: stuckTicks 20 gives inset
            // 12 and offset 6, a 20 x 20 image; 32 or more draws it at full size.
            int inset = 32 - stuckTicks;
            int offset = 0;
            if (inset > 0) {
                offset = inset / 2;
            }
            spark.engine.drawSprite(screenX + offset, screenY + offset, screenX + 32 - offset, screenY + 32 - offset, frame << 5, 292 + (team << 5), (frame << 5) + 32, 292 + (team << 5) + 32);
        }
        if (carryingFlag) {
            // flagIndex must name a Flag in currentLevel.flags while carryingFlag is set.
            Flag event = (Flag) spark.currentLevel.flags.get(flagIndex);
            // Flag carriers get a 16x16 badge from sheet column 288, with the row chosen by the
            // carried flag's team.
            spark.engine.drawSprite(screenX + 15, screenY + 5, screenX + 15 + 16, screenY + 5 + 16, 288, 311 + (event.team << 5), 304, 311 + (event.team << 5) + 16);
        }
        // Every path past the early return reaches endSprites, pairing the beginSprites call
        // above.
        spark.engine.endSprites();
    }

    /**
     * Passes this mob to gameView.drawMarker and draws nothing itself.
     */
    public final void attach() {
        spark.gameView.drawMarker(this);
    }

    /**
     * Passes this mob to gameView.drawProgressBar; nothing on the mob changes.
     */
    public final void detach() {
        spark.gameView.drawProgressBar(this);
    }

    /**
     * Passes this mob to gameView.drawMinimapIcon; nothing on the mob changes.
     */
    public final void refresh() {
        spark.gameView.drawMinimapIcon(this);
    }

    /**
     * Tests the mob's current position, so update moves it first and restores the old coordinate
     * when this returns true.
     */
    private boolean collides() {
        if (team < 0) {
            return false;
        }
        // A 32 px sprite can touch three 16 px tiles per axis starting at its own tile, so a 3 x 3
        // block is tested.
        for (int dx = 0; dx < 3; dx++) {
            for (int dy = 0; dy < 3; dy++) {
                int tx = (int)(posX / 16) + dx;
                int ty = (int)(posY / 16) + dy;
                // Only tiles 1..255 on each axis are tested; row and column 0 are skipped, as are
                // tiles past the 256 x 256 map.
                if (tx > 0 && ty > 0 && tx < 256 && ty < 256) {
                    int tile = spark.currentLevel.mapdata.mapSlots[ty * spark.currentLevel.mapdata.mapWidth + tx];
                    if ((tile & 0x8000) != 0) {
                        char ch = (char)(tile & 0xff);
                        // An animated slot is replaced by the tile number of its current frame
                        // before the terrain tables are read.
                        tile = spark.currentLevel.animations[ch].values[spark.currentLevel.animations[ch].frame];
                    }
                    // Tiles that pass every terrain test are passable and skipped. A tile is solid
                    // if it is blocked, owned by this ship type, team-bound to another type, or
                    // blocked for the current flag-carrying or normal state.
                    if (!Terrain.blocked[tile] && Terrain.owner[tile] != team && (Terrain.team[tile] < 0 || Terrain.team[tile] == team) && (!carryingFlag || !Terrain.flagCarrierBlocked[tile]) && (carryingFlag || !Terrain.normalBlocked[tile]))
                        continue;
                    // Tile frame cells are 16 px, 40 per row in collisionImage, e.g. tile 42 sits
                    // at (32, 16).
                    int tileX = tx << 4;
                    int tileY = ty << 4;
                    int frameY = (tile / 40) << 4;
                    int frameX = (tile % 40) << 4;
                    BufferedImage shipImage = spark.shipCollisionImage;
                    BufferedImage tileImage = spark.collisionImage;
                    int imgX = (int)posX;
                    int imgY = (int)posY;
                    // Both rectangles are inset by 1 px: the ship is 30 x 30 at (posX + 1, posY +
                    // 1) and the tile 15 x 15 at its cell + 1. Only their overlap is scanned pixel
                    // by pixel.
                    Rectangle ship = new Rectangle();
                    ship.x = imgX + 1;
                    ship.y = imgY + 1;
                    ship.width = 30;
                    ship.height = 30;
                    Rectangle tileRect = new Rectangle();
                    tileRect.x = tileX + 1;
                    tileRect.y = tileY + 1;
                    tileRect.width = 15;
                    tileRect.height = 15;
                    boolean collision = false;
                    if (ship.intersects(tileRect)) {
                        Rectangle overlap = ship.intersection(tileRect);
                        // the ship mask starts at x = 256 in the ship collision image
                        int shipStartX = 256 + (overlap.x - imgX);
                        int shipStartY = 0 + (overlap.y - imgY);
                        int tileStartX = frameX + (overlap.x - tileX);
                        int tileStartY = frameY + (overlap.y - tileY);
                        // A pixel pair collides when both alphas are above 0 and neither green
                        // channel is 255; the first such pair ends the scan. The ship mask is read
                        // from the same area for every facing frame.
                        scan:
                        for (int row = 0; row < overlap.height; row++) {
                            for (int col = 0; col < overlap.width; col++) {
                                int shipPixel = shipImage.getRGB(shipStartX + col, shipStartY + row);
                                int shipAlpha = shipPixel >>> 24;
                                int shipGreen = (shipPixel >> 8) & 0xff;
                                int tilePixel = tileImage.getRGB(tileStartX + col, tileStartY + row);
                                int tileAlpha = tilePixel >>> 24;
                                int tileGreen = (tilePixel >> 8) & 0xff;
                                if (shipAlpha > 0 && tileAlpha > 0 && shipGreen != 255 && tileGreen != 255) {
                                    collision = true;
                                    break scan;
                                }
                            }
                        }
                    }
                    // Any colliding tile ends the search; false is returned only after every
                    // tested tile passed.
                    if (collision)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds label from name plus a space and suffix, where suffix "_" means none, e.g. suffix "_"
     * leaves just the name. labelWidth is then measured in font 2. suffix must be non-null because
     * equals is called on it.
     */
    public final void loadSprite() {
        label = name;
        if (!suffix.equals("_")) {
            label = name + " " + suffix;
        }
        spark.engine.setFont(2);
        labelWidth = spark.engine.textWidth(label);
    }
}
