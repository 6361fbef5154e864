/*
 * Holds the player's progress and settings, and packs them into an int array and a boolean array
 * for saving, restoring them in the same order. A level table taken from the resource cache maps
 * story positions to rows of mode, level and lives, and row lookups fall back to row 0 when
 * nothing matches. Text display and level selection go through the owning GameScreen's menu
 * screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class GameState
{

    private GameScreen screen;
    public int currentLevel;
    public int lives;
    public int mode;
    public int coins;
    public int movesLeft;
    public int stageMovesLeft;
    public int extraCounters[];
    private short levelTable[][];
    public boolean cleared[];
    public int bonusValues[];
    public int lastBonuses[];
    public int scoreTable[][];
    public String currentTexts[];
    public int selectedLevel;
    /**
     * An instance field. hasText compares array identity, so only this exact array counts as no
     * text; a new array holding an empty string counts as text.
     */
    public final String EMPTY_TEXTS[] = {
        ""
    };
    public boolean unlockedFlags[];
    public int levelReached;
    public int previousIndex;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean musicOn;
    public boolean hintsOn;
    public boolean tutorialOn;
    public boolean introOn;
    public boolean helpOn;
    public boolean firstScriptDone;
    public boolean themeUnlocked;
    public boolean secretFound;
    public boolean visited[];
    public int writeIndex;
    public int readIndex;
    public int writeBoolIndex;
    public int readBoolIndex;
    public boolean achievements[];
    public boolean puzzleMode;
    public int currentStage;
    public boolean questDone[];

    /**
     * Loads no table and calls no reset, so screen, levelTable and every array stay null.
     */
    public GameState()
    {
        writeIndex = 0;
        readIndex = 0;
        writeBoolIndex = 0;
        readBoolIndex = 0;
        puzzleMode = false;
        currentStage = 1;
    }

    public GameState(GameScreen screen)
    {
        writeIndex = 0;
        readIndex = 0;
        writeBoolIndex = 0;
        readBoolIndex = 0;
        puzzleMode = false;
        currentStage = 1;
        this.screen = screen;
        init();
    }

    private void init()
    {
        loadTables();
        reset();
    }

    private void loadTables()
    {
        // Both blocks are marked as used before the reload so that the reload brings them in, and
        // both are released once block 11 has been taken.
        ResourceCache.getInstance().markShortUsed(11);
        ResourceCache.getInstance().markShortUsed(8);
        ResourceCache.getInstance().reloadResources();
        levelTable = ResourceCache.getInstance().getShortBlock(11);
        ResourceCache.getInstance().releaseShortBlock(11);
        ResourceCache.getInstance().releaseShortBlock(8);
    }

    /**
     * Sets only the settings, coins, level, lives and flag arrays, while mode, movesLeft,
     * stageMovesLeft, currentStage and selectedLevel keep their values. The array sizes 17, 11,
     * 11, 20 and 20 are what the packed formats below rely on.
     */
    public final void reset()
    {
        levelReached = -1;
        previousIndex = -1;
        currentTexts = EMPTY_TEXTS;
        musicOn = true;
        secretFound = false;
        hintsOn = true;
        tutorialOn = true;
        introOn = true;
        helpOn = true;
        firstScriptDone = false;
        themeUnlocked = false;
        soundOn = false;
        vibrateOn = false;
        coins = 0;
        currentLevel = 0;
        lives = 0;
        unlockedFlags = new boolean[17];
        for(int i = 0; i < unlockedFlags.length; i++)
        {
            unlockedFlags[i] = false;
        }

        visited = new boolean[11];
        for(int i = 0; i < visited.length; i++)
        {
            visited[i] = false;
        }

        bonusValues = new int[11];
        for(int i = 0; i < bonusValues.length; i++)
        {
            bonusValues[i] = 0;
        }

        achievements = new boolean[20];
        for(int i = 0; i < achievements.length; i++)
        {
            achievements[i] = false;
        }

        questDone = new boolean[20];
        for(int i = 0; i < questDone.length; i++)
        {
            questDone[i] = false;
        }

    }

    /**
     * Returns the first row whose column 0 equals the key; with no match it returns row 0, so
     * callers silently read the first row.
     */
    private int findRowIndex(int levelKey)
    {
        for(int i = 0; i < levelTable.length; i++)
        {
            if(levelTable[i][0] == levelKey)
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * A level counts as unlocked when column 1 of its row is 1.
     */
    public final boolean isLevelUnlocked(int levelKey)
    {
        int row = findRowIndex(levelKey);
        return levelTable[row][1] == 1;
    }

    /**
     * Uses the same column-1-equals-1 test as isLevelUnlocked.
     */
    public final int countUnlocked()
    {
        int count = 0;
        for(int i = 0; i < levelTable.length; i++)
        {
            if(levelTable[i][1] == 1)
            {
                count++;
            }
        }

        return count;
    }

    public final int tableSize()
    {
        return levelTable.length;
    }

    /**
     * Gives the key of the row matching the current position, or of row 0 when none matches.
     */
    public final int currentLevelId()
    {
        return levelTable[findCurrentRow()][0];
    }

    /**
     * Mode 5 maps to 3 until visited[3] is set. Mode 3 and unknown modes give 0.
     */
    public final int computeTableKey()
    {
        switch(mode)
        {
        default:
            return 0;

        case 0:
            return 0;

        case 1:
            return 1;

        case 2:
            return 2;

        case 4:
            return 4;

        case 5:
            return !visited[3] ? 3 : 5;

        case 6:
            return 6;

        case 7:
            return 7;

        case 8:
            return 8;

        case 9:
            return 9;

        case 10:
            return 10;
        }
    }

    private int findCurrentRow()
    {
        // A row matches only when the table key from mode, currentLevel and lives all agree; with
        // no match this also falls back to row 0.
        for(int i = 0; i < levelTable.length; i++)
        {
            if(levelTable[i][0] == computeTableKey() && levelTable[i][1] == currentLevel && levelTable[i][2] == lives)
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * The story position of a level of normal play, from its row of the table: the last row
     * serves the levels past it.
     */
    public final void setStoryPosition(int level)
    {
        // For a ten-row table, level 12 reads row 9; a negative level throws.
        short row[] = levelTable[Math.min(level, levelTable.length - 1)];
        mode = row[0];
        currentLevel = row[1];
        lives = row[2];
    }

    public final boolean hasText()
    {
        return !currentTexts.equals(EMPTY_TEXTS);
    }

    public final void clearText()
    {
        currentTexts = EMPTY_TEXTS;
    }

    public final boolean allDone()
    {
        // helpOn plays no part in this test.
        return !hintsOn && !tutorialOn && !introOn;
    }

    public final void drawTexts(Graphics g)
    {
        // Needs the screen's menuScreen to exist, and draws nothing while the texts are the empty
        // marker.
        if(hasText())
        {
            screen.menuScreen.renderTypewriter(g);
            screen.menuScreen.renderTextSoftKey(g);
        }
    }

    public final void selectLevel(int index)
    {
        selectedLevel = index;
        // index picks an entry of the menu screen's levelData, and that entry becomes the menu
        // state.
        screen.menuScreen.setState(screen.menuScreen.levelData[index]);
    }

    public final int[] toIntArray()
    {
        // Layout: slot 0 holds the 999 marker, slots 1 to 10 hold the counters in header order,
        // slots 11 to 21 hold the bonus values, and slots 22 to 32 stay 0.
        writeIndex = 0;
        int packed[] = new int[33];
        int header[] = {
            999, currentLevel, lives, mode, coins, movesLeft, selectedLevel, levelReached, previousIndex, stageMovesLeft, 
            currentStage
        };
        for(int i = 0; i < header.length; i++)
        {
            packed[writeIndex++] = header[i];
        }

        for(int i = 0; i < bonusValues.length; i++)
        {
            packed[writeIndex++] = bonusValues[i];
        }

        return packed;
    }

    public final void restoreIntArray(int arr[])
    {
        // A first slot other than 999 leaves every field unchanged; the reads must follow
        // toIntArray's order exactly.
        if(arr[0] != 999)
        {
            return;
        } else
        {
            readIndex = 1;
            currentLevel = arr[readIndex++];
            lives = arr[readIndex++];
            mode = arr[readIndex++];
            coins = arr[readIndex++];
            movesLeft = arr[readIndex++];
            selectedLevel = arr[readIndex++];
            levelReached = arr[readIndex++];
            previousIndex = arr[readIndex++];
            stageMovesLeft = arr[readIndex++];
            currentStage = arr[readIndex++];
            for(int i = 0; i < bonusValues.length; i++)
            {
                bonusValues[i] = arr[readIndex++];
            }

            return;
        }
    }

    public final boolean[] toBooleanArray()
    {
        // Eleven header slots, the first a true marker, plus 17, 11, 20 and 20 flags fill all 79
        // slots exactly, so larger flag arrays would overrun it.
        writeBoolIndex = 0;
        boolean packed[] = new boolean[79];
        boolean header[] = {
            true, hintsOn, soundOn, vibrateOn, musicOn, tutorialOn, introOn, helpOn, firstScriptDone, themeUnlocked, 
            secretFound
        };
        for(int i = 0; i < header.length; i++)
        {
            packed[writeBoolIndex++] = header[i];
        }

        for(int i = 0; i < unlockedFlags.length; i++)
        {
            packed[writeBoolIndex++] = unlockedFlags[i];
        }

        for(int i = 0; i < visited.length; i++)
        {
            packed[writeBoolIndex++] = visited[i];
        }

        for(int i = 0; i < achievements.length; i++)
        {
            packed[writeBoolIndex++] = achievements[i];
        }

        for(int i = 0; i < questDone.length; i++)
        {
            packed[writeBoolIndex++] = questDone[i];
        }

        return packed;
    }

    public final void restoreBooleanArray(boolean arr[])
    {
        // A false first slot leaves all flags unchanged; the read order mirrors toBooleanArray.
        if(!arr[0])
        {
            return;
        } else
        {
            readBoolIndex = 1;
            hintsOn = arr[readBoolIndex++];
            soundOn = arr[readBoolIndex++];
            vibrateOn = arr[readBoolIndex++];
            musicOn = arr[readBoolIndex++];
            tutorialOn = arr[readBoolIndex++];
            introOn = arr[readBoolIndex++];
            helpOn = arr[readBoolIndex++];
            firstScriptDone = arr[readBoolIndex++];
            themeUnlocked = arr[readBoolIndex++];
            secretFound = arr[readBoolIndex++];
            for(int i = 0; i < unlockedFlags.length; i++)
            {
                unlockedFlags[i] = arr[readBoolIndex++];
            }

            for(int i = 0; i < visited.length; i++)
            {
                visited[i] = arr[readBoolIndex++];
            }

            for(int i = 0; i < achievements.length; i++)
            {
                achievements[i] = arr[readBoolIndex++];
            }

            for(int i = 0; i < questDone.length; i++)
            {
                questDone[i] = arr[readBoolIndex++];
            }

            return;
        }
    }
}
