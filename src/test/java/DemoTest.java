/*
 * Checks the demo limit set by the JAD: a five-minute timer that starts with board play, stays
 * paused at stage 1 and counts down once the stage is 3. It pauses while the pause menu is open.
 * When it runs out, menu state 24 appears, and fire there ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The shipped JAD's demo: a countdown on the board from stage 3 that ends play for good. */
public class DemoTest extends GameHarness
{
    @Test
    public void theCountdownRunsOnTheBoardFromStage3AndEndsInDemoOver()
    {
        assertTrue(game.demoMode);
        assertEquals(5 * 60 * 1000L, game.demoDuration);
        continueAtLevel(0);
        assertTrue("started when board play begins", game.demoTimer.running);
        sleep(1000);
        assertTrue("stage 1: not counting", game.demoTimer.paused);

        // Writing currentStage on the shared state is enough for the running game loop to unpause
        // the timer.
        game.state.currentStage = 3;
        waitFor("the countdown", () -> !game.demoTimer.paused);
        long remaining = game.demoTimer.remaining;
        sleep(1200);
        assertTrue(game.demoTimer.remaining < remaining);
        assertTrue(game.demoTimer.remaining <= game.demoDuration);

        press(RIGHT_SOFT);
        assertTrue("the pause menu stops it", game.demoTimer.paused);
        press(RIGHT_SOFT);

        // A 1 ms duration lets the timer run out at once instead of after minutes.
        game.demoTimer.duration = 1;
        waitFor("the demo over screen", () -> game.currentState == 3 && game.menuScreen.state == 24);
        game.keyPressed(FIRE);
        waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertEquals(29, game.menuScreen.state);
    }
}
