/*
 * Pools Particle objects. spawn reuses the first dead entry or appends a new one, update moves
 * each live particle and marks it dead once game.startTime passes its expireTime, and draw paints
 * only the live ones. Particle.update sets expireTime to 0 on terrain contact, so the expiry check
 * right after it retires that particle in the same pass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

import spark.Spark;

public final class ParticleList 
{
    private final ArrayList particles = new ArrayList();
    private final Spark game;

    public ParticleList(Spark game) 
    {
        this.game = game;
    }

    public final void update(int dt) 
    {
        ListIterator iterator = this.particles.listIterator();

        while(iterator.hasNext()) 
        {
            Particle particle = (Particle)iterator.next();
            if(particle.alive) 
            {
                particle.update(dt);
                if(game.startTime > particle.expireTime) 
                {
                    particle.alive = false;
                }
            }
        }
    }

    public final void spawn(double x, double y, double angle) 
    {
        Particle particle = null;
        ListIterator iterator = this.particles.listIterator();

        while(iterator.hasNext()) 
        {
            Particle candidate = (Particle)iterator.next();
            if(!candidate.alive)          
            {
                particle = candidate;
                break;
            }
        }

        if(particle != null)         
        {
            particle.alive = true;
        } 
        else 
        {
            particle = new Particle(game);
            this.particles.add(particle);
            particle.alive = true;
        }

        // Position is copied before x and y are reused as scratch for the unit vector.
        particle.x = x;
        particle.y = y;
        x = Math.cos(angle);
        y = Math.sin(angle);
        // Negating both components points the particle opposite to the given angle: an angle of 0
        // gives atan2(-0.0, -1.0), which is -π.
        particle.angle = Math.atan2(-y, -x);
        float roll = game.random.nextFloat();
        // Each offset is 1.5 times a roll, so the difference of the two turns the heading by
        // less than 1.5 radians either way.
        float offset = 1.5F * roll;
        x = offset;
        roll = game.random.nextFloat();
        offset = 1.5F * roll;
        particle.angle += x;
        particle.angle -= offset;
        int randomValue = game.random.nextInt(100);
        // Red and green share one value from 156 to 255, and blue is drawn separately from 0 to
        // 254.
        int brightness = 255 - randomValue;
        randomValue = game.random.nextInt(255);
        particle.red = brightness;
        particle.green = brightness;
        particle.blue = randomValue;
        // Lifetime is 70 to 219 units of game.startTime, and speed is below 0.05 per unit of dt.
        particle.expireTime = game.startTime + 70L + game.random.nextInt(150);
        roll = game.random.nextFloat();
        particle.speed = 0.05F * roll;
    }

    public final void draw() 
    {
        ListIterator iterator = particles.listIterator();

        while(iterator.hasNext()) 
        {
            Particle particle = (Particle)iterator.next();
            if(particle.alive) 
            {
                particle.draw();
            }
        }
    }
}
