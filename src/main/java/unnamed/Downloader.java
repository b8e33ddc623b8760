package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class Downloader
{
	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
	 */
	public static String hash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				// b & 0xff keeps a negative byte from sign-extending, so -1 prints as ff. %02x
				// keeps the leading zero, e.g. 10 prints as 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}

	/**
	 * CRC32 of everything left in the stream, which is then closed; -1 if it cannot be read.
	 */
	public static long checksum(InputStream in)
	{
		CRC32 crc = new CRC32();
		try (InputStream stream = in)
		{
			byte[] buffer = new byte[8192];
			// read returns -1 at the end. A short read adds only its n bytes.
			for (int n; (n = stream.read(buffer)) != -1; )
			{
				crc.update(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			// -1 can never be a CRC32 value, because those run from 0 to 2^32-1.
			return -1L;
		}
		return crc.getValue();
	}

	public static double round(double value, int places)
	{
		// Rounds exactly as MathUtil.round does.
		return MathUtil.round(value, places);
	}

	/**
	 * Returns text unchanged: strings are kept in clear.
	 */
	public static String decode(String text)
	{
		return text;
	}
}
