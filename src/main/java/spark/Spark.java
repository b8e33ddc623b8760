/*
 * Builds and owns the game client. main turns command-line arguments, or two JSON parameter
 * strings, into settings. It then constructs one Spark whose fields hold every manager and shared
 * flag, stores it in the static instance and starts the Slick engine. Managers get the instance in
 * their constructors and share its public state. shutdown does its work at most once per JVM
 * because of a static flag, then either closes the applet or exits the JVM. In applet mode
 * SparkWeb sets the static JSON objects and webApplet before main, and calls initGame afterwards.
 */
package spark;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.Sys;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.particles.ParticleSystem;

import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;

import sparkresource.SparkResource;

import unnamed.Bootstrap;
import unnamed.GameMenu;
import unnamed.ChatManager;
import unnamed.Downloader;
import unnamed.ExplosionList;
import unnamed.ExplosionManager;
import unnamed.FlashList;
import unnamed.GameHud;
import unnamed.GameMode;
import unnamed.GameState;
import unnamed.GameView;
import unnamed.GrenadeManager;
import unnamed.BulletList;
import unnamed.BulletManager;
import unnamed.InputHandler;
import unnamed.Listener;
import unnamed.MissileManager;
import unnamed.ShrapnelMissileManager;
import unnamed.MouseState;
import unnamed.NetClient;
import unnamed.OptionsMenu;
import unnamed.Overlay;
import unnamed.ParticleList;
import unnamed.SoundPlayer;
import unnamed.PlayerManager;
import unnamed.ReplayPlayer;
import unnamed.ReplayRecorder;
import unnamed.SparkMap;
import unnamed.WeaponSystem;

public class Spark
{

    /**
     * Cleared by the constructor when a replay is being viewed.
     */
    public boolean recording = true;
    public boolean replayPaused = false;

    public float replaySpeed = 1;

    // version string, printed at startup
    public static final String version = Downloader.decode("MS83YWFxZw==");

    /**
     * Field initializers run top to bottom before the constructor body, so every manager built
     * here receives a Spark whose later fields and constructor-set values are still at their
     * defaults.
     */
    public final ReplayRecorder recorder = ReplayRecorder.create(this);
    /**
     * Assigned in each constructor; null from the public no-argument one.
     */
    public final ReplayPlayer replayPlayer;
    public final NetClient connection = new NetClient(this);
    /**
     * Set to null by both constructors.
     */
    public final Listener listener;

    public final OptionsMenu settings = new OptionsMenu();
    public final SoundPlayer soundPlayer = new SoundPlayer(this);
    public SlickEngine engine;

    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final GameState gameState = new GameState(this);
    public final PlayerManager inputState = new PlayerManager(this);

    {
        // Runs in field order: after inputState is created and before hud.
        new Bootstrap();
    }

    public final GameHud hud = new GameHud(this);
    public final InputHandler input = new InputHandler(this);
    public final GameMenu menu = new GameMenu(this);
    public SparkMap currentLevel = null;
    public GameMode currentScreen = null;
    public boolean initialized = true;
    public boolean connected;

    public final ChatManager chat = new ChatManager(this);

    public final BulletManager lasers = new BulletManager(this);
    public final MissileManager bouncyMissiles = new MissileManager(this);
    public final ShrapnelMissileManager missiles = new ShrapnelMissileManager(this);

    public final GrenadeManager grenades = new GrenadeManager(this);
    public final ParticleList sparks = new ParticleList(this);

    public final BulletList shrapnel = new BulletList(this);
    public final FlashList flashes = new FlashList(this);
    public final ExplosionManager explosions = new ExplosionManager(this);
    public final WeaponSystem ships = new WeaponSystem(this);
    public final ExplosionList smallExplosions = new ExplosionList(this);

    public ParticleSystem particles = null;
    public HashMap properties = new HashMap();

    public final Overlay scoreboard = new Overlay(this);

    public final Random random = new Random();

