/*
 * Hands the MIDlet lifecycle to the GameCanvas singleton: start passes this MIDlet, while pause
 * and destroy go to its handlers.
 */
import javax.microedition.midlet.MIDlet;

import game.GameCanvas;

public class GameMidlet extends MIDlet
{
    public void startApp()
    {
        GameCanvas.getInstance().start(this);
    }

    public void pauseApp()
    {
        GameCanvas.getInstance().onPause();
    }

    public void destroyApp(boolean unconditional)
    {
        GameCanvas.getInstance().onDestroy();
    }
}
