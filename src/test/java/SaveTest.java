/*
 * Checks that the level reached, the sound option and a high score survive saveAll and a new
 * MenuScreen built over a reset state. It also checks that the music stops when the game is hidden
 * and restarts when it is shown. Both tests drive the game through the harness helpers and read
 * its fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.MenuScreen;

/** Progress, options and scores go into the record store and are read back at start. */
public class SaveTest extends GameHarness
{
    @Test
    public void progressSoundAndScoresOutliveARestart()
    {
        continueAtLevel(4);
        leaveLevel();
        boolean sound = game.state.soundOn;
        // Menu item 4 toggles sound, so the new value is compared with the negation of the old one
        // rather than with a fixed value.
        chooseMenuItem(4);
        assertEquals(!sound, game.state.soundOn);
        game.menuScreen.highScores[0] = 250;
        game.menuScreen.saveAll();

        // What a restart does: a fresh state, then the flow screen reads the record store.
        game.state.reset();
        // Set to -1 so that a 4 read afterwards can only come from the record store read in the
        // MenuScreen constructor.
        game.state.levelReached = -1;
        MenuScreen restarted = new MenuScreen(game);
        assertEquals(4, game.state.levelReached);
        assertEquals(!sound, game.state.soundOn);
        assertFalse(game.state.hintsOn);
        assertEquals(250, restarted.highScores[0]);
        assertTrue("Continue is offered", restarted.menu.enabled[0]);
    }

    @Test
    public void musicStopsWhenHiddenAndStartsAgainWhenShown()
    {
        // Sound starts off here so that item 4 turns it on before the game is hidden.
        game.state.soundOn = false;
        game.menuScreen.setState(3);
        chooseMenuItem(4);
        assertTrue(game.state.soundOn);
        game.hideNotify();
        waitFor("the music to stop", () -> !game.stopMusicPending);
        game.showNotify();
        assertTrue("the looping tune is restarted", game.startMusicPending);
        waitFor("the music to start", () -> !game.startMusicPending);
        assertEquals(0, game.musicIndex);

        chooseMenuItem(1);
        onBoard();
        assertTrue("a new game keeps the sound option", game.state.soundOn);
        assertEquals(1, game.musicIndex);
        leaveLevel();
    }
}