    public GameView gameView;

    public boolean paused = false;
    public boolean gameOver = false;
    public boolean quitRequested = false;
    public boolean hudVisible = false;
    public boolean gameHalted = false;
    /**
     * Static, so shutdown's work happens once per JVM even if it is called more than once or on
     * more than one Spark.
     */
    private static boolean shutdownStarted = false;

    public long startTime;
    public long resumeTime;
    public long lastFrameTime;

    public boolean replayPlaying;

    public boolean replaySeeking = false;
    public boolean spectating = false;

    public String password;
    public boolean shuttingDown;

    public String errorMessage;
    public int fps;

    public int frameCount;

    public long lastTickTime;
    public long lastSyncTime;
    public long idleDeadline;
    public long elapsedTime;

    public int gameId;

    public int displayWidth;
    public int displayHeight;

    public int windowWidth = 800;
    public int windowHeight = 600;

    /**
     * Defaults for an 800x600 window: centerX 448, centerY 332, halfWidth 400, halfWidthSquared
     * 160000; the private constructor recomputes them, adding 16 to the halves.
     */
    public int centerX = windowWidth / 2 + 48;
    public int centerY = windowHeight / 2 + 32;

    public float halfWidth = windowWidth / 2;
    public float halfHeight = windowHeight / 2;

    public float halfWidthSquared = halfWidth * halfWidth;
    public float halfHeightSquared = halfHeight * halfHeight;

    public BufferedImage collisionImage;

    public BufferedImage shipCollisionImage;

    public boolean gameLocked = false;
    public boolean soundEnabled = true;
    public boolean vsyncEnabled = true;

    public String playerName = "";

    public final MouseState mouse = new MouseState();

    public String osName = null;
    public String javaVersion = null;
    public String osArch = null;

    public String sessionToken = null;
    public String replayPath = null;
    public String mapName = null;
    public String gameMode = null;
    public String serverAddress = null;
    public String serverVersion = null;

    public final int processorCount = Runtime.getRuntime().availableProcessors();

    public static boolean appletMode = false;
    public static JSONObject gameInfo;
    public static JSONObject gameOptions;

    /**
     * Set by SparkWeb before it calls main; shutdown closes this applet when it is not null.
     */
    static SparkWeb webApplet = null;
    public static String dataDirectory = "";
    /**
     * Assigned by main only after the private constructor returns; requestShutdown and initGame
     * reach the game through it.
     */
    private static Spark instance = null;

