import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.ResourceCache;

/** The game starts as GameMidlet starts it and reaches its main menu with its data loaded. */
public class StartTest extends GameHarness
{
    @Test
    public void reachesTheMainMenuWithItsData()
    {
        assertEquals(3, game.currentState);
        assertEquals("OK", game.menuScreen.okLabel);
        assertEquals(8, game.menuScreen.menu.itemCount);
        assertTrue(game.menuScreen.menuLines[0].length() > 0);
        assertNotNull(game.state.unlockedFlags);
        // A frame count above 0 for sprite 2 shows the tables were loaded.
        assertTrue("the sprite tables are loaded", ResourceCache.getInstance().getFrameCount(2, game.menuScreen) > 0);
    }

    @Test
    public void theSelectedMenuItemIsAlwaysADrawnRow()
    {
        // A fresh store: Continue is disabled, and New game is selected.
        for(int i = 0; i < 7; i++)
        {
            // Seven downs from New game pass every item; each step must leave the selection drawn.
            press(DOWN);
            assertSelectionDrawn();
        }
        // Seven ups walk back to the top, checked at every step.
        for(int i = 0; i < 7; i++)
        {
            press(UP);
            assertSelectionDrawn();
        }
    }
}
