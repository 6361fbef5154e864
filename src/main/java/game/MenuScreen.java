package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The menu and flow screen (GameScreen's screen 3): the main menu, the loading screens, the pause
 * menu on the board with its popups, the texts over the board, the save and the ends of play.
 * States: 3 main menu, 23 help, 26 puzzle list, 17 and 300 level lost, 28 and 31 end of the
 * staged run, 24 demo over, 29 exit, 32 interrupted, 33 the board's hint.
 */
public final class MenuScreen
{

    public int state;
    public int iconIndex;
    public int iconVariant;
    public int levelData[];
    public int stageLevels[];
    public int levelIndex;
    public int runScore;
    public int highScores[];
    public boolean stagedRun;
    public boolean tunePending;
    public boolean highScoreAnimating;
    public int tutorialScript;
    public int tutorialProgress;
    public boolean tutorialWaiting;
    public boolean pageFinished;
    public boolean showHelp;
    public boolean showSound;
    public boolean showLeaveLevel;
    public boolean showHighScores;
    public ScrollList menu;
    public ScrollText helpText;
    public ScrollText textBox;
    public String okLabel;
    public String menuLabel;
    public String backLabel;
    public String resumeLabel;
    public String soundLabel;
    public String helpLabel;
    public String leaveLevelLabel;
    public String chainBonusLabel;
    public String bonusLabel;
    public String levelClearLabel;
    public String timeUpLabel;
    public String outOfMovesLabel;
    public String allSolvedLines[];
    public String unlockLines[];
    public String menuLines[];
    private String stepTexts[];
    private String hintLines[];
    private GameScreen game;
    private int tutorialStep;
    private String typedTexts[];
    private int typedPage;
    private int pageStart;
    private int bubbles[][];
    /**
     * The sprite groups that the board and the HUD draw, marked before each level loads.
     */
    private static final int SPRITE_GROUPS[] = {
        14, 15, 16, 17, 18, 19, 20, 21, 22, 44, 47, 48, 54, 59, 61, 69
    };
    /**
     * Normal play has levels 0 to 9; the puzzles are the levels that follow them.
     */
    private static final int LEVEL_COUNT = 10;

    public MenuScreen()
    {
    }

    public MenuScreen(GameScreen game)
    {
        this.game = game;
        ResourceCache cache = ResourceCache.getInstance();
        for(int i = 0; i < 5; i++)
        {
            // The strings must be marked before reloadResources loads them, and are released once
            // copied out below.
            cache.markStringUsed(i);
        }

        // The puzzle list's solved mark, drawn before any level has loaded its sprites.
        cache.markGroup(59);
        cache.reloadResources();
        String labels[] = cache.getStrings(0);
        okLabel = labels[0];
        menuLabel = labels[1];
        backLabel = labels[2];
        resumeLabel = labels[3];
        soundLabel = labels[4];
        helpLabel = labels[5];
        leaveLevelLabel = labels[6];
        chainBonusLabel = labels[7];
        bonusLabel = labels[8];
        levelClearLabel = labels[9];
        timeUpLabel = labels[10];
        outOfMovesLabel = labels[11];
        String lines[] = cache.getStrings(1);
        allSolvedLines = new String[] {
            lines[0], lines[1]
        };
        unlockLines = new String[] {
            lines[2], lines[3]
        };
        menuLines = cache.getStrings(2);
        stepTexts = cache.getStrings(3);
        hintLines = cache.getStrings(4);
        for(int i = 0; i < 5; i++)
        {
            cache.releaseString(i);
        }

        levelData = new int[130];
        levelData[129] = 33;
        stageLevels = new int[Display.UNLOCK_STAGES[2]];
        for(int i = 0; i < stageLevels.length; i++)
        {
            // Stages cycle through the normal levels: stage n plays level (n - 1) % 10.
            stageLevels[i] = i % LEVEL_COUNT;
        }

        highScores = new int[5];
        tutorialScript = -1;
        // The save is loaded before the sound is applied, so the saved sound option takes effect.
        loadAll();
        game.setSoundEnabled(game.state.soundOn);
        setState(3);
    }

    /**
     * Enters the state at once, so that a state set while the board is on screen (the hint) takes
     * effect there.
     */
    public final void setState(int newState)
    {
        state = newState;
        enterState();
    }

    public final void enterState()
    {
        switch(state)
        {
            case 3: // main menu
                stagedRun = false;
                game.state.puzzleMode = false;
                resetPopups();
                createMenuPanel(40, 85, 17, 0, 0xfff010, 0xffffff, 8);
                // Continue is disabled until a level has been reached. The selection then starts
                // on new game, item 1.
                menu.addItem(menuLines[1], game.state.levelReached >= 0);
                menu.addItem(menuLines[17], true);
                menu.addItem(menuLines[2], true);
                menu.addItem(menuLines[3], true);
                menu.addItem(game.state.soundOn ? menuLines[4] : menuLines[5], true);
                menu.addItem(menuLines[6], true);
                menu.addItem(menuLines[7], true);
                menu.addItem(menuLines[8], true);
                // The item order above is the order of the indices in chooseMenuItem. Item 4's
                // text is replaced in place when the sound is toggled.
                if(game.state.levelReached < 0)
                {
                    menu.selectedIndex = 1;
                    menu.topIndex = 1;
                }
                game.playLoopingSound(0);
                return;

            case 23: // help
                ensureHelpText();
                helpText.setText(menuLines[0], 1, 2);
                helpText.resetScroll();
                return;

            case 26: // puzzle list
                createMenuPanel(40, 85, 17, 0, 0xfff010, 0xffffff, game.state.questDone.length);
                for(int i = 0; i < game.state.questDone.length; i++)
                {
                    menu.addItem(menuLines[19] + (i + 1), true);
                }
                menu.selectedIndex = levelIndex;
                // This keeps the chosen puzzle as the last visible row. Example: puzzle 12 with 5
                // visible rows shows rows 8 to 12.
                menu.topIndex = Math.max(0, levelIndex - menu.visibleCount + 1);
                return;

            case 31: // new high score, entered once: the score is then spent and its tune plays once
                // highScores is kept sorted highest first, so [4] is the lowest score. An equal
                // score goes below the one already there.
                if(runScore > highScores[4])
                {
                    int place = highScores.length - 1;
                    // Example: scores 500,400,300,200,100 and a run of 350. The 200 and 300 each
                    // move down a place, and 350 lands at index 2.
                    for(; place > 0 && highScores[place - 1] < runScore; place--)
                    {
                        highScores[place] = highScores[place - 1];
                    }
                    highScores[place] = runScore;
                    // Zeroing the score means that entering this state again cannot insert it a
                    // second time.
                    runScore = 0;
                    tunePending = true;
                }
                saveAll();
                game.boardScreen.resetFrames();
                highScoreAnimating = true;
                return;

            case 29: // exit
                // The game is saved before it stops, so the latest state is kept.
                saveAll();
                game.stop();
                return;

            case 33: // the board's hint takes the place of the intro text
                // A tutorial script on the board ends here and is marked seen, so its waiting text
                // no longer blocks the keys.
                if(tutorialScript != -1)
                {
                    game.boardScreen.markTutorialSeen();
                    tutorialScript = -1;
                    tutorialWaiting = false;
                }
                game.state.currentTexts = hintLines;
                return;
        }
    }

    public final void updateState()
    {
        if(tunePending)
        {
            // The flag is cleared first, so the tune plays once per high score.
            tunePending = false;
            game.playSound(2);
        }
    }

    /**
     * Acts on a key press only, not on its release or on a held key.
     */
    public final void handleInput()
    {
        int key = game.pressedAction;
        if(key == GameCanvas.ACTION_RELEASED)
        {
            return;
        }
        boolean choose = isChoice(key);
        switch(state)
        {
            case 3:
                if(showHighScores)
                {
                    showHighScores = false;
                } else
                if(choose)
                {
                    chooseMenuItem();
                } else
                {
                    moveMenu(key);
                }
                return;

            case 23:
                if(!scrollHelp(key))
                {
                    setState(3);
                }
                return;

            case 26:
                if(choose)
                {
                    levelIndex = menu.selectedIndex;
                    game.state.puzzleMode = true;
                    startPlay();
                } else
                if(key == GameCanvas.ACTION_M2)
                {
                    setState(3);
                } else
                {
                    moveMenu(key);
                }
                return;

            case 17:
            case 300:
                if(stagedRun)
                {
                    // State 31 is entered only when the score beats the lowest high score.
                    // Otherwise the run ends on the score message, state 28.
                    setState(runScore > highScores[4] ? 31 : 28);
                    return;
                }
                setState(game.state.puzzleMode ? 26 : 3);
                return;

            case 28:
                endRun();
                return;

            case 31:
                // Keys are ignored until the high score animation has finished.
                if(!highScoreAnimating)
                {
                    endRun();
                }
                return;

            case 24:
                setState(29);
                return;

            case 32:
                setState(game.interruptedState);
                return;
        }
    }

    /**
     * The left soft key, fire or 5.
     */
    private static boolean isChoice(int key)
    {
        return key == GameCanvas.ACTION_M1 || key == GameCanvas.ACTION_FIRE || key == 15;
    }

    /**
     * Up and down scroll the help text; other keys are left to the caller.
     */
    private boolean scrollHelp(int key)
    {
        if(key == GameCanvas.ACTION_UP || key == 12)
        {
            helpText.scrollBy(-1);
            return true;
        }
        if(key == GameCanvas.ACTION_DOWN || key == 18)
        {
            helpText.scrollBy(1);
            return true;
        }
        return false;
    }

    /**
     * The staged run is over: the next one starts at the first stage.
     */
    private void endRun()
    {
        game.state.currentStage = 1;
        // Stage 1 is saved at once, so a restart also begins the next run at the first stage.
        saveAll();
        setState(3);
    }

    private void moveMenu(int key)
    {
        if(key == GameCanvas.ACTION_UP || key == 12)
        {
            menu.moveUp();
        } else
        if(key == GameCanvas.ACTION_DOWN || key == 18)
        {
            menu.moveDown();
        }
    }

    private void chooseMenuItem()
    {
        switch(menu.selectedIndex)
        {
            case 0: // continue
                startPlay();
                return;

            case 1: // new game: the sound option is the player's, not progress
                // The sound option is kept across the reset. Everything else starts over from
                // level 0.
                boolean soundOn = game.state.soundOn;
                game.state.reset();
                game.state.soundOn = soundOn;
                game.state.levelReached = 0;
                startPlay();
                return;

            case 2: // staged run, from the saved stage
                stagedRun = true;
                runScore = 0;
                // The staged run goes on from the saved stage. Only its score and stage moves
                // start over.
                game.state.stageMovesLeft = 10;
                startPlay();
                return;

            case 3:
                setState(26);
                return;

            case 4:
                toggleSound();
                menu.items[4] = game.state.soundOn ? menuLines[4] : menuLines[5];
                if(game.state.soundOn)
                {
                    game.playLoopingSound(0);
                }
                return;

            case 5:
                showHighScores = true;
                return;

            case 6:
                setState(23);
                return;

            case 7:
                setState(29);
                return;
        }
    }

    private void toggleSound()
    {
        game.state.soundOn = !game.state.soundOn;
        game.setSoundEnabled(game.state.soundOn);
        // The sound option is saved as soon as it changes.
        saveAll();
    }

    /**
     * From the menu: the stage of the staged run, or the level reached in normal play.
     */
    private void startPlay()
    {
        // When play starts from the menu, no moves carry over. In puzzle mode, levelIndex keeps
        // the row chosen in the list.
        game.state.movesLeft = 0;
        if(stagedRun)
        {
            // currentStage counts from 1. Example: stage 23 plays stageLevels[22], which is level
            // 2.
            levelIndex = stageLevels[game.state.currentStage - 1];
        } else
        if(!game.state.puzzleMode)
        {
            levelIndex = game.state.levelReached;
        }
        game.changeState(88);
    }

    public final void renderState(Graphics g)
    {
        g.setColor(0x24469d);
        g.fillRect(0, 0, Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
        Display.setPaletteColor(g, 1);
        switch(state)
        {
            case 3:
            case 26:
                if(showHighScores)
                {
                    drawHighScores(g, 60);
                    renderSoftKeys(g);
                    return;
                }
                menu.drawList(g, Display.CENTER_X, Graphics.HCENTER | Graphics.TOP);
                drawMenuCursor(g);
                if(state == 26)
                {
                    drawSolvedMarks(g);
                    renderSoftKeysIfActive(g, true, true, okLabel, backLabel);
                    return;
                }
                renderSoftKeys(g);
                return;

            case 23:
                helpText.paintAligned(g, Graphics.TOP | Graphics.LEFT);
                renderSoftKeysIfActive(g, false, true, "", backLabel);
                return;

            case 17:
            case 300:
                drawMessage(g, menuLines[stagedRun ? 12 : 9]);
                return;

            case 28:
                drawMessage(g, menuLines[16] + runScore);
                return;

            case 31:
                game.boardScreen.drawAnim(g, Display.CENTER_X, 30);
                TextUtil.drawAnchoredString(g, menuLines[11], Display.CENTER_X, 40, Graphics.HCENTER | Graphics.TOP, 0);
                drawHighScores(g, 55);
                TextUtil.drawAnchoredString(g, menuLines[10], Display.CENTER_X, 130, Graphics.HCENTER | Graphics.TOP, 0);
                return;

            case 24:
                drawMessage(g, menuLines[13]);
                return;

            case 32:
                drawMessage(g, menuLines[14]);
                return;
        }
    }

    /**
     * A message with "Press a key" below it.
     */
    private void drawMessage(Graphics g, String text)
    {
        drawLine(g, text);
        TextUtil.drawAnchoredString(g, menuLines[10], Display.CENTER_X, Display.CENTER_Y + 10, Graphics.HCENTER | Graphics.TOP, 0);
    }

    private void drawLine(Graphics g, String text)
    {
        TextUtil.drawAnchoredString(g, text, Display.CENTER_X, Display.CENTER_Y - 20, Graphics.HCENTER | Graphics.TOP, 0);
    }

    private void drawHighScores(Graphics g, int top)
    {
        for(int i = 0; i < highScores.length; i++)
        {
            TextUtil.drawAnchoredString(g, (i + 1) + ". " + highScores[i], Display.CENTER_X, top + i * 15, Graphics.HCENTER | Graphics.TOP, 0);
        }
    }

    /**
     * A marker left of the selected row, which ScrollList.drawList does not mark.
     */
    private int menuRowY()
    {
        int row = 0;
        // Only enabled rows between the top and the selection add to the offset. Example: top 0,
        // selection 2, item 0 disabled gives row 1.
        for(int i = menu.topIndex; i < menu.selectedIndex; i++)
        {
            if(menu.enabled[i])
            {
                row++;
            }
        }
        return menu.top - 8 + row * menu.itemHeight;
    }

    private void drawMenuCursor(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(8, menuRowY() + 4, 5, 5);
    }

    private void drawSolvedMarks(Graphics g)
    {
        int y = menu.top - 8;
        // Only the rows that fit in the visible height are marked, starting at the top row.
        for(int i = menu.topIndex; i < menu.itemCount && y < menu.top - 8 + menu.visibleCount * menu.itemHeight; i++)
        {
            if(game.state.questDone[i])
            {
                drawSprite(g, 1, Display.SCREEN_WIDTH - 16, y + 8, false);
            }
            y += menu.itemHeight;
        }
    }

    /**
     * A HUD icon, looked up by Board's type 2 with iconIndex the icon and iconVariant the flag.
     */
    public final void drawSprite(Graphics g, int index, int x, int y, boolean flag)
    {
        // drawObject reads these two fields back through this, so they must be set before the
        // call.
        iconIndex = index;
        iconVariant = flag ? 1 : 0;
        ResourceCache.getInstance().drawObject(g, 2, this, 0, x, y);
    }

    public final void flushCache()
    {
        ResourceCache.getInstance().clearUsage();
    }

    /**
     * From the menu: the board is made the first time, then the level loads.
     */
    public final void startLevelFromMenu()
    {
        game.createBoardScreen();
        startLevel();
    }

    /**
     * Loads the level levelIndex with its sprites, gives its moves and starts play on the board,
     * with no text of an earlier level up. Normal play takes its place in the story and the
     * tutorial script of its own level if still to be seen (levels 0, 1 and 2), and adds the moves
     * left from the level before; the demo clock starts once.
     */
    public final void startLevel()
    {
        ResourceCache cache = ResourceCache.getInstance();
        cache.startAnimation();
        for(int i = 0; i < SPRITE_GROUPS.length; i++)
        {
            cache.markGroup(SPRITE_GROUPS[i]);
        }

        BoardScreen board = game.boardScreen;
        // The moves left are read before the level loads and are added after the level's own start
        // moves. From the menu they are 0, set in startPlay.
        int carried = game.state.movesLeft;
        tutorialScript = -1;
        tutorialProgress = 0;
        tutorialWaiting = false;
        game.state.clearText();
        if(!stagedRun && !game.state.puzzleMode)
        {
            game.state.setStoryPosition(levelIndex);
            // At most one script applies: level 0 needs hintsOn, level 1 needs tutorialOn and
            // level 2 needs introOn. All other cases have none.
            tutorialScript = levelIndex == 0 && game.state.hintsOn ? 0 : levelIndex == 1 && game.state.tutorialOn ? 1 : levelIndex == 2 && game.state.introOn ? 2 : -1;
        }
        applyUnlocks(board);
        // Puzzles come after the ten normal levels, so puzzle 0 loads level 10.
        board.loadLevel(game.state.puzzleMode ? LEVEL_COUNT + levelIndex : levelIndex);
        board.setStartMoves(levelIndex);
        board.addMoves(carried);
        // The demo clock starts only if it is not already running, so later levels do not reset
        // it.
        if(game.demoTimer != null && !game.demoTimer.running)
        {
            game.demoTimer.restart(game.demoDuration);
            game.demoTimer.start();
        }
        game.playLoopingSound(1);
        game.changeState(1);
    }

    /**
     * What the unlocks give, the latest first: all puzzles solved the last theme with the other
     * sprite set, stage 100 the third sprite set, stages 45 and 15 the second and first themes.
     */
    private void applyUnlocks(BoardScreen board)
    {
        boolean unlocked[] = game.state.unlockedFlags;
        // Once the last unlock is set, it alone decides the look, and the settings below are
        // skipped.
        if(unlocked[3])
        {
            board.applyLastTheme();
            return;
        }
        board.themeIndex = unlocked[1] ? 2 : unlocked[0] ? 1 : 0;
        board.spriteBase = unlocked[2] ? 21 : 13;
        board.actorBase = unlocked[2] ? 22 : 14;
    }

    public final void renderLoading(Graphics g)
    {
        ResourceCache cache = ResourceCache.getInstance();
        g.setColor(0x000000);
        g.fillRect(0, 0, Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
        Display.setPaletteColor(g, 1);
        TextUtil.drawAnchoredString(g, game.loadingText, Display.CENTER_X, Display.CENTER_Y - 30, Graphics.HCENTER | Graphics.TOP, 0);
        if(stagedRun)
        {
            TextUtil.drawAnchoredString(g, menuLines[15] + game.state.currentStage + "  " + menuLines[16] + runScore, Display.CENTER_X, Display.CENTER_Y + 20, Graphics.HCENTER | Graphics.TOP, 0);
        }
        g.drawRect(14, Display.CENTER_Y, 100, 8);
        // The bar is 100 pixels at most. Example: frame 30 of 60 fills 50 pixels, and frames past
        // the total stay at 100.
        g.fillRect(14, Display.CENTER_Y, (100 * Math.min(cache.frameCounter, cache.progressTotal)) / cache.progressTotal, 8);
    }

    /**
     * The demo countdown as m:ss.
     */
    public final void renderTimer(Graphics g, Timer timer, int x, int y, int anchor)
    {
        // Partial seconds are dropped. Example: 65000 ms shows 1:05, and 59999 ms shows 0:59.
        long seconds = timer.remaining / 1000L;
        TextUtil.drawAnchoredString(g, seconds / 60L + (seconds % 60L < 10L ? ":0" : ":") + seconds % 60L, x, y, anchor, 0);
    }

    /**
     * Writes GameState's two arrays and the high scores into one record: ints as four bytes
     * each, then a byte a flag.
     */
    public final void saveAll()
    {
        int ints[] = game.state.toIntArray();
        boolean flags[] = game.state.toBooleanArray();
        // The record holds the ints, then the five high scores, then one byte a flag. The load
        // reads 33 ints and 79 flags, so the record it expects is (33 + 5) * 4 + 79 = 231 bytes,
        // with the flags from byte 152.
        byte data[] = new byte[(ints.length + highScores.length) * 4 + flags.length];
        for(int i = 0; i < ints.length; i++)
        {
            GameCanvas.writeInt(ints[i], data, i * 4);
        }
        for(int i = 0; i < highScores.length; i++)
        {
            GameCanvas.writeInt(highScores[i], data, (ints.length + i) * 4);
        }
        for(int i = 0; i < flags.length; i++)
        {
            data[(ints.length + highScores.length) * 4 + i] = (byte)(flags[i] ? 1 : 0);
        }
        try
        {
            RecordStore store = RecordStore.openRecordStore("save", true);
            // A new store's first added record gets id 1, which is the id that setRecord and the
            // load use afterwards.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadAll()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("save", true);
            // With no record yet, GameState and the high scores keep the values they already had.
            if(store.getNumRecords() > 0)
            {
                byte data[] = store.getRecord(1);
                int ints[] = new int[33];
                boolean flags[] = new boolean[79];
                for(int i = 0; i < ints.length; i++)
                {
                    ints[i] = GameCanvas.readInt(data, i * 4);
                }
                for(int i = 0; i < highScores.length; i++)
                {
                    highScores[i] = GameCanvas.readInt(data, (ints.length + i) * 4);
                }
                for(int i = 0; i < flags.length; i++)
                {
                    flags[i] = data[(ints.length + highScores.length) * 4 + i] != 0;
                }
                game.state.restoreIntArray(ints);
                game.state.restoreBooleanArray(flags);
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * How many characters of the page are shown: two a frame from the page's start.
     */
    private int typedLength()
    {
        // Example: 10 frames after the page started, 20 characters show, capped at the page
        // length.
        return Math.min(typedTexts[typedPage].length(), (game.frameCount - pageStart) * 2);
    }

    /**
     * Shows state.currentTexts a character at a time, a page at a time, in a panel at the bottom.
     * It may be drawn twice a frame, so the typing follows the frame count. The pause menu hides
     * it.
     */
    public final void renderTypewriter(Graphics g)
    {
        if(game.paused)
        {
            return;
        }
        // A new text is detected by reference. Assigning a new array restarts at page 0, while the
        // same array set again keeps its place.
        if(typedTexts != game.state.currentTexts)
        {
            typedTexts = game.state.currentTexts;
            typedPage = 0;
            pageStart = game.frameCount;
        }
        game.display.fillBox(g, 0x3a004d, 4, 96, Display.SCREEN_WIDTH - 8, 48);
        Display.setPaletteColor(g, 2);
        String lines[] = TextUtil.wrapText(typedTexts[typedPage].substring(0, typedLength()), Display.SCREEN_WIDTH - 16, 0);
        // At most four wrapped lines fit in the panel. A longer page is cut short.
        for(int i = 0; i < lines.length && i < 4; i++)
        {
            TextUtil.drawAnchoredString(g, lines[i], 8, 97 + i * 12, Graphics.LEFT | Graphics.TOP, 0);
        }
        // This is set only here while drawing, so handleTutorialKey and the soft key see the state
        // of the last drawn frame.
        pageFinished = typedPage == typedTexts.length - 1 && typedLength() == typedTexts[typedPage].length();
    }

    /**
     * Completes the page being typed, or turns to the next one.
     */
    public final void advanceTyping()
    {
        if(typedTexts == null)
        {
            return;
        }
        if(typedLength() < typedTexts[typedPage].length())
        {
            // Moving the start back by the page's length makes (frameCount - pageStart) * 2 at
            // least the length, so the whole page shows at once. Example: a 40-character page 5
            // frames in shows 10; after this it shows all 40.
            pageStart -= typedTexts[typedPage].length();
        } else
        if(typedPage < typedTexts.length - 1)
        {
            typedPage++;
            pageStart = game.frameCount;
        }
    }

    public final void renderTextSoftKey(Graphics g)
    {
        if(pageFinished && !game.paused)
        {
            renderSoftKeysIfActive(g, true, false, okLabel, "");
        }
    }

    /**
     * The panel of the level-clear screen (board state 36), with the moves left.
     */
    public final void renderTextPanel(Graphics g)
    {
        if(textBox == null)
        {
            textBox = new ScrollText(14, 40, 100, 80, false);
        }
        textBox.setText(levelClearLabel + "~" + game.state.movesLeft, 0, 0);
        game.display.fillBox(g, 0x3a004d, 14, 40, 100, 80);
        game.boardScreen.drawSprite(g, Display.CENTER_X, 110, 4);
    }

    /**
     * The text of time up (board state 41): the level is lost.
     */
    public final void showLevelLostText()
    {
        game.state.currentTexts = new String[] {
            menuLines[9]
        };
    }

    /**
     * The next level of normal play, or the next stage of the staged run.
     */
    public final void startNextLevel()
    {
        if(stagedRun)
        {
            levelIndex = stageLevels[game.state.currentStage - 1];
            game.changeState(88888);
            return;
        }
        // Normal play wraps from level 9 back to level 0. The level reached is saved before the
        // next one loads.
        game.state.levelReached = (game.state.levelReached + 1) % LEVEL_COUNT;
        levelIndex = game.state.levelReached;
        saveAll();
        game.changeState(8888);
    }

    /**
     * Puts step n of the tutorial script up; the board waits until it is dismissed.
     */
    public final void showTutorialStep(int step)
    {
        tutorialStep = step;
        game.state.currentTexts = new String[] {
            stepTexts[step]
        };
        tutorialWaiting = true;
        // This counts the steps shown since the level started. startLevel resets it to 0.
        tutorialProgress++;
        // The board clock stands still while a step waits, and it resumes when the step is
        // dismissed.
        game.boardScreen.clock.pause();
        if(step == 6)
        {
            game.boardScreen.startCounterBlink();
        }
    }

    /**
     * Fire pages the step's text and dismisses it when whole; the last steps end the script.
     */
    public final void handleTutorialKey()
    {
        if(!isChoice(game.pressedAction))
        {
            return;
        }
        // A step's text is dismissed only once all its pages are fully shown. Before that, fire
        // types or turns a page.
        if(!pageFinished)
        {
            advanceTyping();
            return;
        }
        game.state.clearText();
        tutorialWaiting = false;
        game.boardScreen.markTutorialSeen();
        game.boardScreen.stopCounterBlink();
        game.boardScreen.clock.resume();
        // Steps 3, 6 and 23 are the last of their scripts. After any other step, the script goes
        // on.
        if(tutorialStep == 3 || tutorialStep == 6 || tutorialStep == 23)
        {
            tutorialScript = -1;
        }
    }

    public final void renderIfReady(Graphics g)
    {
        renderSoftKeys(g);
    }

    /**
     * Keys of the pause menu: an open popup takes the key, and the key is then used up so that the
     * board's handlePauseMenuChoice does not act on it too.
     */
    public final void handlePauseMenuKey()
    {
        int key = game.pressedAction;
        if(key == GameCanvas.ACTION_RELEASED)
        {
            return;
        }
        boolean choose = isChoice(key);
        if(showHelp)
        {
            if(!scrollHelp(key))
            {
                showHelp = false;
            }
        } else
        if(showSound)
        {
            if(choose)
            {
                toggleSound();
                if(game.state.soundOn)
                {
                    game.playLoopingSound(1);
                }
            } else
            if(key == GameCanvas.ACTION_M2)
            {
                showSound = false;
            }
        } else
        if(showLeaveLevel)
        {
            if(choose)
            {
                // The game is unpaused and saved before the menu is entered, so the board does not
                // stay paused behind it.
                game.paused = false;
                saveAll();
                game.changeState(3);
                setState(3);
            } else
            if(key == GameCanvas.ACTION_M2)
            {
                showLeaveLevel = false;
            }
        } else
        {
            // The main pause menu only moves the cursor here. The key is not consumed, so the
            // board's handler still sees a choice.
            moveMenu(key);
            return;
        }
        game.consumeKey();
    }

    public final void renderPauseMenu(Graphics g)
    {
        g.setColor(0x24469d);
        g.fillRect(0, 0, Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT);
        Display.setPaletteColor(g, 1);
        if(showHelp)
        {
            helpText.paintAligned(g, Graphics.TOP | Graphics.LEFT);
            renderSoftKeysIfActive(g, false, true, "", backLabel);
            return;
        }
        if(showSound)
        {
            drawLine(g, game.state.soundOn ? menuLines[4] : menuLines[5]);
        } else
        if(showLeaveLevel)
        {
            drawLine(g, menuLines[18]);
        } else
        {
            TextUtil.drawAnchoredString(g, menuLines[14], Display.CENTER_X, 10, Graphics.HCENTER | Graphics.TOP, 0);
            menu.drawList(g, Display.CENTER_X, Graphics.HCENTER | Graphics.TOP);
            drawMenuCursor(g);
        }
        renderSoftKeysIfActive(g, true, true, okLabel, showSound || showLeaveLevel ? backLabel : resumeLabel);
    }

    public final void resetPopups()
    {
        showHelp = false;
        showSound = false;
        showLeaveLevel = false;
        showHighScores = false;
    }

    public final void createMenuPanel(int top, int visibleHeight, int lineHeight, int style, int normalColor, int selectedColor, int capacity)
    {
        menu = new ScrollList(top, visibleHeight, lineHeight, style, normalColor, selectedColor, capacity);
    }

    public final void ensureHelpText()
    {
        if(helpText == null)
        {
            helpText = new ScrollText(4, 8, Display.SCREEN_WIDTH - 8, Display.SCREEN_HEIGHT - 30, true);
        }
    }

    /**
     * The soft keys while a text waits on the board.
     */
    public final void renderSoftKeys(Graphics g)
    {
        renderSoftKeysIfActive(g, true, false, okLabel, "");
    }

    public final void renderSoftKeysIfActive(Graphics g, boolean showLeft, boolean showRight, String leftLabel, String rightLabel)
    {
        Display.setPaletteColor(g, 1);
        if(showLeft)
        {
            TextUtil.drawAnchoredString(g, leftLabel, 2, Display.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM, 0);
        }
        if(showRight)
        {
            TextUtil.drawAnchoredString(g, rightLabel, Display.SCREEN_WIDTH - 2, Display.SCREEN_HEIGHT, Graphics.RIGHT | Graphics.BOTTOM, 0);
        }
    }

    /**
     * False while a tutorial step's text waits on the board, whose keys then only page it.
     */
    public static boolean isInputEnabled()
    {
        GameScreen game = GameCanvas.getInstance();
        // Keys reach the board unless a script is running and one of its steps is still waiting.
        return game.menuScreen.tutorialScript == -1 || !game.menuScreen.tutorialWaiting;
    }

    /**
     * Bubbles rise from between x1 and x2 at y, each at its own speed.
     */
    public final void startBubbles(int x1, int x2, int y)
    {
        bubbles = new int[8][3];
        for(int i = 0; i < bubbles.length; i++)
        {
            bubbles[i][0] = game.display.randomInRange(x1, x2);
            bubbles[i][1] = y;
            bubbles[i][2] = game.display.randomInRange(2, 6);
        }
    }

    public final void renderBubbles(Graphics g)
    {
        if(bubbles == null)
        {
            return;
        }
        g.setColor(0xfefeff);
        for(int i = 0; i < bubbles.length; i++)
        {
            g.drawArc(bubbles[i][0], bubbles[i][1], 6, 6, 0, 360);
            // Bubbles move up each time they are drawn, by their own speed of 2 to 6 as given to
            // randomInRange.
            bubbles[i][1] -= bubbles[i][2];
        }
    }

    public final void stopBubbles()
    {
        bubbles = null;
    }
}
