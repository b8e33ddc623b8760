/*
 * Stand-in for the site that launches the game after sign-in: prints the two launch arguments
 * of spark.Spark.main for a user name, the gameInfo JSON on line 1 and the gameOptions JSON on
 * line 2. Hash is the lowercase hex MD5 of "shqx" + name, as the client checks it. With a replay
 * file name (one in the data folder's replays/) the options name it as replayFile, to watch it.
 *
 *   java stubs/SignIn.java <name> [host] [port] [replayFile]      (defaults localhost and 17000)
 */

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignIn
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: java stubs/SignIn.java <name> [host] [port] [replayFile]");
			System.exit(1);
		}
		String name = args[0];
		String host = args.length > 1 ? args[1] : "localhost";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 17000;

		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(("shqx" + name).getBytes(StandardCharsets.UTF_8)))
			hash.append(String.format("%02x", b & 0xff));

		System.out.println("{\"Username\":" + quote(name) + ",\"Hash\":\"" + hash + "\",\"IPAddress\":" + quote(host)
				+ ",\"Port\":" + port + ",\"Password\":\"\"}");
		System.out.println("{\"displayWindowed\":true" + (args.length > 3 ? ",\"replayFile\":" + quote(args[3]) : "") + "}");
	}

	// a JSON string literal
	static String quote(String s)
	{
		StringBuilder q = new StringBuilder("\"");
		for (char ch : s.toCharArray())
		{
			if (ch == '"' || ch == '\\')
				q.append('\\').append(ch);
			else if (ch < 0x20)
				q.append(String.format("\\u%04x", (int) ch));
			else
				q.append(ch);
		}
		return q.append('"').toString();
	}
}
