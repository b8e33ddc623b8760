package unnamed;

public class Base
{
}
