/*
 * Hosts the game as a browser applet. init places an AppletCanvas whose peer creation starts
 * GameThread, which calls initGraphics. That method reads the gameinfo and gameoptions page
 * parameters, creates the LWJGL display inside the canvas for a windowed run, checks the user name
 * against its hash and then runs Spark.main and the Slick game loop on that thread. When setup or
 * the loop ends, closeApplet hands exitMessage to the page's closeMe script.
 */
package spark;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;

import spark.engines.slick.SlickEngine;
import spark.engines.slick.SlickGame;
import spark.engines.slick.SparkGameContainer;

import unnamed.Downloader;

public class SparkWeb extends Applet
{
    private Canvas canvas;
    
    Thread gameThread;
    private static String closeArgument = "";
    /**
     * Boxed flag, true unless displayWindowed says otherwise; it decides whether the LWJGL display
     * is parented to the canvas and how closeApplet ends.
     */
    private Boolean windowed = true;

    /**
     * Written by Spark and by this class, read by closeApplet; being static, it needs no Spark
     * instance.
     */
    public static String exitMessage;
    // Closes out of the Applet and showcases the exit message
    // Set the exit message before this
    public final void closeApplet()
    {
        System.out.println("Stopping LWJGL");
        // Only a windowed run created the display in initGraphics, so only then is it destroyed
        // here.
        if(windowed)
            Display.destroy();
        try
        {
            // A full-screen run ends the JVM and never reaches the page script.
            if(!windowed)
            	System.exit(0);
            // E.g. an exitMessage of Bad 'x' gives closeMe('Bad \'x\'', ''); a null message
            // becomes the text null.
            getAppletContext().showDocument(new URL("javascript:closeMe('" + escapeScript(exitMessage) + "', '" + escapeScript(closeArgument)  + "')"));
        }
        catch(MalformedURLException e) { }
        catch(Exception e){ e.printStackTrace(); }
    }

    // Escapes a value for use inside a single-quoted script string
    private static String escapeScript(String value)
    {
        if(value == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    @Override
    public void start() { }

    @Override
    public void stop() { }

    @Override
    public void destroy()
    {
        // Removing the canvas drops its peer, which makes AppletCanvas request a game shutdown.
        remove(canvas);
        super.destroy();
    }

    @Override
    public void init()
    {
        setLayout(new BorderLayout());
        try
        {
            canvas = new AppletCanvas(this);
            canvas.setSize(getWidth(), getHeight());
            add(canvas);

            canvas.setFocusable(true);
            canvas.requestFocus();
            // Painting is left to LWJGL rather than to AWT repaint requests.
            canvas.setIgnoreRepaint(true);
            setVisible(true);
        }
        catch (Exception e)
        {
            System.err.println(e);
            throw new RuntimeException("Unable to create display");
        }
    }

    // Reads the applet parameters and sets up the display
    protected final void initGraphics()
    {
    	// Set first so Spark.main rethrows instead of exiting, and so shutdown closes the applet.
    	Spark.appletMode = true;
        try
        {
        	Spark.gameInfo = new JSONObject(this.getParameter("gameinfo"));
            Spark.gameOptions = new JSONObject(this.getParameter("gameoptions"));
            
            //Get the game options
            if(Spark.gameOptions.has("displayWindowed"))
            	windowed = Spark.gameOptions.getBoolean("displayWindowed");
            if(windowed)
            {
                try
                {
                	// The parent must be set before create so the display renders inside the
                	// canvas.
                	Display.setParent(canvas);
                	Display.create();
                }
                catch(LWJGLException e)
                {
                	e.printStackTrace();
                	throw new RuntimeException("Error setting up display!");
                }
            }
        	
            // Validate the user name against its hash
            String encrypted = Downloader.hash("shqx" + Spark.gameInfo.getString("Username"));
            System.out.println(Spark.gameInfo.getString("Username") + ": " + encrypted);
            if (!encrypted.equals(Spark.gameInfo.getString("Hash")))
            {
                System.out.println("Hash does not match username!");
                exitMessage = "Invalid username!";
                return; // GameThread closes the applet with the message
            }

            // the CRC entry is read but not checked
            if(Spark.gameInfo.has("CRC"))
            {
                Spark.gameInfo.getLong("CRC");
            }
            if (Spark.gameOptions.has("displayFPSrate"))
            {
            	SlickEngine.fpsCap = Spark.gameOptions.getInt("displayFPSrate");
            }
           
            System.out.println("Initializing GRAPHICS applet!");
            // Set up the game arguments
            String[] realArgs = new String[] 
            { 
            	Spark.gameInfo.getString("Username"),
                "",
                windowed.toString(),
                Spark.gameInfo.getString("IPAddress"),
                Spark.gameInfo.getInt("Port")+"",
                "800",
                Spark.gameInfo.getString("Password"),
                "-1",
                "400",
                "false"
            };
            // the game runs on this thread in the display made above, until it ends
            Spark.webApplet = this;
            Spark.main(realArgs);
            // Once runLoop returns, initGraphics ends and GameThread closes the applet.
            SlickGame game = new SlickGame(null, null);
            SparkGameContainer container = new SparkGameContainer(null, game);
            Spark.initGame(container, game);
            container.start();
            container.runLoop();
        }
        catch(Exception e)
        {
        	System.err.println("spark GRAPHICS init didn't complete successfully");
        	e.printStackTrace();
        	// the reason the page shows when GameThread closes the applet
        	exitMessage = e.toString();
        }
    }
}
