package unnamed;

public class Terrain
{
}
