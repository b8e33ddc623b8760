package unnamed;

public class Pickup
{
}
