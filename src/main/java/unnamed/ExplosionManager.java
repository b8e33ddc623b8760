/*
 * Shows explosions either as particle emitters or as sprite animations, chosen on each spawn call
 * by game.settings.particlesEnabled. Emitters are copied from templates in game.properties and
 * handed to game.particles. Sprite effects are kept in effects: update advances them each tick and
 * drops finished ones, and draw renders those that remain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import org.newdawn.slick.particles.ConfigurableEmitter;

import spark.Spark;

public final class ExplosionManager
{
	private final ArrayList effects = new ArrayList();
	private final Spark game;
	
	public ExplosionManager(Spark game) {
		this.game = game;
	}
	
	public final void update()
	{
		ListIterator listIterator = effects.listIterator();
		SpriteEffect effect;
		while (listIterator.hasNext())
		{
			effect = (SpriteEffect) listIterator.next();
			effect.advance();
			if (effect.finished)
			{
				// Removing through the iterator keeps the walk valid while the list shrinks.
				listIterator.remove();
			}
		}
	}
	
	public final void spawn(int x, int y, int type)
	{
		if (game.settings.particlesEnabled)
		{
			switch (type)
			{
				case 0:
					// duplicate() gives a copy of the template emitter, so the stored template is
					// never moved or enabled, and several explosions can play at once.
					ConfigurableEmitter effect0 = ((ConfigurableEmitter) game.properties.get("missileexplosion")).duplicate();
					effect0.setPosition(x + 10, y + 10);
					effect0.setEnabled(true);
					game.particles.addEmitter(effect0);
					break;
					
				case 1:
					ConfigurableEmitter effect1 = ((ConfigurableEmitter) game.properties.get("grenadeexplosion")).duplicate();
					// Offsets 22 and 32 are half of the 44 and 64 pixel sprites that SpriteEffect
					// draws for types 1 and 2, which centres the burst on that footprint.
					effect1.setPosition(x + 22, y + 22);
					effect1.setEnabled(true);
					game.particles.addEmitter(effect1);
					break;
					
				case 2:
					ConfigurableEmitter effect2 = ((ConfigurableEmitter) game.properties.get("shipexplosion1")).duplicate();
					effect2.setPosition(x + 32, y + 32);
					effect2.setEnabled(true);
					game.particles.addEmitter(effect2);
					
					ConfigurableEmitter effect3 = ((ConfigurableEmitter) game.properties.get("shipexplosion2")).duplicate();
					effect3.setPosition(x + 32, y + 32);
					effect3.setEnabled(true);
					game.particles.addEmitter(effect3);
					break;
			}
		}
		else
		{
			SpriteEffect effect = new SpriteEffect(game);
			effect.x = x;
			effect.y = y;
			effect.type = type;
			switch (type)
			{
				case 0:
					//Missile explosion
					effect.frameDelay = 35;
					break;
					
				case 1:
					//Grenade explosion
					effect.frameDelay = 35;
					break;
					
				case 2:
					//Ship explosion
					effect.frameDelay = 35;
					break;
			}
			
			// Every type waits 35 ms per frame, so frame 0 stays on screen until game.startTime
			// passes its value at spawn plus 35.
			effect.nextFrameTime = game.startTime + effect.frameDelay;
			effects.add(effect);
		}
	}
	
	public final void draw()
	{
		ListIterator listIterator = effects.listIterator();
		SpriteEffect effect;
		while (listIterator.hasNext())
		{
			effect = (SpriteEffect) listIterator.next();
			effect.draw();
		}
	}
}
