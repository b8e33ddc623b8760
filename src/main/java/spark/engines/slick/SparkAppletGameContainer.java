package spark.engines.slick;

public class SparkAppletGameContainer
{
}
