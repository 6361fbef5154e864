/*
 * Plays staged runs through the harness, with clearStage filling the board with 4s and firing one
 * chain. The tests set currentStage or stageMovesLeft directly to reach the unlock stage, the last
 * stage and the out-of-moves state without playing every stage. The first test follows a run from
 * its first stage into the high-score table. The second ends a run by running out of moves, then
 * counts the drawn rows on the high-score screen with drawnBands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Display;
import game.BoardScreen;

/** The staged run: stage after stage with its moves and score, unlocks, and the high scores. */
public class StagedRunTest extends GameHarness
{
    /** Clears the board with one chain and waits for the next stage's board. */
    static BoardScreen clearStage(BoardScreen board)
    {
        setAllCells(board, 4);
        press(FIRE);
        // The stage counts as still running while board.state is 0, 38 or 40, and any other value
        // ends the wait.
        waitFor("the stage to end", () -> board.state != 0 && board.state != 38 && board.state != 40);
        return board;
    }

    /** The screen drawn now: how many runs of rows hold anything but the background. */
    static int drawnBands()
    {
        Image screen = Image.createImage(Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
        game.render(screen.getGraphics());
        int row[] = new int[Display.SCREEN_WIDTH];
        int bands = 0;
        boolean inBand = false;
        for(int y = 0; y < Display.SCREEN_HEIGHT; y++)
        {
            screen.getRGB(row, 0, row.length, 0, y, row.length, 1);
            boolean drawn = false;
            for(int x = 0; x < row.length; x++)
            {
                // Only the low 24 colour bits are compared, so a pixel's alpha never marks a row
                // as drawn.
                drawn |= (row[x] & 0xffffff) != 0x24469d;
            }
            // A band is counted where a drawn row follows an undrawn one, so rows that are
            // undrawn, drawn, drawn, undrawn and drawn give 2.
            bands += drawn && !inBand ? 1 : 0;
            inBand = drawn;
        }
        return bands;
    }

    @Test
    public void stagesGoOnWithTheScoreAndTheRunEndsInTheHighScores()
    {
        chooseMenuItem(2);
        BoardScreen board = onBoard();
        assertTrue(game.menuScreen.stagedRun);
        assertEquals(10, game.state.stageMovesLeft);
        assertEquals(game.menuScreen.stageLevels[0], game.menuScreen.levelIndex);

        clearStage(board);
        onBoard();
        int score = game.menuScreen.runScore;
        // One chain over a board of 4s pops at least four cells at 10 each, which gives at least
        // 40 and a multiple of 10.
        assertTrue("a popped cell scores 10", score >= 40 && score % 10 == 0);
        assertEquals(2, game.state.currentStage);
        assertEquals(game.menuScreen.stageLevels[1], game.menuScreen.levelIndex);
        assertEquals("setStartMoves gives the moves after the first stage", 10, game.state.stageMovesLeft);

        // Jumping to stage 15 makes this clear reach stage 16 and the stage-15 unlock.
        game.state.currentStage = 15;
        clearStage(board);
        onBoard();
        assertEquals(16, game.state.currentStage);
        assertTrue("every fifth stage is an achievement", game.state.achievements[2]);
        assertTrue("stage 15 unlocks", game.state.unlockedFlags[0]);
        assertEquals("the unlock gives the board its next theme", 1, board.themeIndex);

        // Setting the stage to the number of stage levels makes this clear the last stage, so the
        // run ends.
        game.state.currentStage = game.menuScreen.stageLevels.length;
        setAllCells(board, 4);
        press(FIRE);
        waitFor("the new high score", () -> game.currentState == 3 && game.menuScreen.state == 31);
        waitFor("its tune", () -> game.musicIndex == 2);
        assertTrue(game.menuScreen.highScores[0] > score);
        waitFor("stage 100 to unlock", () -> game.state.unlockedFlags[2]);
        waitFor("its animation", () -> !game.menuScreen.highScoreAnimating);
        press(FIRE);
        waitFor("the main menu", () -> game.menuScreen.state == 3);
        assertEquals("the next run starts again", 1, game.state.currentStage);
        chooseMenuItem(5);
        assertTrue("the menu shows the high scores", game.menuScreen.showHighScores);
    }

    @Test
    public void outOfMovesEndsTheRun()
    {
        game.menuScreen.setState(3);
        chooseMenuItem(2);
        BoardScreen board = onBoard();
        // Ten above the fifth high score, so the run's score enters the table.
        game.menuScreen.runScore = game.menuScreen.highScores[4] + 10;
        // With no moves left, the board reaches its out-of-moves state 45 without a move being
        // made.
        game.state.stageMovesLeft = 0;
        waitFor("out of moves", () -> board.state == 45);
        press(FIRE);
        waitFor("the run over screen", () -> game.currentState == 3 && game.menuScreen.state == 300);
        press(FIRE);
        waitFor("the new high score", () -> game.menuScreen.state == 31);
        waitFor("its tune", () -> game.musicIndex == 2);
        waitFor("its animation", () -> !game.menuScreen.highScoreAnimating);
        assertEquals("the animation, the message, five rows, 'Press a key' and the demo countdown each apart", 9, drawnBands());
        press(FIRE);
        waitFor("the main menu", () -> game.menuScreen.state == 3);
        assertEquals(1, game.state.currentStage);
    }
}
