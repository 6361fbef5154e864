/*
 * Walks the board's pause menu with keys. Opening it sets paused and stops the level clock, and
 * the sound and help items open popups whose closing keeps the menu up. Resume leaves movesLeft
 * unchanged and restarts the clock. The leave item, after a confirming popup, returns to the main
 * menu with paused cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.BoardScreen;

/** The board's pause menu: its items, in order resume, sound, help and leave, and its popups. */
public class PauseMenuTest extends GameHarness
{
    @Test
    public void eachItemDoesItsWorkAndPlayResumesWhereItWas()
    {
        BoardScreen board = continueAtLevel(2);
        press(RIGHT_SOFT);
        assertTrue(game.paused);
        assertEquals(4, game.menuScreen.menu.itemCount);
        assertTrue("the level clock stops", board.clock.paused);

        // Down from resume selects sound; fire opens its popup, and a second fire toggles soundOn.
        press(DOWN);
        press(FIRE);
        assertTrue(game.menuScreen.showSound);
        boolean sound = game.state.soundOn;
        press(FIRE);
        assertEquals(!sound, game.state.soundOn);
        press(RIGHT_SOFT);
        assertFalse(game.menuScreen.showSound);
        assertTrue("closing a popup keeps the menu", game.paused);

        press(DOWN);
        press(FIRE);
        assertTrue(game.menuScreen.showHelp);
        // The help popup must hold text in menuLines, and Down scrolls it by moving the thumb.
        assertEquals(game.menuScreen.menuLines[0].length() > 0, true);
        press(DOWN);
        assertTrue("the help text scrolls", game.menuScreen.helpText.thumbOffset > 0);
        press(FIRE);
        assertFalse(game.menuScreen.showHelp);

        int moves = game.state.movesLeft;
        // Up twice from help goes back to resume.
        pressTimes(UP, 2);
        press(FIRE);
        assertFalse(game.paused);
        assertFalse("the level clock runs again", board.clock.paused);
        assertEquals(moves, game.state.movesLeft);

        // Paused with the clock stopped (as while a text is up), it stays stopped on resume;
        // the right soft key also resumes.
        board.clock.pause();
        press(RIGHT_SOFT);
        assertTrue(game.paused);
        press(RIGHT_SOFT);
        assertFalse(game.paused);
        assertTrue(board.clock.paused);

        press(RIGHT_SOFT);
        // Up from the reopened menu lands on index 3, the leave item, whose popup needs one more
        // fire to confirm.
        press(UP);
        assertEquals(3, game.menuScreen.menu.selectedIndex);
        press(FIRE);
        assertTrue(game.menuScreen.showLeaveLevel);
        press(FIRE);
        waitFor("the main menu", () -> game.currentState == 3 && game.menuScreen.state == 3);
        assertFalse(game.paused);
    }
}
