import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.GameCanvas;
import game.GameScreen;
import game.BoardScreen;
import game.ScrollList;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts GameMidlet once in this JVM as MicroEmulator's headless runner starts it,
 * from the built JAD, then drives the real game loop with keys. Surefire forks a JVM for each
 * test class, so each class gets a fresh game.
 */
public abstract class GameHarness
{
    /**
     * Soft keys have negative codes; directions and fire are sent as number-pad keys 2, 8, 4, 6
     * and 5.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int FIRE = Canvas.KEY_NUM5;

    /**
     * Shared by every test of the class, which all drive the one game in this JVM.
     */
    static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception
    {
        // Start once; later calls reuse the running game.
        if(game != null)
        {
            return;
        }
        Thread runner = new Thread(new Runnable()
        {
            public void run()
            {
                // The record store is kept in memory, so each forked JVM starts on an empty store.
                Headless.main(new String[] {
                    "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "target/cells.jad", "GameMidlet"
                });
            }
        });
        // A daemon thread, so the emulator does not keep the JVM alive once the tests end.
        runner.setDaemon(true);
        runner.start();
        // GameCanvas.getInstance() would make the canvas itself: wait for startApp to make it.
        final Field instance = GameCanvas.class.getDeclaredField("instance");
        // The field is private; it is read directly so that no canvas is made by the test.
        instance.setAccessible(true);
        waitFor("the MIDlet to start", new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                try
                {
                    return MIDletBridge.getCurrentMIDlet() != null && instance.get(null) != null;
                }
                catch(IllegalAccessException e)
                {
                    throw new AssertionError(e);
                }
            }
        });
        // Only now is getInstance called, when the instance already exists.
        game = GameCanvas.getInstance();
        // Main menu: state 3 on both the game and its menu screen.
        waitFor("the main menu", () -> game.currentState == 3 && game.menuScreen != null && game.menuScreen.state == 3);
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        // Every wait gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while(!condition.getAsBoolean())
        {
            // The message carries the screen, menu and board states, to show where the game
            // stopped.
            assertTrue("timed out waiting for " + what + (game == null ? "" : " (screen " + game.currentState + ", menu screen " + (game.menuScreen == null ? "-" : "" + game.menuScreen.state) + ", board " + (game.boardScreen == null ? "-" : "" + game.boardScreen.state) + ")"), System.currentTimeMillis() < end);
            // Polls every 20 ms while the game loop runs on its own thread.
            sleep(20);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    /** A key press and release, each handled by the game loop before the next step. */
    static void press(int keyCode)
    {
        game.keyPressed(keyCode);
        // Waiting for the loop to consume the press makes sure it saw the press before the release
        // is sent.
        waitFor("the key press", () -> game.pressedAction == GameCanvas.ACTION_RELEASED);
        game.keyReleased(keyCode);
        waitFor("the key release", () -> game.releasedAction == GameCanvas.ACTION_RELEASED);
        // Two more frames let the loop act on the key before the caller checks the result.
        sleep(2 * game.frameDelay);
    }

    static void pressTimes(int keyCode, int times)
    {
        for(int i = 0; i < times; i++)
        {
            press(keyCode);
        }
    }

    /** Picks the main menu's item at the index, from the main menu. */
    static void chooseMenuItem(int index)
    {
        assertTrue("on the main menu", game.currentState == 3 && game.menuScreen.state == 3);
        // Ten ups, more than the main menu's eight items, before walking down to the index.
        pressTimes(UP, 10);
        // This loop has no limit of its own: an index that down never reaches keeps it pressing.
        while(game.menuScreen.menu.selectedIndex != index)
        {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The menu's selected item is one of the rows that ScrollList.drawList draws. */
    static void assertSelectionDrawn()
    {
        ScrollList menu = game.menuScreen.menu;
        int row = 0;
        // Disabled items take no row, so only enabled items from the top to the selection count.
        for(int i = menu.topIndex; i < menu.selectedIndex; i++)
        {
            if(menu.enabled[i])
            {
                row++;
            }
        }
        // Drawn only if the selection is at or below the top and falls within visibleCount rows.
        assertTrue("item " + menu.selectedIndex + " is drawn from item " + menu.topIndex, menu.topIndex <= menu.selectedIndex && row < menu.visibleCount);
    }

    /** From the board, the pause menu's last item: back to the main menu. */
    static void leaveLevel()
    {
        press(RIGHT_SOFT);
        // Up from resume wraps to leave; the first fire opens its popup and the second confirms
        // it.
        press(UP);
        press(FIRE);
        press(FIRE);
        waitFor("the main menu", () -> game.currentState == 3 && game.menuScreen.state == 3);
    }

    /** The board after a level has loaded and its text, if any, is dismissed. */
    static BoardScreen onBoard()
    {
        // Board screen (1) in board state 0, with no text up.
        waitFor("the board", () -> game.currentState == 1 && game.boardScreen.state == 0);
        return game.boardScreen;
    }

    /** Normal play from the menu's Continue at the level, with the tutorial scripts seen. */
    static BoardScreen continueAtLevel(int level)
    {
        // Hints, tutorial and intro off, so no text stops the board before the test drives it.
        game.state.hintsOn = false;
        game.state.tutorialOn = false;
        game.state.introOn = false;
        // Continue starts at levelReached.
        game.state.levelReached = level;
        // Brings the menu screen to the main menu from wherever it was.
        game.menuScreen.setState(3);
        chooseMenuItem(0);
        return onBoard();
    }

    /** The cell of the board at the cursor: [x, y, type, ...]. */
    static int[] cursorCell(BoardScreen board)
    {
        return cellAt(board, GameHarness.<Integer>field(board, "cursorCol"), GameHarness.<Integer>field(board, "cursorRow"));
    }

    static int[] cellAt(BoardScreen board, int col, int row)
    {
        int cells[][] = field(board, "cells");
        int cellIndex[][] = field(board, "cellIndex");
        // cellIndex maps a column and row to the cell's index in cells.
        return cells[cellIndex[col][row]];
    }

    /** Sets every cell of the board to the type. */
    static void setAllCells(BoardScreen board, int type)
    {
        int cells[][] = field(board, "cells");
        for(int i = 0; i < cells.length; i++)
        {
            // Index 2 of a cell is its type.
            cells[i][2] = type;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name)
    {
        try
        {
            // Fields declared on the target's own class only, not inherited ones.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Unchecked: a wrong T fails where the caller uses the value, not here.
            return (T) f.get(target);
        }
        catch(ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
