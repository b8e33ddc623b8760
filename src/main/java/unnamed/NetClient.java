package unnamed;

public class NetClient
{
}
