import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.BoardScreen;

/** Normal play: a level loads from the menu, its cells grow and pop, and a cleared level leads on. */
public class NormalPlayTest extends GameHarness
{
    @Test
    public void cellsGrowAndPopWhileTheClockRunsThenTheClearedLevelLeadsToTheNext()
    {
        BoardScreen board = continueAtLevel(3);
        // setStartMoves: 10 moves and the level's number; nothing is carried from the menu.
        assertEquals(13, game.state.movesLeft);
        long clock = board.clock.remaining;
        sleep(1500);
        // Over 1.5 s the clock must lose more than a second.
        assertTrue("the level clock counts down", board.clock.remaining < clock - 1000);

        int cell[] = cursorCell(board);
        // One fire grows a type 1 cell to 2 and costs one move: 13 - 1 = 12.
        cell[2] = 1;
        press(FIRE);
        assertEquals(2, cell[2]);
        assertEquals(12, game.state.movesLeft);

        // A 4 in a board of 4s pops and its drops pop the rest: a chain past the threshold.
        setAllCells(board, 4);
        press(FIRE);
        waitFor("the level card", () -> board.state == 38);
        waitFor("the level-clear panel", () -> board.state == 36);
        // The fire cost a move (12 to 11), so more than 11 shows the bonus was paid.
        assertTrue("the chain bonus pays moves", game.state.movesLeft > 11);
        int left = game.state.movesLeft;
        press(FIRE);
        BoardScreen next = onBoard();
        // Clearing level 3 makes 4 both the level reached and the menu's level index.
        assertEquals(4, game.state.levelReached);
        assertEquals(4, game.menuScreen.levelIndex);
        // The moves left are carried to the next level.
        assertEquals(10 + 4 + left, game.state.movesLeft);
    }
}
