/*
 * Draws the in-game overlay each frame through the game's SlickEngine: the minimap in the
 * top-right corner, the health and energy bars, the score, timer and round panels, the ammo
 * selection panel, and a sliding tab panel of per-player statistics. render() stacks the
 * right-hand column from the top down, keeping a running bottom edge so the closing border line
 * lands under the last panel drawn. updateSlide() sizes and animates the tab panel from
 * PlayerManager.maxTeamCount, and drawTabContent() recounts that value on every visible draw, so
 * each one feeds the next frame of the other. tickClock() advances elapsedMs, which the timer
 * panel formats. loadCursors() builds hardware cursors once from the sprite atlas, while
 * drawCursor() paints a sprite cursor at the mouse every frame.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.opengl.CursorLoader;
import org.newdawn.slick.util.Log;

import spark.Spark;
import spark.engines.slick.SlickEngine;

/**
 * Heads-up display: minimap, status bars, timer, score panels, weapon
 * selection, tab panels and the mouse cursor.
 */
public final class GameHud {

    /** Back-reference to the game instance. */
    private final Spark game;

    /** Per-team scores, drawn as two-digit numbers. */
    public final int[] teamScores;
    /** Whether the score, timer and round panels are drawn. */
    public boolean showStats;

    // Round clock
    public long elapsedMs; public long minutes; public long seconds;

    // Round timer: counts down to timeLimitMs, then through the overtime
    public long timeLimitMs; public long overtimeMs; public long warnTimeMs;
    /**
     * Set to zero in the constructor; no method here reads or changes it afterwards.
     */
    public int frameCounter;
    /**
     * frameIndex cycles through 0-3, one step every 80 ms, in updateSlide. drawCursor reads it
     * through game.hud to choose which 32-pixel row of the atlas to use for the animated menu and
     * panel pointers. nextFrameTime holds the game.startTime value after which the next step is
     * taken.
     */
    private long nextFrameTime; private int frameIndex;

    /** Currently selected ammo slot (0-2). */
    public int selectedIndex;
    /** Slide direction of the tab panel: true moves it into view, false slides it off-screen. */
    public boolean collapsed;
    /** Active tab index (0=help, 1=scores, 2=kills, 3=damage, 4=ratings). */
    public int activeTab;

    /**
     * The order of these names matches the activeTab numbering and the left-to-right order of tabs
     * in the tab bar; tabCount is read from this array's length.
     */
    private String[] tabNames;
    /** Number of tabs. */
    public int tabCount;

    // Tab panel layout
    /** Computed tab panel height for the current tab and player count. */
    private int panelHeight;
    /** Animated top-of-panel Y position for slide-in/out. */
    private int panelY;
    /** Current animated pixel offset of the panel below its shown position. */
    private int slideOffset;

    /** Time until which the tab bar stays visible when tabs auto-hide. */
    public long pauseUntil;
    /**
     * Flipped in render every 250 ms while the minimap markers are drawn; nothing else in this
     * class reads it.
     */
    private boolean blinkOn;
    /**
     * The game.startTime value after which blinkOn flips again; render moves it 250 ms forward on
     * each flip.
     */
    private long nextBlinkTime;

    /** Hardware cursors built from the sprite atlas; slots 8 and 9 are animated. */
    private Cursor[] cursors;

    /**
     * All clocks start at zero. collapsed is true and slideOffset is 0, so the tab panel starts
     * fully in view: updateSlide places it at panelY = displayHeight - panelHeight and keeps the
     * offset at 0 while collapsed stays true.
     */
    public GameHud(Spark spark) {
        // Four slots, one per team. render reads all four for the digit pairs and indexes the
        // first mapdata.teamCount entries in compact layout.
        this.teamScores = new int[4];
        this.showStats = true;
        this.elapsedMs = 0L;
        this.minutes = 0L;
        this.seconds = 0L;
        this.timeLimitMs = 0L;
        this.overtimeMs = 0L;
        this.warnTimeMs = 0L;
        this.frameCounter = 0;
        this.collapsed = true;
        this.activeTab = 0;
        this.tabNames = new String[] { "Help", "Scores", "Kills", "Damage", "Ratings" };
        this.game = spark;
        // tabCount must be set after tabNames, because it is taken from that array's length and
        // bounds the tab bar loop in drawTabContent.
        this.tabCount = this.tabNames.length;
        this.slideOffset = 0;
        this.panelY = 0;
    }

    /** Runs the round clock on by {@code delta} milliseconds of play; it stands while the game is paused. */
    public final void tickClock(int delta) {
        // While game.gameHalted is set the delta is dropped, so the clock stands. minutes and
        // seconds are still recomputed from the unchanged elapsedMs on each call.
        if (!this.game.gameHalted)
            this.elapsedMs += delta;
        // Both values come from elapsedMs alone. For example, 125300 ms gives 125300 / 60000 = 2
        // minutes and 125300 / 1000 % 60 = 5 seconds, which the timer panel shows as "2:05".
        this.minutes = this.elapsedMs / 60000L;
        this.seconds = this.elapsedMs / 1000L % 60L;
    }

    /** Advances the tab panel slide-in/out animation by {@code delta} milliseconds toward the target position. */
    public final void updateSlide(int delta) {
        // The frame index moves on once game.startTime passes the stored deadline, and the
        // deadline is then set 80 ms later. The four frames therefore loop about every 320 ms for
        // as long as startTime keeps advancing.
        if (this.game.startTime > this.nextFrameTime) {
            // advance frame index (cycling through 4 frames)
            this.nextFrameTime = this.game.startTime + 80L;
            this.frameIndex++;
            if (this.frameIndex > 3) // 4 frames
                this.frameIndex = 0;
        }
        // The help tab uses a fixed height of 156. Every other tab leaves 98 px for headers and
        // margins plus 16 px per row of the longest column; for example, a maxTeamCount of 5 gives
        // 98 + 80 = 178. maxTeamCount is the value drawTabContent last computed.
        switch (this.activeTab) {
            case 0:
                this.panelHeight = 156;
                break;
            default:
                this.panelHeight = 98 + (this.game.inputState.maxTeamCount << 4);
                break;
        }
        // slideOffset moves by delta pixels per call, one pixel per millisecond, within
        // 0..panelHeight+20. A step can pass either limit by less than one delta, and the next
        // call then clamps it. If panelHeight shrinks while the panel is hidden, the offset is
        // pulled down to the new limit.
        if (this.collapsed) {
            if (this.slideOffset > 0)
                this.slideOffset -= delta;
            else
                this.slideOffset = 0;
        } else if (this.slideOffset < this.panelHeight + 20)
            this.slideOffset += delta;
        else
            this.slideOffset = this.panelHeight + 20;
        // For example, with displayHeight 600 and panelHeight 156, an offset of 0 gives panelY 444
        // (fully shown), and an offset of 176 gives 620, 20 px below the screen. drawTabContent
        // skips drawing once the offset reaches that upper limit.
        this.panelY = this.game.displayHeight - this.panelHeight + this.slideOffset;
    }

