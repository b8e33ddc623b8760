package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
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

	public final void connect(String host, int port)
	{
		try
		{
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new PrintWriter(socket.getOutputStream(), true);
			spark.connected = true;
		}
		catch (IOException e)
		{
			System.err.println("Could not connect to " + host + ":" + port);
			e.printStackTrace();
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
	 * Handles every line that is waiting in pending.
	 */
	public final void poll()
	{
		String line;
		while ((line = pending.poll()) != null)
			handle(line);
	}

	// the message dispatcher
	private void handle(String line)
	{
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
		if (out != null)
			out.println(line);
	}

	public final void sendUdp(String line)
	{
		sendTcp(line);
	}
}
