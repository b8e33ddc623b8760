package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class MathUtil
{
	/**
	 * Rounds half-up (away from zero) to the given number of decimal places, e.g. 1.23456 to 4
	 * places is 1.2346.
	 */
	public static double round(double value, int places)
	{
		// valueOf goes through the double's shortest decimal string, so 2.675 to 2 places gives
		// 2.68. A negative places rounds to tens or hundreds, e.g. 1234.5 to -1 places gives 1230.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Fetches url into file, replacing it. Throws if the url cannot be read (a missing map gives
	 * FileNotFoundException); the file is then left as it was.
	 */
	public static void download(String url, String file) throws IOException
	{
		// The stream is closed even when the copy fails.
		try (InputStream in = new URL(url).openStream())
		{
			Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
