/*
 * Runs the game as a state machine on the canvas base class, with 0 initialising, 1 the board, 3
 * the menu, and 88, 8888 and 88888 menu loading states. Input and per-tick work dispatch on
 * pendingState, while drawing dispatches on currentState. The board and menu screens are created
 * lazily with this object passed in. A demo countdown and ad display sit on top of the state
 * machine, and the frame counter drives sprite animation.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas
{

    public Display display;
    public GameState state;
    public BoardScreen boardScreen;
    public MenuScreen menuScreen;
    public int frameCount;
    public boolean paused;
    public boolean cheatMode;
    public boolean demoMode;
    public Timer demoTimer;
    public long demoRemaining;
    public long demoDuration;
    public String moreGamesName;
    public String loadingText;
    public int interruptedState;

    public GameScreen()
    {
        frameCount = 0;
        paused = false;
        cheatMode = false;
        demoMode = false;
        loadingText = "Loading...";
        interruptedState = 0;
    }

    /**
     * Dispatch on pendingState. Ids not listed do nothing.
     */
    public final void loadState()
    {
        // The three loading states call menuScreen without a null check, so it must already exist.
        switch(pendingState)
        {
            case 0:
                return;

            case 1:
                createBoardScreen();
                return;

            case 3:
                createMenuScreen();
                return;

            case 88:
                menuScreen.flushCache();
                return;

            case 88888:
                menuScreen.flushCache();
                return;

            case 8888:
                menuScreen.flushCache();
                return;
        }
    }

    public final void handleInput()
    {
        // Only the board and menu states take input; every other state ignores it.
        switch(pendingState)
        {
            case 0:
                return;

            case 1:
                handleBoardInput();
                return;

            case 3:
                handleMenuInput();
                return;
        }
    }

    public final void tick()
    {
        // The base tick runs first, and a repaint is then requested on every tick, whatever the
        // state.
        super.tick();
        super.repaintNeeded = true;
        switch(pendingState)
        {
            // State 0 runs initialisation and then asks for the menu state.
            case 0:
                startGame();
                break;

            case 1:
                updateBoardScreen();
                break;

            case 3:
                updateMenuScreen();
                break;

            case 88:
                menuScreen.startLevelFromMenu();
                break;

            case 8888:
                menuScreen.startLevel();
                break;

            case 88888:
                menuScreen.startLevel();
                break;
        }
        // Comes after the screen work so that animationFrame sees the same frameCount for the whole
        // step.
        advanceFrame();
        updateDemo();
    }

    private void drawHud(Graphics g)
    {
        // The demo countdown shows only in demo mode, and is hidden in menu screen states 23, 3 and
        // 88.
        if(!demoMode || pendingState == 3 && menuScreen.state == 23 || pendingState == 3 && menuScreen.state == 3 || pendingState == 3 && menuScreen.state == 88)
        {
            return;
        } else
        {
            // Drawn centred near the bottom, one font height above the screen edge.
            menuScreen.renderTimer(g, demoTimer, Display.CENTER_X - 5, Display.SCREEN_HEIGHT - TextUtil.fontHeight(), 20);
            return;
        }
    }

    public final void render(Graphics g)
    {
        super.render(g);
        // Switches on currentState, so during a change the screen drawn can differ from the one
        // ticked on pendingState.
        switch(currentState)
        {
            // The two start states draw the same centred loading text over a solid fill.
            case -1:
                g.setColor(0x24469d);
                g.fillRect(0, 0, Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
                Display.setPaletteColor(g, 1);
                TextUtil.drawAnchoredString(g, loadingText, Display.CENTER_X - TextUtil.stringWidth(loadingText) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
                return;

            case 0:
                g.setColor(0x24469d);
                g.fillRect(0, 0, Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
                Display.setPaletteColor(g, 1);
                TextUtil.drawAnchoredString(g, loadingText, Display.CENTER_X - TextUtil.stringWidth(loadingText) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
                return;

            case 1:
                drawBoardScreen(g);
                state.drawTexts(g);
                drawHud(g);
                return;

            case 3:
                drawMenuScreen(g);
                drawHud(g);
                return;

            case 88:
                menuScreen.renderLoading(g);
                return;

            case 88888:
                menuScreen.renderLoading(g);
                return;
        }
        // State 8888 is matched after the switch; any other unlisted state draws only what the
        // base render drew.
        if(currentState == 8888)
        {
            menuScreen.renderLoading(g);
            return;
        } else
        {
            return;
        }
    }

    /**
     * A state change or a loading screen is running.
     */
    public final boolean isBusy()
    {
        return currentState == -2 || currentState == 88 || currentState == 8888 || currentState == 88888;
    }

    /**
     * Playing means state 1, the screen where the demo clock runs.
     */
    public final boolean isPlaying()
    {
        return pendingState == 1;
    }

    private void initGame()
    {
        // Sets a base frame delay of 100 ms. The cache must load before GameState, because
        // GameState reads its level table from the cache in its constructor.
        super.frameDelay = 100L;
        ResourceCache.getInstance().load();
        display = new Display();
        state = new GameState(this);
        // Each descriptor property read here must be present, because getAppProperty returns null
        // for a missing key and the equals call would then throw.
        demoMode = midlet.getAppProperty("DemoMode").equals("ON");
        cheatMode = midlet.getAppProperty("CheatMode").equals("ON");
        // DemoTime is given in minutes; for example, 5 becomes 5 * 1000 * 60 = 300000 ms.
        demoDuration = Long.parseLong(midlet.getAppProperty("DemoTime")) * 1000L * 60L;
        if(demoMode)
        {
            demoTimer = new Timer();
            demoRemaining = demoDuration;
        } else
        {
            demoRemaining = 0L;
        }
        if(midlet.getAppProperty("EnableMoreGames").equals("ON"))
        {
            moreGamesName = midlet.getAppProperty("MoreGamesName");
        }
        midlet.getAppProperty("EnableVisitDisney").equals("ON");
    }

    private void createMenuScreen()
    {
        // Created at most once; later calls keep the existing screen and its state.
        if(menuScreen == null)
        {
            menuScreen = new MenuScreen(this);
        }
    }

    public final void createBoardScreen()
    {
        if(boardScreen == null)
        {
            boardScreen = new BoardScreen(this);
        }
    }

    public final void consumeKey()
    {
        // Clears the pending action by setting it to ACTION_RELEASED.
        super.pressedAction = ACTION_RELEASED;
    }

    private void handleBoardInput()
    {
        boardScreen.handleInput();
    }

    private void handleMenuInput()
    {
        menuScreen.handleInput();
    }

    /**
     * Once stage 2 is passed, the clock runs only while playing and not paused. At expiry the game
     * saves and moves to menu screen state 24; in every other case the timer is paused.
     */
    private void updateDemo()
    {
        if(demoTimer == null)
        {
            return;
        }
        if(demoMode && pendingState == 1 && !paused && state.currentStage > 2)
        {
            // On expiry the menu state is requested before saving, and menu state 24 is set after
            // that change.
            if(demoTimer.isExpired())
            {
                demoRemaining = 0L;
                changeState(3);
                menuScreen.saveAll();
                menuScreen.setState(24);
            } else
            {
                demoTimer.update();
                demoRemaining = demoTimer.remaining;
            }
            // Reached from both branches, so a timer paused while away from play starts again once
            // play resumes.
            if(demoTimer.paused)
            {
                demoTimer.resume();
            }
        } else
        if(!demoTimer.paused)
        {
            demoTimer.pause();
        }
    }

    private void updateMenuScreen()
    {
        // Creates the screen on first use if loadState has not already done so.
        if(menuScreen == null)
        {
            menuScreen = new MenuScreen(this);
        }
        menuScreen.updateState();
    }

    private void updateBoardScreen()
    {
        if(boardScreen == null)
        {
            boardScreen = new BoardScreen(this);
        }
        boardScreen.update();
    }

    private void advanceFrame()
    {
        // Counts from 0 to 65000 and then wraps to 0. The wrap can make animationFrame jump
        // mid-cycle unless 65001 is a multiple of the sprite's frame count.
        frameCount++;
        if(frameCount > 65000)
        {
            frameCount = 0;
        }
    }

    /**
     * The frame of the record's sprite to draw now, from 0 to its frame count - 1, chosen by frame
     * count; a sprite of no frames throws.
     */
    public final int animationFrame(int tableIdx, Object record)
    {
        return frameCount % ResourceCache.getInstance().getFrameCount(tableIdx, record);
    }

    private void drawMenuScreen(Graphics g)
    {
        menuScreen.renderState(g);
    }

    private void drawBoardScreen(Graphics g)
    {
        boardScreen.render(g);
    }

    private void startGame()
    {
        initGame();
        changeState(3);
    }

    public final void showAd(int adId)
    {
        System.err.println(display.adsEnabled + "-----------------" + display.adShown);
        // Shows at most one ad at a time. The current screen is saved into returnScreen before the
        // ad loads, and hideAd restores it.
        if(display.adsEnabled && !display.adShown)
        {
            display.adShown = true;
            setAdActive(true);
            saveScreen(super.returnScreen);
            loadAd(adId);
        }
    }

    public final void hideAd()
    {
        // Runs unconditionally, so it also runs when no ad is showing, as onPause calls it outside
        // play.
        display.adShown = false;
        setAdActive(false);
        clearAd();
        restoreScreen(super.returnScreen);
    }

    /**
     * While playing, opens the pause menu once. Elsewhere, the ad is hidden, and the menu screen outside
     * states 29, 17, 300 and 32 itself remembers its state in interruptedState before going to state 32.
     */
    public final void onPause()
    {
        if(isPlaying())
        {
            // The paused check stops a second pause request from reopening the pause menu.
            if(!paused)
            {
                boardScreen.pauseGame();
            }
        } else
        {
            hideAd();
            if(menuScreen != null && pendingState == 3 && menuScreen.state != 29 && menuScreen.state != 17 && menuScreen.state != 300 && menuScreen.state != 32)
            {
                interruptedState = menuScreen.state;
                changeState(3);
                menuScreen.setState(32);
            }
        }
    }

    /**
     * Needs the menu screen to exist; save happens before the base class tears down.
     */
    public final void onDestroy()
    {
        menuScreen.saveAll();
        super.stop();
    }
}
