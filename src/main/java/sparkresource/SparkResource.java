/*
 * An empty class whose package anchors the game's resource lookups.
 */
package sparkresource;

public class SparkResource
{
}
