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
						System.out.println("slot " + c.slot + " changes to team " + c.team);
						c.send("changeteam " + c.slot + " " + c.team);
						toOthers(c, "changeteam " + c.slot + " " + c.team);
						break;
					default:
						String relayed = cmd + " " + c.slot + (rest.isEmpty() ? "" : " " + rest);
						System.out.println("relay from slot " + c.slot + ": " + relayed);
						toOthers(c, relayed);
					}
				}
			}
		}
		catch (IOException e)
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
