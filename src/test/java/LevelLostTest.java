/*
 * Forces each loss by editing live state during normal play. Setting movesLeft to zero brings
 * board state 45 and, after fire, menu state 300. A 1 ms level clock brings state 44 and then text
 * state 41, which fire dismisses until menu state 17. In both cases fire then returns to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import game.BoardScreen;

/** Running out of moves or of time loses the level and leads back to the main menu. */
public class LevelLostTest extends GameHarness
{
    @Test
    public void outOfMovesLeadsBackToTheMenu()
    {
        BoardScreen board = continueAtLevel(1);
        game.state.movesLeft = 0;
        waitFor("out of moves", () -> board.state == 45);
        press(FIRE);
        waitFor("the level lost screen", () -> game.currentState == 3 && game.menuScreen.state == 300);
        press(FIRE);
        waitFor("the main menu", () -> game.menuScreen.state == 3);
        assertEquals(1, game.state.levelReached);
    }

    @Test
    public void timeUpShowsItsTextThenLeadsBackToTheMenu()
    {
        BoardScreen board = continueAtLevel(2);
        board.clock.restart(1L);
        board.clock.start();
        board.clock.resume();
        waitFor("time up", () -> board.state == 44);
        waitFor("the time-up text", () -> board.state == 41 && game.state.hasText());
        // Fire is pressed until the board is left, since the time-up text can need more than one
        // press.
        while(game.currentState == 1)
        {
            press(FIRE);
        }
        waitFor("the level lost screen", () -> game.menuScreen.state == 17);
        press(FIRE);
        waitFor("the main menu", () -> game.menuScreen.state == 3);
    }
}
