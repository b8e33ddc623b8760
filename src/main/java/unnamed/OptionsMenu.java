package unnamed;

public class OptionsMenu
{
}
