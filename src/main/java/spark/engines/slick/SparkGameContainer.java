package spark.engines.slick;

public class SparkGameContainer
{
}
