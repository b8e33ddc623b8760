package unnamed;

public class MessageBoard
{
}
