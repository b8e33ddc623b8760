package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import spark.Spark;
import spark.Stage;
import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;
import sparkresource.SparkResource;

/**
 * The rules of play on the two-team map, in one game without a window (a JVM holds one game):
 * alice (slot 0, team 0) is the local player, bob (slot 1, team 1) another, and the server's lines
 * go through the dispatcher as they come.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest
{
	/**
	 * The tests share this game and run in name order, so each starts from what the earlier ones
	 * left.
	 */
	private static Stage mapSite;
	private static Spark spark;

	@BeforeClass
	public static void startGame() throws Exception
	{
		mapSite = new Stage();
		mapSite.stub("MapSite");
		File dir = Files.createTempDirectory("play").toFile();
		new File(dir, "replays").mkdir();
		new File(dir, "maps").mkdir();
		Spark.dataDirectory = dir.getPath() + "/";
		spark = new Spark();
		spark.collisionImage = ImageIO.read(SparkResource.class.getResourceAsStream("imgCollision.png"));
		spark.shipCollisionImage = ImageIO.read(SparkResource.class.getResourceAsStream("imgShipCollision.png"));
		spark.settings.particlesEnabled = false;
		spark.currentScreen = new GameMode("Live");
		spark.gameView = new GameView(spark);
		spark.engine = new SlickEngine(spark);
		spark.engine.game = new SlickGame(spark, spark.engine);
		// alice at (1888, 2048), bob at (2192, 2080); later tests move them back here.
		server("joingame 0", "mapname TwoTeams.map", "newplayer 0 0 alice", "newplayer 1 1 bob", "position 0 1888 2048", "position 1 2192 2080");
	}

	@AfterClass
	public static void stopMapSite()
	{
		mapSite.close();
	}

	private static void server(String... lines)
	{
		for (String line : lines)
			spark.connection.pending.add(line);
		spark.connection.poll();
	}

	private static int tile(int x, int y)
	{
		// mapSlots is row by row: index x + y * mapWidth.
		return spark.currentLevel.mapdata.mapSlots[x + y * spark.currentLevel.mapdata.mapWidth];
	}

	// puts alice's ship (32 px, its body 5 px in) over the tile and lets her check what she touches
	private static void touch(int x, int y)
	{
		// Tiles are 16 px: tile (30, 122) puts the ship at (472, 1944), its 32 px centred on the
		// tile's (480, 1952).
		spark.inputState.setPlayerPosition(0, (x << 4) - 8, (y << 4) - 8);
		spark.currentLevel.touchObjects();
	}

	private static void frames(int ms)
	{
		// startTime moves with each 20 ms step; 3000 ms is 150 steps.
		for (int t = 0; t < ms; t += 20)
		{
			spark.startTime += 20;
			spark.inputState.update(20);
			spark.ships.update(20);
		}
	}

	@Test
	public void flagAndSwitchTileCodesAreTheMapsHolderCodes()
	{
		// team 0's holder for the red flag and team 1's for the green one, empty, as the map has them
		assertEquals(0x8019, SparkMap.flagTileId(0, 1));
		assertEquals(0x8020, SparkMap.flagTileId(1, 0));
		// a flag on its own team's holder, as the map has it at the start
		assertEquals(0x801C, SparkMap.switchTileId(0, 0));
		assertEquals(0x8025, SparkMap.switchTileId(1, 1));
		assertEquals(0x8088, SparkMap.flagTileId(4, 2));
		// the map starts its round with the flags on their holders
		assertEquals(0x801C, tile(30, 128));
		assertEquals(0x8019, tile(30, 122));
	}

	@Test
	public void job3AnotherPlayersHitsDeathAndRespawnReachItsShipTheTabsAndItsFlag()
	{
		// grab 1 0 gives bob flag 0, which his death drops; a 9-damage hit takes 224 to 215.
		server("grab 1 0", "hit 1 0 1 9 224.0 2200 2096 0.0 9.0 9.0 5");
		assertEquals(215.0F, spark.inputState.getPlayerHealth(1), 0.0F);
		assertEquals(9.0F, spark.inputState.getDamageDealt(0), 0.0F);
		assertEquals(9.0F, spark.inputState.getDamageTaken(1), 0.0F);

		server("death 1 0 1 1");
		assertTrue(spark.inputState.players[1].dead);
		assertEquals(1, spark.inputState.getKills(0));
		assertEquals(1, spark.inputState.getDeaths(1));
		// the green flag bob carried lies where he died
		Flag flag = spark.currentLevel.flags.get(0);
		assertTrue(flag.active);
		// Where he died plus 16, half the 32 px ship.
		assertEquals(2192 + 16, flag.x, 0.0F);

		// A dead player's position line respawns him at full health.
		server("position 1 2192 2080");
		assertFalse(spark.inputState.players[1].dead);
		assertEquals(224.0F, spark.inputState.getPlayerHealth(1), 0.0F);
		// alice, of the flag's team, sends it home by driving over it
		touch(2208 >> 4, 2096 >> 4);
		assertFalse(flag.active);
		assertEquals(0x801C, tile(30, 128));
	}

	@Test
	public void job5FlagTakenToTheOwnHolderScoresTheSwitchTakesTheTeamsColourTheTurretFalls()
	{
		// alice takes team 1's flag from its holder, which sets altMode.
		touch(225, 128);
		assertTrue(spark.inputState.players[0].carryingFlag);
		assertEquals(1, spark.inputState.players[0].flagIndex);
		assertTrue(spark.gameState.altMode);
		assertEquals(SparkMap.flagTileId(1, 1), tile(225, 128));

		// Team 0's holder for the red flag.
		touch(30, 122);
		assertFalse(spark.inputState.players[0].carryingFlag);
		assertEquals(1, spark.hud.teamScores[0]);
		assertEquals(SparkMap.switchTileId(0, 1), tile(30, 122));

		// The switch takes alice's team and counts 1 for team 0.
		touch(127, 128);
		assertEquals(0, ((Switch) spark.currentLevel.switches.get(0)).team);
		assertEquals(SparkMap.switchTileId(0, 4), tile(127, 128));
		assertEquals(1, spark.currentLevel.counters[0]);

		// bob's hits on the turret, which the server sends to all: 224 health, then none
		server("turrethit 1 64 2 100 2040 1928 0.0", "turrethit 1 64 2 100 2040 1928 0.0");
		assertEquals(24.0F, ((Turret) spark.currentLevel.turrets.get(0)).health, 0.0F);
		assertNotEquals(0, tile(127, 120) & 0x8000);
		server("turrethit 1 64 2 100 2040 1928 0.0");
		assertEquals(2728, tile(127, 120));

		// a new round puts it all back
		server("restartgame 1");
		assertEquals(0, spark.hud.teamScores[0]);
		assertEquals(0x801C, tile(30, 128));
		assertEquals(-1, ((Switch) spark.currentLevel.switches.get(0)).team);
		assertEquals(224.0F, ((Turret) spark.currentLevel.turrets.get(0)).health, 0.0F);
	}

	@Test
	public void shipsStopAtWallsAndShotsHitShipsButNotSpectators()
	{
		// Driving up for 3 s from y 1700; a wall stops her between 1600 and 1620.
		spark.inputState.setPlayerPosition(0, 1888, 1700);
		spark.inputState.setPlayerMove(0, 0, -1);
		frames(3000);
		float y = spark.inputState.playerY(0);
		assertTrue("y " + y, y > 1600 && y < 1620);
		spark.inputState.setPlayerMove(0, 0, 0);

		// bob's laser from 60 px right of alice's centre, flying left
		String laser = "laser 1 " + (1888 + 76) + " " + (y + 16) + " 3.1416 0";
		spark.ships.reset();
		server(laser);
		frames(500);
		assertEquals(224.0F - 9, spark.ships.health, 0.0F);
		// As a spectator (team -1) the same laser does nothing.
		server("changeteam 0 -1", laser);
		frames(500);
		assertEquals(224.0F - 9, spark.ships.health, 0.0F);
		// Back on team 0 for the later tests.
		server("changeteam 0 0");
	}

	@Test
	public void aKillGivesTheLocalKillerTheMapsHealthBonusUpToFullHealth()
	{
		spark.ships.reset();
		spark.ships.health = 100.0F;
		server("death 1 0 1 1");
		// alice killed bob: her health rises by regenRate.
		assertEquals(100.0F + spark.ships.regenRate, spark.ships.health, 0.0F);
		// another's kill gives alice nothing; a bonus past full health stops there
		server("position 1 2192 2080", "death 0 1 1 1");
		assertEquals(100.0F + spark.ships.regenRate, spark.ships.health, 0.0F);
		spark.ships.health = 200.0F;
		server("position 0 1888 2048", "death 1 0 2 2", "position 1 2192 2080");
		assertEquals(spark.ships.maxHealth, spark.ships.health, 0.0F);
	}

	@Test
	public void aShipDrivenIntoTheMapsLastRowAndColumnStaysInTheMap()
	{
		// No assertion: the test passes if driving into the edge throws nothing.
		spark.inputState.setPlayerPosition(0, 4070, 4070);
		spark.inputState.setPlayerMove(0, 1, 1);
		frames(200);
		spark.inputState.setPlayerMove(0, 0, 0);
		// Back to the start for the later tests.
		spark.inputState.setPlayerPosition(0, 1888, 2048);
	}

	@Test
	public void theRoundClockStandsWhilePausedStartsAgainWithANewRoundAndTimerSetsItsLimit()
	{
		server("restartgame 1");
		// 61 s is 1:01; the 5 s ticked while paused leave it there.
		spark.hud.tickClock(61000);
		server("pause 1");
		spark.hud.tickClock(5000);
		assertEquals(1L, spark.hud.minutes);
		assertEquals(1L, spark.hud.seconds);
		server("unpause 1 0", "settimer 1 10");
		// 10 minutes: 10 * 60 * 1000 = 600000 ms.
		assertEquals(600000L, spark.hud.timeLimitMs);
		server("restartgame 1");
		spark.hud.tickClock(20);
		assertEquals(20L, spark.hud.elapsedMs);
		// 0 clears the limit.
		server("settimer 1 0");
		assertEquals(0L, spark.hud.timeLimitMs);
	}

	@Test
	public void damageGoesByWeaponAndByWhetherTheShipCarriesAFlag() throws Exception
	{
		spark.ships.reset();
		spark.ships.hitLaser(1, 1, 0, 0, 0.0F);
		spark.ships.hitMissile(1, 1, 0, 0);
		// A laser does 9 and a missile 34.
		assertEquals(224.0F - 9 - 34, spark.ships.health, 0.0F);
		// a teammate's shots do nothing without friendly fire
		spark.ships.hitLaser(2, 0, 0, 0, 0.0F);
		assertEquals(224.0F - 9 - 34, spark.ships.health, 0.0F);

		// With altMode, which the flag pick-up sets, a laser does the level's fLaserDamage;
		// loadWeaponStats takes the new value.
		spark.currentLevel.fLaserDamage = 20;
		spark.ships.loadWeaponStats();
		spark.gameState.altMode = true;
		spark.ships.hitLaser(1, 1, 0, 0, 0.0F);
		spark.gameState.altMode = false;
		assertEquals(224.0F - 9 - 34 - 20, spark.ships.health, 0.0F);

		// a hit is reported with the health the ship had before it
		spark.ships.reset();
		spark.ships.hitGrenade(1, 1);
		File replay = new File(Spark.dataDirectory, "replays").listFiles()[0];
		assertTrue(Stage.await(replay.toPath(), "PLAYERSENT 0 hit 1 3 " + spark.currentLevel.grenadeDamage + " 224.0 "));
	}

	@Test
	public void theKillsTabListsEachTeamByKillsWithSpectatorsLast()
	{
		// carol on team 0 in slot 2, dave a spectator in slot 3.
		server("newplayer 2 0 carol", "newplayer 3 -1 dave");
		spark.inputState.setKills(0, 1);
		spark.inputState.setKills(2, 5);
		spark.hud.collapsed = true;
		spark.hud.activeTab = 2;
		// Makes this update sort at once.
		spark.inputState.nextSortTime = -1;
		spark.inputState.update(0);
		Mob[] sorted = spark.inputState.sortedPlayers;
		// Team 0 by kills (carol 5, alice 1), then bob of team 1, then the spectator.
		assertSame(spark.inputState.players[2], sorted[0]);
		assertSame(spark.inputState.players[0], sorted[1]);
		assertSame(spark.inputState.players[1], sorted[2]);
		assertEquals(-1, sorted[3].team);
	}
}
