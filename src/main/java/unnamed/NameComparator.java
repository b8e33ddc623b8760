package unnamed;

import java.util.Comparator;

/**
 * Orders by team ascending with -1 last, then by name ignoring case; a null name counts as
 * equal.
 */
final class NameComparator implements Comparator
{
	@Override
	public final int compare(Object first, Object second)
	{
		Mob mob1 = (Mob)first;
		Mob mob2 = (Mob)second;
		if (mob1.team == mob2.team)
		{
			if ((mob1.name != null) && (mob2.name != null)) {
				return mob1.name.compareToIgnoreCase(mob2.name);
			}
			return 0;
		}
		if (mob1.team == -1) {
			return 1;
		}
		if (mob2.team == -1) {
			return -1;
		}
		if (mob1.team < mob2.team) {
			return -1;
		}
		return 1;
	}
}
