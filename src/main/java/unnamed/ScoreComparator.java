package unnamed;

import java.util.Comparator;

/**
 * Orders by team ascending with -1 last, then by rating descending within a type.
 */
final class ScoreComparator implements Comparator
{
	@Override
	public final int compare(Object first, Object second)
	{
		Mob mob1 = (Mob)first;
		Mob mob2 = (Mob)second;
		if (mob1.team == mob2.team)
		{
			if (mob1.rating > mob2.rating) {
				return -1;
			}
			if (mob1.rating == mob2.rating) {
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
