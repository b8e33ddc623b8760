/*
 * Starts a GameThread for the applet once this canvas has its native peer, and asks the running
 * game to shut down before that peer is removed.
 */
package spark;

import java.awt.Canvas;

final class AppletCanvas extends Canvas
{
    private SparkWeb applet;

    AppletCanvas(SparkWeb applet)
    {
        super();
        this.applet = applet;
    }

    @Override
    public final void addNotify()
    {
        super.addNotify();
        applet.gameThread = new GameThread(applet);
        applet.gameThread.start();
    }

    @Override
    public final void removeNotify()
    {
        try
        {
            Spark.requestShutdown();
        }
        catch(Exception e) { e.printStackTrace(); }
        super.removeNotify();
    }
}
