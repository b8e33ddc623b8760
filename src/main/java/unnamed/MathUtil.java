package unnamed;

public class MathUtil
{
}
