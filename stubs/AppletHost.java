/*
 * Stand-in for the web page that runs the game as an applet, since browsers no longer run
 * applets: a window holding the applet class it is given, at the page's 800x600. Its AppletStub
 * hands the applet the page's two parameters, gameinfo and gameoptions (the two lines
 * stubs/SignIn.java prints); its AppletContext prints each document the applet asks the page to
 * show. The game tells the page that it has ended by showing javascript:closeMe('<message>', ''),
 * so that is printed as "showDocument: javascript:closeMe(...)". Closing the window closes the page.
 *
 *   java -Djava.library.path=/usr/lib/jni -cp "target/classes:$(cat target/classpath.txt)" \
 *       stubs/AppletHost.java <applet class> <gameinfo> <gameoptions>
 *
 * The applet classes a page can name: spark.SparkWeb and spark.engines.slick.SparkAppletGameContainer.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext
{
	private final Map<String, String> parameters;

	AppletHost(String gameInfo, String gameOptions)
	{
		parameters = Map.of("gameinfo", gameInfo, "gameoptions", gameOptions);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("usage: java stubs/AppletHost.java <applet class> <gameinfo> <gameoptions>");
			System.exit(1);
		}
		// a page's scripts are called through javascript: links, which Java has no handler for
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL url)
			{
				throw new UnsupportedOperationException(url.toString());
			}
		});

		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletHost(args[1], args[2]));
		applet.setPreferredSize(new Dimension(800, 600));
		applet.setSize(800, 600);
		Frame frame = new Frame("Applet page: " + args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void showDocument(URL url)
	{
		System.out.println("showDocument: " + url);
	}

	@Override
	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument: " + url + " " + target);
	}

	@Override
	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	@Override
	public AppletContext getAppletContext()
	{
		return this;
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public URL getDocumentBase()
	{
		// Null here, where a browser gives the URL of the page holding the applet.
		return null;
	}

	@Override
	public URL getCodeBase()
	{
		return null;
	}

	@Override
	public void appletResize(int width, int height) { }

	@Override
	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	@Override
	public Image getImage(URL url)
	{
		// Null here, where a browser gives an Image loaded from the URL.
		return null;
	}

	@Override
	public Applet getApplet(String name)
	{
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets()
	{
		return Collections.emptyEnumeration();
	}

	@Override
	public void showStatus(String status) { }

	@Override
	public void setStream(String key, InputStream stream) { }

	@Override
	public InputStream getStream(String key)
	{
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys()
	{
		return Collections.emptyIterator();
	}
}
