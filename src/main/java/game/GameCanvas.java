package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * GameCanvas is the wrapper class for MIDP game. It handles the game loop,
 * renders the graphics and keeps the control over the game. It also contains
 * certain methods and utilities common to games. Individual games will extend
 * GameCanvas and override the specific methods.
 */

/** GameScreen is Singleton */
public abstract class GameCanvas extends Canvas implements Runnable
{
    private static GameScreen instance = null;
  /** The delay in milliseconds between frames */
  public long frameDelay;

  /** Reference to the MIDlet. Used for terminating the game */
  public MIDlet midlet;

  private volatile boolean running;
  public boolean paused;
  public boolean painting;
  /**
   * Loaded by the constructor. If the load fails, the error is printed and this stays null.
   */
  private static javax.microedition.lcdui.Image fontImage=null;

  public boolean stopMusicPending=false, startMusicPending=false;

  public String version;

  public static int screenWidth;
  public static int screenHeight;

  /** Whether the game screen should refresh itself. Refreshes are done only
   * when necessary */
  public boolean repaintNeeded;

  public Font font;
  public int fontHeight;

  /** The action code of the key pressed at a moment */
  public int pressedAction;
  public int heldAction;

  /** The action code of the key released at a moment */
  public int releasedAction;
  private boolean holding;

  /** The enumeration for game key actions */
  public static final int ACTION_RELEASED = -1;
  public static final int ACTION_NONE = 0;
  public static final int ACTION_UP = 3;
  public static final int ACTION_DOWN = 4;
  public static final int ACTION_LEFT = 5;
  public static final int ACTION_RIGHT = 6;
  public static final int ACTION_FIRE = 7;
  public static final int ACTION_M1 = 1;
  public static final int ACTION_M2 = 2;

  /** The mapping of midp keys to game keys. Two mappings are given. */
  public boolean classicKeys = true;

  /**
   * The current and pending gaming states. -2 = changing state, -1 = initializing
   */
  public int pendingState, currentState;

  /** The loaded music players */
  public Object[] players = null;
  public int musicIndex;
  private boolean soundOn = false;
  private boolean looping = false;

