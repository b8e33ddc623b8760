package unnamed;

public class Particles
{
}
