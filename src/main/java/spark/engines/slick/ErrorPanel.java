package spark.engines.slick;

public class ErrorPanel
{
}