  /** The font glyph mapping table */
  public static int glyphTable[] =
  {
    11, 11, 9, 9, 1, 20, 11, 7, 9, 1, 27, 11, 7, 9, 1, 34, 11, 8, 9, 1, 0, 21, 7, 9, 1, 36, 0, 6, 9, 1, 7, 21, 8, 9, 1,
    15, 21, 7, 9, 1, 22, 21, 3, 9, 1, 25, 21, 6, 9, 1, 31, 21, 8, 9, 1, 0, 30, 7, 9, 1, 7, 30, 9, 9, 1, 16, 30, 7, 9, 1,
    23, 30, 8, 9, 1, 31, 30, 8, 9, 1, 0, 39, 8, 9, 1, 8, 39, 7, 9, 1, 15, 39, 7, 9, 1, 22, 39, 7, 9, 1, 29, 39, 7, 9, 1,
    0, 48, 9, 9, 1, 9, 48, 11, 9, 1, 20, 48, 9, 9, 1, 29, 48, 9, 9, 1, 36, 39, 6, 9, 1, 22, 102, 7, 7, 3, 0, 57, 7, 9, 1,
    29, 102, 6, 7, 3, 7, 57, 7, 9, 1, 35, 102, 7, 7, 3, 38, 48, 4, 9, 1, 14, 57, 7, 9, 3, 21, 57, 7, 9, 1, 0, 111, 3, 7, 3,
    0, 0, 4, 11, 1, 28, 57, 6, 9, 1, 39, 21, 3, 9, 1, 3, 111, 9, 7, 3, 12, 111, 7, 7, 3, 19, 111, 7, 7, 3, 34, 57, 7, 9, 3,
    0, 66, 7, 9, 3, 26, 111, 4, 7, 3, 30, 111, 6, 7, 3, 14, 102, 4, 8, 2, 0, 118, 7, 7, 3, 7, 118, 7, 7, 3, 14, 118, 9, 7, 3,
    36, 111, 6, 7, 3, 7, 66, 7, 9, 3, 23, 118, 6, 7, 3, 14, 66, 7, 9, 1, 21, 66, 5, 9, 1, 26, 66, 7, 9, 1, 33, 66, 7, 9, 1,
    0, 75, 7, 9, 1, 7, 75, 7, 9, 1, 14, 75, 7, 9, 1, 21, 75, 7, 9, 1, 28, 75, 7, 9, 1, 35, 75, 7, 9, 1, 4, 0, 10, 11, 1,
    0, 84, 8, 9, 3, 14, 0, 7, 11, 1, 8, 84, 7, 9, 3, 15, 84, 8, 9, 1, 23, 84, 5, 9, 1, 28, 84, 9, 9, 1, 0, 93, 7, 9, 1,
    7, 93, 7, 9, 3, 39, 30, 3, 9, 1, 37, 84, 3, 9, 3, 38, 125, 3, 3, 7, 29, 118, 3, 7, 3, 18, 102, 4, 8, 3, 17, 125, 4, 4, 7,
    14, 93, 5, 9, 1, 0, 125, 5, 5, 1, 19, 93, 8, 9, 1, 27, 93, 9, 9, 1, 21, 0, 4, 11, 1, 25, 0, 4, 11, 1, 0, 102, 7, 9, 1,
    32, 118, 7, 7, 2, 5, 125, 7, 5, 3, 39, 118, 3, 4, 1, 21, 125, 4, 4, 0, 24, 130, 5, 3, 5, 25, 125, 5, 4, 1, 7, 102, 7, 9, 1,
    29, 0, 7, 11, 1, 36, 93, 6, 9, 3, 0, 11, 11, 10, 1, 30, 125, 4, 4, 3, 34, 125, 4, 4, 3, 0, 130, 5, 4, 3, 12, 125, 5, 5, 2,
    29, 130, 6, 3, 4, 5, 130, 8, 4, 3, 13, 130, 5, 4, 3, 18, 130, 6, 4, 3, 35, 130, 3, 3, 4
  };

  /** Gets the singleton instance */
  public static final GameScreen getInstance()
  {
    // Created on first call; later calls return the same object.
    if(instance == null)
      instance = new GameScreen();
    return instance;
  }


