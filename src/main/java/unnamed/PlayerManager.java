/*
 * Manages a table of 64 ship slots, all created in the constructor and reused as players join and
 * leave, with a team of -1 marking a free or removed slot. Network and game events write into
 * slots by index through the setters, and the stat setters and getters ignore slots 60 to 63.
 * Where an index above 63 is handled, it addresses the turret at index minus 64 in
 * currentLevel.turrets. Each tick, update advances every slot and, while the HUD is collapsed,
 * re-sorts a copy for the scoreboard tab. sendState reports the local slot, picked by
 * gameState.playerId.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class PlayerManager
{
	private final Spark game;
	public final Mob[] players;
	/**
	 * Copy of players reordered for the scoreboard; update replaces it at most every 500 ms and
	 * leaves it in slot order on tabs other than 2 to 4.
	 */
	public Mob[] sortedPlayers;
	private Comparator countComparator;
	private Comparator valueComparator;
	private Comparator scoreComparator;
	/**
	 * Game time after which update may sort again.
	 */
	public long nextSortTime;
	/**
	 * Sum of friction per targetIndex, rebuilt by updateTeamScores; only entries 0 and 1 feed the
	 * labels.
	 */
	private int[] teamScores = {0, 0, 0, 0};
	private String[] scoreLabels = {"+0", "+0"};
	public int[] teamCounts = {0, 0, 0, 0, 0};
	public int maxTeamCount = 0;
	public int[] groupCounts = {0, 0, 0, 0, 0};
	/**
	 * Reset to -1 at the start of each update, before the slots are ticked.
	 */
	public int[] teamFlags = {-1, -1, -1, -1};
	public int maxGroupCount = 0;
	/**
	 * Reset to chat.fadeDistance at the start of each update.
	 */
	public float nearestShipDistSq = 0.0F;
	// the direction last sent by sendState
	private int sentMoveX;
	private int sentMoveY;

	/**
	 * Fills all 64 slots with Mob objects up front, so addPlayer and removePlayer only change
	 * their fields. Only the count, value and score comparators are kept, for the tabs sorted in
	 * update.
	 */
	public PlayerManager(Spark game)
	{
		this.game = game;
		players = new Mob[64];
		sortedPlayers = new Mob[64];
		new NameComparator();
		new RankComparator();
		countComparator = new CountComparator();
		valueComparator = new ValueComparator();
		scoreComparator = new ScoreComparator();
		new LevelComparator();
		for (int i = 0; i < 64; i++) 
		{
			players[i] = new Mob(game);
		}
	}

	/**
	 * Counts the slots that are active and have a non-negative team; removed players have
	 * team -1.
	 */
	public final int countActive()
	{
		int i = 0;
		for (int j = 0; j < 64; j++) 
		{
			if (players[j].active && players[j].team >= 0) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Copies the map's speeds into every slot, inactive ones included, so a player added later
	 * already moves at this map's speeds.
	 */
	public final void setMap(SparkMap map)
	{
		for (int i = 0; i < 64; i++)
		{
			players[i].walkSpeed = map.shipSpeed;
			players[i].diagSpeed = map.shipSpeedAlt;
			players[i].runSpeed = map.fShipSpeed;
			players[i].runDiagSpeed = map.fShipSpeedAlt;
			players[i].nudgeSpeed = map.shipAccel;
		}
	}

	public final void update(int i)
	{
		nearestShipDistSq = game.chat.fadeDistance;
		for (int j = 0; j < 4; j++) teamFlags[j] = -1;
		for (int j = 0; j < 64; j++) players[j].update(i);
		// Sorting needs the HUD collapsed and game time past nextSortTime; a sort at 1000 sets
		// nextSortTime to 1500, so the next one can come only after 1500.
		if ((game.startTime > nextSortTime) && (game.hud.collapsed))
		{
			nextSortTime = (game.startTime + 500L);
			// The clone holds the same Mob objects, so sorting it leaves players in slot order,
			// which every players[index] lookup relies on.
			sortedPlayers = ((Mob[])players.clone());
			switch (game.hud.activeTab)
			{
			// Tab 2 sorts by kills, 3 by damageDealt, 4 by rating, each descending within a team.
			case 2: 
				Arrays.sort(sortedPlayers, countComparator);
				return;
			case 3: 
				Arrays.sort(sortedPlayers, valueComparator);
				return;
			case 4: 
				Arrays.sort(sortedPlayers, scoreComparator);
				return;
			}
			return;
		}
	}

	/**
	 * Sends the local ship's state (position, direction, health and energy, packed as
	 * Mob.unpackState reads it) for the other clients' copies to follow: at once when its direction
	 * changes, otherwise every 500 ms, well within the 2000 ms after which a ship shows as lagging.
	 * A dead ship or a spectator sends nothing.
	 */
	public final void sendState()
	{
		Mob mob = players[game.gameState.playerId];
		if (!mob.active || mob.dead || mob.team < 0) {
			return;
		}
		// Nothing is sent while the direction is unchanged and less than 500 ms have passed: with
		// lastSyncTime at 1000, a call at 1400 sends nothing and one at 1500 sends.
		if (mob.moveX == sentMoveX && mob.moveY == sentMoveY && game.startTime < game.lastSyncTime + 500L) {
			return;
		}
		sentMoveX = mob.moveX;
		sentMoveY = mob.moveY;
		// Restarts the 500 ms interval from this send.
		game.lastSyncTime = game.startTime;
		// The energy shown in game.ships is copied into the slot first, so packState sends that
		// value.
		mob.energy = game.ships.energy;
		game.connection.sendUdp("state " + mob.packState());
	}

	/**
	 * Advances one slot on its own, outside the loop in update.
	 */
	public final void setPlayerTick(int i, int j)
	{
		players[i].update(j);
	}

	/**
	 * Calls render on the other active players first and on the local player last, so the local
	 * player's call comes after all the others.
	 */
	public final void tickPlayers()
	{
		for (int i = 0; i < 64; i++)
		{
			if ((players[i].active) && (i != game.gameState.playerId) && (players[i].team >= 0)) {
				players[i].render();
			}
		}
		// The local slot is checked only for team, not for active.
		if (players[game.gameState.playerId].team >= 0) {
			players[game.gameState.playerId].render();
		}
	}

	/**
	 * Same order as tickPlayers, calling attach instead of render.
	 */
	public final void renderPlayers()
	{
		for (int i = 0; i < 64; i++)
		{
			if ((players[i].active) && (i != game.gameState.playerId) && (players[i].team >= 0)) {
				players[i].attach();
			}
		}
		if (players[game.gameState.playerId].team >= 0) {
			players[game.gameState.playerId].attach();
		}
	}

	public final void renderEffects()
	{
		// While spectating (team < 0) every active player gets a health bar; on a team only the local
		// player does, and only with settings.spectating set.
		if (game.gameState.team < 0) {
			for (int i = 0; i < 64; i++)
			{
				if ((players[i].active) && (players[i].team >= 0)) {
					players[i].detach();
				}
			}
		}
		if ((game.settings.showOwnHealthBar) && (game.gameState.team >= 0)) {
			players[game.gameState.playerId].detach();
		}
	}

	/**
	 * Fills a slot for a joining player: kills and deaths go to 0, the position to (2048, 2048),
	 * and friction to 1.0, which is what updateTeamScores adds for each slot.
	 */
	public final void addPlayer(int index, String name, int team, int points, String suffix, double rating, double pathRange, int targetIndex)
	{
		players[index].name = name;
		int i = name.length();
		while (game.engine.textWidth(name.substring(0, i)) > 100) {
			i--;
		}
		// slot is set to the slot index, both here and on removal.
		players[index].slot = index;
		players[index].team = team;
		players[index].targetIndex = targetIndex;
		players[index].points = points;
		players[index].suffix = suffix;
		players[index].rating = rating;
		players[index].pathRange = pathRange;
		players[index].friction = 1.0D;
		new StringBuilder().append((int) players[index].friction).append("/").append(11 - (int) pathRange);
		players[index].active = true;
		players[index].kills = 0;
		players[index].deaths = 0;
		players[index].posX = 2048.0F;
		players[index].posY = 2048.0F;
		players[index].loadSprite();
		// Each player gets its own duplicated emitters, so enabling one does not affect the shared
		// templates; only the idle emitter is registered with the particle system here, in place of
		// the one of the slot's last player.
		if (game.settings.particlesEnabled)
		{
			if (players[index].emitterIdle != null)
				game.particles.removeEmitter(players[index].emitterIdle);
			players[index].emitterIdle = ((ConfigurableEmitter)game.properties.get("smoke")).duplicate();
			players[index].emitterIdle.setPosition(0.0F, 0.0F, false);
			players[index].emitterIdle.setEnabled(false);
			players[index].emitterIdle.reset();
			game.particles.addEmitter(players[index].emitterIdle);
			
			players[index].emitterFire = ((ConfigurableEmitter)game.properties.get("healthbonus")).duplicate();
			players[index].emitterFire.setEnabled(false);
			
			players[index].emitterSmoke = ((ConfigurableEmitter)game.properties.get("shipexplosion1")).duplicate();
			players[index].emitterSmoke.setEnabled(false);
			
			players[index].emitterSpark = ((ConfigurableEmitter)game.properties.get("shipexplosion2")).duplicate();
			players[index].emitterSpark.setEnabled(false);
		}
		if (!game.currentScreen.isReplay()) {
			game.connection.send("getstats " + index);
		}
		System.err.println("New player added: " + name + "   Index: " + index);
	}

	public final void removePlayer(int index)
	{
		System.err.println("Player removed " + players[index].name + "   Index: " + index);
		// The leave message needs a name; since name is cleared below, removing the same slot
		// twice announces it only once.
		if (players[index].name != null) {
			game.chat.addMessage(players[index].name + " left game . . .", 1);
		}
		players[index].name = null;
		players[index].slot = index;
		players[index].active = false;
		// Setting team to -1 hides the slot from counts, rendering, navigation and the bottom
		// of every sort.
		players[index].team = -1;
	}

	/**
	 * Clears per-round stats in every slot, along with the local altMode and vip that mirror
	 * carryingFlag and elected; team, name and active stay, so players keep their slots.
	 */
	public final void reset()
	{
		for (int i = 0; i < 64; i++)
		{
			players[i].carryingFlag = false;
			players[i].elected = false;
			players[i].points = 0;
			players[i].kills = 0;
			players[i].deaths = 0;
			players[i].damageDealt = 0.0F;
			players[i].damageTaken = 0.0F;
		}
		game.gameState.altMode = false;
		game.gameState.vip = false;
		game.gameState.needsRedraw = true;
	}

	public final void setPlayerPosition(int index, float x, float y)
	{
		players[index].posX = x;
		players[index].posY = y;
	}

	public final void setPlayerMove(int index, int moveX, int moveY)
	{
		players[index].moveX = moveX;
		players[index].moveY = moveY;
	}

	public final void setDead(int index, boolean dead)
	{
		players[index].dead = dead;
		// Only the local player's death touches needsRedraw, copying game.initialized into it.
		if ((dead) && (index == game.gameState.playerId)) {
			game.gameState.needsRedraw = game.initialized;
		}
	}

	public final void setPlayerLocked(int index, boolean hidden)
	{
		players[index].hidden = hidden;
	}

	public final void setCarryingFlag(int index, boolean carryingFlag, int flagIndex)
	{
		players[index].carryingFlag = carryingFlag;
		players[index].flagIndex = flagIndex;
		// gameState.altMode mirrors the local slot's carryingFlag; reset clears both.
		if (index == game.gameState.playerId)
		{
			game.gameState.altMode = carryingFlag;
		}
	}

	public final void setElected(int index, boolean elected)
	{
		players[index].elected = elected;
		if (index == game.gameState.playerId) {
			game.gameState.vip = elected;
		}
	}

	/**
	 * Clears elected in every slot and the local vip mirror; carryingFlag and altMode are left as
	 * they are.
	 */
	public final void clearFlags()
	{
		Mob[] all = players;
		for (int i = 0; i < 64; i++)
		{
			Mob player = all[i];
			player.elected = false;
		}
		game.gameState.vip = false;
	}

	public final void setPlayerTeam(int index, int team)
	{
		players[index].team = team;
		// Team scores are recomputed on each team change.
		updateTeamScores();
	}

	public final void setPlayerRank(int index, int points)
	{
		// Writes to slots 60 to 63 are dropped here, and the matching getters return 0 for them.
		if (index < 60) {
			players[index].points = points;
		}
	}

	public final void setKills(int index, int kills)
	{
		if (index < 60) {
			players[index].kills = kills;
		}
	}

	public final void setDeaths(int index, int deaths)
	{
		if (index < 60) {
			players[index].deaths = deaths;
		}
	}

	public final void setDamageDealt(int index, float damageDealt)
	{
		if (index < 60) {
			players[index].damageDealt = damageDealt;
		}
	}

	public final void setDamageTaken(int index, float damageTaken)
	{
		if (index < 60) {
			players[index].damageTaken = damageTaken;
		}
	}

	public final void touchPlayer(int index, boolean flag)
	{
		// Has no effect.
	}

	public final void setPlayerHealth(int index, float value)
	{
		// A turret's health can only go down here: with health 50, a value of 70 is ignored and a
		// value of 30 is kept.
		if (index > 63)
		{
			Turret turret = (Turret)game.currentLevel.turrets.get(index - 64);
			if (value < turret.health) {
				turret.health = value;
			}
			return;
		}
		players[index].health = value;
		// Mirrored into the ship display only while spectating (team -1) and this player is the
		// followed target.
		if ((game.gameState.team == -1) && (game.gameState.targetIndex == index)) {
			game.ships.health = value;
		}
	}

	/**
	 * Works like setPlayerHealth for slots, without the turret case.
	 */
	public final void setPlayerMana(int index, int value)
	{
		players[index].energy = value;
		if ((game.gameState.team == -1) && (game.gameState.targetIndex == index)) {
			game.ships.energy = value;
		}
	}

	/**
	 * Records stuckTicks and snapshots the current position as lastX and lastY.
	 */
	public final void setPlayerSlot(int index, int stuckTicks)
	{
		players[index].stuckTicks = stuckTicks;
		players[index].lastX = players[index].posX;
		players[index].lastY = players[index].posY;
	}

	public final void setPlayerTimer(int index, long timeStamp)
	{
		players[index].timeStamp = timeStamp;
	}

	/**
	 * A negative index returns 0 instead of indexing the array.
	 */
	public final float getPlayerHealth(int index)
	{
		if (index >= 0) {
			return players[index].health;
		}
		return 0.0F;
	}

	public final int getPlayerMana(int index)
	{
		if (index >= 0) {
			return players[index].energy;
		}
		return 0;
	}

	public final float playerX(int index)
	{
		return players[index].posX;
	}

	public final float playerY(int index)
	{
		return players[index].posY;
	}

	public final int getKills(int index)
	{
		if (index < 60) {
			return players[index].kills;
		}
		return 0;
	}

	public final int getDeaths(int index)
	{
		if (index < 60) {
			return players[index].deaths;
		}
		return 0;
	}

	public final float getDamageDealt(int index)
	{
		if (index < 60) {
			return players[index].damageDealt;
		}
		return 0.0F;
	}

	public final float getDamageTaken(int index)
	{
		if (index < 60) {
			return players[index].damageTaken;
		}
		return 0.0F;
	}

	public final String getName(int index)
	{
		if (index > 63) {
			// Turret team 0 to 3 picks the colour name; any other team falls through to
			// players[index], which throws for indexes of 64 and up.
			switch (((Turret)game.currentLevel.turrets.get(index - 64)).team)
			{
			case 0: 
				return "A green turret";
			case 1: 
				return "A red turret";
			case 2: 
				return "A blue turret";
			case 3: 
				return "A yellow turret";
			}
		}
		return players[index].name;
	}

	public final int getTeam(int index)
	{
		// Indexes from 64 up return the team of the turret at index minus 64.
		if (index > 63) {
			return ((Turret)game.currentLevel.turrets.get(index - 64)).team;
		}
		return players[index].team;
	}

	public final int getPlayerLevel(int index)
	{
		if (index < 60) {
			return players[index].level;
		}
		return 0;
	}

	public final boolean onExplosion(int index)
	{
		return false;
	}

	/**
	 * Searches forward from current for an active slot with team 0 or more, skipping the local
	 * player and current itself, then wraps to the slots before it; with current 5 it checks 6 to
	 * 63, then 0 to 4. Starts at 0 when current is -1, and returns current when no slot qualifies.
	 */
	public final int nextTarget(int current)
	{
		int i = -1;
		int j = current;
		if (current == -1) {
			j = 0;
		}
		int k = j;
		while (k < 64)
		{
			if ((k != game.gameState.playerId) && (players[k].active) && (players[k].team >= 0) && (current != k))
			{
				i = k;
				break;
			}
			k++;
		}
		if (i == -1) {
			for (k = 0; k < j; k++) {
				if ((k != game.gameState.playerId) && (players[k].active) && (players[k].team >= 0) && (current != k))
				{
					i = k;
					break;
				}
			}
		}
		if (i == -1) {
			i = current;
		}
		return i;
	}

	/**
	 * Mirror of nextTarget that searches downward: from current towards 0, then wrapping from 63
	 * down to just above current. With current -1 the search starts at 63, and -1 comes back when
	 * no slot qualifies.
	 */
	public final int previousTarget(int current)
	{
		int i = -1;
		boolean bool = false;
		int j = current;
		if (current == -1)
		{
			bool = true;
			j = 63;
		}
		int k = j;
		while (k >= 0)
		{
			if ((k != game.gameState.playerId) && (players[k].active) && (players[k].team >= 0) && (current != k))
			{
				i = k;
				break;
			}
			k--;
		}
		if (i == -1) {
			for (k = 63; k > j; k--) {
				if ((k != game.gameState.playerId) && (players[k].active) && (players[k].team >= 0) && (current != k))
				{
					i = k;
					break;
				}
			}
		}
		if ((i == -1) && (!bool)) {
			i = current;
		}
		return i;
	}

	/**
	 * Exact match ignoring case, among active slots only; returns -1 when there is none.
	 */
	public final int findPlayerIndex(String name)
	{
		for (int i = 0; i < 64; i++)
		{
			String playerName;
			if ((players[i].active) && ((playerName = players[i].name) != null) && (playerName.toLowerCase().compareTo(name.toLowerCase()) == 0)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first pass looks for an exact match ignoring case, the second for a name that starts
	 * with the given text; neither checks active. An empty string returns the first slot with a
	 * non-null name unless some slot's name is itself empty.
	 */
	public final int findPlayerByPrefix(String name)
	{
		for (int i = 0; i < 64; i++)
		{
			String playerName;
			if (((playerName = players[i].name) != null) && (playerName.compareToIgnoreCase(name) == 0)) {
				return i;
			}
		}
		int j = name.length();
		for (int i = 0; i < 64; i++)
		{
			String playerName, prefix;
			if (((playerName = players[i].name) != null) && (playerName.length() >= j) && ((prefix = playerName.substring(0, j)).compareToIgnoreCase(name) == 0)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Adds each slot's friction, truncated to int, to the entry at its targetIndex, then turns
	 * entries 0 and 1 into two percentages that sum to 100, dividing by the lower score, or by 1
	 * when that score is 0.
	 */
	public final void updateTeamScores()
	{
		for (int i = 0; i < 4; i++) teamScores[i] = 0;
		for (int i = 0; i < 64; i++) {
			if (players[i] != null) 
				if (players[i].targetIndex >= 0) 
				teamScores[players[i].targetIndex] = (int)(teamScores[players[i].targetIndex] + players[i].friction);
		}
		double divisor = teamScores[0] <= teamScores[1] ? teamScores[0] : teamScores[1];
		if (divisor == 0.0D) divisor = 1.0D;
		// Scores of 3 and 5 give an exponent of (3 - 5) / 3 * 5 = -3.33, so d is 100 / (1 +
		// 0.000464) = 99.95 and the labels read W+99.95 and W+0.05; equal scores give W+50 each.
		double d = 1.0D / (1.0D + Math.pow(10.0D, (teamScores[0] - teamScores[1]) / divisor * 5.0D)) * 100.0D;
		DecimalFormat format = new DecimalFormat("#.##");
		scoreLabels[0] = ("W+" + format.format(d));
		scoreLabels[1] = ("W+" + format.format(100.0D - d));
	}
}
