package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import org.newdawn.slick.Color;

import spark.Spark;

/**
 * Owns all live missiles. Missiles created during an update are staged in pendingMissiles and
 * merged at the start of the next update.
 */
public final class MissileManager
{
	private final Spark game;
	
	private final ArrayList missiles = new ArrayList();
	private final ArrayList pendingMissiles = new ArrayList();
	
	/**
	 * Fuel values are base multiples of 692.857142857. Here 1.4 gives 970, and the 14 used for
	 * maxSpeed gives 9700.
	 */
	public float missileSpeed = (float) (1.4*692.857142857);
	private float maxSpeed = (float) (14*692.857142857);
	public float missileAcceleration = (float) 0.52;
	
	public MissileManager(Spark game) {
		this.game = game;
	}
	
	/**
	 * Update all missiles after every game tick.
	 *
	 * @param delta elapsed time since the last update
	 */
	public final void update(int delta)
	{
		// Merge queued missiles first, so rebounds spawned last tick start moving this tick.
		Missile missile;
		ListIterator pendingMissileIterator = pendingMissiles.listIterator();
		while (pendingMissileIterator.hasNext())
		{
			missile = (Missile) pendingMissileIterator.next();
			missiles.add(missile);
			pendingMissileIterator.remove();
		}
		
		ListIterator missileIterator = missiles.listIterator();
		while (missileIterator.hasNext())
		{
			missile = (Missile) missileIterator.next();
			missile.update(delta);
			// Removal only happens after the fade below 0, not when the missile first hits
			// something.
			if (missile.progress < 0)
			{
				missileIterator.remove();
			}
		}
	}
	
	/**
	 * Launch a new missile.
	 *
	 * @param x x-point of the new missile
	 * @param y y-point of the new missile
	 * @param angle angle of the new missile
	 * @param owner player who owns the missile
	 */
	public final Missile spawn(double x, double y, double angle, int owner)
	{
		Missile missile = new Missile(game);
		missile.x = x;
		missile.y = y;
		missile.startX = x;
		missile.startY = y;
		missile.angle = angle;
		
		missile.ownerIndex = owner;
		missile.team = game.inputState.getTeam(owner);
		
		// Slots 60 and above never use the bouncy settings.
		if (owner < 60 && game.inputState.players[owner].carryingFlag)
		{
			missile.speed = game.currentLevel.fBouncySpeed;
			missile.hitStep = (float) (game.currentLevel.fBouncySpeed/10.4);
			// Launching overwrites the shared missileSpeed with the level lifetime, and this value
			// becomes the new missile's fuel.
			missileSpeed = game.currentLevel.fBouncyTtl;
		}
		else
		{
			missile.speed = game.currentLevel.bouncySpeed;
			missile.hitStep = (float) (game.currentLevel.bouncySpeed/10.4);
			missileSpeed = game.currentLevel.bouncyTtl;
		}
		
		// In superBouncyMode every launched missile gets the larger fixed budget of about 9700.
		missile.fuel = game.currentLevel.superBouncyMode ? maxSpeed : missileSpeed;
		missile.maxFuel = missile.fuel;
		
		// Teams outside 0..3 keep a colour of 0,0,0.
		switch(missile.team)
		{
			case 0:
				Color color0 = new Color(game.settings.teamColor0);
				missile.red = color0.r;
				missile.green = color0.g;
				missile.blue = color0.b;
				break;
			
			case 1:
				Color color1 = new Color(game.settings.teamColor1);
				missile.red = color1.r;
				missile.green = color1.g;
				missile.blue = color1.b;
				break;
			
			case 2:
				Color color2 = new Color(game.settings.teamColor2);
				missile.red = color2.r;
				missile.green = color2.g;
				missile.blue = color2.b;
				break;
			
			case 3:
				Color color3 = new Color(game.settings.teamColor3);
				missile.red = color3.r;
				missile.green = color3.g;
				missile.blue = color3.b;
				break;
		}
		
		missile.progress = missile.maxProgress;
		// A missile that starts inside a ship or a wall is returned but never added, so it is
		// neither updated nor drawn.
		if (!missile.isBlocked())
		{
			missiles.add(missile);
		}
		
		return missile;
	}
	
	/**
	 * Save a missile to be executed on the next update call.
	 *
	 * @param x x-point of the new missile
	 * @param y y-point of the new missile
	 * @param angle angle of the new missile
	 * @param owner the ID of the player whos bullet this is
	 * @param fuel remaining fuel of the new missile
	 */
	public final void queue(double x, double y, double angle, int owner, int fuel)
	{
		// Rebound missiles always use the normal bouncySpeed, even if the shooter's ship is
		// bouncy, and they keep only the fuel passed in.
		Missile missile = new Missile(game);
		missile.x = x;
		missile.y = y;
		missile.startX = x;
		missile.startY = y;
		missile.angle = angle;
		
		missile.ownerIndex = owner;
		missile.team = game.inputState.getTeam(owner);
		
		missile.speed = (float) (game.currentLevel.bouncySpeed);
		missile.hitStep = (float) (game.currentLevel.bouncySpeed/10.4);
		
		switch(missile.team)
		{
			case 0:
				Color color0 = new Color(game.settings.teamColor0);
				missile.red = color0.r;
				missile.green = color0.g;
				missile.blue = color0.b;
				break;
			
			case 1:
				Color color1 = new Color(game.settings.teamColor1);
				missile.red = color1.r;
				missile.green = color1.g;
				missile.blue = color1.b;
				break;
			
			case 2:
				Color color2 = new Color(game.settings.teamColor2);
				missile.red = color2.r;
				missile.green = color2.g;
				missile.blue = color2.b;
				break;
			
			case 3:
				Color color3 = new Color(game.settings.teamColor3);
				missile.red = color3.r;
				missile.green = color3.g;
				missile.blue = color3.b;
				break;
		}
		
		missile.fuel = fuel;
		missile.maxFuel = missile.fuel;
		
		missile.progress = missile.maxProgress;
		if (!missile.isBlocked())
		{
			pendingMissiles.add(missile);
		}
	}
	
	/**
	 * Render all missiles on the screen.
	 */
	public final void render()
	{
		ListIterator missileIterator = missiles.listIterator();
		Missile missile;
		while (missileIterator.hasNext())
		{
			missile = (Missile) missileIterator.next();
			missile.render();
		}
	}
}
