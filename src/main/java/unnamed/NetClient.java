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

	/**
	 * The reader thread adds lines and the game loop takes them, hence a concurrent queue.
	 */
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
			// Short lines go out at once instead of waiting to be combined.
			socket.setTcpNoDelay(true);
			// Autoflush: each println sends its line immediately.
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Set before the reader starts, so a socket the server closes at once is still
			// reported as lost.
			spark.connected = true;
			Thread reader = new Thread(() -> read(in), "NetClient reader");
			// A daemon thread does not keep the JVM running after the game ends.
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
			// null when the server closes the stream. An IOException, such as the one caused by
			// disconnect closing the socket, ends the loop the same way.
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
		// Cleared before the socket closes, so the reader does not take its own ending for a lost
		// connection.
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
		// Until the engine and game exist, lines stay queued for a later poll.
		if (spark.engine == null || spark.engine.game == null)
			return;
		String line;
		while ((line = pending.poll()) != null)
		{
			// Each line is recorded with this frame's clock before it is handled, so a recording
			// keeps the order in which lines were handled.
			spark.recorder.record(line, spark.startTime);
			handle(line);
		}
	}

	// the message dispatcher: the first word names the message, the others are its fields
	private void handle(String line)
	{
		// At most four parts, so word[3] holds the rest of the line, spaces included;
		// "privatemessage 3 7 hi there" gives word[3] "hi there".
		String[] word = line.split(" ", 4);
		// An unknown first word is ignored. A field that does not parse throws out of poll, and
		// the lines after it stay queued.
		switch (word[0])
		{
		case "joingame":
			spark.gameState.playerId = Integer.parseInt(word[1]);
			break;
		case "mapname":
			// The next line relies on the new map already being spark.currentLevel.
			new SparkMap(spark, word[1]);
			// the round starts with every flag on its base
			spark.currentLevel.restoreTiles();
			break;
		case "newplayer":
		{
			int slot = Integer.parseInt(word[1]);
			int team = Integer.parseInt(word[2]);
			// no rank, rating or clan comes with a player yet: Mob's starting values
			spark.inputState.addPlayer(slot, word[3], team, 0, "_", 30.0D, 10.0D, -1);
			// Only the local player's own entry sets the local team.
			if (slot == spark.gameState.playerId)
				spark.gameState.team = team;
			break;
		}
		case "position":
			spark.inputState.setPlayerPosition(Integer.parseInt(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]));
			// the server's answer to a death: the player's spawn point
			if (spark.inputState.players[Integer.parseInt(word[1])].dead)
				spark.ships.respawn(Integer.parseInt(word[1]));
			break;
		case "remove":
			// a flag the player carried falls where it was
			if (spark.inputState.players[Integer.parseInt(word[1])].carryingFlag)
				spark.currentLevel.dropFlag(Integer.parseInt(word[1]));
			spark.inputState.removePlayer(Integer.parseInt(word[1]));
			break;
		case "changeteam":
		{
			int slot = Integer.parseInt(word[1]);
			int team = Integer.parseInt(word[2]);
			if (spark.inputState.players[slot].carryingFlag)
				spark.currentLevel.dropFlag(slot);
			spark.inputState.setPlayerTeam(slot, team);
			if (slot == spark.gameState.playerId)
				spark.gameState.team = team;
			// The team sound plays only when the local player joins a team, not when becoming a
			// spectator (-1).
			if (slot == spark.gameState.playerId && team >= 0)
				spark.gameView.playTeamSound(slot);
			break;
		}
		// another player's ship state: "state <slot> <packed>", as Mob.packState packs it
		case "state":
			spark.inputState.players[Integer.parseInt(word[1])].unpackState(Long.parseLong(word[2]));
			spark.inputState.setPlayerTimer(Integer.parseInt(word[1]), spark.startTime);
			break;
		// another player's shots, as WeaponSystem's fire methods send them: "laser|missile|bouncy
		// <slot> <x> <y> <angle> <time>", "grenade <slot> <x> <y> <angle> <targetX> <targetY> <time>"
		case "laser":
		case "missile":
		case "bouncy":
		case "grenade":
		{
			// Split again in full, because word[3] holds everything after the third space.
			String[] field = line.split(" ");
			int slot = Integer.parseInt(field[1]);
			double x = Double.parseDouble(field[2]);
			double y = Double.parseDouble(field[3]);
			double angle = Double.parseDouble(field[4]);
			if (word[0].equals("laser"))
				spark.lasers.spawn(x, y, angle, slot);
			else if (word[0].equals("missile"))
				spark.missiles.spawn(x, y, angle, slot);
			else if (word[0].equals("bouncy"))
				spark.bouncyMissiles.spawn(x, y, angle, slot);
			else
				spark.grenades.spawn(x, y, Double.parseDouble(field[5]), Double.parseDouble(field[6]), angle, slot);
			break;
		}
		// another player hit, as WeaponSystem's hit methods report it: "hit|shraphit <slot> <attacker>
		// <weapon> <damage> <health before> ... <attacker's damage dealt> <damage taken> <time>"
		case "hit":
		case "shraphit":
		{
			String[] field = line.split(" ");
			int slot = Integer.parseInt(field[1]);
			int attacker = Integer.parseInt(field[2]);
			// The health before the hit less the damage, never below 0; 25 before and 40 damage
			// leaves 0.
			spark.inputState.setPlayerHealth(slot, Math.max(Float.parseFloat(field[5]) - Integer.parseInt(field[4]), 0.0F));
			// Read from the end, because the number of fields in between varies.
			spark.inputState.setDamageDealt(attacker, Float.parseFloat(field[field.length - 3]));
			spark.inputState.setDamageTaken(slot, Float.parseFloat(field[field.length - 2]));
			break;
		}
		// "death <slot> <killer> <killer's kills> <deaths>", as WeaponSystem.die reports it
		case "death":
		{
			String[] field = line.split(" ");
			spark.ships.playerDied(Integer.parseInt(field[1]), Integer.parseInt(field[2]), Integer.parseInt(field[3]), Integer.parseInt(field[4]));
			break;
		}
		// another player's flags and switches, as SparkMap.touchObjects sends them, and a carried
		// flag dropped ("drop <slot>", which the server sends back to the dropper too)
		case "grab":
			spark.currentLevel.grabFlag(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			break;
		case "return":
			spark.currentLevel.returnFlag(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			break;
		case "capture":
			spark.currentLevel.captureFlag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
			break;
		case "drop":
			spark.currentLevel.dropFlag(Integer.parseInt(word[1]));
			break;
		case "switch":
			spark.currentLevel.flipSwitch(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			break;
		// a turret hit, which the server sends to every client, the shooter's too: "turrethit <slot>
		// <64 + turret> <weapon> <damage> <x> <y> <angle>"
		case "turrethit":
			// word[2] is passed as sent, 64 + turret. word[3] holds the rest of the line, so its
			// second part is the damage.
			spark.currentLevel.hitTurret(Integer.parseInt(word[2]), Integer.parseInt(word[3].split(" ")[1]));
			break;
		// a new round ("/restart"), which the server sends to every client
		case "restartgame":
			spark.currentLevel.resetRound();
			break;
		case "ping":
			// the server's ping carries the last round trip it measured for this client, in ms
			lastPing = Integer.parseInt(word[1]);
			// Weights the old average three to one, in integer ms: 100 then 60 gives (300 + 60) /
			// 4 = 90. The first ping is taken whole, and so is the next one whenever the average
			// is 0.
			avgPing = avgPing == 0 ? lastPing : (avgPing * 3 + lastPing) / 4;
			// while UDP is off its lines go over TCP too
			udpPing = lastPing;
			// Echoes the server's field unchanged.
			sendTcp("pong " + word[1]);
			break;
		// chat as the server relays it, "broadcast|teamchat <slot> <text>", in the form of the
		// sender's own echo, whose " > " lets addMessage drop an ignored player's or team's lines
		case "broadcast":
		case "teamchat":
		{
			int slot = Integer.parseInt(word[1]);
			// The text is everything after the slot, spaces included.
			spark.chat.addMessage(spark.inputState.getName(slot) + (word[0].equals("teamchat") ? " (TO TEAM) > " : " > ") + line.split(" ", 3)[2],
					ChatManager.teamColorIndex(spark.inputState.getTeam(slot)));
			break;
		}
		// privatemessage <slot> <to> <text>, sent to the named player only; /r answers the sender
		case "privatemessage":
		{
			// With private messages off, the line is dropped and /r keeps its old target.
			if (!spark.settings.privateMessages)
				break;
			int slot = Integer.parseInt(word[1]);
			spark.chat.lastPmSender = spark.inputState.getName(slot);
			spark.chat.addMessage(spark.chat.lastPmSender + " (TO YOU) > " + word[3], ChatManager.teamColorIndex(spark.inputState.getTeam(slot)));
			break;
		}
		case "alert":
			// The text is everything after the second word.
			spark.chat.addMessage(line.split(" ", 3)[2], 15);
			break;
		// the server's answers to the admin commands, which ChatManager's banners and the chat
		// locks read: "pause <slot>" stops play until the server resumes it
		case "pause":
			spark.paused = true;
			spark.gameHalted = true;
			spark.resumeTime = 0;
			break;
		// "unpause|settimeout <slot> <seconds>": play goes on in that many seconds, counted down
		// on screen, and at once for 0; the admin's own line in a replay has no seconds
		case "unpause":
		case "settimeout":
			// A line without seconds changes nothing.
			if (word.length < 3)
				break;
			spark.paused = false;
			spark.gameHalted = !word[2].equals("0");
			// At startTime 120000, 5 seconds resumes play at 125000.
			spark.resumeTime = spark.gameHalted ? spark.startTime + 1000L * Integer.parseInt(word[2]) : 0;
			break;
		// "settimer <slot> <minutes>": the round's time limit, which the HUD counts down; 0 clears it
		case "settimer":
			// Minutes to ms: 3 gives 180000. A line without minutes leaves the limit as it was.
			if (word.length > 2)
				spark.hud.timeLimitMs = 60000L * Integer.parseInt(word[2]);
			break;
		case "lockgame":
		case "unlockgame":
			spark.gameLocked = word[0].equals("lockgame");
			break;
		// muteplayer <slot> global|public|clear, sent to the players it mutes
		case "muteplayer":
			// Any other word leaves both mutes as they are.
			if (word[2].equals("global"))
				spark.gameState.mutedGlobal = true;
			else if (word[2].equals("public"))
				spark.gameState.mutedPublic = true;
			else if (word[2].equals("clear"))
				spark.gameState.mutedGlobal = spark.gameState.mutedPublic = false;
			break;
		case "respawns":
			// Any count above 0 allows respawns.
			spark.gameState.respawnAllowed = Integer.parseInt(word[2]) > 0;
			break;
		}
	}

	/**
	 * Both send and sendCommand take the TCP path.
	 */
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
		// Every line is recorded as TCPSENT with the local slot, even when there is no connection
		// to send it on.
		spark.recorder.record("TCPSENT " + spark.gameState.playerId + " " + line, spark.startTime);
		// out is null before connect or after a failed one, so the line is then only recorded.
		if (out != null)
			out.println(line);
	}

	// UDP is never turned on (udpMode stays 0), so these lines go over TCP as well
	public final void sendUdp(String line)
	{
		// Recorded as PLAYERSENT, so a recording can tell these lines apart from TCPSENT ones,
		// although both go out on the same socket.
		spark.recorder.record("PLAYERSENT " + spark.gameState.playerId + " " + line, spark.startTime);
		if (out != null)
			out.println(line);
	}
}
