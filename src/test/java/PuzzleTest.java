import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.BoardScreen;
import game.ResourceCache;

/** The puzzles: one is picked from the list, solved with its one move and marked solved. */
public class PuzzleTest extends GameHarness
{
    @Test
    public void aPuzzleIsPickedSolvedAndMarked()
    {
        // The list's selection follows levelIndex, so 0 picks the first puzzle.
        game.menuScreen.levelIndex = 0;
        game.menuScreen.setState(3);
        chooseMenuItem(3);
        assertEquals(26, game.menuScreen.state);
        // One list item per puzzle.
        assertEquals(game.state.questDone.length, game.menuScreen.menu.itemCount);
        press(FIRE);
        BoardScreen board = onBoard();
        assertTrue(game.state.puzzleMode);
        assertEquals("one move", 1, game.state.stageMovesLeft);
        assertEquals("the level holds its cell types", 4, cursorCell(board)[2]);
        // The one move solves the puzzle and goes back to the list.
        press(FIRE);
        waitFor("the puzzle list", () -> game.currentState == 3 && game.menuScreen.state == 26);
        waitFor("the puzzle marked solved", () -> game.state.questDone[0]);
        assertFalse(game.state.puzzleMode);
    }

    @Test
    public void aMissedPuzzleGoesBackToTheListAndTheLastSolvedUnlocks()
    {
        game.menuScreen.setState(26);
        for(int i = 0; i < game.state.questDone.length - 1; i++)
        {
            // All but the last solved, so solving the last one unlocks the last theme.
            game.state.questDone[i] = true;
        }
        Object images[] = field(ResourceCache.getInstance(), "images");
        // Index 4 of the cache's images holds the solved mark.
        assertNotNull("the solved mark is loaded before any level", images[4]);
        // One up must land on the last puzzle; the assert below checks it.
        pressTimes(UP, 1);
        assertEquals(game.state.questDone.length - 1, game.menuScreen.menu.selectedIndex);
        press(FIRE);
        BoardScreen board = onBoard();
        // A type 15 cell takes no move and pops nothing: the move is spent elsewhere first.
        game.state.stageMovesLeft = 0;
        waitFor("out of moves", () -> board.state == 45);
        // One fire past the out-of-moves state, one past the screen after it.
        press(FIRE);
        press(FIRE);
        waitFor("the puzzle list", () -> game.menuScreen.state == 26);
        // Back in the list, the missed puzzle's row must still be drawn.
        assertSelectionDrawn();
        assertFalse(game.state.questDone[game.state.questDone.length - 1]);

        press(FIRE);
        onBoard();
        // The first attempt's board reference is used; the replay's board is that same object.
        setAllCells(board, 4);
        press(FIRE);
        waitFor("all solved to unlock the last theme", () -> game.state.unlockedFlags[3]);
        assertEquals(26, game.menuScreen.state);
    }

    @Test
    public void aDropStopsAtTheEdgeOfATypeFifteenCell()
    {
        game.menuScreen.levelIndex = 3;
        game.menuScreen.setState(26);
        press(FIRE);
        BoardScreen board = onBoard();
        // Puzzle 4's move is the 4 above the start cell. With the 4 above that one made a 1, the
        // move sets off no chain, and its left drop runs into the type 15 cell at column 0. It
        // stops at that cell's right edge, half its 12 px width from its centre.
        press(UP);
        // A 1 above the move's 4 keeps the move from setting off a chain.
        cellAt(board, 2, 0)[2] = 1;
        int cellIndex[][] = field(board, "cellIndex");
        int actors[][] = field(board, "actors");
        press(FIRE);
        waitFor("out of moves", () -> board.state == 45);
        // Four actors per cell; offset 2 is the drop checked here, and 6 is half the 12 px width.
        assertEquals(cellAt(board, 0, 1)[0] + 6, actors[cellIndex[2][1] * 4 + 2][0]);
        press(FIRE);
        press(FIRE);
        waitFor("the puzzle list", () -> game.menuScreen.state == 26);
    }
}
