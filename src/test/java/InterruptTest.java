/*
 * Calls the MIDlet's pauseApp directly to check both interrupt paths. Off the board, the menu
 * moves to state 32 and keeps the state it left in interruptedState, so a key returns there. On
 * the board, the four-item pause menu opens instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** pauseApp: the pause menu on the board; elsewhere state 32, from which a key goes back. */
public class InterruptTest extends GameHarness
{
    static void pauseApp()
    {
        ((GameMidlet) MIDletBridge.getCurrentMIDlet()).pauseApp();
    }

    @Test
    public void offTheBoardAKeyGoesBackToTheStateItWasInAndOnTheBoardThePauseMenuOpens()
    {
        chooseMenuItem(6);
        assertEquals(23, game.menuScreen.state);
        pauseApp();
        assertEquals(32, game.menuScreen.state);
        // A second call, made while already in state 32, must leave interruptedState at 23.
        pauseApp();
        assertEquals("a second interruption keeps the first state", 23, game.interruptedState);
        press(FIRE);
        assertEquals(23, game.menuScreen.state);

        press(FIRE);
        continueAtLevel(1);
        pauseApp();
        assertTrue(game.paused);
        assertEquals(4, game.menuScreen.menu.itemCount);
    }
}
