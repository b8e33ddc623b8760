/*
 * Loads one level from its map file and holds both its rules and its live objective state. The
 * constructor runs loadMap (header, key=value settings, inflated 16-bit tile slots), then
 * loadAnimations (256 tile animation tables), then parseTiles (turns special tiles into Base,
 * Flag, Switch and Turret objects). It then installs itself as spark.currentLevel and builds the
 * description shown to players. During play, touchObjects finds the local ship's contacts, sends
 * each one over spark.connection and applies it through the public grabFlag, returnFlag,
 * captureFlag and flipSwitch. Those methods and restoreTiles rewrite mapSlots so that render draws
 * the current state, and tickAnimations advances the shared frames that render uses for animated
 * tiles.
 */
package unnamed;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

import sparkresource.SparkResource;

/**
 * @fields
 * spark	a reference to the parent Spark object.
 * tcpTest	is true if the path for this map contains TCP
 * mapfile	the path to bulk data and settings for this map
 * mapdata	data structure of map properties
 * animations an array of animation tables
 * flags	an array of in-game flags
 * bases	an array of flag/switch bases
 * switches	an array of switch locations
 * turrets	an array of turret locations
 * flagCount	number of flags in this map.
 * switchCount number of switch locations in this map.
 * turretCount number of turret locations in this map.
 * offsetX	the number of tiles drawn along the x-axis.
 * offsetY	the number of tiles drawn along the y-axis.
 */
public final class SparkMap {
	private final Spark spark;
	/**
	 * File name relative to dataDirectory + "maps/"; it also forms the download URL and, with
	 * ".map" removed, the start of the generated summary.
	 */
	private String mapfile;

	/**
	 * Set by the constructor when mapfile contains "TCP"; this class only sets it and logs a line.
	 */
	public boolean tcpTest = false;

	/**
	 * Header values and the tile grid; mapSlots holds one 16-bit slot per tile, row-major, at
	 * index x + y * mapWidth.
	 */
	public final MapHeader mapdata;

	/**
	 * One table per animation id 0..255, filled by loadAnimations; the low byte of an animated
	 * slot indexes it.
	 */
	public final TileAnimation[] animations;

	/**
	 * Settings version: "1.0" by default, and "1.1" switches parseTiles to the packed turret
	 * encoding; any other value leaves turret team, delay and count as the Turret constructor set
	 * them.
	 */
	private String format = "1.0";

	/* flags and their bases */
	public final ArrayList<Flag> flags = new ArrayList<>();
	/**
	 * Every base found by parseTiles, in scan order; the holder argument of captureFlag and the
	 * index sent in "capture" messages are positions in this list.
	 */
	public final ArrayList bases = new ArrayList();

	/* switches and turrets */
	public final ArrayList switches = new ArrayList();
	/**
	 * Switch and Turret objects in scan order; hitTurret receives a turret's position here plus
	 * 64.
	 */
	public final ArrayList turrets = new ArrayList();

	/**
	 * Copied from the list sizes at the end of parseTiles and zero before that, so anything that
	 * reads the counts must run after parsing.
	 */
	private int flagCount = 0;
	public int switchCount = 0;
	public int turretCount = 0;

	/**
	 * Number of tiles drawn across and down; render draws columns from the camera's tile up to
	 * that tile plus offsetX, and rows likewise with offsetY.
	 */
	public int offsetX, offsetY;

	public int maxX, maxY;

	/**
	 * Current diameter passed to drawOval for the shrinking assassin rings; starting at 0, it
	 * jumps to 64 the first time render uses it.
	 */
	private float ringRadius = 0f;

	/* game modes */
	public boolean dominationMode = false;
	public boolean assassinMode = false;

	/**
	 * Set from "(TurretAssassin)" in the map name; in this class it only changes the generated
	 * summary.
	 */
	private boolean turretAssassinMode = false;
	public boolean superBouncyMode = false;
	public boolean friendlyFire = false;

	/**
	 * Switches held by each team 0..3, rebuilt from scratch by flipSwitch; there are four slots,
	 * so switch teams must lie in 0..3.
	 */
	public int[] counters = new int[4];

	/**
	 * Per-team timers zeroed on construction and by resetRound; this class never advances them.
	 */
	public long[] timers = new long[4];

	public long startTime, endTime;

	/* damage bases per overall map damage specifier */
	private int laserDamageBase = 9;
	/**
	 * Each weapon's damage is its base times (damage spec + 1), with the spec read from the map
	 * header: laser uses flagDamageSpec, the rest use defaultDamageSpec. A spec of 2 makes missile
	 * damage 34 × 3 = 102.
	 */
	private int missileDamageBase = 34;
	private int grenadeDamageBase = 7;
	private int bouncyDamageBase = 16;

	/**
	 * Becomes true once a dht setting above zero is read.
	 */
	public boolean hasDht = false;

	public int dht = 0;
	/**
	 * Stored in thousands of the settings value: mindht=5 gives 5000 and negatives clamp to 0,
	 * while maxdht is likewise multiplied by 1000 and capped at 999999.
	 */
	public int minDht = 0;
	public int maxDht = 999999;

	/**
	 * These defaults hold until loadMap recomputes them from the header damage specs; settings
	 * keys then override the computed values.
	 */
	public int laserDamage = 9;
	public int missileDamage = 34;
	public int bouncyDamage = 16;
	public int grenadeDamage = 7;

	/**
	 * Set by the *recharge keys; negatives clamp to 0 and no upper cap is applied.
	 */
	public int missileRecharge = 945;
	public int bouncyRecharge = 765;
	public int grenadeRecharge = 1950;

	/**
	 * Set by the *ttl or *distance keys and clamped to 0..10000.
	 */
	public int laserTtl = 480;
	public int missileTtl = 480;
	public int bouncyTtl = 970;
	public int shrapTtl = 128;

	/**
	 * The *energy keys clamp these to 0..100 and also write into spark.ships costs; the plain key
	 * writes both the cost and its Alt, while the f key writes only the Alt.
	 */
	private int laserEnergy = 12;
	private int missileEnergy = 37;
	private int bouncyEnergy = 12;
	private int grenadeEnergy = 19;
	private int healthBonus = 60;

	/**
	 * Speed keys take a value from 0 to 100 where 50 keeps the default, so laserspeed=100 turns
	 * 0.41 into 0.82; each occurrence multiplies the current value again.
	 */
	public float laserSpeed = 0.41F;
	public float missileSpeed = 0.3F;
	public float bouncySpeed = 0.52F;
	public float grenadeSpeed = 8.5F;
	public float shrapSpeed = 0.19F;
	/**
	 * shipspeed takes 0..200 where 100 keeps the default, and it sets shipSpeedAlt to three
	 * quarters of the result.
	 */
	public float shipSpeed = 0.0713F;
	public float shipSpeedAlt = 0.0535F;

	public float shipAccel = 0.0535F;

	/**
	 * Counterparts of the plain values above. Each plain key also copies its result here, while an
	 * f key changes only this copy, so "laserdamage=20,flaserdamage=5" leaves fLaserDamage at 5
	 * but the reverse order leaves it at 20.
	 */
	public int fLaserDamage = 9;
	public int fMissileDamage = 34;
	public int fBouncyDamage = 16;
	public int fGrenadeDamage = 7;

	public int fMissileRecharge = 945;
	public int fBouncyRecharge = 765;
	public int fGrenadeRecharge = 1950;

	public int fLaserTtl = 480;
	public int fMissileTtl = 480;
	public int fBouncyTtl = 970;
	public int fShrapTtl = 128;

	private int fLaserEnergy = 12;
	private int fMissileEnergy = 37;
	private int fBouncyEnergy = 12;
	private int fGrenadeEnergy = 19;
	private int fHealthBonus = 60;

	public float fLaserSpeed = 0.41F;
	public float fMissileSpeed = 0.3F;
	public float fBouncySpeed = 0.52F;
	public float fGrenadeSpeed = 8.5F;
	public float fShrapSpeed = 0.19F;
	/**
	 * Each default is three quarters of the speed before it: 0.0713 × 0.75 ≈ 0.0535, and 0.0535 ×
	 * 0.75 = 0.040125.
	 */
	public float fShipSpeed = 0.0535F;
	public float fShipSpeedAlt = 0.040125F;

	/* turret health */
	private int turretHealth = 224;

	/**
	 * Stored in thousands of the settings value, so dominationwin=50 gives 50000 and a
	 * non-positive result becomes 1; dominationWinText keeps the raw text, and the summary divides
	 * by 1000 to print points.
	 */
	public int dominationWin = 9999999;

	public String dominationWinText = "";

	/**
	 * 0 means unset, and parseTiles then makes it the number of switches; a value that is set but
	 * below 1 becomes 1.
	 */
	public int switchWin = 0;

	/**
	 * Set by invisiblemap=1 or =true; render then fills the screen with palette colour 2 and skips
	 * the tile layer.
	 */
	private boolean invisibleMap = false;

	/* modifiers for ships */
	public int healthDecay = 0;
	/**
	 * The healthdecay and repairrate keys clamp to 0..224 and, like the other plain keys, copy
	 * their result into the f counterparts.
	 */
	public int fHealthDecay = 0;
	public int repairRate = 2;
	public int fRepairRate = 2;

	/* modifiers for game features */
	public int disableSwitchSound = 0;

	/* extra game features */
	public int fogOfWar = 0;

	/* custom widescreen */
	public int widescreen = 0;

	/**
	 * Word-wrapped value of the description setting at width 370. It arrives lower-cased because
	 * settings are parsed from a lower-cased copy, and it is separate from mapdata.description,
	 * which the constructor replaces with the summary.
	 */
	public String description = "";

	/**
	 * Tiles whose slot is not 280, 160 or 320, counted while the terrain is inflated; it picks the
	 * size word in the summary.
	 */
	private int tileCount = 0;