    /** Draws the minimap, status bars, timer, score, and selection panel. */
    public final void render() {
        // Font 3 is also what the timer text uses; the compact score list switches to font 4 and
        // the timer sets font 3 again afterwards.
        this.game.engine.setFont(3);
        // bottom edge of the right-hand HUD column, grown as panels are drawn
        int hudBottom = 0;
        // An alias for this; every minimap and panel step below reaches the game state through it.
        GameHud minimapCtx = this;
        // Each projected minimap offset is multiplied by these two engine factors, so they scale
        // or flip the minimap along each axis without changing the centre point.
        int zoomX = minimapCtx.game.engine.getFlipX();
        int zoomY = minimapCtx.game.engine.getFlipY();
        // Turret dots are drawn only when the turretsOnRadar setting is on, and only for turrets
        // with health above zero.
        if (minimapCtx.game.settings.turretsOnRadar) {
            for (int i = 0; i < minimapCtx.game.currentLevel.turrets.size(); i++) {
                Turret emitter = (Turret) minimapCtx.game.currentLevel.turrets.get(i);
                if (emitter.health > 0.0F) {
                    // World positions are projected relative to the camera at 1/20 scale around
                    // the centre (displayWidth - 57, 52). For example, with displayWidth 800, a
                    // turret 400 px right of cameraX and a factor of 1 lands at 800 - 57 + 20 =
                    // 763.
                    int emitX = minimapCtx.game.displayWidth - 57
                            + (int) ((emitter.x - minimapCtx.game.gameState.cameraX) / 20.0F) * zoomX;
                    int emitY = 52 + (int) ((emitter.y - minimapCtx.game.gameState.cameraY) / 20.0F) * zoomY;
                    // Markers are drawn only strictly inside the window x in (displayWidth-109,
                    // displayWidth-9) and y in (3, 99). With displayWidth 800 that is 692..790, so
                    // the 763 above is drawn. The same window is used for every marker type below.
                    if (emitX > minimapCtx.game.displayWidth - 109 && emitX < minimapCtx.game.displayWidth - 9
                            && emitY > 3 && emitY < 99) {
                        minimapCtx.game.engine.setPaletteColor(
                                ChatManager.teamColorIndex(emitter.team));
                        minimapCtx.game.engine.drawOval(emitX - 2, emitY - 2, 1.0F,
                                1.0F);
                    }
                }
            }
        }
        // The dark backdrop is drawn without fog of war, or when nothing is followed or
        // locked.
        if (minimapCtx.game.currentLevel.fogOfWar == 0
                || (minimapCtx.game.gameState.targetIndex == -1 && minimapCtx.game.gameState.team == -1)) {
            // A black rectangle at half alpha (127 of 255) behind the minimap area, 101 px wide
            // and 97 px tall.
            minimapCtx.game.engine.setColorRgba(0, 0, 0, 127);
            minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 108, 2.0F, 101.0F, 97.0F);
        }
        minimapCtx.game.engine.setLineWidth(1.1F);
        {
            // Bases, switches, players and flags are drawn unless the view is spectating while
            // following a target (targetIndex not -1).
            if (!minimapCtx.game.gameState.spectating || minimapCtx.game.gameState.targetIndex == -1) {
                // Blink timing runs here, so it advances only while this branch is drawn.
                if (minimapCtx.game.startTime > minimapCtx.nextBlinkTime) {
                    minimapCtx.blinkOn = !minimapCtx.blinkOn;
                    minimapCtx.nextBlinkTime = minimapCtx.game.startTime + 250L;
                }
                minimapCtx.game.engine.setLineWidth(0.6F);
                minimapCtx.game.engine.setAntiAlias(true);
                // draw base squares in their team colors
                for (int i = 0; i < minimapCtx.game.currentLevel.bases.size(); i++) {
                    // Bases are drawn as 4 px outlined squares in the team's palette colour,
                    // looked up through ChatManager.teamColorIndex.
                    Base base = (Base) minimapCtx.game.currentLevel.bases
                            .get(i);
                    // Base and switch coordinates are multiplied by 16 (<<4) before the same
                    // camera projection that turrets use. For example, a base at x 30 gives 480,
                    // and with cameraX 0 it projects 24 px right of centre.
                    int baseX = minimapCtx.game.displayWidth - 57
                            + (int) (((base.x << 4) - minimapCtx.game.gameState.cameraX) / 20.0F)
                                    * zoomX;
                    int baseY = 52 + (int) (((base.y << 4) - minimapCtx.game.gameState.cameraY) / 20.0F)
                            * zoomY;
                    if (baseX > minimapCtx.game.displayWidth - 109 && baseX < minimapCtx.game.displayWidth - 9
                            && baseY > 3 && baseY < 99) {
                        minimapCtx.game.engine.setPaletteColor(
                                ChatManager.teamColorIndex(base.team));
                        minimapCtx.game.engine.drawRect(baseX - 3, baseY - 3, 4.0F, 4.0F);
                    }
                }
                // draw pickups: owner color dot inside a white square
                for (int i = 0; i < minimapCtx.game.currentLevel.switches.size(); i++) {
                    // Each switch always gets a white 6 px outline (palette 1). A filled dot in
                    // the owner's colour is added only when its team is 0 or above.
                    Switch pickup = (Switch) minimapCtx.game.currentLevel.switches.get(i);
                    int pickupX = minimapCtx.game.displayWidth - 57
                            + (int) (((pickup.x << 4) - minimapCtx.game.gameState.cameraX) / 20.0F)
                                    * zoomX;
                    int pickupY = 52 + (int) (((pickup.y << 4) - minimapCtx.game.gameState.cameraY) / 20.0F)
                            * zoomY;
                    if (pickupX > minimapCtx.game.displayWidth - 109 && pickupX < minimapCtx.game.displayWidth - 9
                            && pickupY > 3 && pickupY < 99) {
                        if (pickup.team >= 0) {
                            minimapCtx.game.engine.setPaletteColor(
                                    ChatManager.teamColorIndex(pickup.team));
                            minimapCtx.game.engine.fillOval(pickupX - 2, pickupY - 3, 4.0F,
                                    4.0F);
                        }
                        minimapCtx.game.engine.setPaletteColor(1);
                        minimapCtx.game.engine.drawRect(pickupX - 3, pickupY - 4, 6.0F, 6.0F);
                    }
                }
                // draw players that are on a team
                PlayerManager manager = minimapCtx.game.inputState;
                // Walks all 64 player slots. Spectators (team below 0) are not drawn.
                for (int i = 0; i < 64; i++) {
                    // Only active slots with a team of 0 or more are refreshed; refresh is called
                    // on each of those mobs.
                    if (manager.players[i].active && manager.players[i].team >= 0) {
                        manager.players[i].refresh();
                    }
                }
                // draw the item icon held at each base
                for (int i = 0; i < minimapCtx.game.currentLevel.bases.size(); i++) {
                    // Only active bases are processed. For each one, the flag stored at base.index
                    // is fetched so that the icon shows that flag's team.
                    Base base = (Base) minimapCtx.game.currentLevel.bases
                            .get(i);
                    if (base.active) {
                        Flag item = (Flag) minimapCtx.game.currentLevel.flags
                                .get(base.index);
                        // The source cell starts at atlas x 288. Its row is 311 + team * 32, so
                        // each team's icon sits 32 px below the previous team's, and the cell is
                        // 16 by 16.
                        int itemCol = 288;
                        int ringX = (int) ((base.x << 4) - minimapCtx.game.gameState.cameraX);
                        int ringY = (int) ((base.y << 4) - minimapCtx.game.gameState.cameraY);
                        int sx = minimapCtx.game.displayWidth - 57 + (ringX / 20) * zoomX;
                        int sy = 52 + (ringY / 20) * zoomY;
                        if (sx > minimapCtx.game.displayWidth - 109 && sx < minimapCtx.game.displayWidth - 9
                                && sy > 3 && sy < 99) {
                            // The icon is placed at 8 by 8 on screen, offset from the projected
                            // point by -3,-4 to +5,+4.
                            minimapCtx.game.engine.drawSheetSprite(1, sx - 3, sy - 4, sx + 5, sy + 4, 288,
                                    311 + (item.team << 5),
                                    itemCol + 16, 311 + (item.team << 5) + 16);
                        }
                    }
                }
                // draw visible items by their icon
                for (int i = 0; i < minimapCtx.game.currentLevel.flags.size(); i++) {
                    // Flags use their own pixel coordinates, with no x16 scaling. A flag is drawn
                    // only when it is active and inside the minimap window, using the same
                    // team-row icon cell as the base icons.
                    Flag item = (Flag) minimapCtx.game.currentLevel.flags
                            .get(i);
                    int zoneX = minimapCtx.game.displayWidth - 57
                            + (int) ((item.x - minimapCtx.game.gameState.cameraX) / 20.0F)
                                    * zoomX;
                    int zoneY = 52 + (int) ((item.y - minimapCtx.game.gameState.cameraY) / 20.0F)
                            * zoomY;
                    if (zoneX > minimapCtx.game.displayWidth - 109 && zoneX < minimapCtx.game.displayWidth - 9
                            && zoneY > 3 && zoneY < 99 && item.active) {
                        minimapCtx.game.engine.drawSheetSprite(1, zoneX - 3, zoneY - 5,
                                zoneX + 5, zoneY + 3, 288, 311 + (item.team << 5),
                                304, 311 + (item.team << 5) + 16);
                    }
                }
            }
        }
        // minimap frame
        if (!minimapCtx.game.settings.hideFrames) {
            // The frame sprite covers the whole 113 by 100 px minimap area, from displayWidth-113
            // to the right edge.
            minimapCtx.game.engine.beginSprites(1);
            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113, 0,
                    minimapCtx.game.displayWidth,
                    100, 527, 260, 640, 360);
            minimapCtx.game.engine.endSprites();
        }
        // minimap center marker
        if (!minimapCtx.game.settings.hideLevelHud && !minimapCtx.game.gameState.spectating) {
            // The centre marker appears only when the level HUD is shown and the player is not
            // spectating. minimalHud swaps the sprite for drawn corner ticks.
            if (!minimapCtx.game.settings.minimalHud)
                minimapCtx.game.engine.drawSheetSprite(1,
                        minimapCtx.game.displayWidth - 80, 28,
                        minimapCtx.game.displayWidth - 34, 74,
                        594, 507, 640, 553);
            else {
                // Eight 4 px lines in palette colour 8 form the four corners of the box from x 722
                // to 764 and y 35 to 67, at fixed screen coordinates.
                minimapCtx.game.engine.setPaletteColor(8);
                minimapCtx.game.engine.drawLine(722.0F, 35.0F,
                        726.0F, 35.0F);
                minimapCtx.game.engine.drawLine(760.0F, 35.0F,
                        764.0F, 35.0F);
                minimapCtx.game.engine.drawLine(722.0F, 67.0F,
                        726.0F, 67.0F);
                minimapCtx.game.engine.drawLine(760.0F, 67.0F,
                        764.0F, 67.0F);
                minimapCtx.game.engine.drawLine(722.0F, 35.0F, 722.0F,
                        39.0F);
                minimapCtx.game.engine.drawLine(722.0F, 63.0F, 722.0F,
                        67.0F);
                minimapCtx.game.engine.drawLine(764.0F, 35.0F, 764.0F,
                        39.0F);
                minimapCtx.game.engine.drawLine(764.0F, 63.0F, 764.0F,
                        67.0F);
            }
        }
        // The minimap occupies the column from y 0 to 100, so the column's bottom edge becomes
        // 100.
        hudBottom += 100;
        // status bar frame
        if (!minimapCtx.game.settings.hideFrames) {
            // The status bar strip spans y 100 to 115, directly under the minimap frame.
            minimapCtx.game.engine.beginSprites(1);
            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113, 100,
                    minimapCtx.game.displayWidth, 115, 527,
                    360, 640, 375);
            minimapCtx.game.engine.endSprites();
        }
        // health bar
        if (!minimapCtx.game.settings.healthAtCursor) {
            // When healthAtCursor is set, this bar is replaced by the column that drawCursor
            // paints beside the mouse.
            minimapCtx.game.engine.setPaletteColor(11);
            // The health bar is right-aligned in a 50 px slot. For example, 30 out of 100 HP gives
            // 15 px starting 35 px into the slot. A maxHealth of 0 makes the float division
            // non-finite.
            int hpWidth = (int) ((float) minimapCtx.game.ships.health / minimapCtx.game.ships.maxHealth
                    * 50.0F);
            minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 107 + (50 - hpWidth), 104.0F, hpWidth,
                    10.0F);
        }
        // energy bar
        if (!minimapCtx.game.settings.hideEnergyBar) {
            // The energy bar fills a 49-pixel span, right-aligned in the 50 px slot starting at
            // displayWidth-57. For example, 500 of 1000 energy gives (int) 24.5 = 24 px, starting
            // 26 px into the slot. A maxEnergy of 0 gives a non-finite ratio.
            minimapCtx.game.engine.setPaletteColor(10);
            int energyWidth = (int) ((float) minimapCtx.game.ships.energy / minimapCtx.game.ships.maxEnergy * 49.0F);
            minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 57 + (50 - energyWidth), 104.0F, energyWidth, 10.0F);
        }
        // bar labels
        if (!minimapCtx.game.settings.minimalHud) {
            // Each label is drawn only when its bar is drawn in the column, and the labels are
            // left out entirely in minimal HUD mode.
            minimapCtx.game.engine.beginSprites(1);
            if (!minimapCtx.game.settings.healthAtCursor)
                minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 66, 104,
                        minimapCtx.game.displayWidth - 32, 114, 572,
                        564, 606, 574);
            if (!minimapCtx.game.settings.hideEnergyBar)
                minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 32, 104,
                        minimapCtx.game.displayWidth, 114,
                        606, 564, 640, 574);
        }
        minimapCtx.game.engine.endSprites();
        // The status strip adds 15 px, so the column now ends at 115.
        hudBottom += 15;
        // team scores, timer and round panels (only drawn when stats are visible)
        if (showStats) {
            // The full layout draws digit sprites in the column. The compact layout instead writes
            // score text at the lower right of the screen and draws no frame at this step.
            if (!minimapCtx.game.settings.compactLayout) {
                minimapCtx.game.engine.beginSprites(1);
                if (!minimapCtx.game.settings.hideFrames && !minimapCtx.game.settings.compactLayout)
                    minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113, 115,
                            minimapCtx.game.displayWidth, 141, 527, 375, 640, 401);
                // 4 team scores, 25 pixels apart, each as a pair of digits
                for (int i = 0; i < 4; i++) {
                    // Pairs are placed 25 px apart from right to left, with team 0 furthest left.
                    // Team 0 gets sliceEnd 93 and sliceStart 102, and team 3 gets 18 and 27. Each
                    // digit cell is 7 px wide.
                    int sliceEnd = 25 * (3 - i) + 18;
                    int sliceStart = sliceEnd + 9;
                    // The digit cells of a team are 7 px apart in a 70-pixel strip, and each
                    // team's strip starts 70 px after the previous one. For example, team 1 with
                    // score 37 reads its tens from atlas x 120 + 21 + 70 = 211 and its ones from
                    // 120 + 49 + 70 = 239. The ten cells of a strip cover tens and ones digits
                    // from 0 to 9.
                    int tensDigit = minimapCtx.teamScores[i] / 10;
                    int onesDigit = minimapCtx.teamScores[i] % 10;
                    minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - sliceStart, 124,
                            minimapCtx.game.displayWidth - sliceStart + 7, 136,
                            120 + tensDigit * 7 + i * 70, 1189,
                            120 + tensDigit * 7 + i * 70 + 7, 1201);
                    minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - sliceEnd, 124,
                            minimapCtx.game.displayWidth - sliceEnd + 7, 136,
                            120 + onesDigit * 7 + i * 70, 1189,
                            120 + onesDigit * 7 + i * 70 + 7, 1201);
                }
                minimapCtx.game.engine.endSprites();
            } else {
                minimapCtx.game.engine.setFont(4);
                // determine layout based on number of teams
                int baseY = 0;
                // Rows are 20 px apart, and the start moves up 20 px per extra team. For 2, 3 or 4
                // teams the last row therefore always lands at displayHeight - 44 (for example,
                // -104 + 3 * 20 with four teams). Any other team count uses the two-team start.
                switch (minimapCtx.game.currentLevel.mapdata.teamCount) {
                    case 4:
                        baseY = minimapCtx.game.displayHeight - 104;
                        break;
                    case 3:
                        baseY = minimapCtx.game.displayHeight - 84;
                        break;
                    case 2:
                        baseY = minimapCtx.game.displayHeight - 64;
                        break;
                    default:
                        baseY = minimapCtx.game.displayHeight - 64;
                        break;
                }
                // Each score is right-aligned 4 px from the screen edge in its team colour. Its
                // width is measured with the font 4 set just above.
                for (int i = 0; i < minimapCtx.game.currentLevel.mapdata.teamCount; i++) {
                    minimapCtx.game.engine.setPaletteColor(
                            ChatManager.teamColorIndex(i));
                    minimapCtx.game.engine.drawText(new StringBuilder().append(minimapCtx.teamScores[i]).toString(),
                            minimapCtx.game.displayWidth - 4
                                    - minimapCtx.game.engine
                                            .textWidth(new StringBuilder().append(minimapCtx.teamScores[i]).toString()),
                            baseY + (i * 20), 0.9F);
                    // A negative teamFlags entry means no icon. Otherwise the icon is drawn at 0.8
                    // scale from the same team-row atlas cells as the minimap flags, and the scale
                    // is then restored to 1.
                    if (minimapCtx.game.inputState.teamFlags[i] >= 0) {
                        minimapCtx.game.engine.setScale(0.8F);
                        minimapCtx.game.engine.beginSprites(1);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 31,
                                baseY + (i * 20) + 7, minimapCtx.game.displayWidth - 31 + 16,
                                baseY + (i * 20) + 7 + 16, 288,
                                311 + (minimapCtx.game.inputState.teamFlags[i] << 5), 304, 311
                                        + (minimapCtx.game.inputState.teamFlags[i] << 5)
                                        + 16);
                        minimapCtx.game.engine.endSprites();
                        minimapCtx.game.engine.setScale(1.0F);
                    }
                }
            }
            // The score row adds 26 px, taking the column to 141. The timer panel below starts at
            // that same fixed y.
            hudBottom += 26;
            // timer panel
            int timerTop = 141;
            {
                // When timeLimitMs is 0 or less, the elapsed clock from tickClock is shown instead
                // of a countdown.
                String timeText = null;
                GameHud self = this;
                GameHud self_1 = this;
                if (self_1.timeLimitMs > 0L) { // round countdown mode
                    // Remaining time is shown with a leading minus sign. For example, a limit of
                    // 300000 with 125300 elapsed leaves 174700 ms, which is 174 s = 2 min 54 s,
                    // shown as "-2:54". Under a minute, minutes stays 0, so 9000 ms shows "-0:09".
                    if (self_1.timeLimitMs >= self_1.elapsedMs) {
                        long remainingMs = self_1.timeLimitMs - self_1.elapsedMs;
                        long seconds = 0x0L;
                        seconds += remainingMs / 1000L;
                        int minutes = 0;
                        if (seconds >= 60L) {
                            minutes = (int) (seconds / 60L);
                            seconds %= 60L;
                        }
                        timeText = "-" + minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
                    } else if (self_1.overtimeMs > 0L && self_1.timeLimitMs + self_1.overtimeMs >= self_1.elapsedMs) { // overtime countdown mode
                        long remainingMs = (self_1.timeLimitMs + self_1.overtimeMs) - self_1.elapsedMs;
                        long seconds = 0x0L;
                        seconds += remainingMs / 1000L;
                        int minutes = 0;
                        if (seconds >= 60L) {
                            minutes = (int) (seconds / 60L);
                            seconds %= 60L;
                        }
                        timeText = "OT-" + minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
                    } else
                        timeText = "0:00";
                } else // normal mode
                    timeText = new StringBuilder(String.valueOf(self_1.minutes)).append(":")
                            .append(self_1.seconds < 10L ? "0" : "").append(self_1.seconds).toString();
                // Before warnTimeMs is reached, the negated whole seconds left minus one are
                // appended. For example, warnTimeMs 10000 and 3500 elapsed give 6500 / 1000 - 1 =
                // 5, so the text ends in " (-5)".
                if (self_1.game.currentLevel.hasDht
                        && self_1.elapsedMs < self_1.warnTimeMs) {
                    int remainingSeconds = (int) ((self_1.warnTimeMs
                            - self_1.elapsedMs) / 1000L) - 1;
                    timeText += " (" + -remainingSeconds + ")";
                }
                if (!minimapCtx.game.settings.compactLayout) {
                    if (!minimapCtx.game.settings.hideFrames) {
                        minimapCtx.game.engine.beginSprites(1);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113,
                                timerTop, minimapCtx.game.displayWidth,
                                timerTop + 26, 527, 401, 640, 427);
                        minimapCtx.game.engine.endSprites();
                    }
                    minimapCtx.game.engine.setFont(3);
                    minimapCtx.game.engine.setPaletteColor(1);
                    // The text is centred on displayWidth - 49 by subtracting half its measured
                    // width. It is drawn at y 149 inside the 26 px timer frame.
                    minimapCtx.game.engine.drawString(timeText,
                            minimapCtx.game.displayWidth
                                    - (49 + minimapCtx.game
                                            .engine.textWidth(timeText) / 2)
                            ,
                            timerTop + 8, minimapCtx.game.settings.shadowText);
                } else {
                    // Compact mode right-aligns the timer 19 px from the right edge on the bottom
                    // line, at displayHeight - 18, with a small icon drawn to its right.
                    minimapCtx.game.engine.beginSprites(1);
                    minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 15,
                            minimapCtx.game.displayHeight - 18,
                            minimapCtx.game.displayWidth - 5,
                            minimapCtx.game.displayHeight - 3,
                            536, 409, 546, 424);
                    minimapCtx.game.engine.endSprites();
                    minimapCtx.game.engine.setFont(3);
                    minimapCtx.game.engine.setPaletteColor(1);
                    minimapCtx.game.engine.drawString(timeText,
                            minimapCtx.game.displayWidth - 19
                                    - minimapCtx.game.engine.textWidth(timeText),
                            minimapCtx.game.displayHeight - 18,
                            self.game.settings.shadowText);
                }
                if (self.game.replayPlaying) {
                    // While a replay plays, the replay time is drawn as well, placed above the
                    // compact timer if needed.
                    timeText = "R " + ReplayPlayer.formatTime(self.game.replayPlayer.getElapsed());
                    // The replay time sits 18 px above the bottom, or 36 px in compact layout, so
                    // it clears the compact timer on the bottom line.
                    int recY = 18;
                    if (self.game.settings.compactLayout)
                        recY += 18;
                    self.game.engine.drawString(timeText, self.game.displayWidth - 19
                            - self.game.engine.textWidth(timeText),
                            self.game.displayHeight - recY,
                            self.game.settings.shadowText);
                }
            }
            // The timer adds 26 px, taking the column to 167, which is where either round panel
            // begins.
            hudBottom += 26;
            // round score panel
            if (game.currentLevel.dominationMode) {
                // Domination takes priority; the switch panel is drawn only when domination mode
                // is off.
                int panelTop = 167;
                // domination round
                {
                    // This local panelY shadows the field of the same name, so the tab panel's
                    // position is not affected here.
                    int panelY = panelTop;
                    if (!minimapCtx.game.settings.hideFrames && !minimapCtx.game.settings.compactLayout) {
                        minimapCtx.game.engine.beginSprites(1);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113,
                                panelY, minimapCtx.game.displayWidth,
                                panelY + 26, 527, 427, 640, 453);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 107,
                                panelY + 5, minimapCtx.game.displayWidth
                                        - 91,
                                panelY + 26, 624, 579, 640, 600);
                        minimapCtx.game.engine.endSprites();
                    }
                    String scoreText;
                    if (!minimapCtx.game.settings.compactLayout) {
                        scoreText = "+";
                        // Whichever of the first two timers is larger sets the colour (palette 3
                        // or 4), and the gap is shown in whole seconds. For example, timers of
                        // 45000 and 30000 show "+15" in palette 3. A tie shows "+0" in palette 1.
                        if (minimapCtx.game.currentLevel.timers[0] > minimapCtx.game.currentLevel.timers[1]) {
                            minimapCtx.game.engine.setPaletteColor(3);
                            scoreText = scoreText
                                    + Long.toString((minimapCtx.game.currentLevel.timers[0]
                                            - minimapCtx.game.currentLevel.timers[1]) / 1000L);
                        } else if (minimapCtx.game.currentLevel.timers[0] < minimapCtx.game.currentLevel.timers[1]) {
                            minimapCtx.game.engine.setPaletteColor(4);
                            scoreText = scoreText
                                    + Long.toString((minimapCtx.game.currentLevel.timers[1]
                                            - minimapCtx.game.currentLevel.timers[0]) / 1000L);
                        } else {
                            minimapCtx.game.engine.setPaletteColor(1);
                            scoreText = scoreText + "0";
                        }
                        minimapCtx.game.engine.drawString(scoreText,
                                minimapCtx.game.displayWidth
                                        - (70 + minimapCtx.game.engine.textWidth(scoreText) / 2),
                                panelY + 10,
                                minimapCtx.game.settings.shadowText);
                        minimapCtx.game.engine.setPaletteColor(7);
                        // dominationWinText is centred on displayWidth - 28, to the right of the
                        // lead figure, which is centred on displayWidth - 70.
                        minimapCtx.game.engine.drawString(minimapCtx.game.currentLevel.dominationWinText,
                                minimapCtx.game.displayWidth
                                        - (28 + minimapCtx.game.engine
                                                .textWidth(minimapCtx.game.currentLevel.dominationWinText) / 2),
                                panelY + 10,
                                minimapCtx.game.settings.shadowText);
                    } else {
                        // The lead is shown as a whole percentage of dominationWin. For example, a
                        // gap of 15000 with dominationWin 60000 gives 0.25, shown as "25%
                        // Domination". The text is right-aligned 58 px from the screen edge on the
                        // bottom line.
                        scoreText = "";
                        if (minimapCtx.game.currentLevel.timers[0] > minimapCtx.game.currentLevel.timers[1]) {
                            minimapCtx.game.engine.setPaletteColor(3);
                            // Compact mode shows the lead as a share of dominationWin. A
                            // dominationWin of 0 makes the float division non-finite.
                            float share = (float) (minimapCtx.game.currentLevel.timers[0]
                                    - minimapCtx.game.currentLevel.timers[1])
                                    / minimapCtx.game.currentLevel.dominationWin;
                            scoreText = scoreText + (int) (share * 100.0F);
                        } else if (minimapCtx.game.currentLevel.timers[0] < minimapCtx.game.currentLevel.timers[1]) {
                            minimapCtx.game.engine.setPaletteColor(4);
                            float share = (float) (minimapCtx.game.currentLevel.timers[1]
                                    - minimapCtx.game.currentLevel.timers[0])
                                    / minimapCtx.game.currentLevel.dominationWin;
                            scoreText = scoreText + (int) (share * 100.0F);
                        } else {
                            minimapCtx.game.engine.setPaletteColor(1);
                            scoreText = scoreText + "0";
                        }
                        scoreText = scoreText + "% Domination";
                        minimapCtx.game.engine.drawString(scoreText,
                                minimapCtx.game.displayWidth
                                        - 58 - minimapCtx.game.engine
                                                .textWidth(scoreText),
                                minimapCtx.game.displayHeight - 18,
                                minimapCtx.game.settings.shadowText);
                    }
                }
                // The column grows to 193 whenever a round panel is drawn.
                hudBottom += 26;
            } else if (game.currentLevel.switchWin > 0
                    && game.currentLevel.switchCount > 0) {
                // This panel appears only when both a win target and at least one switch exist.
                // Counters 0 and 1 are shown in the colours used for the domination lead.
                int panelTop = 167;
                // switch round
                {
                    int panelY = panelTop;
                    if (!minimapCtx.game.settings.hideFrames && !minimapCtx.game.settings.compactLayout) {
                        minimapCtx.game.engine.beginSprites(1);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113,
                                panelY, minimapCtx.game.displayWidth,
                                panelY + 26, 527, 427, 640, 453);
                        minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 107,
                                panelY + 5, minimapCtx.game.displayWidth
                                        - 91,
                                panelY + 26, 624, 599, 640, 620);
                        minimapCtx.game.engine.endSprites();
                    }
                    String scoreText;
                    if (!minimapCtx.game.settings.compactLayout) {
                        // The combined text "a-b" is centred on displayWidth - 70. The first count
                        // is drawn at its left end, the dash right after it, and the second count
                        // 5 px after the start of the dash. spacerOffset is the width of the first
                        // count.
                        int textOffset = 70 + minimapCtx.game.engine
                                .textWidth(minimapCtx.game.currentLevel.counters[0] + "-"
                                        + minimapCtx.game.currentLevel.counters[1])
                                / 2;
                        int spacerOffset = minimapCtx.game.engine
                                .textWidth(new StringBuilder().append(minimapCtx.game.currentLevel.counters[0]).toString());
                        minimapCtx.game.engine.setPaletteColor(3);
                        minimapCtx.game.engine.drawString(
                                new StringBuilder().append(minimapCtx.game.currentLevel.counters[0]).toString(),
                                minimapCtx.game.displayWidth - textOffset,
                                panelY + 10, minimapCtx.game.settings.shadowText);
                        minimapCtx.game.engine.setPaletteColor(4);
                        minimapCtx.game.engine.drawString(
                                new StringBuilder().append(minimapCtx.game.currentLevel.counters[1]).toString(),
                                minimapCtx.game.displayWidth - textOffset + spacerOffset + 5,
                                panelY + 10, minimapCtx.game.settings.shadowText);
                        minimapCtx.game.engine.setPaletteColor(7);
                        minimapCtx.game.engine.drawString("-",
                                minimapCtx.game.displayWidth - textOffset + spacerOffset,
                                panelY + 10, minimapCtx.game.settings.shadowText);
                        minimapCtx.game.engine.drawString(
                                new StringBuilder().append(minimapCtx.game.currentLevel.switchWin).toString(),
                                minimapCtx.game.displayWidth
                                        - (28 + minimapCtx.game.engine.textWidth(
                                                new StringBuilder().append(minimapCtx.game.currentLevel.switchWin)
                                                        .toString())
                                                / 2),
                                panelY + 10, minimapCtx.game.settings.shadowText);
                    } else {
                        // Compact mode shows only the leader's count against switchWin, adding "!"
                        // when the leader is one switch short. For example, counters 4 and 2 with
                        // switchWin 5 give "4 / 5 Switches!" in palette 3.
                        scoreText = "";
                        if (minimapCtx.game.currentLevel.counters[0] > minimapCtx.game.currentLevel.counters[1]) {
                            minimapCtx.game.engine.setPaletteColor(3);
                            scoreText = scoreText + minimapCtx.game.currentLevel.counters[0];
                        } else if (minimapCtx.game.currentLevel.counters[1] > minimapCtx.game.currentLevel.counters[0]) {
                            minimapCtx.game.engine.setPaletteColor(4);
                            scoreText = scoreText + minimapCtx.game.currentLevel.counters[1];
                        } else {
                            minimapCtx.game.engine.setPaletteColor(1);
                            scoreText = scoreText + minimapCtx.game.currentLevel.counters[0];
                        }
                        scoreText = scoreText + " / " + minimapCtx.game.currentLevel.switchWin + " Switches";
                        if (minimapCtx.game.currentLevel.switchWin
                                - Math.max(minimapCtx.game.currentLevel.counters[0],
                                        minimapCtx.game.currentLevel.counters[1])
                                == 1)
                            scoreText = scoreText + "!";
                        minimapCtx.game.engine.drawString(scoreText,
                                minimapCtx.game.displayWidth
                                        - 58 - minimapCtx.game.engine
                                                .textWidth(scoreText),
                                minimapCtx.game.displayHeight - 18,
                                minimapCtx.game.settings.shadowText);
                    }
                }
                hudBottom += 26;
            }
        }
        // bottom border line of the HUD column
        if (!minimapCtx.game.settings.hideFrames) {
            // The compact layout draws nothing in the column below the status bars, so the 4 px
            // border line is pulled up to y 115. Otherwise it sits at 115, 167 or 193, depending
            // on which panels were drawn.
            if (game.settings.compactLayout)
                hudBottom = 115;
            minimapCtx.game.engine.beginSprites(1);
            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 113, hudBottom,
                    minimapCtx.game.displayWidth, hudBottom + 4,
                    527, 452, 640, 456);
            minimapCtx.game.engine.endSprites();
        }
        // weapon selection panel
        {
            // The panel is 38 px wide and 72 px tall, centred vertically on the right edge, with
            // three 24 px rows. handleClick and drawCursor test the same rectangle.
            if (!minimapCtx.game.settings.ammoAtCursor) {
                // position panel at right edge, vertically centered
                int panelBaseY = minimapCtx.game.displayHeight / 2 - 36;
                // For example, displayHeight 600 puts the panel top at 264, so the rows span
                // 264-288, 288-312 and 312-336.
                minimapCtx.game.engine.setColorRgba(0, 0, 0, 127);
                // reload bar backgrounds for each slot
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 16, 21.0F, 3.0F); // slot 0 bar bg
                // The reload bars sit 24 px apart, one near the bottom of each row, with 21 px of
                // background width each.
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 40, 21.0F, 3.0F); // slot 1 bar bg
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 64, 21.0F, 3.0F); // slot 2 bar bg
                // ammo pip backgrounds for each slot
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 3, 4.0F, 3.0F);
                // The pip backgrounds give row 0 three pips (offsets 3, 7, 11), row 1 two (31, 35)
                // and row 2 three (51, 55, 59), with each pip 4 px apart.
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 7, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 11, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 31, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 35, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 51, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 55, 4.0F, 3.0F);
                minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 59, 4.0F, 3.0F);
                // current bar and pip values for each slot
                if (!minimapCtx.game.gameState.dead
                        && !minimapCtx.game.gameState.spectating) {
                    // Live values are drawn only while the ship is neither dead nor spectating.
                    // Otherwise only the empty backgrounds remain.
                    minimapCtx.game.engine.setPaletteColor(3);
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 16, minimapCtx.game.ships.barWidthA, 3.0F);
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 40, minimapCtx.game.ships.barWidthB, 3.0F);
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 32, panelBaseY + 64, minimapCtx.game.ships.barWidthC, 3.0F);
                    // Each unit of ammo adds 4 px of fill height, matching the pip spacing. For
                    // example, 2 missiles fill 8 px and cover the first two pip backgrounds.
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 3, 4.0F, minimapCtx.game.ships.missiles << 2);
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 31, 4.0F, minimapCtx.game.ships.grenades << 2);
                    minimapCtx.game.engine.fillRect(minimapCtx.game.displayWidth - 15, panelBaseY + 51, 4.0F, minimapCtx.game.ships.bouncyShots << 2);
                }
                if (!minimapCtx.game.settings.hideFrames) {
                    minimapCtx.game.engine.beginSprites(1);
                    // The whole panel frame comes from one 38 by 72 atlas cell. The selected row
                    // is then redrawn from a second cell column, each row taking a 24 px slice.
                    minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 38, panelBaseY, minimapCtx.game.displayWidth, panelBaseY + 72, 602, 640, 640, 712);
                    // highlighted selection row
                    switch (minimapCtx.selectedIndex) {
                        case 0: // slot 0 selected
                            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 38, panelBaseY, minimapCtx.game.displayWidth, panelBaseY + 24, 564, 640, 602, 664);
                            break;
                        case 1: // slot 1 selected
                            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 38, panelBaseY + 24, minimapCtx.game.displayWidth, panelBaseY + 48, 564, 664, 602, 688);
                            break;
                        case 2: // slot 2 selected
                            minimapCtx.game.engine.drawSprite(minimapCtx.game.displayWidth - 38, panelBaseY + 48, minimapCtx.game.displayWidth, panelBaseY + 72, 564, 688, 602, 712);
                            break;
                        default:
                            break;
                    }
                    minimapCtx.game.engine.endSprites();
                }
            }
        }
        // The tab panel is drawn last, so it overlays everything else drawn in render.
        drawTabContent();
    }

    /** Advances to the next ammo slot (0-2), or the previous one when reverse cycling is set, wrapping around. */
    public final void cycleSelection() {
        // The index wraps through 0, 1, 2 going forward, or 2, 1, 0 when reverseCycle is set.
        if (!this.game.settings.reverseCycle) {
            this.selectedIndex++;
            if (this.selectedIndex > 2) {
                this.selectedIndex = 0;
            }
        } else {
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 2;
            }
        }
        // When announceSelection is on, the new slot's sound is triggered, using the same three
        // sound numbers as handleClick.
        if (this.game.settings.announceSelection) {
            switch (this.selectedIndex) {
                case 0:
                    this.game.soundPlayer.trigger(13);
                    break;
                case 1:
                    this.game.soundPlayer.trigger(14);
                    break;
                case 2:
                    this.game.soundPlayer.trigger(15);
                    break;
            }
        }
    }

    /** Selects an ammo slot when the mouse is over the selection panel; returns true if it was. */
    public final boolean handleClick() {
        // The bounds are strict, so the panel's edge pixels do not count. A click returns true
        // when it lands inside the panel rectangle that render draws, whether or not a row
        // changed.
        if (this.game.mouse.x > this.game.displayWidth - 38
                && this.game.mouse.x < this.game.displayWidth
                && this.game.mouse.y > this.game.displayHeight / 2 - 36
                && this.game.mouse.y < this.game.displayHeight / 2 + 36) {
            // The panel's 72 px height is split into three 24 px rows. For example, with
            // displayHeight 600, y 270 selects 0, y 300 selects 1 and y 320 selects 2.
            if (this.game.mouse.y < this.game.displayHeight / 2 - 12) {
                this.selectedIndex = 0;
                if (this.game.settings.announceSelection) {
                    this.game.soundPlayer.trigger(13);
                }
            } else if (this.game.mouse.y < this.game.displayHeight / 2 + 12) {
                this.selectedIndex = 1;
                if (this.game.settings.announceSelection) {
                    this.game.soundPlayer.trigger(14);
                }
            } else if (this.game.mouse.y < this.game.displayHeight / 2 + 36) {
                this.selectedIndex = 2;
                if (this.game.settings.announceSelection) {
                    this.game.soundPlayer.trigger(15);
                }
            }
            return true;
        }
        return false;
    }

    /** Builds hardware cursors from the sprite atlas; slots 8 and 9 hold animated cursors. */
    public final void loadCursors() throws SlickException {
        // Ten slots: slots 0 to 7 hold still cursors and slots 8 and 9 hold four-frame animated
        // ones.
        this.cursors = new Cursor[10];
        // Still cursor i comes from the 32 by 32 cell at atlas x i * 32, y 260. createCursor fixes
        // every hotspot at 15,15.
        for (int i = 0; i < this.cursors.length - 2; i++) {
            Image image = this.game.engine.subImage(i << 5, 260, 32, 32);
            this.cursors[i] = this.createCursor(image, 15, 15);
        }
        // Both animated cursors show each of their four frames for 500 ms.
        Image[] cursorImages = new Image[4];
        int[] delays = new int[4];
        for (int i = 0; i < 4; i++) {
            delays[i] = 500;
            // Slot 9 takes its frames from atlas column x 288, moving 32 px up the sheet per frame
            // (y 260, 228, 196, 164), with its x hotspot at 0.
            cursorImages[i] = this.game.engine.subImage(288, 260 - i * 32, 32, 32);
        }
        try {
            // Failures are only printed, so a slot whose creation fails or returns null stays null
            // and loading continues.
            this.cursors[9] = createAnimatedCursor(cursorImages, delays, 0, 0);

            if (this.cursors[9] == null) {
                System.err.println("null animated cursor");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        for (int i = 0; i < 4; i++) {
            delays[i] = 500;
            // Slot 8 uses the column at atlas x 256 with the same four rows, and its x hotspot is
            // 31, the right edge of a 32 px image.
            cursorImages[i] = this.game.engine.subImage(32 * 8,
                    260 - i * 32, 32, 32);
        }
        try {
            this.cursors[8] = createAnimatedCursor(cursorImages, delays, 31, 0);
            if (this.cursors[8] == null) {
                System.err.println("null animated cursor");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Frames are rendered into an offscreen image, read back as RGBA bytes, repacked pixel by
     * pixel into one IntBuffer of four frames, and handed to the LWJGL Cursor constructor with the
     * per-frame delays. The first frame sets the size, and exactly four frames and four delays are
     * read.
     */
    private Cursor createAnimatedCursor(Image[] frames, int[] delays, int hotspotX, int hotspotY) throws SlickException {
        Cursor cursor = null;
        // 1 when the platform supports cursor transparency, else alpha is thresholded
        int pixelFormat = 1;
        // In LWJGL, capability bit 2 is 8-bit alpha support. Without it, pixelFormat 0 makes the
        // copy loop force each alpha value to fully clear or fully opaque.
        if ((Cursor.getCapabilities() & 2) == 0) {
            pixelFormat = 0;
        }
        Image initialFrame = frames[0];
        int width = initialFrame.getWidth();
        int height = initialFrame.getHeight();
        // The canvas is rounded up to powers of two. A 32 by 32 frame therefore uses a 32 by 32
        // canvas, and a 33-pixel side would use 64.
        Image canvas = new Image(nextPowerOfTwo(initialFrame.getWidth()), nextPowerOfTwo(initialFrame.getHeight()));
        Graphics graphics = canvas.getGraphics();
        // The buffer holds 4 bytes per canvas pixel, enough for one RGBA readback of the whole
        // canvas.
        ByteBuffer byteBuffer = BufferUtils.createByteBuffer(canvas.getWidth() * canvas.getHeight() << 2);
        graphics.getArea(0, 0, canvas.getWidth(), canvas.getHeight(), byteBuffer);
        IntBuffer framePixels;
        // pixelsPerFrame is the canvas pixel count, which is 1024 for a 32 by 32 canvas. Each
        // frame's block in the output buffer is that long.
        int pixelsPerFrame = (framePixels = byteBuffer.asIntBuffer()).remaining();
        System.err.println(new StringBuilder("image size is ").append(pixelsPerFrame).toString());
        // The output buffer holds four frame blocks back to back; frame i starts at i *
        // pixelsPerFrame.
        IntBuffer intBuffer = BufferUtils.createIntBuffer(pixelsPerFrame << 2);
        for (int i = 0; i < 4; i++) {
            // Each frame is drawn flipped vertically before readback, and each new frame is drawn
            // over the previous one on the same canvas.
            graphics.drawImage(frames[i].getFlippedCopy(false, true), 0.0F, 0.0F);
            graphics.flush();
            graphics.getArea(0, 0, canvas.getWidth(), canvas.getHeight(), byteBuffer);
            IntBuffer intBuf = byteBuffer.asIntBuffer();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The offset uses the frame width, which matches the canvas row length when
                    // the frame side is already a power of two, as with the 32 px atlas cells.
                    int idx = y * width + x;
                    int abgr = intBuf.get(idx);
                    int a = abgr >>> 24;
                    if (pixelFormat == 0) {
                        // An alpha below 127 becomes 0 and anything else becomes 255. For example,
                        // 100 becomes 0 and 200 becomes 255.
                        a = a < 127 ? 0 : 255;
                    }
                    // Alpha stays in the top byte and green in the second-lowest, while the lowest
                    // and third bytes are swapped. This turns the ABGR-ordered value read from the
                    // buffer into ARGB.
                    intBuffer.put(idx + pixelsPerFrame * i, (a << 24) | ((abgr & 0xFF) << 16) | (((abgr >> 8) & 0xFF) << 8) | ((abgr >> 16) & 0xFF));
                }
            }
        }
        // the canvas and its offscreen graphics are released; the flipped copies share the frames'
        // texture, which stays
        canvas.destroy();
        // height is lowered by one here and raised again when passed to the Cursor constructor.
        // The hotspot y handed over is therefore height minus one, which in LWJGL's bottom-up
        // cursor rows is the image's top row.
        height -= 1;
        if (hotspotX < 0 || height < 0 || hotspotX >= width || height >= height + 1) {
            hotspotX = 0;
            height = height + 1 - 1;
            System.err.println("Hotspot positions are outside image bounds!");
        }
        IntBuffer delaysBuffer;
        (delaysBuffer = BufferUtils.createIntBuffer(4)).put(delays);
        delaysBuffer.rewind();
        try {
            // A failed native cursor creation is printed and null is returned, which loadCursors
            // reports as "null animated cursor".
            cursor = new Cursor(width, height + 1, hotspotX, height, 4, intBuffer, delaysBuffer);
        } catch (LWJGLException e) {
            System.err.println("Failed creating native cursor!");
            e.printStackTrace();
        }
        return cursor;
    }

    /** Renders the mouse cursor using the spritesheet, adjusting appearance based on the active ammo type and targeting state. */
    public final void drawCursor() {
        // The branches are checked in order: menu hover, ammo panel hover, aim cursor, then the
        // ammo cursor.
        this.game.engine.beginSprites(1);
        // Over an open menu, a 23 px animated pointer is drawn with its top-left at the mouse. Its
        // atlas row follows frameIndex, 32 px per frame from y 164.
        if (this.game.menu.active && this.game.mouse.x > this.game.menu.x() && this.game.mouse.y > this.game.menu.y()
                && this.game.mouse.x < this.game.menu.x() + this.game.menu.width() && this.game.mouse.y < this.game.menu.y() + this.game.menu.height()) {
            this.game.engine.drawSprite(this.game.mouse.x, this.game.mouse.y, this.game.mouse.x + 23, this.game.mouse.y + 23, 288, 164 + (this.game.hud.frameIndex << 5), 311, 164 + (this.game.hud.frameIndex << 5) + 23);
        } else if (!this.game.settings.hideFrames && this.game.mouse.x > this.game.displayWidth - 38 && this.game.mouse.x < this.game.displayWidth && this.game.mouse.y > this.game.displayHeight / 2 - 36 && this.game.mouse.y < this.game.displayHeight / 2 + 36) {
            // Over the ammo panel (when frames are shown), a 23 px animated pointer is drawn to
            // the left of the mouse, from the atlas column at x 260.
            this.game.engine.drawSprite(this.game.mouse.x - 23, this.game.mouse.y, this.game.mouse.x, this.game.mouse.y + 23, 260, 164 + (this.game.hud.frameIndex << 5), 283, 164 + (this.game.hud.frameIndex << 5) + 23);
        } else if (this.game.settings.aimCursor && !this.game.mouse.pressed) {
            // With aimCursor on and the button not pressed, the cell at atlas x 32 is used when
            // the laser cost for the current mode is affordable, and the cell at x 0 otherwise.
            if (!this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.laserCost) || this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.laserCostAlt)) {
                this.game.engine.drawSprite(this.game.mouse.x - 16, this.game.mouse.y - 16, this.game.mouse.x + 16, this.game.mouse.y + 16, 32, 260, 64, 292);
            } else {
                this.game.engine.drawSprite(this.game.mouse.x - 16, this.game.mouse.y - 16, this.game.mouse.x + 16, this.game.mouse.y + 16, 0, 260, 32, 292);
            }
        } else {
            // red becomes 1 when the selected slot has ammo and the ship can pay the energy cost
            // for the current mode. It selects the second of the slot's two 32 px cursor cells.
            int red = 0;
            switch (this.selectedIndex) {
                case 0: // ammo slot 0
                    if (this.game.ships.missiles > 0) {
                        if (this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.missileCostAlt)) {
                            red = 1;
                        }
                        if (!this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.missileCost)) {
                            red = 1;
                        }
                    }
                    break;
                case 1: // ammo slot 1
                    if (this.game.ships.grenades > 0) {
                        if (this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.grenadeCostAlt)) {
                            red = 1;
                        }
                        if (!this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.grenadeCost)) {
                            red = 1;
                        }
                        // Outside a 384 px radius from the screen centre, where the ship is, the
                        // cursor falls back to the plain colour. 147456 is 384 squared.
                        if (this.game.settings.limitRange && ((this.game.mouse.x - this.game.displayWidth / 2) * (this.game.mouse.x - this.game.displayWidth / 2) + (this.game.mouse.y - this.game.displayHeight / 2) * (this.game.mouse.y - this.game.displayHeight / 2) > 147456)) {
                            red = 0;
                        }
                    }
                    break;
                case 2: // ammo slot 2
                    if (this.game.ships.bouncyShots > 0) {
                        if (this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.bouncyCostAlt)) {
                            red = 1;
                        }
                        if (!this.game.gameState.altMode && this.game.ships.hasEnergy(this.game.ships.bouncyCost)) {
                            red = 1;
                        }
                    }
                    break;
            }
            // The cells sit at 64 + slot * 64 + red * 32. For example, slot 1 with red 1 gives
            // atlas x 160, and slot 2 with red 0 gives 192.
            int frameIndex = 64 + (this.selectedIndex << 1 << 5) + (red << 5);
            this.game.engine.drawSprite(this.game.mouse.x - 16, this.game.mouse.y - 16, this.game.mouse.x + 16, this.game.mouse.y + 16, frameIndex, 260, frameIndex + 32, 292);
            this.game.engine.endSprites();
            // The ammo column sits 11 px right of the mouse. Its 10 px reload bar is half the
            // panel bar width and rises from mouse.y + 10, and one 2 px pip per round of ammo is
            // stacked 3 px apart upward from mouse.y - 4.
            if (this.game.settings.ammoAtCursor) {
                this.game.engine.setColorRgba(0, 0, 0, 64);
                this.game.engine.fillRect(this.game.mouse.x + 11, this.game.mouse.y, 3.0F, 10.0F);
                this.game.engine.setColorRgba(33, 185, 33, 192);
                int count = 0;
                switch (this.selectedIndex) {
                    case 0: // ammo slot 0
                        count = this.game.ships.missiles;
                        this.game.engine.fillRect(this.game.mouse.x + 11, this.game.mouse.y + 10 - this.game.ships.barWidthA / 2, 3.0F, this.game.ships.barWidthA / 2);
                        break;
                    case 1: // ammo slot 1
                        count = this.game.ships.grenades;
                        this.game.engine.fillRect(this.game.mouse.x + 11, this.game.mouse.y + 10 - this.game.ships.barWidthB / 2, 3.0F, this.game.ships.barWidthB / 2);
                        break;
                    case 2: // ammo slot 2
                        count = this.game.ships.bouncyShots;
                        this.game.engine.fillRect(this.game.mouse.x + 11, this.game.mouse.y + 10 - this.game.ships.barWidthC / 2, 3.0F, this.game.ships.barWidthC / 2);
                        break;
                }
                for (int i = 0; i < count; i++) {
                    this.game.engine.fillRect(this.game.mouse.x + 11, this.game.mouse.y - 4 - i * 3, 3.0F, 2.0F);
                }
            }
            // The health column sits 15 px left of the mouse, spanning mouse.y - 10 to mouse.y +
            // 10.
            if (this.game.settings.healthAtCursor) {
                this.game.engine.setColorRgba(0, 0, 0, 64);
                this.game.engine.fillRect(this.game.mouse.x - 15, this.game.mouse.y - 10, 3.0F, 20.0F);
                // The health column is 20 px tall and fills from the bottom. A maxHealth of 0 gives a
                // non-finite fill.
                int fillWidth = (int) ((float) this.game.ships.health / this.game.ships.maxHealth * 20.0F);
                this.game.engine.setColorRgba(82, 157, 255, 128);
                // For example, 75 of 100 health gives 15 px, filled upward from mouse.y + 10 to
                // mouse.y - 5.
                this.game.engine.fillRect(this.game.mouse.x - 15, this.game.mouse.y + 10 - fillWidth, 3.0F, fillWidth);
            }
        }
    }

    /**
     * Returns the smallest power of two that is at least 2 and not below the input: 32 gives 32,
     * 33 gives 64, and 0 or 1 give 2.
     */
    private static int nextPowerOfTwo(int input) {
        int result;
        for (result = 2; result < input; result <<= 1) {
        }
        return result;
    }

    /**
     * Draws the image flipped on both axes into a power-of-two canvas, reads the canvas back as
     * RGBA bytes, and lets Slick's CursorLoader build the cursor with its hotspot at 15,15. Any
     * failure is logged and rethrown as a SlickException.
     */
    private Cursor createCursor(Image image, int hotspotX, int hotspotY) throws SlickException {
        try {
            Image canvas = new Image(nextPowerOfTwo(image.getWidth()), nextPowerOfTwo(image.getHeight()));
            Graphics graphics = canvas.getGraphics();
            ByteBuffer byteBuffer = BufferUtils.createByteBuffer(canvas.getWidth() * canvas.getHeight() << 2);
            graphics.drawImage(image.getFlippedCopy(true, true), 0.0F, 0.0F);
            graphics.flush();
            graphics.getArea(0, 0, canvas.getWidth(), canvas.getHeight(), byteBuffer);
            // the canvas and its offscreen graphics are released; the flipped copy shares the
            // image's texture, which stays
            canvas.destroy();
            // The canvas width and height are still read after destroy, and they give the readback
            // size passed to CursorLoader.
            return CursorLoader.get().getCursor(byteBuffer, 15, 15, canvas.getWidth(), canvas.getHeight());
        } catch (java.lang.Throwable e) {
            Log.error("Failed to load and apply cursor.", e);
            e.printStackTrace();
            throw new SlickException("Failed to set mouse cursor", e);
        }
    }

    /** Draws a player's name in the tab panel with a status dot to its left. */
    private final void drawPlayerRow(Mob mob, int x, int y) {
        // A hidden player on a team gets palette 7 for the name; everyone else gets palette 1.
        if (mob.hidden && mob.team >= 0) {
            this.game.engine.setPaletteColor(7);
        } else {
            this.game.engine.setPaletteColor(1);
        }
        this.game.engine.drawString(mob.name, x, y, this.game.settings.shadowText);
        {
            boolean display = false;
            if (mob.team >= 0) {
                // For other players on a team whose timeStamp is more than 5000 ms older than
                // game.startTime, a hollow 4 px square in palette 4 is drawn 8 px left of the
                // name.
                if (mob.slot != this.game.gameState.playerId && this.game.startTime - mob.timeStamp > 5000L) {
                    this.game.engine.setPaletteColor(4);
                    this.game.engine.drawRect(x - 8, y + 6, 4.0F, 4.0F);
                    display = true;
                }
            }
            // When no square was drawn, a level above 100 adds a filled dot: 101-199 uses palette
            // 6, 200-299 uses palette 5 and 300 or more uses palette 4. For example, level 250
            // gets palette 5.
            if (!display && mob.level > 100) {
                if (mob.level < 200) {
                    this.game.engine.setPaletteColor(6);
                } else if (mob.level < 300) {
                    this.game.engine.setPaletteColor(5);
                } else {
                    this.game.engine.setPaletteColor(4);
                }
                this.game.engine.fillOval(x - 8, y + 6, 4.0F, 4.0F);
            }
        }
    }

    /**
     * Recounts players per team and per group, draws the backdrop and tab bar, then fills the
     * active tab with one column per team plus a spectator column at the right.
     */
    private final void drawTabContent() {
        // Nothing is drawn or recounted while the panel is fully slid off. maxTeamCount then keeps
        // its last value, and updateSlide keeps sizing the hidden panel with it.
        if (this.slideOffset >= this.panelHeight + 20) {
            return;
        }
        PlayerManager p = this.game.inputState;
        // Clears 5 buckets. Index 0 holds team or groupIndex -1, and indexes 1-4 hold values
        // 0-3. Any value outside -1..3 would overflow these arrays.
        int i = 0;
        // The counts are rebuilt from zero on every visible draw.
        while (i < 5) {
            p.teamCounts[i] = 0;
            p.groupCounts[i] = 0;
            ++i;
        }
        i = 0;
        while (i < 64) {
            // Only active slots with a name are counted; a team of -1 (spectators) lands in bucket
            // 0.
            if (p.players[i].active && p.players[i].name != null) {
                int[] arrn = p.teamCounts;
                int n = p.players[i].team + 1;
                arrn[n] = arrn[n] + 1;
                int[] arrn2 = p.groupCounts;
                // groupCounts is bucketed by targetIndex + 1 in the same way; maxGroupCount is
                // taken from it below.
                int n2 = p.players[i].targetIndex + 1;
                arrn2[n2] = arrn2[n2] + 1;
            }
            ++i;
        }
        // maxTeamCount is the largest column among spectators and teams. updateSlide uses it to
        // grow the panel by 16 px per row.
        p.maxTeamCount = 0;
        p.maxGroupCount = 0;
        i = 0;
        while (i < 5) {
            if (p.teamCounts[i] > p.maxTeamCount) {
                p.maxTeamCount = p.teamCounts[i];
            }
            if (p.groupCounts[i] > p.maxGroupCount) {
                p.maxGroupCount = p.groupCounts[i];
            }
            ++i;
        }
        // The dark fill starts below the 16 px tab bar, so the bar area is not covered.
        if (!this.game.settings.transparentPanels) {
            this.game.engine.setColorRgba(13, 13, 13, 84);
            this.game.engine.fillRect(0.0F, this.panelY + 16, this.game.displayWidth, this.panelHeight - 16);
        }
        // With autoHideTabs on, the bar shows only while game.startTime is before pauseUntil.
        // Otherwise it is always shown.
        if (!this.game.settings.autoHideTabs || this.game.settings.autoHideTabs && this.game.startTime < this.pauseUntil) {
            i = 0;
            while (i < this.tabCount) {
                if ((i) == (this.activeTab)) {
                    // Tabs are 64 px wide starting at x 16. The active tab takes the atlas cell at
                    // x 512 and the others the cell at x 576.
                    this.game.engine.drawSheetSprite(1, (i << 6) + 16, this.panelY, (i << 6) + 80, this.panelY + 16, 512, 0, 576, 16);
                } else {
                    this.game.engine.drawSheetSprite(1, (i << 6) + 16, this.panelY, (i << 6) + 80, this.panelY + 16, 576, 0, 640, 16);
                }
                this.game.engine.setPaletteColor(1);
                // Each label is centred on x 52 + i * 64; for example, tab 2 is centred on 180.
                this.game.engine.drawString(this.tabNames[i], (i << 6) + 52 - this.game.engine.textWidth(this.tabNames[i]) / 2, this.panelY + 1, this.game.settings.shadowText);
                ++i;
            }
            this.game.engine.drawString(this.game.settings.title, 4, this.panelY + 1, this.game.settings.shadowText);
            this.game.engine.setColorRgba(103, 103, 103, 255);
            this.game.engine.drawLine(0.0F, this.panelY + 16, this.game.displayWidth, this.panelY + 16);
        }
        // rows already drawn in each column (spectators first, then teams)
        int[] temps = new int[]{0, 0, 0, 0, 0};
        // Tabs 1 to 4 share one layout: team headers, then one row per active player in column x
        // team * 160 + 14, 16 px per row from panelY + 47, with the value right-aligned at x +
        // 136.
        if ((this.activeTab) != 0) {
            if ((this.activeTab) != 1) {
                if ((this.activeTab) != 2) {
                    if ((this.activeTab) != 3) {
                        if ((this.activeTab) == 4) {
                            Mob mob;
                            int i8;
                            int i7;
                            // Rating totals per column, using the same team + 1 indexing as temps.
                            // Placeholder ratings are not added.
                            double[] arrd = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
                            this.drawTeamHeaders();
                            i = 0;
                            i7 = 0;
                            while (i < 64) {
                                int i4;
                                // While a replay plays, the local player's own row is left out
                                // of every stats tab.
                                if (!this.game.replayPlaying || this.game.inputState.sortedPlayers[i] != this.game.inputState.players[this.game.gameState.playerId]) {
                                    mob = this.game.inputState.sortedPlayers[i];
                                    if (mob != null && (mob.active)) {
                                        // Spectators (team -1) use the column at displayWidth -
                                        // 156, under their header.
                                        i4 = mob.team == -1 ? this.game.displayWidth - 156 : mob.team * 160 + 14;
                                        // The row is the number of rows already drawn in that
                                        // column times 16; for example, a third player on team 0
                                        // lands at panelY + 79.
                                        int n2 = (temps[mob.team + 1] << 4) + this.panelY + 47;
                                        // i7 tracks the largest row index used in any column,
                                        // including the spectator column, so the totals line falls
                                        // below the longest one.
                                        if ((temps[mob.team + 1]) > i7) {
                                            i7 = temps[mob.team + 1];
                                        }
                                        this.drawPlayerRow(mob, i4, n2);
                                        String playerStatStr = "";
                                        // A rating under 500 with a positive pathRange is shown as
                                        // "-" and is left out of the team total.
                                        if (mob.rating < 500.0 && mob.pathRange > 0.0) {
                                            playerStatStr = playerStatStr + "-";
                                        } else {
                                            playerStatStr = playerStatStr + (int) mob.rating;
                                            arrd[mob.team + 1] = arrd[mob.team + 1] + mob.rating;
                                        }
                                        i8 = this.game.engine.textWidth(playerStatStr);
                                        double cs = mob.rating;
                                        // The colour depends on the raw rating: below 2000 palette
                                        // 4, below 2500 palette 6, below 3000 palette 3, otherwise
                                        // palette 16. A "-" entry takes palette 4.
                                        if (cs < 2000.0) {
                                            this.game.engine.setPaletteColor(4);
                                        } else if (cs < 2500.0) {
                                            this.game.engine.setPaletteColor(6);
                                        } else if (cs < 3000.0) {
                                            this.game.engine.setPaletteColor(3);
                                        } else {
                                            this.game.engine.setPaletteColor(16);
                                        }
                                        this.game.engine.drawString(playerStatStr, i4 + 136 - i8, n2, this.game.settings.shadowText);
                                        int[] arrn2 = temps;
                                        int n3 = mob.team + 1;
                                        arrn2[n3] = arrn2[n3] + 1;
                                    }
                                }
                                ++i;
                            }
                            // The totals line is drawn two rows past the last used index, leaving
                            // one blank row. For example, a longest column with rows 0, 1 and 2
                            // puts totals at row 4, which is panelY + 111.
                            i7 += 2;
                            i8 = (i7 << 4) + this.panelY + 47;
                            // team totals below the longest column
                            this.game.engine.setPaletteColor(1);
                            i = 0;
                            while (i < this.game.currentLevel.mapdata.teamCount) {
                                // Teams whose rating sum is exactly 0 get no total.
                                if (arrd[i + 1] != 0.0) {
                                    int i4 = i * 160 + 14;
                                    String scoreStr = new StringBuilder().append((int) arrd[i + 1]).toString();
                                    int w4 = this.game.engine.textWidth(scoreStr);
                                    this.game.engine.drawString(scoreStr, i4 + 136 - w4, i8, this.game.settings.shadowText);
                                }
                                ++i;
                            }
                        }
                    } else {
                        Mob mob;
                        int i9;
                        this.drawTeamHeaders();
                        i = 0;
                        while (i < 64) {
                            int i4;
                            if (!this.game.replayPlaying || this.game.inputState.sortedPlayers[i] != this.game.inputState.players[this.game.gameState.playerId]) {
                                mob = this.game.inputState.sortedPlayers[i];
                                int i3;
                                if (mob != null && (mob.active)) {
                                    // The damage tab shows "dealt/taken", each divided by 224 and
                                    // truncated, only for players on a team. Spectators get a name
                                    // only.
                                    i4 = mob.team == -1 ? this.game.displayWidth - 156 : mob.team * 160 + 14;
                                    i9 = (temps[mob.team + 1] << 4) + this.panelY + 47;
                                    this.drawPlayerRow(mob, i4, i9);
                                    if (mob.team >= 0) {
                                        String coordStr = "";
                                        // For example, 4480 dealt and 2240 taken show "20/10".
                                        // Their ratio of 2.0 gets palette 16.
                                        int coX = (int) (mob.damageDealt / 224.0f);
                                        int coY = (int) (mob.damageTaken / 224.0f);
                                        coordStr = coordStr + coX + "/" + coY;
                                        int gW = this.game.engine.textWidth(coordStr);
                                        double cs = 0.0;
                                        // A zero divisor is replaced by 0.1, so the ratio becomes
                                        // ten times damageDealt instead of dividing by zero.
                                        if (mob.damageTaken == 0) {
                                            cs = (double) mob.damageDealt / 0.1;
                                        } else {
                                            cs = (double) mob.damageDealt / (double) mob.damageTaken;
                                        }
                                        // Bands for the ratio: below 1.0 palette 4, below 1.1
                                        // palette 6, below 2.0 palette 3, otherwise palette 16.
                                        if (cs < 1.0) {
                                            this.game.engine.setPaletteColor(4);
                                        } else if (cs < 1.1) {
                                            this.game.engine.setPaletteColor(6);
                                        } else if (cs < 2.0) {
                                            this.game.engine.setPaletteColor(3);
                                        } else {
                                            this.game.engine.setPaletteColor(16);
                                        }
                                        this.game.engine.drawString(coordStr, i4 + 136 - gW, i9, this.game.settings.shadowText);
                                    }
                                    i3 = temps[mob.team + 1];
                                    temps[mob.team + 1] = i3 + 1;
                                }
                            }
                            ++i;
                        }
                    }
                } else {
                    Mob mob;
                    int i9;
                    this.drawTeamHeaders();
                    i = 0;
                    while (i < 64) {
                        int i4;
                        if (!this.game.replayPlaying || this.game.inputState.sortedPlayers[i] != this.game.inputState.players[this.game.gameState.playerId]) {
                            mob = this.game.inputState.sortedPlayers[i];
                            int i5;
                            if (mob != null && (mob.active)) {
                                i4 = mob.team == -1 ? this.game.displayWidth - 156 : mob.team * 160 + 14;
                                i9 = (temps[mob.team + 1] << 4) + this.panelY + 47;
                                this.drawPlayerRow(mob, i4, i9);
                                if (mob.team >= 0) {
                                    String pathStr = "";
                                    // The kills tab shows "kills/deaths" for players on a team.
                                    pathStr = pathStr + mob.kills + "/" + mob.deaths;
                                    int pathW = this.game.engine.textWidth(pathStr);
                                    double pathRate = 0.0;
                                    // A deaths count of 0 is divided as 0.1, which avoids division by
                                    // zero. For example, kills 2 gives a rate of 20, shown in
                                    // colour 16.
                                    if (mob.deaths == 0) {
                                        pathRate = (double) mob.kills / 0.1;
                                    } else {
                                        pathRate = (double) mob.kills / (double) mob.deaths;
                                    }
                                    // A ratio of exactly 1.0 takes palette 6, below 1 palette 4,
                                    // below 4 palette 3, and 4 or more palette 16. For example, 6
                                    // kills and 3 deaths give 2.0, which is palette 3.
                                    if (pathRate < 1.0) {
                                        this.game.engine.setPaletteColor(4);
                                    } else if (pathRate == 1.0) {
                                        this.game.engine.setPaletteColor(6);
                                    } else if (pathRate < 4.0) {
                                        this.game.engine.setPaletteColor(3);
                                    } else {
                                        this.game.engine.setPaletteColor(16);
                                    }
                                    this.game.engine.drawString(pathStr, i4 + 136 - pathW, i9, this.game.settings.shadowText);
                                }
                                i5 = temps[mob.team + 1];
                                temps[mob.team + 1] = i5 + 1;
                            }
                        }
                        ++i;
                    }
                }
            } else {
                Mob mob;
                int i8;
                int i9;
                this.drawTeamHeaders();
                i = 0;
                while (i < 64) {
                    int i4;
                    // The scores tab walks players by slot number rather than sortedPlayers.
                    // During a replay it skips the slot equal to playerId.
                    if (!this.game.replayPlaying || this.game.gameState.playerId != i) {
                        mob = this.game.inputState.players[i];
                        if (mob != null && (mob.active)) {
                            i4 = mob.team == -1 ? this.game.displayWidth - 156 : mob.team * 160 + 14;
                            i9 = (temps[mob.team + 1] << 4) + this.panelY + 47;
                            this.drawPlayerRow(mob, i4, i9);
                            if (mob.team >= 0) {
                                String pointsStr = "";
                                // Positive points get a "+" and palette 3, negative points palette
                                // 4, and zero plain "0" in palette 1.
                                if (mob.points > 0) {
                                    pointsStr = pointsStr + "+";
                                }
                                pointsStr = pointsStr + mob.points;
                                int pW = this.game.engine.textWidth(pointsStr);
                                if (mob.points > 0) {
                                    this.game.engine.setPaletteColor(3);
                                } else if (mob.points < 0) {
                                    this.game.engine.setPaletteColor(4);
                                } else {
                                    this.game.engine.setPaletteColor(1);
                                }
                                this.game.engine.drawString(pointsStr, i4 + 136 - pW, i9, this.game.settings.shadowText);
                            }
                            i8 = temps[mob.team + 1];
                            temps[mob.team + 1] = i8 + 1;
                        }
                    }
                    ++i;
                }
            }
        } else {
            // Each help entry is split on newlines, and its widest line is stored in helpWidths
            // once per settings object. helpMeasured then blocks remeasuring, so widths only grow
            // from whatever helpWidths held before.
            if (!this.game.settings.helpMeasured) {
                // measure the widest line of each help column once
                OptionsMenu help = this.game.settings;
                SlickEngine engine = this.game.engine;
                for (int entry = 0; entry < help.helpText.length; entry++) {
                    String[] lines = help.helpText[entry].split("\n");
                    for (int line = 0; line < lines.length; line++) {
                        int lineWidth;
                        if ((lineWidth = engine.textWidth(lines[line])) > help.helpWidths[entry]) {
                            help.helpWidths[entry] = lineWidth;
                        }
                    }
                }
                help.helpMeasured = true;
            }
            this.game.engine.setPaletteColor(16);
            this.game.engine.drawString("About the Map", 14, this.panelY + 28, this.game.settings.shadowText);
            this.game.engine.drawString("Controls", 414, this.panelY + 28, this.game.settings.shadowText);
            this.game.engine.setPaletteColor(1);
            // The level's own description wins; when it equals the empty string, the map data's
            // description is shown instead.
            if (this.game.currentLevel.description.equals("")) {
                this.game.engine.drawString(this.game.currentLevel.mapdata.description, 14, this.panelY + 44, this.game.settings.shadowText);
            } else {
                this.game.engine.drawString(this.game.currentLevel.description, 14, this.panelY + 44, this.game.settings.shadowText);
            }
            // Entries 0 and 2 start columns at x 414 and 634 in palette 6. Entries 1 and 3 are
            // placed 20 px past their partner's measured width, so each pair reads as aligned
            // label and value columns.
            this.game.engine.drawString(this.game.settings.helpText[1], 414 + this.game.settings.helpWidths[0] + 20, this.panelY + 44, this.game.settings.shadowText);
            this.game.engine.drawString(this.game.settings.helpText[3], 634 + this.game.settings.helpWidths[2] + 20, this.panelY + 44, this.game.settings.shadowText);
            this.game.engine.setPaletteColor(6);
            this.game.engine.drawString(this.game.settings.helpText[0], 414, this.panelY + 44, this.game.settings.shadowText);
            this.game.engine.drawString(this.game.settings.helpText[2], 634, this.panelY + 44, this.game.settings.shadowText);
            this.game.engine.setColorRgba(255, 255, 255, 26);
            // A faint vertical line at x 400 separates the map text from the controls, from the
            // bottom of the tab bar to the bottom of the screen.
            this.game.engine.drawLine(400.0F, this.panelY + 16, 400.0F, this.game.displayHeight);
        }
    }

    /**
     * Headers start at x 14, 174, 334 and 494, 160 px apart to match the team * 160 + 14 columns.
     * The third and fourth teams appear only when mapdata.teamCount is above 2 and above 3.
     */
    private final void drawTeamHeaders() {
        this.game.engine.setPaletteColor(3);
        this.game.engine.drawString("Green Team", 14, this.panelY + 28, this.game.settings.shadowText);
        this.game.engine.setPaletteColor(4);
        this.game.engine.drawString("Red Team", 174, this.panelY + 28, this.game.settings.shadowText);
        if (this.game.currentLevel.mapdata.teamCount > 2) {
            this.game.engine.setPaletteColor(5);
            this.game.engine.drawString("Blue Team", 334, this.panelY + 28, this.game.settings.shadowText);
        }
        if (this.game.currentLevel.mapdata.teamCount > 3) {
            this.game.engine.setPaletteColor(6);
            this.game.engine.drawString("Yellow Team", 494, this.panelY + 28, this.game.settings.shadowText);
        }
        this.game.engine.setPaletteColor(1);
        int[] arrn = this.game.inputState.teamCounts;
        // The spectator count is teamCounts[0], filled earlier in the same drawTabContent call.
        this.game.engine.drawString(new StringBuilder("Spectators  (").append(arrn[0]).append(")").toString(), this.game.displayWidth - 156, this.panelY + 28, this.game.settings.shadowText);
        if (!this.game.settings.transparentPanels) {
            this.game.engine.setColorRgba(255, 255, 255, 26);
            // The column dividers at x 160 and 320 are always drawn when panels are opaque; the
            // one at 480 is added for a third team.
            this.game.engine.drawLine(160.0F, this.panelY + 16, 160.0F, this.game.displayHeight);
            this.game.engine.drawLine(320.0F, this.panelY + 16, 320.0F, this.game.displayHeight);
            if (this.game.currentLevel.mapdata.teamCount > 2) {
                this.game.engine.drawLine(480.0F, this.panelY + 16, 480.0F, this.game.displayHeight);
            }
            // The line at x 640 closes the fourth team's column.
            if (this.game.currentLevel.mapdata.teamCount > 3) {
                this.game.engine.drawLine(640.0F, this.panelY + 16, 640.0F, this.game.displayHeight);
            }
        }
    }
}
