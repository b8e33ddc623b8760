/*
 * Holds no state; its constructor ignores the game it is given.
 */
package unnamed;

import spark.Spark;

public final class Overlay
{		
	public Overlay(Spark game)
	{
	}
}
