package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

import spark.Spark;

/**
 * The connection to the game server: lines go out over TCP, and lines to be handled wait in
 * pending (filled by the server, or by ReplayPlayer when watching a replay).
 */
public class NetClient
{
	private final Spark spark;
	private Socket socket;
	private PrintWriter out;

	public final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<String>();

	public int avgPing;
	public int lastPing;
	public int udpPing;
	// 0 while UDP is off; then everything goes over TCP
	public int udpMode;
	public float udpRate;
	public int messageCount;

	public NetClient(Spark spark)
	{
		this.spark = spark;
	}

	public final void init()
	{
	}

	/**
	 * Connects, starts the reader thread and logs in; without a server the game ends with a message.
	 */
	public final void connect(String host, int port)
	{
		try
		{
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			spark.connected = true;
			Thread reader = new Thread(() -> read(in), "NetClient reader");
			reader.setDaemon(true);
			reader.start();
			sendTcp("login " + spark.gameState.playerName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			spark.errorMessage = "Could not connect to the server at " + host + ":" + port + ".";
			spark.shutdown();
		}
	}

	// the reader thread: queues each line from the server until the socket closes
	private void read(BufferedReader in)
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
				pending.add(line);
		}
		catch (IOException e) { }
		// closed by the server rather than by the game's own shutdown
		if (spark.connected && !spark.shuttingDown)
		{
			spark.errorMessage = "Lost the connection to the server.";
			spark.shutdown();
		}
	}

	public final void disconnect()
	{
		spark.connected = false;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Handles every line that is waiting in pending. Lines wait until the game loop runs, since
	 * their handlers draw with the window's fonts (the map summary, player labels).
	 */
	public final void poll()
	{
		if (spark.engine == null || spark.engine.game == null)
			return;
		String line;
		while ((line = pending.poll()) != null)
		{
			spark.handler.record(line, spark.startTime);
			handle(line);
		}
	}

	// the message dispatcher: the first word names the message, the others are its fields
	private void handle(String line)
	{
		String[] word = line.split(" ", 4);
		switch (word[0])
		{
		case "joingame":
			spark.gameState.playerId = Integer.parseInt(word[1]);
			break;
		case "mapname":
			new SparkMap(spark, word[1]);
			break;
		case "newplayer":
		{
			int slot = Integer.parseInt(word[1]);
			int team = Integer.parseInt(word[2]);
			// no rank, rating or clan comes with a player yet: Mob's starting values
			spark.inputState.addPlayer(slot, word[3], team, 0, "_", 30.0D, 10.0D, -1);
			if (slot == spark.gameState.playerId)
				spark.gameState.team = team;
			break;
		}
		case "position":
			spark.inputState.setPlayerPosition(Integer.parseInt(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]));
			break;
		case "remove":
			spark.inputState.removePlayer(Integer.parseInt(word[1]));
			break;
		case "changeteam":
		{
			int slot = Integer.parseInt(word[1]);
			int team = Integer.parseInt(word[2]);
			spark.inputState.setPlayerTeam(slot, team);
			if (slot == spark.gameState.playerId)
				spark.gameState.team = team;
			break;
		}
		case "ping":
			// the server's ping carries the last round trip it measured for this client, in ms
			lastPing = Integer.parseInt(word[1]);
			avgPing = avgPing == 0 ? lastPing : (avgPing * 3 + lastPing) / 4;
			// while UDP is off its lines go over TCP too
			udpPing = lastPing;
			sendTcp("pong " + word[1]);
			break;
		}
	}

	public final void send(String line)
	{
		sendTcp(line);
	}

	public final void sendCommand(String line)
	{
		sendTcp(line);
	}

	public final void sendTcp(String line)
	{
		spark.handler.record("TCPSENT " + spark.gameState.playerId + " " + line, spark.startTime);
		if (out != null)
			out.println(line);
	}

	// UDP is never turned on (udpMode stays 0), so these lines go over TCP as well
	public final void sendUdp(String line)
	{
		spark.handler.record("PLAYERSENT " + spark.gameState.playerId + " " + line, spark.startTime);
		if (out != null)
			out.println(line);
	}
}