	/**
	 * Order matters here. parseTiles reads the mapSlots, format and turretHealth that loadMap
	 * sets, and it fills the lists whose sizes the summary uses. The level is installed as
	 * spark.currentLevel only after parsing, and before updateViewport and ships.reset are called.
	 * If a map name carries both the domination and the assassin tags, ScoreView wins because it
	 * is assigned last.
	 */
	public SparkMap (final Spark application, final String file) {
		this.spark = application;
		this.mapfile = file;

		if (this.mapfile.contains("TCP")) {
			tcpTest = true;
			System.err.println("TCP test map.");
		}
		/* record the time this map was loaded */
		this.startTime = this.spark.startTime;

		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
			timers[i] = 0;
		}

		this.mapdata = new MapHeader();
		this.animations = new TileAnimation[256];

		this.loadMap();

		this.loadAnimations();

		this.parseTiles();

		this.spark.currentLevel = this;
		this.spark.updateViewport();
		this.spark.ships.reset();

		if (assassinMode) {
			this.spark.gameView = new ElectionView(spark);
		}

		if (dominationMode) {
			this.spark.gameView = new ScoreView(spark);
		}

		/* a description in braces is shown as is, else a summary of the map is built */
		this.spark.engine.setFont(3);
		// The pattern is greedy, so with several braces it takes everything from the first "{" to
		// the last "}". The text inside keeps its case, because only a copy was lower-cased for
		// settings, and "sedit v2" has already been removed from it.
		Pattern pattern = Pattern.compile("\\{(.+)\\}");
		Matcher matcher = pattern.matcher(this.mapdata.description);
		String summary;
		if (matcher.find()) {
			summary = this.spark.engine.translate(matcher.group(1), 370);
		} else {
			// For "arena.map" the intro is "arena is a".
			String intro = this.mapfile.replace(".map", "") + " is a";
			String mode = "";
			// Later checks overwrite earlier ones, so the mode word follows this precedence,
			// lowest first: object counts, domination, assassin, free-for-all, turret-assassin.
			if (this.flagCount > 0) {
				mode = "flag";
			}
			if (this.flagCount > 0 && this.switchCount > 0) {
				mode = "flag and switch";
			}
			if (this.flagCount == 0 && this.switchCount > 0) {
				mode = "switch";
			}
			if (this.flagCount == 0 && this.switchCount == 0) {
				mode = "frag";
			}
			if (this.dominationMode) {
				mode = "domination";
			}
			if (this.assassinMode) {
				mode = "assassin";
			}
			if (this.friendlyFire) {
				mode = "free-for-all";
			}
			if (this.turretAssassinMode) {
				mode = "turret-assassin";
			}
			String sizeText;
			// The size word uses tileCount thresholds: 9000 counted tiles gives "large", and
			// exactly 8000 gives "medium-sized".
			if (this.tileCount > 16000) {
				sizeText = intro + " very large " + mode + " map ";
			} else if (this.tileCount > 8000) {
				sizeText = intro + " large " + mode + " map ";
			} else if (this.tileCount > 4000) {
				sizeText = intro + " medium-sized " + mode + " map ";
			} else {
				sizeText = intro + " small " + mode + " map ";
			}
			// Adding 48 turns teamCount into its ASCII digit and getNumericValue turns that back,
			// so a team count of 2 prints 2; counts 0 to 9 come back unchanged.
			String text = sizeText + "for " + Character.getNumericValue(this.mapdata.teamCount + 48) + " teams. ";
			// With 2 flags, 1 switch and 3 turrets this yields "It has 2 flags and 1 switch and 3
			// turrets. ".
			if (this.flagCount != 0 || this.switchCount != 0) {
				String objects = "It has";
				if (this.flagCount > 0) {
					objects = objects + " " + this.flagCount + " flag" + (this.flagCount == 1 ? "" : "s");
				}
				if (this.flagCount > 0 && this.switchCount > 0) {
					objects = objects + " and";
				}
				if (this.switchCount > 0) {
					objects = objects + " " + this.switchCount + " switch" + (this.switchCount == 1 ? "" : "es");
				}
				if ((this.flagCount > 0 || this.switchCount > 0) && this.turretCount > 0) {
					objects = objects + " and";
				}
				if (this.turretCount > 0) {
					objects = objects + " " + this.turretCount + " turret" + (this.turretCount == 1 ? "" : "s");
				}
				text = text + objects + ". ";
			}
			String goal = "To win, ";
			// Flag capture is not stated in assassin mode, nor switch flipping in domination mode;
			// those modes append their own goals below.
			if (this.flagCount > 0 && !this.assassinMode) {
				goal = goal + "capture the flag" + (this.flagCount == 1 ? "" : "s") + " and return " + (this.flagCount == 1 ? "it" : "them")
						+ " to your team's holder" + (this.flagCount == 1 ? "" : "s");
				if (this.switchCount > 0) {
					goal = goal + " and ";
				}
			}
			if (this.switchCount > 0 && !this.dominationMode) {
				// Prints "the" when switchWin equals the switch count and the number otherwise,
				// while the plural follows switchWin: switchWin 3 of 5 gives "flip 3 switches",
				// and 1 of 1 gives "flip the switch".
				goal = goal + "flip " + (this.switchWin == this.switchCount ? "the" : Integer.valueOf(this.switchWin)) + " switch"
						+ (this.switchWin == 1 ? "" : "es") + " to your team's color";
			}
			if (this.dominationMode) {
				goal = goal + "flip switches to your team's color and hold them long enough to get " + this.dominationWin / 1000
						+ " points";
			}
			if (this.assassinMode) {
				goal = goal + "kill the other team" + (this.mapdata.teamCount == 2 ? "'s" : "s'") + " president"
						+ (this.mapdata.teamCount == 2 ? "" : "s") + " (flag carrier" + (this.mapdata.teamCount == 2 ? "" : "s") + ")";
			}
			if (this.turretAssassinMode) {
				goal = goal + "destroy the other team's turrets";
			}
			// The goal sentence is left out when no clause was added, as on a frag map with no
			// special mode.
			if (!goal.equals("To win, ")) {
				text = text + goal + ". ";
			}
			String note = "";
			// Only one note survives because later checks overwrite earlier ones, so grenade
			// outranks missile, then bouncy, then laser; 224 is also the cap applied to
			// healthbonus and the default turret health.
			if (this.laserDamage > 224) {
				note = "Note: One laser will destroy a ship in this map. ";
			}
			if (this.bouncyDamage > 224) {
				note = "Note: One bouncy will destroy a ship in this map. ";
			}
			if (this.missileDamage > 224) {
				note = "Note: One missile will destroy a ship in this map. ";
			}
			if (this.grenadeDamage > 224) {
				note = "Note: One grenade shrapnel will destroy a ship in this map. ";
			}
			summary = this.spark.engine.translate(text + note, 370);
		}
		// The built text replaces the raw header description, which loadMap has already parsed for
		// settings.
		this.mapdata.description = summary;
	}

	/**
	 * Executes animations.
	 */
	public final void tickAnimations() {
		// All 256 tables advance on one shared clock. When spark.startTime passes nextFrameTime
		// the frame steps forward and wraps at frameCount, and the next step is due 13 ×
		// frameDelay later, so a frameDelay of 2 gives 26. Render adds each tile's phase to this
		// frame, so every tile of one animation moves in step.
		for (int i = 0; i < 256; i++) {
			if (this.spark.startTime > this.animations[i].nextFrameTime) {
				this.animations[i].frame++;

				if (this.animations[i].frame >= this.animations[i].frameCount) {
					this.animations[i].frame = 0;
				}

				this.animations[i].nextFrameTime = this.spark.startTime + 13 * this.animations[i].frameDelay;
			}
		}
	}

	/**
	 * Undo flag and switch tile modifications.
	 *
	 * @category hotspot @data
	 */
	public final void restoreTiles() {
		// Puts the objectives back to their start. Every base becomes inactive and shows the tile
		// parseTiles recorded, every flag is taken off the ground, every turret tile is rewritten
		// to a fixed slot value with full turretHealth, and every switch becomes unowned on its
		// recorded tile. It walks spark.currentLevel's lists, which are this map's lists once the
		// constructor has installed it. Writing each base's recorded tile is what touchObjects
		// later reads as "flag at home".
		for (int i = 0; i < this.spark.currentLevel.bases.size(); i++) {
			Base b = (Base)this.spark.currentLevel.bases.get(i);

			b.active = false;
			this.mapdata.mapSlots[b.x + b.y * this.mapdata.mapWidth] = b.tile;
		}

		for (int i = 0; i < this.spark.currentLevel.flags.size(); i++) {
			Flag f = (Flag)this.spark.currentLevel.flags.get(i);

			f.active = false;
		}

		for (int i = 0; i < this.spark.currentLevel.turrets.size(); i++) {
			Turret e = (Turret)this.spark.currentLevel.turrets.get(i);

			// Turret coordinates are tile centres in pixels, (i << 4) + 8, so dividing by 16 gives
			// the tile back: x 168 gives column 10.
			int x = e.x / 16;
			int y = e.y / 16;

			this.mapdata.mapSlots[x + y * this.mapdata.mapWidth] = 52413;

			e.health = turretHealth;
		}

		for (int i = 0; i < this.spark.currentLevel.switches.size(); i++) {
			Switch p = (Switch)this.spark.currentLevel.switches.get(i);

			p.team = -1;
			this.mapdata.mapSlots[p.x + p.y * this.mapdata.mapWidth] = p.tile;
		}
	}

	/**
	 * The local ship's part in the flag and switch game, checked every frame. Driving over a flag
	 * takes it when it is another team's, or returns it home when it is the ship's own team's
	 * lying loose; driving a carried flag onto one of the ship team's empty holders for flags of
	 * its colour captures it; driving over a switch flips it to the ship's team. Each is applied
	 * here and sent for the other clients to apply: grab, return, capture, switch.
	 */
	public final void touchObjects() {
		// Nothing happens for an inactive or dead ship, or for one with a negative team. Each
		// action is sent before it is applied locally. A capture or a grab ends the call at once,
		// so at most one of them happens per call and switches go unchecked in that call, while
		// several switches can flip in a single call.
		int id = this.spark.gameState.playerId;
		Mob ship = this.spark.inputState.players[id];
		if (!ship.active || ship.dead || ship.team < 0) {
			return;
		}
		/* the ship's 22 px body within its 32 px sprite */
		Rectangle body = new Rectangle((int)ship.posX + 5, (int)ship.posY + 5, 22, 22);

		if (ship.carryingFlag) {
			Flag carried = this.flags.get(ship.flagIndex);
			for (int i = 0; i < this.bases.size(); i++) {
				Base base = (Base)this.bases.get(i);
				// A holder qualifies only if it belongs to the carrier's team, its type equals the
				// carried flag's team, and it holds no captured flag yet; captureFlag sets active,
				// so each holder takes one flag per round.
				if (base.team == ship.team && base.type == carried.team && !base.active && body.intersects(tileBox(base.x, base.y))) {
					this.spark.connection.send("capture " + ship.flagIndex + " " + i);
					this.captureFlag(id, ship.flagIndex, i);
					return;
				}
			}
		} else {
			for (int i = 0; i < this.flags.size(); i++) {
				Flag flag = this.flags.get(i);
				Base home = this.homeBase(i);
				// A flag is touched either where it lies (active, with a 16 px box centred on x,
				// y) or on its home tile while that tile still equals the recorded base tile.
				// grabFlag replaces that tile, so the home of a carried flag does not count; &&
				// binds tighter than ||, which groups the two cases.
				if (flag.active && body.intersects(new Rectangle((int)flag.x - 8, (int)flag.y - 8, 16, 16))
						|| !flag.active && home != null && this.mapdata.mapSlots[home.x + home.y * this.mapdata.mapWidth] == home.tile && body.intersects(tileBox(home.x, home.y))) {
					// Touching your own team's flag returns it only when it lies loose; at home it
					// is skipped and the loop goes on to the next flag.
					if (flag.team == ship.team) {
						if (flag.active) {
							this.spark.connection.send("return " + i);
							this.returnFlag(id, i);
						}
						continue;
					}
					this.spark.connection.send("grab " + i);
					this.grabFlag(id, i);
					return;
				}
			}
		}

		for (int i = 0; i < this.switches.size(); i++) {
			Switch pickup = (Switch)this.switches.get(i);
			// A switch already of the ship's team is ignored, so standing on it does not resend
			// the message every frame.
			if (pickup.team != ship.team && body.intersects(tileBox(pickup.x, pickup.y))) {
				this.spark.connection.send("switch " + i);
				this.flipSwitch(id, i);
			}
		}
	}

	/**
	 * Pixel box of tile (x, y), where tiles are 16 px; tile (3, 2) covers x 48..63 and y 32..47.
	 */
	private static Rectangle tileBox(int x, int y) {
		return new Rectangle(x << 4, y << 4, 16, 16);
	}

	/**
	 * The base a flag starts on: of the flag's own team and colour (no other base has both the
	 * same), built for that flag.
	 */
	private Base homeBase(int flag) {
		// Only flag holders built by parseTiles have team equal to type. Capture holders receive
		// an index from captureFlag but keep team different from type, so they never match.
		// Returns null when no such base exists, and callers then skip their tile updates.
		for (int i = 0; i < this.bases.size(); i++) {
			Base base = (Base)this.bases.get(i);
			if (base.team == base.type && base.index == flag) {
				return base;
			}
		}
		return null;
	}

	/**
	 * A player takes a flag, from its home base or from where it was dropped: the home base shows
	 * its empty holder, the player carries the flag, and the take is announced.
	 */
	public final void grabFlag(int slot, int flag) {
		// The flag goes inactive, meaning neither lying loose nor at home, and playerId records
		// the carrier. Its home tile becomes flagTileId(team, type), the value parseTiles wrote,
		// which differs from the recorded base tile for every team and so stops touchObjects
		// treating the flag as at home.
		Flag event = this.flags.get(flag);
		Base home = this.homeBase(flag);
		event.active = false;
		event.playerId = slot;
		if (home != null) {
			this.mapdata.mapSlots[home.x + home.y * this.mapdata.mapWidth] = flagTileId(home.team, home.type);
		}
		this.spark.inputState.setCarryingFlag(slot, true, flag);
		this.spark.gameView.announceEvent(slot, event);
	}

	/**
	 * A dropped flag sent home by a player of its team: its home base shows it again.
	 */
	public final void returnFlag(int slot, int flag) {
		// Only the ground state and the home tile change here; touchObjects calls this only for a
		// loose, active flag, so no carrier is involved. Writing the recorded base tile makes the
		// flag grabbable at home again.
		Base home = this.homeBase(flag);
		this.flags.get(flag).active = false;
		if (home != null) {
			this.mapdata.mapSlots[home.x + home.y * this.mapdata.mapWidth] = home.tile;
		}
		this.spark.chat.addDualMessage(this.spark.inputState.getName(slot), " returned the flag.", ChatManager.teamColorIndex(this.spark.inputState.getTeam(slot)), 1);
	}

	/**
	 * A carried flag brought to a holder of the carrier's team: the holder keeps it and shows it,
	 * and the team scores.
	 */
	public final void captureFlag(int slot, int flag, int holder) {
		// holder indexes bases, as in the "capture" message. The holder turns active, remembers
		// which flag it holds and shows switchTileId(team, type). The flag stays inactive while
		// its home keeps the empty-holder tile from grabFlag, so touchObjects will not offer it
		// again until restoreTiles; teamScores is indexed by base.team.
		Base base = (Base)this.bases.get(holder);
		base.active = true;
		base.index = flag;
		this.mapdata.mapSlots[base.x + base.y * this.mapdata.mapWidth] = switchTileId(base.team, base.type);
		this.spark.inputState.setCarryingFlag(slot, false, flag);
		this.spark.hud.teamScores[base.team]++;
		this.spark.chat.addDualMessage(this.spark.inputState.getName(slot), " captured the flag!", ChatManager.teamColorIndex(base.team), 1);
	}

	/**
	 * The flag a player carries falls where its ship is (it died, left, changed team or dropped it).
	 */
	public final void dropFlag(int slot) {
		// Does nothing unless the player carries a flag. A ship position is the corner of its 32
		// px sprite, so adding 16 puts the flag at the centre: a ship at (100, 40) drops it at
		// (116, 56). Setting active marks the flag as loose, so render draws it and touchObjects
		// can pick it up.
		Mob mob = this.spark.inputState.players[slot];
		if (!mob.carryingFlag) {
			return;
		}
		Flag event = this.flags.get(mob.flagIndex);
		event.active = true;
		event.x = mob.posX + 16;
		event.y = mob.posY + 16;
		this.spark.inputState.setCarryingFlag(slot, false, mob.flagIndex);
	}

	/**
	 * A player flips a switch to its team's colour; counters keep how many switches each team holds.
	 */
	public final void flipSwitch(int slot, int index) {
		// The tile becomes switchTileId(team, 4). counters are rebuilt over every switch rather
		// than adjusted, so a switch that changes owner is counted once; with switches owned by 0,
		// 0 and 1 and one unowned, counters become 2, 1, 0, 0. The team must be 0..3 here.
		Switch pickup = (Switch)this.switches.get(index);
		pickup.team = this.spark.inputState.getTeam(slot);
		this.mapdata.mapSlots[pickup.x + pickup.y * this.mapdata.mapWidth] = switchTileId(pickup.team, 4);
		for (int i = 0; i < this.counters.length; i++) {
			this.counters[i] = 0;
		}
		for (int i = 0; i < this.switches.size(); i++) {
			int team = ((Switch)this.switches.get(i)).team;
			if (team >= 0) {
				this.counters[team]++;
			}
		}
	}

	/**
	 * A hit on turret 64 + n for damage: it loses that much health, and at none it is destroyed:
	 * it blows up and its tile stops turning.
	 */
	public final void hitTurret(int index, int damage) {
		// index is the shared slot number, 64 above the turret's position in turrets, and a turret
		// already at or below zero health ignores hits. The new health goes through
		// inputState.setPlayerHealth for that slot, and turret.health is read again afterwards to
		// decide whether the turret is destroyed. On destruction an animated tile is replaced by
		// its animation's first value, and an explosion and sound 11 are placed at the turret, the
		// explosion offset 32 px up and left.
		Turret turret = (Turret)this.turrets.get(index - 64);
		if (turret.health <= 0) {
			return;
		}
		this.spark.inputState.setPlayerHealth(index, turret.health - damage);
		if (turret.health <= 0) {
			int offset = turret.x / 16 + turret.y / 16 * this.mapdata.mapWidth;
			if ((this.mapdata.mapSlots[offset] & 0x8000) != 0) {
				this.mapdata.mapSlots[offset] = this.animations[this.mapdata.mapSlots[offset] & 0xff].values[0];
			}
			this.spark.explosions.spawn(turret.x - 32, turret.y - 32, 2);
			this.spark.soundPlayer.playAt(11, turret.x, turret.y);
			System.err.println("Turret " + (index - 64) + " destroyed");
		}
	}

	/**
	 * A new round: flags home, switches unowned, turrets whole, and the scores and players' stats
	 * cleared.
	 */
	public final void resetRound() {
		// restoreTiles runs first so tiles and objects are back home before inputState is reset
		// and flags are cleared; four entries each of counters, timers and teamScores are zeroed.
		this.restoreTiles();
		this.spark.inputState.reset();
		this.spark.inputState.clearFlags();
		for (int i = 0; i < 4; i++) {
			this.counters[i] = 0;
			this.timers[i] = 0;
			this.spark.hud.teamScores[i] = 0;
		}
		this.spark.hud.elapsedMs = 0L;
	}

	/**
	 * Loads map animations according to anims.dat resource.
	 *
	 * @category data
	 */
	private final void loadAnimations () {
		// anims.dat holds 256 records of 66 bytes each: a frame count byte, a delay byte, then 32
		// tile values of 16 bits, low byte first. A zero count becomes 1, because render takes the
		// frame modulo frameCount, and a zero delay becomes 255. If an exception it catches
		// occurs, the method logs it and returns, leaving the later entries unset.
		int i;

		BufferedInputStream animsdat;

		try {
			animsdat = new BufferedInputStream(SparkResource.class.getResourceAsStream("anims.dat"));
			i = 0;
		} catch (Exception e) {
			System.err.println("Anims.dat not found!");
			return;
		}

		try {
			for (; i < 256; i++) {
				this.animations[i] = new TileAnimation();

				this.animations[i].frameCount = animsdat.read();
				this.animations[i].frameDelay = (char)animsdat.read();

				if (this.animations[i].frameDelay == 0) {
					this.animations[i].frameDelay = 255;
				}

				if (this.animations[i].frameCount == 0) {
					this.animations[i].frameCount = 1;
				}

				for (int j1 = 0; j1 < 32; j1++) {
					// Low byte first: bytes 0x34 then 0x12 give 0x1234.
					this.animations[i].values[j1] = (animsdat.read() & 0xff) + ((animsdat.read() & 0xff) << 8);
				}
			}
			animsdat.close();
		} catch (IOException ioexception) {
			System.err.println("Error reading animations");
			return;
		}
	}

	/**
	 * Downloads the map file, then reads its header, settings and terrain.
	 *
	 * @category data
	 */
	private final void loadMap () {
		// Reads the file strictly in order, so each step depends on the bytes consumed before it:
		// a 23-byte header, per-team bytes, the name, the description with settings, one skipped
		// byte, then the deflated terrain. A failure to locate or open the file, or an IOException
		// or NumberFormatException while reading, sets spark.errorMessage, calls spark.shutdown
		// and returns; the finally block closes the stream in each case.
		BufferedInputStream mapdat = null;

		try {
			try {
				String filename = spark.dataDirectory + "maps/" + this.mapfile;
				File file = new File(filename);
				// The name is checked before the download, so a name that resolves outside the
				// maps folder, such as one containing "..", is neither fetched into nor read from
				// outside it.
				if (!isInsideFolder(new File(spark.dataDirectory + "maps/"), file)) {
					throw new IOException("Map " + this.mapfile + " is outside the maps folder");
				}

				// The URL is the maps.url setting with the file name appended; the same file under
				// the maps folder is the destination, and that file is then opened.
				String url = ConnectionConfig.getInstance().getString("maps.url") + this.mapfile;
				String destination = spark.dataDirectory + "maps/" + this.mapfile;

				System.err.println("Map " + this.mapfile + " download starting...");
				MathUtil.download(url, destination);
				System.err.println("Map " + this.mapfile + " download complete.");

				mapdat = new BufferedInputStream(new FileInputStream(spark.dataDirectory + "maps/" + this.mapfile));
			} catch (Exception e) {
				System.err.println("Map " + this.mapfile + " not found!");
				spark.errorMessage = "Map " + this.mapfile + " not found!";
				spark.shutdown();
				return;
			}

			char[] mapinfo = new char[23];

			/* read the map header */
			for (int i = 0; i < 23; i++) {
				mapinfo[i] = (char)mapdat.read();
			}

			// Header bytes used: byte 4 selects the terrain encoding, with 3 meaning compressed;
			// bytes 5..6 and 7..8 hold width and height, low byte first; byte 10 is the colour, 11
			// the team count, and 13 and 14 the damage specs.
			this.mapdata.mapLetter = mapinfo[4];

			// Bytes 5 = 0x00 and 6 = 0x01 give a width of (1 << 8) + 0 = 256.
			this.mapdata.mapWidth = (mapinfo[6] << 8) + mapinfo[5];
			this.mapdata.mapHeight = (mapinfo[8] << 8) + mapinfo[7];

			this.mapdata.mapColor = mapinfo[10];
			this.mapdata.teamCount = mapinfo[11];
			this.mapdata.flagDamageSpec = mapinfo[13];
			// Damage spec 0 keeps the base values and spec 1 doubles them, so laser becomes 9 × 2
			// = 18; the f copies start equal, and settings may later change either one.
			laserDamage = laserDamageBase * (this.mapdata.flagDamageSpec + 1);
			fLaserDamage = laserDamage;
			this.mapdata.defaultDamageSpec = mapinfo[14];
			missileDamage = missileDamageBase * (this.mapdata.defaultDamageSpec + 1);
			fMissileDamage = missileDamage;
			bouncyDamage = bouncyDamageBase * (this.mapdata.defaultDamageSpec + 1);
			fBouncyDamage = bouncyDamage;
			grenadeDamage = grenadeDamageBase * (this.mapdata.defaultDamageSpec + 1);
			fGrenadeDamage = grenadeDamage;

			/* per-team data */
			for (int i = 0; i < this.mapdata.teamCount; i++) {
				this.mapdata.teamInfo[i] = (char)mapdat.read();
			}

			for (int i = 0; i < this.mapdata.teamCount; i++) {
				this.mapdata.sisLength[i] = (char)mapdat.read();
			}

			// Each team's block of sisLength bytes is consumed in turn so that the stream reaches
			// the name length that follows.
			for (int i = 0; i < this.mapdata.teamCount; i++) {
				if (this.mapdata.sisLength[i] > 0) {
					for (int j = 0; j < this.mapdata.sisLength[i]; j++) {
						this.mapdata.sis[i] = (char)mapdat.read();
					}
				}
			}

			/* map level name */
			char textLengthLo = (char)mapdat.read();
			char textLengthHi = (char)mapdat.read();

			// Two-byte lengths are stored low byte first; a zero length leaves mapName as
			// MapHeader set it.
			this.mapdata.mapNameLength = (textLengthHi << 8) + textLengthLo;

			if (this.mapdata.mapNameLength > 0) {
				this.mapdata.mapName = "";
				for (int i = 0; i < this.mapdata.mapNameLength; i++) {
					this.mapdata.mapName += (char)mapdat.read();
				}
			}

			System.err.println("Map Name: " + this.mapdata.mapName);

			/* game modes are tagged in the map name */
			if (this.mapdata.mapName.contains("(Domination)")) {
				this.dominationMode = true;
			}

			// Tags are matched case-sensitively anywhere in the name, and several of them can be
			// set together.
			if (this.mapdata.mapName.contains("(Assassin)")) {
				this.assassinMode = true;
			}

			if (this.mapdata.mapName.contains("(TurretAssassin)")) {
				this.turretAssassinMode = true;
			}

			if (this.mapdata.mapName.contains("(SuperBouncy)")) {
				this.superBouncyMode = true;
			}

			if (this.mapdata.mapName.contains("(FriendlyFire)")) {
				this.friendlyFire = true;
			}

			char descrLengthLo = (char)mapdat.read();
			char descrLengthHi = (char)mapdat.read();

			// The description length is kept in mapdata.offset.
			this.mapdata.offset = (descrLengthHi << 8) + descrLengthLo;

			if (this.mapdata.offset > 0) {
				mapdata.description = "";
				for (int i = 0; i < this.mapdata.offset; i++) {
					mapdata.description += (char)mapdat.read();
				}
			}

			/* map settings are stored in the description as comma-separated key=value pairs */
			mapdata.description = mapdata.description.replace("sedit v2", "").trim();

			// Only this split copy is lower-cased, so keys match in any case while
			// mapdata.description keeps its case. Pairs are split on commas and then on "=", and a
			// pair with no "=" or with more than one is ignored, as is an unknown key. Keys match
			// by prefix, so "laserdamage2=5" also sets laserDamage.
			String[] mapobject = mapdata.description.toLowerCase().split(",");

			for (String i : mapobject) {

				String[] segment = i.trim().split("=");

				if (segment.length == 2) {
					segment[0] = segment[0].trim();
					segment[1] = segment[1].trim();

					/* format 1.1 changes how turret tiles are decoded */
					if (segment[0].startsWith("format")) {
						this.format = segment[1];
					} else if (segment[0].startsWith("dht")) {
						this.dht = Integer.parseInt(segment[1]);
						if (this.dht > 0) {
							this.hasDht = true;
						}
					} else if (segment[0].startsWith("mindht")) {
						this.minDht = Integer.parseInt(segment[1]);
						this.minDht *= 1000;
						this.minDht = this.minDht < 0 ? 0 : this.minDht;
					} else if (segment[0].startsWith("maxdht")) {
						this.maxDht = Integer.parseInt(segment[1]);
						this.maxDht *= 1000;
						this.maxDht = this.maxDht > 999999 ? 999999 : this.maxDht;
						/* weapon damages and TTLs */
					} else if (segment[0].startsWith("laserdamage")) {
						this.laserDamage = Integer.parseInt(segment[1]);
						// Laser damage has a floor of 1, while the other damages only clamp
						// negatives to 0.
						this.laserDamage = this.laserDamage <= 0 ? 1 : this.laserDamage;
						fLaserDamage = this.laserDamage;
					} else if (segment[0].startsWith("flaserdamage")) {
						this.fLaserDamage = Integer.parseInt(segment[1]);
						this.fLaserDamage = this.fLaserDamage <= 0 ? 1 : this.fLaserDamage;
					} else if (segment[0].startsWith("missiledamage")) {
						this.missileDamage = Integer.parseInt(segment[1]);
						this.missileDamage = this.missileDamage < 0 ? 0 : this.missileDamage;
						this.fMissileDamage = this.missileDamage;
					} else if (segment[0].startsWith("fmissiledamage")) {
						this.fMissileDamage = Integer.parseInt(segment[1]);
						this.fMissileDamage = this.fMissileDamage < 0 ? 0 : this.fMissileDamage;
					} else if (segment[0].startsWith("bouncydamage")) {
						this.bouncyDamage = Integer.parseInt(segment[1]);
						this.bouncyDamage = this.bouncyDamage < 0 ? 0 : this.bouncyDamage;
						this.fBouncyDamage = this.bouncyDamage;
					} else if (segment[0].startsWith("fbouncydamage")) {
						this.fBouncyDamage = Integer.parseInt(segment[1]);
						this.fBouncyDamage = this.fBouncyDamage < 0 ? 0 : this.fBouncyDamage;
					} else if (segment[0].startsWith("nadedamage") || segment[0].startsWith("shrapdamage")) {
						this.grenadeDamage = Integer.parseInt(segment[1]);
						this.grenadeDamage = this.grenadeDamage < 0 ? 0 : this.grenadeDamage;
						this.fGrenadeDamage = this.grenadeDamage;
					} else if (segment[0].startsWith("fnadedamage") || segment[0].startsWith("fshrapdamage")) {
						this.fGrenadeDamage = Integer.parseInt(segment[1]);
						this.fGrenadeDamage = this.fGrenadeDamage < 0 ? 0 : this.fGrenadeDamage;
					} else if (segment[0].startsWith("missilerecharge")) {
						this.missileRecharge = Integer.parseInt(segment[1]);
						this.missileRecharge = this.missileRecharge < 0 ? 0 : this.missileRecharge;
					} else if (segment[0].startsWith("fmissilerecharge")) {
						this.fMissileRecharge = Integer.parseInt(segment[1]);
						this.fMissileRecharge = this.fMissileRecharge < 0 ? 0 : this.fMissileRecharge;
					} else if (segment[0].startsWith("bouncyrecharge")) {
						this.bouncyRecharge = Integer.parseInt(segment[1]);
						this.bouncyRecharge = this.bouncyRecharge < 0 ? 0 : this.bouncyRecharge;
					} else if (segment[0].startsWith("fbouncyrecharge")) {
						this.fBouncyRecharge = Integer.parseInt(segment[1]);
						this.fBouncyRecharge = this.fBouncyRecharge < 0 ? 0 : this.fBouncyRecharge;
					} else if (segment[0].startsWith("naderecharge")) {
						this.grenadeRecharge = Integer.parseInt(segment[1]);
						this.grenadeRecharge = this.grenadeRecharge < 0 ? 0 : this.grenadeRecharge;
					} else if (segment[0].startsWith("fnaderecharge")) {
						this.fGrenadeRecharge = Integer.parseInt(segment[1]);
						this.fGrenadeRecharge = this.fGrenadeRecharge < 0 ? 0 : this.fGrenadeRecharge;
					} else if (segment[0].startsWith("laserttl") || segment[0].startsWith("laserdistance")) {
						this.laserTtl = Integer.parseInt(segment[1]);
						this.laserTtl = this.laserTtl < 0 ? 0 : this.laserTtl;
						this.laserTtl = this.laserTtl > 10000 ? 10000 : this.laserTtl;
						this.fLaserTtl = this.laserTtl;
					} else if (segment[0].startsWith("flaserttl") || segment[0].startsWith("flaserdistance")) {
						this.fLaserTtl = Integer.parseInt(segment[1]);
						this.fLaserTtl = this.fLaserTtl < 0 ? 0 : this.fLaserTtl;
						this.fLaserTtl = this.fLaserTtl > 10000 ? 10000 : this.fLaserTtl;
					} else if (segment[0].startsWith("missilettl") || segment[0].startsWith("missiledistance")) {
						this.missileTtl = Integer.parseInt(segment[1]);
						this.missileTtl = this.missileTtl < 0 ? 0 : this.missileTtl;
						this.missileTtl = this.missileTtl > 10000 ? 10000 : this.missileTtl;
						this.fMissileTtl = this.missileTtl;
					} else if (segment[0].startsWith("fmissilettl") || segment[0].startsWith("fmissiledistance")) {
						this.fMissileTtl = Integer.parseInt(segment[1]);
						this.fMissileTtl = this.fMissileTtl < 0 ? 0 : this.fMissileTtl;
						this.fMissileTtl = this.fMissileTtl > 10000 ? 10000 : this.fMissileTtl;
					} else if (segment[0].startsWith("bouncyttl") || segment[0].startsWith("bouncydistance")) {
						this.bouncyTtl = Integer.parseInt(segment[1]);
						this.bouncyTtl = this.bouncyTtl < 0 ? 0 : this.bouncyTtl;
						this.bouncyTtl = this.bouncyTtl > 10000 ? 10000 : this.bouncyTtl;
						this.fBouncyTtl = this.bouncyTtl;
					} else if (segment[0].startsWith("fbouncyttl") || segment[0].startsWith("fbouncydistance")) {
						this.fBouncyTtl = Integer.parseInt(segment[1]);
						this.fBouncyTtl = this.fBouncyTtl < 0 ? 0 : this.fBouncyTtl;
						this.fBouncyTtl = this.fBouncyTtl > 10000 ? 10000 : this.fBouncyTtl;
					} else if (segment[0].startsWith("shrapttl") || segment[0].startsWith("shrapdistance")) {
						this.shrapTtl = Integer.parseInt(segment[1]);
						this.shrapTtl = this.shrapTtl < 0 ? 0 : this.shrapTtl;
						this.shrapTtl = this.shrapTtl > 10000 ? 10000 : this.shrapTtl;
						this.fShrapTtl = this.shrapTtl;
					} else if (segment[0].startsWith("fshrapttl") || segment[0].startsWith("fshrapdistance")) {
						this.fShrapTtl = Integer.parseInt(segment[1]);
						this.fShrapTtl = this.fShrapTtl < 0 ? 0 : this.fShrapTtl;
						this.fShrapTtl = this.fShrapTtl > 10000 ? 10000 : this.fShrapTtl;
						/* weapon energies */
					} else if (segment[0].startsWith("laserenergy")) {
						this.laserEnergy = Integer.parseInt(segment[1]);
						this.laserEnergy = this.laserEnergy < 0 ? 0 : this.laserEnergy;
						this.laserEnergy = this.laserEnergy > 100 ? 100 : this.laserEnergy;
						spark.ships.laserCost = this.laserEnergy;
						spark.ships.laserCostAlt = this.laserEnergy;
					} else if (segment[0].startsWith("flaserenergy")) {
						this.fLaserEnergy = Integer.parseInt(segment[1]);
						this.fLaserEnergy = this.fLaserEnergy < 0 ? 0 : this.fLaserEnergy;
						this.fLaserEnergy = this.fLaserEnergy > 100 ? 100 : this.fLaserEnergy;
						spark.ships.laserCostAlt = this.fLaserEnergy;
					} else if (segment[0].startsWith("missileenergy")) {
						this.missileEnergy = Integer.parseInt(segment[1]);
						this.missileEnergy = this.missileEnergy < 0 ? 0 : this.missileEnergy;
						this.missileEnergy = this.missileEnergy > 100 ? 100 : this.missileEnergy;
						spark.ships.missileCost = this.missileEnergy;
						spark.ships.missileCostAlt = this.missileEnergy;
					} else if (segment[0].startsWith("fmissileenergy")) {
						this.fMissileEnergy = Integer.parseInt(segment[1]);
						this.fMissileEnergy = this.fMissileEnergy < 0 ? 0 : this.fMissileEnergy;
						this.fMissileEnergy = this.fMissileEnergy > 100 ? 100 : this.fMissileEnergy;
						spark.ships.missileCostAlt = this.fMissileEnergy;
					} else if (segment[0].startsWith("bouncyenergy")) {
						this.bouncyEnergy = Integer.parseInt(segment[1]);
						this.bouncyEnergy = this.bouncyEnergy < 0 ? 0 : this.bouncyEnergy;
						this.bouncyEnergy = this.bouncyEnergy > 100 ? 100 : this.bouncyEnergy;
						spark.ships.bouncyCost = this.bouncyEnergy;
						spark.ships.bouncyCostAlt = this.bouncyEnergy;
					} else if (segment[0].startsWith("fbouncyenergy")) {
						this.fBouncyEnergy = Integer.parseInt(segment[1]);
						this.fBouncyEnergy = this.fBouncyEnergy < 0 ? 0 : this.fBouncyEnergy;
						this.fBouncyEnergy = this.fBouncyEnergy > 100 ? 100 : this.fBouncyEnergy;
						spark.ships.bouncyCostAlt = this.fBouncyEnergy;
					} else if (segment[0].startsWith("nadeenergy")) {
						this.grenadeEnergy = Integer.parseInt(segment[1]);
						this.grenadeEnergy = this.grenadeEnergy < 0 ? 0 : this.grenadeEnergy;
						this.grenadeEnergy = this.grenadeEnergy > 100 ? 100 : this.grenadeEnergy;
						spark.ships.grenadeCost = this.grenadeEnergy;
						spark.ships.grenadeCostAlt = this.grenadeEnergy;
					} else if (segment[0].startsWith("fnadeenergy")) {
						this.fGrenadeEnergy = Integer.parseInt(segment[1]);
						this.fGrenadeEnergy = this.fGrenadeEnergy < 0 ? 0 : this.fGrenadeEnergy;
						this.fGrenadeEnergy = this.fGrenadeEnergy > 100 ? 100 : this.fGrenadeEnergy;
						spark.ships.grenadeCostAlt = this.fGrenadeEnergy;
						/* maximum health bonus */
					} else if (segment[0].startsWith("healthbonus")) {
						this.healthBonus = Integer.parseInt(segment[1]);
						this.healthBonus = this.healthBonus < 0 ? 0 : this.healthBonus;
						this.healthBonus = this.healthBonus > 224 ? 224 : this.healthBonus;
						spark.ships.regenRate = this.healthBonus;
						spark.ships.regenRateAlt = this.healthBonus;
					} else if (segment[0].startsWith("fhealthbonus")) {
						this.fHealthBonus = Integer.parseInt(segment[1]);
						this.fHealthBonus = this.fHealthBonus < 0 ? 0 : this.fHealthBonus;
						this.fHealthBonus = this.fHealthBonus > 224 ? 224 : this.fHealthBonus;
						spark.ships.regenRateAlt = this.fHealthBonus;
						/* weapon speeds */
					} else if (segment[0].startsWith("laserspeed")) {
						// Worked values: speed 25 halves the default, and 0 stops the shot.
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.laserSpeed *= ((float)speed) / 50.0f;
						this.fLaserSpeed = this.laserSpeed;
					} else if (segment[0].startsWith("flaserspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.fLaserSpeed *= ((float)speed) / 50.0f;
					} else if (segment[0].startsWith("missilespeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.missileSpeed *= ((float)speed) / 50.0f;
						this.fMissileSpeed = this.missileSpeed;
					} else if (segment[0].startsWith("fmissilespeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.fMissileSpeed *= ((float)speed) / 50.0f;
					} else if (segment[0].startsWith("bouncyspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.bouncySpeed *= ((float)speed) / 50.0f;
						this.fBouncySpeed = this.bouncySpeed;
					} else if (segment[0].startsWith("fbouncyspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.fBouncySpeed *= ((float)speed) / 50.0f;
					} else if (segment[0].startsWith("nadespeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.grenadeSpeed *= ((float)speed) / 50.0f;
						this.fGrenadeSpeed = this.grenadeSpeed;
					} else if (segment[0].startsWith("fnadespeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.fGrenadeSpeed *= ((float)speed) / 50.0f;
					} else if (segment[0].startsWith("shrapspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.shrapSpeed *= ((float)speed) / 50.0f;
						this.fShrapSpeed = this.shrapSpeed;
					} else if (segment[0].startsWith("fshrapspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 100 ? 100 : speed;
						this.fShrapSpeed *= ((float)speed) / 50.0f;
						/* ship speed */
					} else if (segment[0].startsWith("shipspeed")) {
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 200 ? 200 : speed;
						// shipspeed=150 gives 0.0713 × 1.5 ≈ 0.107, and shipSpeedAlt ≈ 0.080.
						this.shipSpeed *= ((float)speed) / 100.0f;
						this.shipSpeedAlt = (float)(this.shipSpeed * .75);
					} else if (segment[0].startsWith("fshipspeed")) {
						// It reads shipSpeed as set so far, so key order matters: shipspeed=200
						// then fshipspeed=50 gives 0.1426 × 0.5 = 0.0713, while fshipspeed=50
						// placed first scales the default 0.0713 to about 0.0357.
						int speed = Integer.parseInt(segment[1]);
						speed = speed < 0 ? 0 : speed;
						speed = speed > 200 ? 200 : speed;
						/* scales the regular ship speed */
						this.fShipSpeed = ((float)speed) / 100.0f * this.shipSpeed;
						this.fShipSpeedAlt = (float)(this.fShipSpeed * .75);
					} else if (segment[0].startsWith("electiontime")) {
						/* ignored */
					} else if (segment[0].startsWith("dominationwin")) {
						this.dominationWin = Integer.parseInt(segment[1]);
						this.dominationWin = this.dominationWin * 1000;
						// The multiplication by 1000 comes before the floor, so dominationwin=0
						// becomes 1, not 1000.
						this.dominationWin = this.dominationWin <= 0 ? 1 : this.dominationWin;
						this.dominationWinText = segment[1];
					} else if (segment[0].startsWith("switchwin")) {
						this.switchWin = Integer.parseInt(segment[1]);
						this.switchWin = this.switchWin <= 0 ? 1 : this.switchWin;
						/* turrets: adjustable health */
					} else if (segment[0].startsWith("turrethealth")) {
						this.turretHealth = Integer.parseInt(segment[1]);
						// A negative turret health falls back to 224, while zero is kept.
						this.turretHealth = this.turretHealth < 0 ? 224 : this.turretHealth;
						/* map descriptions by word-wrapping */
					} else if (segment[0].startsWith("description")) {
						this.description = spark.engine.translate(segment[1], 370);
					} else if (segment[0].startsWith("invisiblemap")) {
						// Accepts "1" or anything Boolean.parseBoolean reads as true, such as
						// "true".
						if ("1".equals(segment[1])) {
							this.invisibleMap = true;
						} else {
							this.invisibleMap = Boolean.parseBoolean(segment[1]);
						}
					} else if (segment[0].startsWith("healthdecay")) {
						this.healthDecay = Integer.parseInt(segment[1]);
						this.healthDecay = this.healthDecay < 0 ? 0 : this.healthDecay;
						this.healthDecay = this.healthDecay > 224 ? 224 : this.healthDecay;
						this.fHealthDecay = this.healthDecay;
					} else if (segment[0].startsWith("fhealthdecay")) {
						this.fHealthDecay = Integer.parseInt(segment[1]);
						this.fHealthDecay = this.fHealthDecay < 0 ? 0 : this.fHealthDecay;
						this.fHealthDecay = this.fHealthDecay > 224 ? 224 : this.fHealthDecay;
					} else if (segment[0].startsWith("repairrate")) {
						this.repairRate = Integer.parseInt(segment[1]);
						this.repairRate = this.repairRate < 0 ? 0 : this.repairRate;
						this.repairRate = this.repairRate > 224 ? 224 : this.repairRate;
						this.fRepairRate = this.repairRate;
					} else if (segment[0].startsWith("frepairrate")) {
						this.fRepairRate = Integer.parseInt(segment[1]);
						this.fRepairRate = this.fRepairRate < 0 ? 0 : this.fRepairRate;
						this.fRepairRate = this.fRepairRate > 224 ? 224 : this.fRepairRate;
					} else if (segment[0].startsWith("fogofwar")) {
						this.fogOfWar = Integer.parseInt(segment[1]);
						// Values other than 0 or 1 become 0 rather than being clamped, so
						// fogofwar=5 turns fog off.
						this.fogOfWar = this.fogOfWar < 0 || this.fogOfWar > 1 ? 0 : this.fogOfWar;
					} else if (segment[0].startsWith("disableswitchsound")) {
						this.disableSwitchSound = Integer.parseInt(segment[1]);
						this.disableSwitchSound = this.disableSwitchSound < 0 ? 0 : this.disableSwitchSound;
						this.disableSwitchSound = this.disableSwitchSound > 1 ? 1 : this.disableSwitchSound;
					}
					// Checked apart from the chain above; no earlier prefix matches a widescreen
					// key, so the result is the same, clamped to 0..1.
					if (segment[0].startsWith("widescreen")) {
						this.widescreen = Integer.parseInt(segment[1]);
						this.widescreen = this.widescreen < 0 ? 0 : this.widescreen;
						this.widescreen = this.widescreen > 1 ? 1 : this.widescreen;
					}
				}
			}

			// inputState receives the map after the settings are parsed but before the terrain is
			// read.
			spark.inputState.setMap(this);

			System.err.println("Map Description: " + mapdata.description);

			/* skip one byte before the terrain data */
			mapdat.read();
			// Two bytes per tile, so a 256 × 256 map gives 131072 bytes; * binds tighter than <<,
			// making this (width × height) << 1.
			int mapSize = mapdata.mapWidth * mapdata.mapHeight << 1;

			/* if it was compressed */
			if (this.mapdata.mapLetter == 3) {
				// The buffer is sized to the inflated size and filled byte by byte; an IOException
				// hands the crash to spark.handleCrash and stops the reading.
				int numread = 0;  /* number of bytes read */
				byte[] deflatedMap = new byte[mapSize];

				while (numread != mapSize) {
					try {
						deflatedMap[numread] = (byte)mapdat.read();
						numread++;
					} catch (IOException e) {
						spark.handleCrash(e);
						break;
					}
				}

				/* decompress the map data */
				Inflater gunzip = new Inflater();

				byte[] inflateout = new byte[mapSize];

				// Inflater with no arguments expects zlib-wrapped deflate data, and inflate writes
				// at most inflateout.length bytes.
				gunzip.setInput(deflatedMap, 0, numread);

				try {
					gunzip.inflate(inflateout);
				} catch (Exception e) {
					System.err.println("Error decompressing map");
					spark.handleCrash(e);
				}

				// end() releases the inflater's native resources.
				gunzip.end();

				/* assign each tile in the map to slot IDs */
				this.mapdata.mapSlots = new int[mapSize / 2];

				this.tileCount = 0;
				for (int i = 0; i < mapSize / 2; i++) {
					// Each slot is stored low byte first: bytes 0x05, 0x83 give 0x8305, a slot
					// with bit 15 set.
					int slot = ((0xff & inflateout[i * 2 + 1]) << 8) + (0xff & inflateout[i * 2]);
					this.mapdata.mapSlots[i] = slot;

					/* empty floor tiles do not count towards the map size */
					if (slot != 280 && slot != 160 && slot != 320) {
						this.tileCount++;
					}
				}
				System.err.println("Tile Count: " + this.tileCount);
			}
		} catch (IOException | NumberFormatException e) {
			// A NumberFormatException comes from a settings value that is not an integer, such as
			// "laserdamage=high", and it aborts the whole load.
			System.err.println("Error reading map");
			spark.errorMessage = "Error reading map";
			spark.shutdown();
			return;
		} finally {
			try {
				if (mapdat != null) {
					mapdat.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Tells whether a file lies within the given folder.
	 */
	private static boolean isInsideFolder (File folder, File file) throws IOException {
		// Canonical paths resolve "..", "." and links, so "maps/../x.map" compares as a file
		// beside the folder. The trailing separator stops a sibling such as "maps2/a.map" from
		// passing a startsWith test against "maps".
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Draws the background, the visible map tiles, the flags and the assassin base rings.
	 *
	 * @category hotspot @data
	 */
	public final void render () {
		// mapX and mapY are the tile under the view origin, so a camera 40 px past its offset
		// gives tile 2. Tiles outside 0..255 on either axis are skipped. Layers are drawn in order
		// (background, tiles, flags, then assassin rings), each over the one before.
		int mapX = (int)(this.spark.gameState.cameraX - this.spark.gameState.offsetX) / 16;
		int mapY = (int)(this.spark.gameState.cameraY - this.spark.gameState.offsetY) / 16;

		int initX = mapX;
		int limitX = mapX + this.offsetX;
		int limitY = mapY + this.offsetY;

		if (this.invisibleMap) {
			this.spark.engine.setPaletteColor(2);
			this.spark.engine.fillRect(0.0f, 0.0f, this.spark.displayWidth, this.spark.displayHeight);
		}

		if (this.spark.settings.solidBackground) {
			this.spark.engine.setColorRgba(0, 0, 0, 255);
			this.spark.engine.fillRect(0.0f, 0.0f, this.spark.displayWidth, this.spark.displayHeight);
		} else {
			this.spark.engine.beginSprites(3);
			this.spark.engine.drawSprite(0, 0, 1366, 1024,
					0, 0, 1259, 944);
			this.spark.engine.endSprites();
		}

		/* Draw map tile layer */
		if (!this.invisibleMap) {
			this.spark.engine.beginSprites(2);

			for (int i = initX; i < limitX; i++) {
				if (i < 0 || i > 255) {
					continue;
				}
				// Screen x of the column: tile 10 with the view origin at 150 px lands at 160 −
				// 150 = 10.
				int cellDrawX1 = (i << 4) - (int)(this.spark.gameState.cameraX - this.spark.gameState.offsetX);
				int cellDrawX2 = cellDrawX1 + 16;
				for (int j = mapY; j < limitY; j++) {
					if (j < 0 || j > 255) {
						continue;
					}

					int mapSlot = this.mapdata.mapSlots[i + j * this.mapdata.mapWidth];

					/* is the tile animated? */
					if ((mapSlot & 0x8000) == 0) {
						// A static slot is drawn only when it is below 4000 and not marked in
						// Terrain.blocked; other static slots leave the background showing.
						if (mapSlot < 4000 && !Terrain.blocked[mapSlot]) {
							int cellDrawY1 = (j << 4) - (int)(this.spark.gameState.cameraY - this.spark.gameState.offsetY);
							int cellDrawY2 = cellDrawY1 + 16;
							this.spark.engine.drawSprite(cellDrawX1, cellDrawY1, cellDrawX2, cellDrawY2,
									Terrain.spriteX[mapSlot], Terrain.spriteY[mapSlot],
									Terrain.spriteX[mapSlot] + 16, Terrain.spriteY[mapSlot] + 16);
						}
					}
					else {
						// Animated slots pack a phase in bits 8..14 and the animation id in the
						// low byte. Slot 0x8305 is phase 3 of animation 5; with that animation at
						// frame 2 of 4, (2 + 3) % 4 = 1 selects values[1].
						int stage = (mapSlot & 0x7f00) >> 8;

						char animId = (char)(mapSlot & 0xff);

						/* the tile's phase is offset from the animation's current frame */
						stage = (this.animations[animId].frame + stage) % this.animations[animId].frameCount;

						int tileId = this.animations[animId].values[stage];

						int cellDrawY1 = (j << 4) - (int)(this.spark.gameState.cameraY - this.spark.gameState.offsetY);
						int cellDrawY2 = cellDrawY1 + 16;
						this.spark.engine.drawSprite(cellDrawX1, cellDrawY1, cellDrawX2, cellDrawY2,
								Terrain.spriteX[tileId], Terrain.spriteY[tileId],
								Terrain.spriteX[tileId] + 16, Terrain.spriteY[tileId] + 16);
					}
				}
			}
			this.spark.engine.endSprites();
		}

		/* for every flag on the map, draw */
		for (int i = 0, max = spark.currentLevel.flags.size(); i < max; i++) {
			Flag whichFlag = (Flag)this.spark.currentLevel.flags.get(i);

			if (whichFlag.active) {
				int flagDrawX = (int)(whichFlag.x - this.spark.gameState.cameraX) + this.spark.gameState.offsetX - 8;
				int flagDrawY = (int)(whichFlag.y - this.spark.gameState.cameraY) + this.spark.gameState.offsetY - 8;

				/* blink until the end time */
				if (whichFlag.blinkUntil > this.spark.startTime) {
					// While blinking, visibility flips every 100 units of startTime and the flag
					// is drawn only while blinkVisible is 1; once blinkUntil passes, the flag is
					// drawn steadily.
					if (this.spark.startTime > whichFlag.nextBlinkTime) {
						whichFlag.nextBlinkTime = this.spark.startTime + 100;
						whichFlag.blinkVisible = 1 - whichFlag.blinkVisible;
					}

					if (whichFlag.blinkVisible != 1) {
						continue;
					}
				}
				// Flag sprites sit in one column of sheet 1 at x 288, one per team every 32 px
				// down from 311, so team 2 starts at 375.
				this.spark.engine.drawSheetSprite(1, flagDrawX, flagDrawY, flagDrawX + 16, flagDrawY + 16, 288, (int)(311 + (whichFlag.team << 5)), 304, (int)(311 + (whichFlag.team << 5) + 16));
			}
		}

		/* Draw base rings in assassin mode */
		if (this.assassinMode && !this.spark.gameLocked) {
			// Rings mark active bases while the game is not locked. With showFlagRings, a particle
			// emitter copied from the "flagring" template sits at the base's tile centre in world
			// coordinates and is replaced once completed. Without it, ovals are drawn in screen
			// coordinates, and inactive bases wrap up any emitter they own.
			for (int i = 0, max = this.spark.currentLevel.bases.size(); i < max; i++) {
				Base base = (Base)this.spark.currentLevel.bases.get(i);

				if (base.active) {
					if (this.spark.settings.showFlagRings) {
						if (base.emitter == null || base.emitter.completed()) {
							int cellX0 = (base.x << 4) + 8;
							int cellY0 = (base.y << 4) + 8;
							base.emitter = ((ConfigurableEmitter)this.spark.properties.get("flagring")).duplicate();
							base.emitter.setPosition(cellX0, cellY0, false);

							this.spark.particles.addEmitter(base.emitter);
						}
						base.emitter.setEnabled(true);
					} else {
						int x = (int)((base.x << 4) - this.spark.gameState.cameraX + this.spark.gameState.offsetX) + 8;
						int y = (int)((base.y << 4) - this.spark.gameState.cameraY + this.spark.gameState.offsetY) + 8;

						GameHud drawTarget = this.spark.hud;
						this.spark.engine.setColorRgba(255, 0, 0, 128);

						/* shrinking rings */
						this.ringRadius -= 0.2;
						// ringRadius is one field shared by all bases, so each active base drawn
						// in a frame shrinks it by another 0.2; it falls from 64 and wraps back
						// once below 32. The loop draws one oval per whole pixel from the current
						// size down to just above 32, so the outer ring moves inward.
						if (this.ringRadius < 32) {
							this.ringRadius = 64;
						}
						for (float j = this.ringRadius; j > 32; j--) {
							this.spark.engine.drawOval(x - j / 2, y - j / 2, j, j);
						}
					}
				}
				else if (this.spark.settings.showFlagRings && base.emitter != null) {
					base.emitter.wrapUp();
				}
			}
		}
	}

	/**
	 * Look-up table for the correct flag tile to render on the map.
	 *
	 * @param team team ID, comprised of 0 through 4
	 * @param eventType type ID, comprised of 0 through 4
	 * @return tile to display
	 * @category data
	 */
	public static int flagTileId (int team, int eventType) {
		// Returns 0 for a team outside 0..4 or a type outside 0..4, and team 4 ignores eventType.
		// parseTiles and grabFlag pass a flag holder's team and type, which are equal there.
		switch (team) {
		case 0:
			switch (eventType) {
			case 0:
				return 0x8018;
			case 1:
				return 0x8019;
			case 2:
				return 0x801A;
			case 3:
				return 0x801B;
			case 4:
				return 0x8080;
			default:
				return 0;
			}
		case 1:
			switch (eventType) {
			case 0:
				return 0x8020;
			case 1:
				return 0x8021;
			case 2:
				return 0x8022;
			case 3:
				return 0x8023;
			case 4:
				return 0x8081;
			default:
				return 0;
			}
		case 2:
			switch (eventType) {
			case 0:
				return 0x8028;
			case 1:
				return 0x8029;
			case 2:
				return 0x802A;
			case 3:
				return 0x802B;
			case 4:
				return 0x8082;
			default:
				return 0;
			}
		case 3:
			switch (eventType) {
			case 0:
				return 0x803A;
			case 1:
				return 0x803B;
			case 2:
				return 0x803C;
			case 3:
				return 0x803D;
			case 4:
				return 0x8083;
			default:
				return 0;
			}
		case 4:
			return 0x8088;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Look-up table for the correct switch tile to render on the map.
	 *
	 * @param team team ID, comprised of 0 through 4
	 * @param eventType type ID, comprised of 0 through 4
	 * @return tile to display
	 * @category data
	 */
	public static int switchTileId (int team, int eventType) {
		// Same shape as flagTileId; flipSwitch passes type 4, and captureFlag passes a holder's
		// team and type.
		switch (team) {
		case 0:
			switch (eventType) {
			case 0:
				return 0x801C;
			case 1:
				return 0x801D;
			case 2:
				return 0x801E;
			case 3:
				return 0x801F;
			case 4:
				return 0x8084;
			default:
				return 0;
			}
		case 1:
			switch (eventType) {
			case 0:
				return 0x8024;
			case 1:
				return 0x8025;
			case 2:
				return 0x8026;
			case 3:
				return 0x8027;
			case 4:
				return 0x8085;
			default:
				return 0;
			}
		case 2:
			switch (eventType) {
			case 0:
				return 0x802C;
			case 1:
				return 0x802D;
			case 2:
				return 0x802E;
			case 3:
				return 0x802F;
			case 4:
				return 0x8086;
			default:
				return 0;
			}
		case 3:
			switch (eventType) {
			case 0:
				return 0x803E;
			case 1:
				return 0x803F;
			case 2:
				return 0x8040;
			case 3:
				return 0x8041;
			case 4:
				return 0x8087;
			default:
				return 0;
			}
		case 4:
			return 0x808C;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Scans the tiles for flags, bases, switches and turrets.
	 *
	 * @category data
	 */
	private final void parseTiles () {
		// Scans columns i and rows j from 0 to 255, column by column, reading slot j × mapWidth +
		// i. Only slots with bit 15 set are examined, and their low byte picks the object. Flags
		// are appended in scan order and each flag's holder gets an index equal to the flag's
		// position in flags, which homeBase and the flag messages rely on. Flag holders have team
		// equal to type, while every other base differs.
		int flagIndex = 0;

		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 256; j++) {
				int offset = j * this.mapdata.mapWidth + i;
				int mapSlot = this.mapdata.mapSlots[offset];

				/* only special tiles carry objects */
				if ((mapSlot & 0x8000) != 0) {
					char tile = (char)(mapSlot & 0xff);

					switch (tile) {
					/* team 0 bases */
					case 0x19:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 0;
							base.type = 1;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x1A:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 0;
							base.type = 2;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x1B:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 0;
							base.type = 3;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					/* team 0 flag on its base */
					case 0x1C:
						{
							Flag flag = new Flag();

							flag.team = 0;
							this.flags.add(flag);

							// Holder of the flag just added; its team and type both equal the
							// flag's team. The tile is replaced by flagTileId while base.tile
							// keeps the original, which restoreTiles later writes back.
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 0;
							base.active = false;
							base.index = flagIndex;
							base.type = 0;
							base.tile = mapSlot;

							this.bases.add(base);

							/* overwrite tile and increment the flag counter */
							this.mapdata.mapSlots[offset] = flagTileId(flag.team, base.type);
							flagIndex++;
						}
						break;
					/* team 1 bases */
					case 0x20:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 1;
							base.type = 0;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x22:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 1;
							base.type = 2;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x23:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 1;
							base.type = 3;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					/* team 1 flag on its base */
					case 0x25:
						{
							Flag flag = new Flag();

							flag.team = 1;
							this.flags.add(flag);

							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 1;
							base.active = false;
							base.index = flagIndex;
							base.type = 1;
							base.tile = mapSlot;

							this.bases.add(base);

							this.mapdata.mapSlots[offset] = flagTileId(flag.team, base.type);
							flagIndex++;
						}
						break;
					/* team 2 bases */
					case 0x28:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 2;
							base.type = 0;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x29:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 2;
							base.type = 1;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x2B:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 2;
							base.type = 3;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					/* team 2 flag on its base */
					case 0x2E:
						{
							Flag flag = new Flag();

							flag.team = 2;
							this.flags.add(flag);

							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 2;
							base.active = false;
							base.index = flagIndex;
							base.type = 2;
							base.tile = mapSlot;

							this.bases.add(base);

							this.mapdata.mapSlots[offset] = flagTileId(flag.team, base.type);
							flagIndex++;
						}
						break;
					/* team 3 bases */
					case 0x3A:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 3;
							base.type = 0;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x3B:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 3;
							base.type = 1;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x3C:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 3;
							base.type = 2;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					/* team 3 flag on its base */
					case 0x41:
						{
							Flag flag = new Flag();

							flag.team = 3;
							this.flags.add(flag);

							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 3;
							base.active = false;
							base.index = flagIndex;
							base.type = 3;
							base.tile = mapSlot;

							this.bases.add(base);

							this.mapdata.mapSlots[offset] = flagTileId(flag.team, base.type);
							flagIndex++;
						}
						break;
					/* switch, possibly with a turret */
					case 0x7B:
						{
							// Bits 8..14 are read as a decimal pair of tens and units: a value of
							// 53 gives 5 and 3. Any nonzero value also places a turret on the
							// switch.
							int spread = ((mapSlot & 0x7f00) >> 8) / 10;
							int delay = (char)((mapSlot & 0x7f00) >> 8) - spread * 10;

							if (spread + delay != 0) {
								Turret turret = new Turret(this.spark);

								turret.x = (i << 4) + 8;
								turret.y = (j << 4) + 8;

								// Same decoding as a format 1.0 turret: 53 gives team 5 and delay
								// 3, and since team 5 is at least 4, count becomes 1, team 1 and
								// delay 3 << 2 = 12. The team is then set to -1, and health starts
								// at turretHealth.
								turret.team = ((mapSlot & 0x7f00) >> 8) / 10;
								turret.delay = (char)((mapSlot & 0x7f00) >> 8) - (turret.team * 10);

								if (turret.team >= 8) {
									turret.team -= 8;
								}
								if (turret.team <= 3) {
									turret.count = 0;
								}
								if (turret.team >= 4) {
									turret.count = 1;
									turret.team -= 4;
									turret.delay <<= 2;
								}

								turret.team = -1;

								turret.health = this.turretHealth;

								this.turrets.add(turret);
							}

							// The switch starts unowned and keeps its original slot for
							// restoreTiles.
							Switch pickup = new Switch();

							pickup.x = i;
							pickup.y = j;

							pickup.team = -1;

							if (spread + delay != 0) {
								this.turrets.size();
							}

							pickup.tile = mapSlot;

							this.switches.add(pickup);
						}
						break;
					/* bases of type 4 */
					case 0x80:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 0;
							base.type = 4;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x81:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 1;
							base.type = 4;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x82:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 2;
							base.type = 4;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					case 0x83:
						{
							Base base = new Base();

							base.x = i;
							base.y = j;
							base.team = 3;
							base.type = 4;
							base.active = false;
							base.tile = mapSlot;

							this.bases.add(base);
						}
						break;
					/* team 4 flag on its base */
					case 0x8C:
						{
							Flag flag = new Flag();

							flag.team = 4;
							this.flags.add(flag);

							Base flagbase = new Base();

							flagbase.x = i;
							flagbase.y = j;
							flagbase.team = 4;
							flagbase.active = false;
							flagbase.index = flagIndex;
							flagbase.type = 4;
							flagbase.tile = mapSlot;

							this.bases.add(flagbase);

							this.mapdata.mapSlots[offset] = flagTileId(flag.team, flagbase.type);
							flagIndex++;
						}
						break;
					/* turret */
					case 0xBD:
						{
							Turret powerup = new Turret(this.spark);

							// The turret position is the tile centre in pixels: tile (4, 7) gives
							// (72, 120).
							powerup.x = (i << 4) + 8;
							powerup.y = (j << 4) + 8;

							if (this.format.compareTo("1.0") == 0) {
								// Format 1.0 reads the value as tens and units: 93 gives team 9
								// and delay 3; team 9 drops by 8 to 1, and count stays 0 because 1
								// is at most 3.
								powerup.team = ((mapSlot & 0x7f00) >> 8) / 10;
								powerup.delay = (char)((mapSlot & 0x7f00) >> 8) - (powerup.team * 10);

								if (powerup.team >= 8) {
									powerup.team -= 8;
								}

								if (powerup.team <= 3) {
									powerup.count = 0;
								}

								if (powerup.team >= 4) {
									powerup.count = 1;
									powerup.team -= 4;
									powerup.delay <<= 2;
								}
							}

							if (this.format.compareTo("1.1") == 0) {
								/* packed as count * 25 + team * 5 + (delay - 1) */
								int packed = (mapSlot & 0x7f00) >> 8;

								// Worked value 37: count 1, team (37 − 25) / 5 = 2 and delay 37 −
								// 25 − 10 + 1 = 3, then count 1 shifts the delay to 48. Count 2
								// multiplies the delay by 19 and count 3 by 38.
								powerup.count = (int)Math.floor(packed / 25);

								powerup.team = (int)Math.floor((packed - (powerup.count * 25)) / 5);

								powerup.delay = packed - (powerup.count * 25) - (powerup.team * 5) + 1;

								if (powerup.count == 0) {
									powerup.delay = powerup.delay;
								}

								if (powerup.count == 1) {
									powerup.delay = powerup.delay << 4;
								}

								if (powerup.count == 2) {
									powerup.delay = powerup.delay * 19;
								}

								if (powerup.count == 3) {
									powerup.delay = powerup.delay * 38;
								}
							}

							powerup.health = this.turretHealth;

							this.turrets.add(powerup);
						}
						break;
					default:
						break;
					}
				}
			}
		}
		// The counts are fixed here from the list sizes; the summary and other readers see zero
		// until then.
		this.flagCount   = this.flags.size();
		this.turretCount = this.turrets.size();
		this.switchCount = this.switches.size();
		// An unset switchWin means every switch must be flipped.
		if (this.switchWin == 0) {
			this.switchWin = this.switchCount;
		}
	}
}