    // Runs main, printing any exception instead of passing it on
    public static void launch(String[] args) {
        try {
            main(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Public accessor for requesting shutdown from other classes
    public static void requestShutdown() {
        // Does nothing before main has stored an instance.
        if (instance != null) {
            instance.shuttingDown = true;
            instance.shutdown();
        }
    }

    @SneakyThrows
    public static void main(String[] args)
    {
        dataDirectory = System.getProperty("user.home");
        dataDirectory = dataDirectory.replace("\\", "/");
        dataDirectory += "/.armorcritical/";
        File maps = new File(dataDirectory + "maps/");
        File replays = new File(dataDirectory + "replays/");
        // mkdirs on maps also creates the data folder, so the plain mkdir for replays then finds
        // its parent in place.
        maps.mkdirs();
        replays.mkdir();
        try
        {
            // From here on standard error goes to Error.log, overwritten each run, with autoflush
            // on; the constructor's version lines land there.
            System.setErr(new PrintStream(new BufferedOutputStream(new FileOutputStream(dataDirectory + "Error.log")), true));
        }
        catch(Exception e) { e.printStackTrace(); }
        String playerName = "";
        String address = "";
        String password = "";
        boolean windowed = false;
        int width = 0, height = 0;
        int port = 0;
        int serverType = -1;
        int id = 700;
        boolean debug = false;
        try
        {
            // the two JSON parameters, or the game's arguments SparkWeb has made of them
            String[] realArgs = args.length == 2 ? parseGameParameters(args[0], args[1]) : args;
            // A null array means parseGameParameters failed to read the JSON or the name check
            // failed.
            if(realArgs == null)
            {
                System.err.println("Error reading arguments.");
                return;
            }
            // Indexes read: 0 name, 2 windowed, 3 address, 4 port, 6 password, 7 server type, 8 id
            // and optional 9 debug; 1 and 5 are skipped, and an array shorter than nine throws
            // into the catch below.
            playerName = realArgs[0];
            windowed = Boolean.parseBoolean(realArgs[2]);
            address = realArgs[3];
            port = Integer.parseInt(realArgs[4]);
            // The size follows only the name: Broadcaster gets 1280x720, everyone else 800x600.
            int resSize = 800;
            if(playerName.equals("Broadcaster"))
            {
                resSize = 1280;
                width = 1280;
                height = 720;
            }
            if(resSize == 800)
            {
                width = 800;
                height = 600;
            }
            password = realArgs[6];
            serverType = Integer.parseInt(realArgs[7]);
            id = Integer.parseInt(realArgs[8]);
            if(realArgs.length > 9)
                debug = Boolean.parseBoolean(realArgs[9]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("Error reading arguments.");
            return;
        }

        try
        {
            Spark spark = new Spark(playerName, windowed, address, port, width, height, password, serverType, id, debug, false);
            // instance is set only after construction succeeds, so a failing constructor takes the
            // plain message branch below.
            instance = spark;
            spark.engine.initialize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Outside applet mode handleCrash leads to shutdown, which exits with status 0 if it
            // has not run before, so System.exit(1) runs only when there is no instance or
            // shutdown had already started.
            if (instance != null)
                instance.handleCrash(e);
            else
                System.err.println("Spark has crashed (Unhandled Exception).\nReason: " + e.getMessage());

            // Rethrown in applet mode so SparkWeb.initGraphics records the reason instead of the
            // whole JVM ending.
            if (appletMode)
                throw new Exception(e);
            else
                System.exit(1);
        }
    }

    /**
     * Leaves replayPlayer and listener null and does none of the private constructor's setup, so
     * engine stays null and the connection is never initialized.
     */
    public Spark()
    {
        System.out.println("in default spark constructor");
        replayPlayer = null;
        listener = null;
    }

    private Spark(String playerName, boolean windowed, String address, int port, int width, int height, String password, int serverType, int id, boolean debug, boolean netDebug)
    {
        // track system time for timer recovery
        startTime = getTimeMillis();
        // Reads the static gameOptions, so it must be set before this constructor runs; a
        // replayFile entry switches the game to Replay mode.
        if(gameOptions.has("replayFile"))
            settings.replayFile = gameOptions.getString("replayFile");
        replayPlayer = ReplayPlayer.create(this, settings.replayFile);
        currentScreen = new GameMode(settings.replayFile != null ? "Replay" : "Live");
        listener = null;
        gameView = new GameView(this);
        gameState.playerName = playerName;
        settings.windowed = windowed;
        displayWidth = width;
        displayHeight = height;
        // The wide setting changes only the display size; the Broadcaster check that follows
        // overrides it and is the only one that also changes the window size.
        if(settings.forceWideResolution)
        {
            displayWidth = 1366;
            displayHeight = 768;
        }
        if(gameState.playerName.equals("Broadcaster"))
        {
            displayWidth = 1280;
            displayHeight = 720;
            windowWidth = 1280;
            windowHeight = 720;
        }
        // Recomputed because the field initializers ran with 800x600 before the Broadcaster
        // branch; e.g. 1280 wide gives centerX 688, halfWidth 656 and halfWidthSquared 430336,
        // while 800 wide gives halfWidth 416.
        centerX = windowWidth / 2 + 48;
        centerY = windowHeight / 2 + 32;
        halfWidth = windowWidth / 2 + 16;
        halfHeight = windowHeight / 2 + 16;
        halfWidthSquared = halfWidth * halfWidth;
        halfHeightSquared = halfHeight * halfHeight;
        this.password = password;
        gameId = id;
        connection.init();
        osName = System.getProperty("os.name");
        javaVersion = System.getProperty("java.version");
        osArch = System.getProperty("os.arch");
        // These lines go to Error.log, since main redirected standard error.
        System.err.println("Spark Version: " + version);
        System.err.println("Java Version: " + javaVersion);
        System.err.println("Operating System: " + osName);
        System.err.println("System Architecture: " + osArch);
        InputStream input1 = SparkResource.class.getResourceAsStream("imgShipCollision.png");
        InputStream input2 = SparkResource.class.getResourceAsStream("imgCollision.png");
        InputStream input3 = SparkResource.class.getResourceAsStream("fogofwar.png");
        // resource checksums are computed but a mismatch is ignored
        if((Downloader.checksum(input1) != 2121338462L) || (Downloader.checksum(input2) != 81179261L) || (Downloader.checksum(input3) != 3292374370L))
        {
        }
        try
        {
            collisionImage = ImageIO.read(SparkResource.class.getResource("imgCollision.png"));
            shipCollisionImage = ImageIO.read(SparkResource.class.getResource("imgShipCollision.png"));

        } catch (Exception e) {
            System.err.println("Error reading resource jar!");
            // engine is still null here, so shutdown skips toggleMode and engine.exit; outside
            // applet mode it ends the JVM from inside this constructor.
            handleCrash(e);
        }

        // Taken again so startTime falls after resource loading, just before connecting or setting
        // up the replay.
        startTime = getTimeMillis();
        // A replay needs no server: its viewer spectates from a slot of its own (the replay's
        // players have theirs), on the map the replay names, with recording off.
        if(currentScreen.isReplay())
        {
            gameState.playerId = 63;
            connection.pending.add("newplayer 63 -1 " + playerName);
            spectating = true;
            recording = false;
        }
        else
            connection.connect(address, port);
        
        connection.poll();
        soundPlayer.initialize();

        // The engine is made last; main calls its initialize only after this constructor returns
        // and instance is set.
        engine= new SlickEngine(this);
        connection.poll();
    }

    public static void initGame(GameContainer container, SlickGame g) {
        // Uses the static instance, so main must have completed first; the engine is attached to
        // the container before the display mode is applied.
        instance.engine.attach(container, g);
        instance.engine.applyDisplayMode();
    }

    public final void shutdown()
    {
        System.err.println("Shutting down the game.");
        // Set before the guard, so every caller sees the game as shutting down even on a repeated
        // call.
        shuttingDown = true;
        if(shutdownStarted)
            return;
        shutdownStarted = true;
        try
        {
            // Wrapped so a failed send still lets the rest of shutdown run.
            connection.send("remove");
        }
        catch(Exception e) { e.printStackTrace(); }
        // report any caught error to the client
        if(errorMessage != null && !appletMode)
        {
            if(!settings.windowed && engine != null)
                toggleMode(); // switch out of fullscreen, once there is one
            System.err.println(errorMessage);
            // In applet mode this branch is skipped and the message reaches the page through
            // SparkWeb.exitMessage instead.
            connection.send("relaynotice " + errorMessage);
        }
        connection.disconnect();

        // deallocate resources
        try
        {
            if(engine!= null)
            {
                engine.exit();
                engine= null;
            }
        }
        catch(Exception e) { e.printStackTrace(); }
        soundPlayer.close();
        // shutdown process
        if(appletMode)
        {
            // A shutdown with no recorded error still gives the page a reason to show.
            if(errorMessage == null)
                errorMessage = "An unknown error occured.  Shutting down the game.";
            SparkWeb.exitMessage = errorMessage;
            if(webApplet != null) // none when the page runs SparkAppletGameContainer
                webApplet.closeApplet();
        }
        else
        {
            // kill the jvm
            System.exit(0);
        }
        
        
    }

    // records a crash message and shuts the game down
    public final void handleCrash(Exception e)
    {
        // e.toString() includes the exception class, e.g. java.io.IOException: message, so the
        // report names the kind of failure.
        shuttingDown = true;
        e.printStackTrace();
        errorMessage = "Spark game has crashed.\nReason: " + e.toString();
        shutdown();
    }

    public final void updateViewport()
    {
        // currentLevel must be set first. Worked for 800x600: viewWidth 400+200=600, offsetX 384,
        // offsetY 284, 51 tile columns (52 with the extra one) and 40 tile rows.
        soundPlayer.viewWidth = displayWidth/2 + displayWidth/2/2;
        gameState.offsetX = displayWidth/2 - 16;
        gameState.offsetY = displayHeight/2 - 16;
        // visible area in 16 pixel tiles
        currentLevel.offsetX = displayWidth/16+1;
        currentLevel.offsetY = displayHeight/16+3;
        if(settings.extraTileColumn)
        {
            currentLevel.offsetX += 1;
        }

        // Shifting by 4 turns tile counts into pixels, e.g. 100 tiles give 1600.
        currentLevel.maxX = currentLevel.mapdata.mapWidth << 4;
        currentLevel.maxY = currentLevel.mapdata.mapHeight << 4;
    }

    public final void toggleMode()
    {
        // engine must not be null; the mouse grab is released before the display mode changes and
        // taken again after.
        engine.setMouseGrab(false);
        settings.windowed = !settings.windowed;
        engine.applyDisplayMode();

        engine.setMouseGrab(true);
    }

    // Returns the current system time in milliseconds
    // LWJGL uses timer and timer resolution to calculate time
    // and convert it to milliseconds

    public static long getTimeMillis()
    {
        // Multiplies before dividing so whole milliseconds survive integer division, e.g. 5000
        // ticks at 1000000 ticks per second gives 5 rather than 0.
        return (Sys.getTime() * 1000) / Sys.getTimerResolution();
    }

    private static String[] parseGameParameters(String info, String options)
    {
        // Stays null, and main then stops, when the JSON cannot be read or the name check fails.
        String[] realArgs = null;
        try 
        {
            // Get the important game info parameters
            gameInfo = new JSONObject(info);
            // Get the game options
            gameOptions = new JSONObject(options);
            // Get the game display type
            Boolean windowed = true;
            if(gameOptions.has("displayWindowed"))
                windowed = gameOptions.getBoolean("displayWindowed");
            // Validate the user name against its hash
            String encrypted = Downloader.hash("shqx" + gameInfo.getString("Username"));
            System.out.println(gameInfo.getString("Username") + ": " + encrypted);
            if (!encrypted.equals(gameInfo.getString("Hash")))
            {
                System.out.println("Hash does not match username!");
                // A SlickException is used only to jump to the name-failure catch below.
                throw new SlickException("Invalid username!");
            }

            // the CRC entry is not checked
            gameInfo.has("CRC");

            if (gameOptions.has("displayFPSrate"))
            {
                SlickEngine.fpsCap = gameOptions.getInt("displayFPSrate");
            }
           
            System.out.println("Initializing GRAPHICS applet!");
            // Set up the game arguments
            realArgs = new String[] 
            { 
                gameInfo.getString("Username"),
                "",
                windowed.toString(),
                gameInfo.getString("IPAddress"),
                gameInfo.getInt("Port")+"",
                "800",
                gameInfo.getString("Password").replace("@%", ""),
                "-1",
                "400",
                "false"
            };

        } 
        catch (JSONException e) 
        {
            System.err.println("There was an error reading game parameters");
            e.printStackTrace();
        }
        catch (SlickException e) 
        {
            System.err.println("Failed name validation!");
            e.printStackTrace();
            // the reason an applet page shows
            SparkWeb.exitMessage = e.getMessage();
        }
        return realArgs;
    }
}