  public GameCanvas()
  {
    running = false;
    try
    {
      fontImage = Image.createImage("/font_a.png");
    }
    catch(java.lang.Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Starts the canvas, creating a new game loop. If the game loop is already
   * running, the game is resumed instead.
   */
  public final void start(MIDlet m)
  {
    try
    {
      // A second call resumes the running loop instead of starting another thread.
      if(!running)
      {
        // Must be set before init(), which reads app properties from the MIDlet.
        midlet = m;
        init();
        Display.getDisplay(midlet).setCurrent(this);
        // Start game loop
        running = true;
        paused = false;
        painting = false;
        Thread t = new Thread(this);
        t.start();
      }
      else
      {
        resume();
      }
    }
    catch(RuntimeException e)
    {
    }
  }

  /** To be overriden by the subclass to know when some operation is in
   * progress which should prevent starting or stopping the music */
  public abstract boolean isBusy();

  /** Loads the bitmap font image if it is not loaded yet */
  public static void prepareFont()
  {
    if(fontImage == null)
    {
      try
      {
        fontImage = Image.createImage("/font_a.png");
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  /*
   * Stand-in for the phone's ad service, which is not rebuilt here: no ad is ever loaded or
   * shown (Display.adsEnabled stays false), so the screen is only remembered, never moved.
   */
  public int returnScreen;

  public final void setAdActive(boolean active)
  {
  }

  public final void saveScreen(int screen)
  {
    returnScreen = currentState;
  }

  public final void loadAd(int adId)
  {
  }

  public final void clearAd()
  {
  }

  public final void restoreScreen(int screen)
  {
  }

  /**
   * Pauses the game and schedules the music to stop if sound is enabled
   */
  public void pause()
  {
    paused = true;
    if(!isBusy() && soundOn)
    {
      stopMusicPending = true;
      startMusicPending = false;
    }
  }

  /**
   * Resumes the game. starting the sound if applicable. Then forces a canvas
   * refresh
   */
  public final void resume()
  {
    if(!isBusy() && soundOn && looping)
    {
      startMusicPending = true;
      stopMusicPending = false;
    }
    repaintNeeded = true;
    pressedAction = ACTION_RELEASED;
    releasedAction = ACTION_RELEASED;
    heldAction = ACTION_RELEASED;
    holding = false;
    paused = false;
  }

  /**
   * The game stops; the game thread comes out from the loop and then the MIDlet
   * (owner) is notified that the game is destroyed
   */
  public void stop()
  {
    running = false;
  }

  /** Pauses the game when the game is minimised */
  public final void hideNotify()
  {
    pause();
  }

  /** Resumes the game when the game is restored */
  public final void showNotify()
  {
    resume();
  }

  /** The runnable for the game thread. Used for game loop */
  public final void run()
  {
    int lossFrameCount = 0;
    while(running)
    {
      try
      {
        // While a paint is still in progress the frame is put off, sleeping half a frame each
        // time, but only up to 3 times in a row; after that the frame runs anyway. The count is
        // reset once a full frame runs.
        if(painting && lossFrameCount < 3)
        {
          lossFrameCount++;
          Thread.sleep(frameDelay / 2);
          continue;
        }
        // pause() and resume() only set these flags; the player calls run here on the game thread.
        // Each of them cancels the other's pending flag, so the later call wins.
        if(startMusicPending)
        {
          playLoopingSound(musicIndex);
          startMusicPending = false;
        }
        if(stopMusicPending)
        {
          stopMusic();
          stopMusicPending = false;
        }

        // On entry after a sleep, lastTime holds the time the sleep should have ended, so this
        // difference is the oversleep. The modulo keeps it under one frame, and it is added to
        // lagTime.
        if(lastTime > 0)
        {
          lastTime = System.currentTimeMillis() - lastTime;
          lastTime %= frameDelay;
        }

        lagTime += lastTime;
        lastTime = System.currentTimeMillis();
        lossFrameCount = 0;

        // Reset holding
        if(heldAction == ACTION_RELEASED)
          holding = false;

        // Handle key events
        if
            (
            (holding && heldAction != ACTION_RELEASED)
            || pressedAction != ACTION_RELEASED
            || releasedAction != ACTION_RELEASED
            )
        {
          // While paused, pending press and release events are dropped without being handled.
          if(!paused) handleInput();
          pressedAction = ACTION_RELEASED;
          releasedAction = ACTION_RELEASED;
        }
        else
        {
          if(heldAction != ACTION_RELEASED)
          {
            holding = true;
            if(!paused) handleInput();
          }
        }

        // Run ticks
        if(!paused) tick();

        // Refresh the view
        if(repaintNeeded)
        {
          repaintNeeded = false;
          this.repaint();
        }

        // Time spent on this frame's work, kept under one frame by the modulo.
        lastTime = System.currentTimeMillis() - lastTime;
        lastTime %= frameDelay;

        // The rest of the frame budget. For example, with frameDelay 150 and 40 ms of work, diff
        // is 110, and with no lag the sleep is 110.
        long sleepTime = getSleepTime(frameDelay - lastTime);
        // Stores the expected wake time so the next frame can measure the oversleep.
        lastTime = System.currentTimeMillis() + sleepTime;

        Thread.sleep(sleepTime);
      }
      catch(Exception e)
      {
      }
    }
    // Reached only after stop() clears running and the current frame finishes.
    midlet.notifyDestroyed();
  }

  /** The last system time */
  private long lastTime;
  private int lagTime;

  /**
   * Returns the sleep for a frame with diff ms left. The sleep is never below 10 ms, and any
   * shortfall below 10 is added to lagTime. Otherwise up to frameDelay/5 of the lag (30 ms at 150)
   * is taken off the sleep. For example, diff 110 and lagTime 50 give a sleep of 80 and leave
   * lagTime at 20.
   */
  private long getSleepTime(long diff)
  {
    long sleepTime;
    if(diff < 10)
    {
      sleepTime = 10;
      lagTime += 10 - diff;
    }
    else
    {
      long catchUpTime = lagTime;
      if(catchUpTime > frameDelay / 5)
        catchUpTime = frameDelay / 5;
      if(diff - catchUpTime < 10)
      {
        catchUpTime = diff - 10;
        sleepTime = 10;
      }
      else
      {
        sleepTime = diff - catchUpTime;
      }
      lagTime -= catchUpTime;
    }

    return sleepTime;
  }

  /** Initialization */
  public final void init()
  {
    // 150 ms per frame is about 6.7 frames per second.
    frameDelay = 150;
    setFullScreenMode(true);
    screenWidth = 128;
    screenHeight = 160;
    repaintNeeded = true;

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    fontHeight = font.getHeight();

    // Reset the key states
    pressedAction = ACTION_RELEASED;
    releasedAction = ACTION_RELEASED;
    heldAction = ACTION_RELEASED;
    holding = false;
    version = midlet.getAppProperty("MIDlet-Version");
    midlet.getAppProperty("Cheat-Mode");
    changeState(-1);
  }

  /** Paint the canvas */
  public final void paint(Graphics g)
  {
    try
    {
      // The flag is cleared in finally so the game loop never waits on a paint that threw.
      painting = true;
      setFullScreenMode(true);
      // The screen is always treated as 128x160, whatever the device reports.
      screenWidth = 128;
      screenHeight = 160;
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setFont(font);
      render(g);
    }
    catch(RuntimeException e)
    {
    }
    finally
    {
      painting = false;
    }
  }

  /**
   * Records the game action of a pressed key as both pressed and held
   */
  public final void keyPressed(int keyCode)
  {
    try
    {
      int action = mapKey(keyCode);
      // A key that maps to ACTION_NONE is only recorded when no press is pending, so it cannot
      // overwrite a mapped press made in the same frame.
      if(pressedAction == ACTION_RELEASED || action != ACTION_NONE)
      {
        pressedAction = action;
        heldAction = action;
      }
    }
    catch(RuntimeException e)
    {
    }
  }

  /**
   * Records the game action of a released key and clears it as held
   */
  public final void keyReleased(int keyCode)
  {
    try
    {
      int action = mapKey(keyCode);
      if(releasedAction == ACTION_RELEASED || action != ACTION_NONE)
      {
        releasedAction = action;
        // The held action is cleared only when the released key matches it, so releasing a second
        // key keeps the first one held.
        if(heldAction == action)
        {
          heldAction = ACTION_RELEASED;
        }
      }
    }
    catch(RuntimeException e)
    {
    }
  }

  private int mapKey(int keyCode)
  {
    // -6 and -7 are the soft keys
    if(keyCode == -6)
    {
      return ACTION_M1;
    }
    else if(keyCode == -7)
    {
      return ACTION_M2;
    }
    else if(keyCode == -10)
    {
      // -99 matches no ACTION_ constant.
      return -99;
    }
    else
    {
      int action = ACTION_NONE;
      switch(getGameAction(keyCode))
      {
      case UP:
        action = ACTION_UP;
        break;
      case DOWN:
        action = ACTION_DOWN;
        break;
      case LEFT:
        action = ACTION_LEFT;
        break;
      case RIGHT:
        action = ACTION_RIGHT;
        break;
      case FIRE:
        action = ACTION_FIRE;
        break;
      }
      if(action == ACTION_NONE)
      {
        // Digits map to 10..19, star to 8 and pound to 9.
        if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
          action = 10 + (keyCode - Canvas.KEY_NUM0);
        }
        else if(keyCode == Canvas.KEY_STAR)
        {
          action = 8;
        }
        else if(keyCode == Canvas.KEY_POUND)
        {
          action = 9;
        }
      }

      int keypadAction = action;

      if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
      {
        keypadAction = 10 + (keyCode - Canvas.KEY_NUM0);
      }
      else if(keyCode == Canvas.KEY_STAR)
      {
        keypadAction = 8;
      }
      else if(keyCode == Canvas.KEY_POUND)
      {
        keypadAction = 9;
      }

      // With classicKeys the device game action wins and the digit codes are only a fallback.
      // Otherwise digit, star and pound keys always give their own code. For example, if the
      // device maps KEY_NUM5 to FIRE, classic gives 7 and the other mapping gives 15.
      if(classicKeys)
        return action;
      else
        return keypadAction;
    }
  }


  /** Change the game to this state */
  public final void changeState(int newState)
  {
    // -2 marks the switch while loadState runs. pendingState is set first so loadState can read
    // the target state.
    currentState = -2;
    System.gc();
    pendingState = newState;
    loadState();
    currentState = newState;
    repaintNeeded = true;
  }

  /** Load the specified state */
  public void loadState()
  {
  }

  /** Handle key inputs */
  public void handleInput()
  {
  }

  /** Handle game logic */
  public void tick()
  {
    // init enters state -1, and the first tick then moves the game to state 0.
    switch(pendingState)
    {
    case -1:
      changeState(0);
      break;
    }
  }

  /**
   * Paint the screen with background, objects and buttons drawn with specific
   * positions
   */
  public void render(Graphics g)
  {
    switch(currentState)
    {
    case -1:
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      break;
    }
  }

  public final void setSoundEnabled(boolean enabled)
  {
    soundOn = enabled;
    if(!soundOn)
      stopMusic();
  }

  public final void loadMusic(int musicType)
  {
    // The slots are indexed by musicType, so musicType must be 0..7.
    if(players == null)
    {
      players = new Object[8];
      for(int i = 0; i < 8; i++)
        players[i] = null;
    }
    if(players[musicType] != null)
      return;
    try
    {
      // Only one player is kept loaded: loading a new track unloads every other slot first.
      for(int i = 0; i < 8; i++)
        if(players[i] != null)
          unloadMusic(i);

      // The resource is named after the index, for example musicType 3 reads "3.mid".
      javax.microedition.media.Player p = Manager.createPlayer(midlet.getClass().
                               getResourceAsStream(musicType + ".mid"),
                               "audio/midi");
      if(p != null)
      {
        // Realized and prefetched here so that start() has less to do.
        p.realize();
        p.prefetch();
      }
      players[musicType] = p;
    }
    catch(MediaException mediaException)
    {
    }
    catch(IOException ioException)
    {
    }
  }

  public final void unloadMusic(int musicType)
  {
    if(players == null)
      return;
    try
    {
      javax.microedition.media.Player p = (javax.microedition.media.Player)
          players[musicType];
      if(p != null)
      {
        p.stop();
        p.close();
      }
    }
    catch(MediaException mediaException)
    {
    }
    // The slot is cleared even if stop or close threw.
    players[musicType] = null;
  }

  public final void playSound(int musicType)
  {
    // stopMusic stops the player at musicIndex, so it must run before musicIndex changes.
    stopMusic();
    // The index and looping mode are recorded even when sound is off, so resume() knows what to
    // restart.
    musicIndex = musicType;
    looping = false;
    if(!soundOn)
      return;
    if(players==null||players[musicType] ==null)
      loadMusic(musicType);
    try
    {
      javax.microedition.media.Player p = (javax.microedition.media.Player)
          players[musicType];
      if(p != null)
      {
        p.setLoopCount(1);
        p.start();
      }
    }
    catch(MediaException mediaException)
    {
    }
  }

  public final void playLoopingSound(int musicType)
  {
    stopMusic();
    musicIndex = musicType;
    looping = true;
    if(!soundOn)
      return;
    if(players==null||players[musicType] == null)
      loadMusic(musicType);
    try
    {
      javax.microedition.media.Player p = (javax.microedition.media.Player)
          players[musicType];
      if(p != null)
      {
        // A loop count of -1 makes the player repeat until stopped.
        p.setLoopCount( -1);
        p.start();
      }
    }
    catch(MediaException mediaException)
    {
    }
  }

  public final void stopMusic()
  {
    if(players==null)
      return;
    try
    {
      javax.microedition.media.Player p = (javax.microedition.media.Player)
          players[musicIndex];
      if(p != null)
      {
        p.stop();
      }
    }
    catch(MediaException mediaException)
    {
    }
  }

  /**
   * Writes big-endian: 0x01020304 becomes the bytes 01 02 03 04 from offset on. It needs offset+3
   * inside the buffer.
   */
  public static void writeInt(int number, byte[] buffer, int offset)
  {
    buffer[offset + 0] = (byte) ((number & 0xFF000000) >> 24);
    buffer[offset + 1] = (byte) ((number & 0x00FF0000) >> 16);
    buffer[offset + 2] = (byte) ((number & 0x0000FF00) >> 8);
    buffer[offset + 3] = (byte) (number & 0x000000FF);
  }


  public static int readInt(byte[] buffer, int offset)
  {
    // The & 0xFF removes the sign extension of each byte, so 0xFF reads as 255, not -1.
    return (((int) buffer[offset + 0] & 0x000000FF) << 24) |
        (((int) buffer[offset + 1] & 0x000000FF) << 16) |
        (((int) buffer[offset + 2] & 0x000000FF) << 8) |
        (((int) buffer[offset + 3] & 0x000000FF));
  }

  /** Width in pixels of the text in the bitmap font; unknown characters count as 0 */
  public static int measureText(String text)
  {
    // A null string measures 0.
    if(text == null)
      return 0;
    int width = 0;
    for(int i = 0; i < text.length(); i++)
    {
      if(text.charAt(i) > '@' && text.charAt(i) < '[') //A..Z
      {
        int pos = (text.charAt(i) - 65);
        width += glyphTable[2 + pos * 5]; //width
      }
      else if(text.charAt(i) > '`' && text.charAt(i) < '{') //a..z
      {
        // For example, 'b' is glyph 27, so its width is at index 2 + 27*5 = 137.
        int pos = (text.charAt(i) - 97) + 26;
        width += glyphTable[2 + pos * 5];
      }
      else if(text.charAt(i) > '/' && text.charAt(i) < ':') //0..9
      {
        int pos = (text.charAt(i) - '0') + 52;
        width += glyphTable[2 + pos * 5];
      }
      else if(text.charAt(i) == '(' || text.charAt(i) == ')')
        width += 6;
      else if(text.charAt(i) == '?')
        width += 9;
      else if(text.charAt(i) == ':')
        width += 5;
      else if(text.charAt(i) == '.')
        width += 5;
      else if(text.charAt(i) == '!')
        width += 5;
      else if(text.charAt(i) == ' ')
        width += 4;
      else if(text.charAt(i) == ',')
        width += 6;
    }
    return width;
  }


  /** Draws the text with the bitmap font at the given position */
  public static void drawText(String text, Graphics g, int x, int y)
  {
    // x1 is the pen position relative to x, and x2 is the glyph's left column in the font image.
    int x1 = 0;
    for(int i = 0; i < text.length(); i++)
    {
      int x2 = 0;
      int pos = 0;
      int cat = 0;
      if(text.charAt(i) > '@' && text.charAt(i) < '[') //A..Z
      {
        pos = (text.charAt(i) - 65);
        // Glyph columns in the image are found by summing the widths of the earlier glyphs plus a
        // 1 px gap each. 'A' starts at 1, 'B' at 11, and 'C' at 11 plus the width of 'B' plus 1.
        if(pos == 0)
          x2 = 1;
        else
        {
          if(pos == 1)
            x2 = 11;
          else if(pos >= 2)
          {
            x2 = 11;
            for(int j = 0; j <= pos; j++)
            {
              if(j >= 2)
              {
                x2 += glyphTable[2 + (j - 1) * 5] + 1;
              }
            }
          }
        }
      }
      else if(text.charAt(i) > '`' && text.charAt(i) < '{') //a..z
      {
        cat = 1;
        pos = (text.charAt(i) - 97);
        if(pos == 0)
          x2 = 222;
        else
        {
          if(pos == 1)
            x2 = 230;
          else if(pos >= 2)
          {
            x2 = 230;
            for(int j = 0; j <= pos; j++)
            {
              if(j >= 2)
                x2 += glyphTable[2 + (26 + j - 1) * 5] + 1;
            }
          }
        }
      }
      else if(text.charAt(i) > '/' && text.charAt(i) < ':') //0..9
      {
        cat = 2;
        pos = (text.charAt(i) - 48);
        if(pos == 0)
          x2 = 409;
        else
        {
          if(pos == 1)
            x2 = 416;
          else if(pos >= 2)
          {
            x2 = 416;
            for(int j = 0; j <= pos; j++)
            {
              if(j >= 2)
                x2 += glyphTable[2 + (52 + j - 1) * 5] + 1;
            }
          }
        }
      }

      int width = glyphTable[2 + (pos + 26 * cat) * 5];
      if(text.charAt(i) == '(')
      {
        x2 = 620;
        width = 6;
      }
      else if(text.charAt(i) == ')')
      {
        x2 = 625;
        width = 6;
      }
      else if(text.charAt(i) == '?')
      {
        x2 = 547;
        width = 9;
      }
      else if(text.charAt(i) == ':')
      {
        x2 = 575;
        width = 5;
      }
      else if(text.charAt(i) == '.')
      {
        x2 = 571;
        width = 5;
      }
      else if(text.charAt(i) == '!')
      {
        x2 = 563;
        width = 5;
      }
      else if(text.charAt(i) == ' ')
        width = 4;
      else if(text.charAt(i) == ',')
      {
        x2 = 584;
        width = 6;
      }
      else if(text.charAt(i) == '\u2026')
      {
        x2 = 732;
        width = 8;
      }
      else if(text.charAt(i) == '\'')
      {
        x2 = 658;
        width = 6;
      }
      else if(text.charAt(i) == '+')
      {
        x2 = 638;
        width = 9;
      }
      else if(text.charAt(i) == '~')
      {
        x2 = 739;
        width = 11;
      }
      else if(text.charAt(i) == '\\')
      {
        x2 = 715;
        width = 6;
      }
      else if(text.charAt(i) == '/')
      {
        x2 = 589;
        width = 7;
      }
      else if(text.charAt(i) == '-')
      {
        x2 = 663;
        width = 6;
      }
      else if(text.charAt(i) == '<')
      {
        x2 = 683;
        width = 6;
      }
      else if(text.charAt(i) == '>')
      {
        x2 = 689;
        width = 6;
      }

      // Spaces advance the pen without drawing.
      if(text.charAt(i) != ' ')
      {
        g.translate(x, y);
        // The clip is one glyph wide and 10 rows high. The image is shifted left by x2 and up by
        // 1, so only that glyph shows, at x1.
        g.setClip(x1, 0, width, 10);
        g.drawImage(fontImage, -x2 + x1, -1, 0);
        g.translate( -x, -y);
      }
      x1 += width;
    }
    // Leaves the clip set to the full screen for the caller.
    g.setClip(0, 0, screenWidth, screenHeight);
  }
}
