package unnamed;

public class ChatBox
{
}
