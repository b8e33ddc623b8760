package unnamed;

import java.util.Comparator;

/**
 * Orders by team ascending with -1 last, then by points descending within a type.
 */
final class RankComparator implements Comparator
{
	@Override
	public final int compare(Object first, Object second)
	{
		Mob mob1 = (Mob)first;
		Mob mob2 = (Mob)second;
		if (mob1.team == mob2.team)
		{
			if (mob1.points > mob2.points) {
				return -1;
			}
			if (mob1.points == mob2.points) {
				return 0;
			}
			return 1;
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
