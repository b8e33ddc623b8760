/*
 * Runs the applet's setup and game loop on its own thread; however initGraphics ends, any
 * exception's message becomes the exit message and the applet is then closed.
 */
package spark;

final class GameThread extends Thread
{
    private SparkWeb applet;

    GameThread(SparkWeb applet)
    {
        super();

        this.applet = applet;
    }

    @Override
    public final void run()
    {
    	applet.exitMessage = "";
        try
        {
            applet.initGraphics();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            applet.exitMessage = e.getMessage();
        }
        System.out.println("Exiting through exception");
        applet.closeApplet();
    }
}
