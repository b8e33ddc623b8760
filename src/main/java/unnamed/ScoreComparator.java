package unnamed;

import java.util.Comparator;

/**
 * Orders by typeIndex ascending with -1 last, then by maxSpeed descending within a type.
 */
final class ScoreComparator implements Comparator
{
	@Override
	public final int compare(Object first, Object second)
	{
		Mob mob1 = (Mob)first;
		Mob mob2 = (Mob)second;
		if (mob1.typeIndex == mob2.typeIndex)
		{
			if (mob1.maxSpeed > mob2.maxSpeed) {
				return -1;
			}
			if (mob1.maxSpeed == mob2.maxSpeed) {
				return 0;
			}
			return 1;
		}
		if (mob1.typeIndex == -1) {
			return 1;
		}
		if (mob2.typeIndex == -1) {
			return -1;
		}
		if (mob1.typeIndex < mob2.typeIndex) {
			return -1;
		}
		return 1;
	}
}
