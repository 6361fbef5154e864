import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.MenuScreen;
import game.BoardScreen;

/** On a fresh save the first levels show their tutorial steps in order, then the hint; later none. */
public class TutorialTest extends GameHarness
{
    /** Waits for a step's text, then pages it with fire until it is dismissed. */
    static void dismissStep(int progress)
    {
        waitFor("step text " + progress, () -> game.menuScreen.tutorialWaiting && game.menuScreen.tutorialProgress == progress);
        // While a step waits, board input is off, so fire only pages the text.
        assertFalse("the board's keys only page the text", MenuScreen.isInputEnabled());
        // A step can span several pages; fire until it is no longer the one waiting.
        while(game.menuScreen.tutorialWaiting && game.menuScreen.tutorialProgress == progress)
        {
            press(FIRE);
        }
    }

    static void nextLevel(BoardScreen board)
    {
        waitFor("the level-clear panel", () -> board.state == 36);
        press(FIRE);
        // The same board object takes the next level.
        waitFor("the next level", () -> game.currentState == 1 && board.state == 0);
    }

    @Test
    public void aLevelLeftWithATextUpStartsTheNextWithNoneAndNoScriptOfAnotherLevel()
    {
        chooseMenuItem(1);
        BoardScreen board = onBoard();
        dismissStep(1);
        dismissStep(2);
        // Two fires on the board, then the level is left with step 2's text still up.
        press(FIRE);
        press(FIRE);
        waitFor("step 2's text", () -> game.menuScreen.tutorialWaiting && game.state.hasText());
        leaveLevel();

        // Level 0 again: its own script is seen, and level 1's is not its.
        chooseMenuItem(0);
        onBoard();
        // Level 0's script was seen, so none runs.
        assertEquals(-1, game.menuScreen.tutorialScript);
        // No text carries over from the level left with one up.
        assertFalse(game.state.hasText());
        setAllCells(board, 4);
        press(FIRE);
        nextLevel(board);
        // Level 1's script runs only on level 1.
        assertEquals(1, game.menuScreen.tutorialScript);
        leaveLevel();
    }

    @Test
    public void stepsInOrderEachWaitingForTheBoard()
    {
        chooseMenuItem(1);
        waitFor("the board", () -> game.currentState == 1 && game.boardScreen != null);
        BoardScreen board = game.boardScreen;
        // Level 0 runs script 0.
        assertEquals(0, game.menuScreen.tutorialScript);
        dismissStep(1);
        // Step 1 waits for a 4 on the board; level 0 has some from the start.
        dismissStep(2);
        assertFalse(game.state.hintsOn);
        int target[] = cursorCell(board);
        // The cursor starts on this step's type 3 cell.
        assertEquals(3, target[2]);
        press(FIRE);
        press(FIRE);
        dismissStep(3);
        dismissStep(4);
        assertEquals("the script has ended", -1, game.menuScreen.tutorialScript);

        nextLevel(board);
        assertEquals(1, game.menuScreen.tutorialScript);
        dismissStep(1);
        // The cell at column 3, row 3 is the marked one.
        int marked[] = cellAt(board, 3, 3);
        press(FIRE);
        // Fire on an unmarked cell leaves its 4 alone.
        assertEquals("only the marked cell takes fire", 4, cursorCell(board)[2]);
        press(DOWN);
        // The same array object: down moved the cursor onto the marked cell.
        assertSame(marked, cursorCell(board));
        press(FIRE);
        press(FIRE);
        dismissStep(2);
        // The tutorial option clears during level 1's script.
        assertFalse(game.state.tutorialOn);
        press(UP);
        press(FIRE);
        waitFor("step 6", () -> game.menuScreen.tutorialWaiting);
        // Step 6 blinks the moves counter until it is dismissed.
        assertTrue("the moves counter blinks", board.counterBlinking);
        dismissStep(3);
        assertFalse(board.counterBlinking);

        nextLevel(board);
        // The intro script's text is taken over by the board's hint, which fire pages and dismisses.
        waitFor("the hint", () -> game.menuScreen.state == 33 && game.state.hasText());
        assertFalse(game.state.introOn);
        // The level clock stays paused while the hint is up.
        assertTrue(board.clock.paused);
        while(game.state.hasText())
        {
            press(FIRE);
        }
        assertFalse(board.clock.paused);

        setAllCells(board, 4);
        press(FIRE);
        nextLevel(board);
        // Half a second for any script to start before checking that none did.
        sleep(500);
        assertEquals(-1, game.menuScreen.tutorialScript);
        assertFalse(game.state.hasText());
    }
}
