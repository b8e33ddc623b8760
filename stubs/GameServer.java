/*
 * Stand-in for the game server: a plain one with no game rules of its own. It accepts clients,
 * gives each the lowest free slot and a team (0 and 1 in turn), names the map, tells each client
 * of the others and relays what one client sends to the others as "<command> <senderSlot> <rest>".
 *
 *   java stubs/GameServer.java [port] [mapfile]      (defaults 17000 and TwoTeams.map)
 *
 * Lines it sends: joingame <slot>, mapname <file>, newplayer <slot> <team> <name>,
 * position <slot> <x> <y>, remove <slot>, changeteam <slot> <team>, ping <ms> (the client's last
 * round trip as measured here; the client answers pong <ms>).
 * Play: a death goes to the others and the dead player's spawn point to everyone as "position", as
 * does a team change to a team (changeteam, or an admin's moveplayer <name> <team>); turrethit,
 * drop and restartgame come back to the sender too.
 * Chat: broadcast goes to the others, teamchat to the sender's team, privatemessage <to> <text> to
 * the named player. The admin commands the client's banners read come back to everyone: alert,
 * pause, lockgame, unlockgame, respawns as they are; settimer <minutes> (the round's time limit)
 * as "settimer <slot> <minutes>"; unpause and settimeout [seconds] as
 * "<command> <slot> <seconds>" and, that many seconds later, "unpause <slot> 0"; muteplayer
 * <name|all|spec|clearall> <kind> as "muteplayer <slot> <kind>" to the players it names.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer
{
	// spawn points in world pixels, per team: the two team areas of stubs/maps/TwoTeams.map
	static final int[] SPAWN_X = {1888, 2192};
	static final int SPAWN_Y = 2048;
	// players of one team stand in a column around the spawn point, 32 px (a ship) apart
	static final int[] ROW = {0, 1, -1, 2, -2};

	static final Object lock = new Object();
	static final Client[] slots = new Client[64];
	static String mapFile;
	static int joined;
	// seconds from an unpause to play; pauses counts pauses and countdowns, the latest one rules
	static final int RESUME_SECONDS = 5;
	static int pauses;

	static class Client
	{
		final Socket socket;
		final PrintWriter out;
		int slot = -1;
		int team;
		String name;
		int x, y;
		long pingSent;
		int rtt;

		Client(Socket socket) throws IOException
		{
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		void send(String line)
		{
			out.println(line);
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 17000;
		mapFile = args.length > 1 ? args[1] : "TwoTeams.map";
		ServerSocket server = new ServerSocket(port);
		System.out.println("GameServer: listening on port " + port + ", map " + mapFile);

		Thread pinger = new Thread(GameServer::pingLoop, "pinger");
		pinger.setDaemon(true);
		pinger.start();

		while (true)
		{
			Socket socket = server.accept();
			socket.setTcpNoDelay(true);
			System.out.println("connection from " + socket.getRemoteSocketAddress());
			Client client = new Client(socket);
			new Thread(() -> serve(client), "client " + socket.getRemoteSocketAddress()).start();
		}
	}

	static void serve(Client c)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] w = line.split(" ", 2);
				String cmd = w[0];
				String rest = w.length > 1 ? w[1] : "";
				synchronized (lock)
				{
					if (c.slot < 0)
					{
						if (cmd.equals("login") && !rest.isEmpty())
							login(c, rest);
						else
							System.out.println("ignored (not logged in): " + line);
						continue;
					}
					switch (cmd)
					{
					case "pong":
						c.rtt = (int) (System.currentTimeMillis() - c.pingSent);
						break;
					case "remove":
						leave(c);
						break;
					case "changeteam":
						try
						{
							c.team = Integer.parseInt(rest.trim());
						}
						catch (NumberFormatException e)
						{
							System.out.println("bad changeteam from slot " + c.slot + ": " + line);
							break;
						}
						changeTeam(c);
						break;
					// an admin's "moveplayer <name> <team>" is the named player's team change
					case "moveplayer":
					{
						String[] w2 = rest.split(" ");
						for (Client p : slots)
							if (p != null && w2.length > 1 && p.name.equalsIgnoreCase(w2[0]))
							{
								p.team = Integer.parseInt(w2[1]);
								changeTeam(p);
							}
						break;
					}
					// a death goes to the others, and the player respawns at once at its spawn point
					case "death":
						System.out.println("death of slot " + c.slot + ": " + rest);
						toOthers(c, cmd + " " + c.slot + " " + rest);
						toAll("position " + c.slot + " " + c.x + " " + c.y);
						break;
					// what the sender does not apply itself comes back to it too, as "<command> <slot> <rest>":
					// its hits on a turret, a dropped flag, a new round, and the admin commands
					case "turrethit":
					case "drop":
					case "restartgame":
					case "alert":
					case "lockgame":
					case "unlockgame":
					case "respawns":
						System.out.println(cmd + " from slot " + c.slot + " " + rest);
						toAll(cmd + " " + c.slot + (rest.isEmpty() ? "" : " " + rest));
						break;
					// chat: team chat goes to the sender's team, a private message to the named player
					case "teamchat":
						System.out.println("team chat from slot " + c.slot + " to team " + c.team);
						for (Client p : slots)
							if (p != null && p != c && p.team == c.team)
								p.send(cmd + " " + c.slot + " " + rest);
						break;
					case "privatemessage":
						System.out.println("private message from slot " + c.slot + ": " + rest);
						for (Client p : slots)
							if (p != null && p.name.equalsIgnoreCase(rest.split(" ")[0]))
								p.send(cmd + " " + c.slot + " " + rest);
						break;
					// settimer <minutes>: the round's time limit, "settimer <slot> <minutes>" to everyone
					case "settimer":
						try
						{
							toAll(cmd + " " + c.slot + " " + Integer.parseInt(rest.trim()));
						}
						catch (NumberFormatException e)
						{
							System.out.println("bad settimer from slot " + c.slot + ": " + line);
						}
						break;
					case "pause":
						System.out.println("pause from slot " + c.slot);
						pauses++;
						toAll("pause " + c.slot);
						break;
					// unpause and a timeout (default 120 s) count down, then "unpause <slot> 0" resumes play
					case "unpause":
					case "settimeout":
					{
						int seconds = cmd.equals("unpause") ? RESUME_SECONDS : rest.isEmpty() ? 120 : Integer.parseInt(rest.trim());
						System.out.println(cmd + " from slot " + c.slot + ": play resumes in " + seconds + " s");
						int pause = ++pauses;
						toAll(cmd + " " + c.slot + " " + seconds);
						int slot = c.slot;
						new Thread(() -> {
							try
							{
								Thread.sleep(seconds * 1000L);
							}
							catch (InterruptedException e) { }
							synchronized (lock)
							{
								// a pause or countdown since then has taken over
								if (pauses == pause)
									toAll("unpause " + slot + " 0");
							}
						}).start();
						break;
					}
					// muteplayer <name|all|spec|clearall> [global|public|clear]: "muteplayer <slot> <kind>" to those it mutes
					case "muteplayer":
					{
						String[] w2 = rest.split(" ");
						String kind = w2[0].equals("clearall") ? "clear" : w2.length > 1 ? w2[1] : "";
						System.out.println("muteplayer from slot " + c.slot + ": " + rest);
						for (Client p : slots)
							if (p != null && (w2[0].equals("clearall") || w2[0].equals("all") && p != c || w2[0].equals("spec") && p.team == -1
									|| p.name.equalsIgnoreCase(w2[0])))
								p.send("muteplayer " + c.slot + " " + kind);
						break;
					}
					default:
						String relayed = cmd + " " + c.slot + (rest.isEmpty() ? "" : " " + rest);
						System.out.println("relay from slot " + c.slot + ": " + relayed);
						toOthers(c, relayed);
					}
				}
			}
		}
		// a line it cannot read (a bad number from an admin command) ends that client like a closed socket
		catch (IOException | RuntimeException e)
		{
			System.out.println("read error: " + e);
		}
		synchronized (lock)
		{
			if (c.slot >= 0)
				leave(c);
		}
		try
		{
			c.socket.close();
		}
		catch (IOException e) { }
		System.out.println("connection closed: " + c.socket.getRemoteSocketAddress());
	}

	static void login(Client c, String name)
	{
		int slot = 0;
		while (slot < 64 && slots[slot] != null)
			slot++;
		if (slot == 64)
		{
			System.out.println("game full, refusing " + name);
			return;
		}
		c.slot = slot;
		c.name = name;
		c.team = joined++ % 2;
		c.x = SPAWN_X[c.team];
		c.y = SPAWN_Y + 32 * ROW[slot % ROW.length];
		slots[slot] = c;
		System.out.println(name + " logged in: slot " + slot + ", team " + c.team + ", at " + c.x + "," + c.y);

		c.send("joingame " + slot);
		c.send("mapname " + mapFile);
		for (Client p : slots)
			if (p != null)
			{
				c.send("newplayer " + p.slot + " " + p.team + " " + p.name);
				c.send("position " + p.slot + " " + p.x + " " + p.y);
			}
		toOthers(c, "newplayer " + c.slot + " " + c.team + " " + c.name);
		toOthers(c, "position " + c.slot + " " + c.x + " " + c.y);
	}

	static void leave(Client c)
	{
		System.out.println(c.name + " left: slot " + c.slot);
		slots[c.slot] = null;
		toOthers(c, "remove " + c.slot);
		c.slot = -1;
	}

	// everyone hears of the team change; a player put on a team starts at the team's spawn point
	static void changeTeam(Client c)
	{
		System.out.println("slot " + c.slot + " changes to team " + c.team);
		toAll("changeteam " + c.slot + " " + c.team);
		if (c.team >= 0 && c.team < SPAWN_X.length)
		{
			c.x = SPAWN_X[c.team];
			toAll("position " + c.slot + " " + c.x + " " + c.y);
		}
	}

	static void toAll(String line)
	{
		for (Client p : slots)
			if (p != null)
				p.send(line);
	}

	static void toOthers(Client c, String line)
	{
		for (Client p : slots)
			if (p != null && p != c)
				p.send(line);
	}

	static void pingLoop()
	{
		while (true)
		{
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (lock)
			{
				for (Client p : slots)
					if (p != null)
					{
						p.pingSent = System.currentTimeMillis();
						p.send("ping " + p.rtt);
					}
			}
		}
	}
}
