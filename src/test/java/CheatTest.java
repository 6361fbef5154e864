/*
 * Checks through the real game loop that key 0 does nothing while cheatMode is false. Once
 * cheatMode is set, key 0 moves the board to state 20, and fire there sets the cursor's 3 by 3
 * block to type 4 before play returns to state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import game.BoardScreen;

/** With CheatMode on, key 0 lets fire turn the cursor's 3 by 3 block into 4s. */
public class CheatTest extends GameHarness
{
    @Test
    public void theBlockAroundTheCursorTurnsInto4s()
    {
        BoardScreen board = continueAtLevel(3);
        press(Canvas.KEY_NUM0);
        assertEquals("off in the shipped JAD", 0, board.state);

        game.cheatMode = true;
        press(Canvas.KEY_NUM0);
        assertEquals(20, board.state);
        // Every cell is made 1 first, so a 4 can only come from the cheat. The cell two rows below
        // the cursor is outside the block and must still read 1.
        setAllCells(board, 1);
        press(FIRE);
        waitFor("play again", () -> board.state == 0);
        int col = GameHarness.<Integer>field(board, "cursorCol");
        int row = GameHarness.<Integer>field(board, "cursorRow");
        assertEquals(4, cellAt(board, col, row)[2]);
        assertEquals(4, cellAt(board, col - 1, row - 1)[2]);
        assertEquals(4, cellAt(board, col + 1, row + 1)[2]);
        assertTrue(cellAt(board, col, row + 2)[2] == 1);
    }
}
