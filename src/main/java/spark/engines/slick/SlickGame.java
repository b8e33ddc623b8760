package spark.engines.slick;

public class SlickGame
{
}
