/*
 * Runs one round of a grid board game drawn with the Java ME lcdui Graphics class. A level's tile
 * layout is loaded from ResourceCache into the cells table, and the player steps a cursor over
 * filled slots and fires cells, which spends a move counter. Firing raises types 1 to 3 by one. A
 * type 4 cell plays a removal animation and then releases four actors that travel outward in
 * 1/64-pixel fixed point, and each cell they hit is raised or removed in turn, so removals can
 * chain. handleInput, update and render all switch on state, which changes only through setState:
 * it runs exitState for the old value and enterState for the new one. Removals, bonus payouts and
 * quest flags advance inside the draw methods, so they move on only when the board is painted.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
   /**
    * Screen state that drives every switch in the class: 0 is play, 20 is the cheat highlight
    * mode, 38 is the level-clear card, 44 is time up and 45 is out of moves. loadLevel sets -1 so
    * that its setState(0) always counts as a change.
    */
   public int state;
   /**
    * spriteType and spriteFrame are written by setSprite just before each ResourceCache drawObject
    * or getFrameCount call that receives this board.
    */
   public int spriteType;
   public int spriteFrame;
   /**
    * Indexed [column][row]. A null entry is a slot with no cell, and the array's two dimensions
    * set columns and rows.
    */
   public Object[][] tileGraphics;
   /**
    * Second layer of the level block, present only when the block has more than one layer;
    * buildCellGrid casts its entries to Coord and reads their row field as a cell type.
    */
   public Object[][] tileInfo;
   /**
    * One row of 12 ints per filled slot. [0] and [1] hold the pixel centre and [2] the type. [3]
    * to [5] are the flag, loop count and frame of the cursor-landing animation. [6] and [7] are
    * the removal flag and frame, [8] and [9] the upgrade flag and frame. buildCellGrid sets [10]
    * to -1 and updateActors sets it to 0.
    */
   private int[][] cells;
   /**
    * Four rows per cell, addressed through actorIndex. [0] and [1] hold the pixel position, [2]
    * and [3] the same position times 64, and [4] and [5] the per-tick velocity in 1/64 pixels. [6]
    * is the direction (0 up, 1 down, 2 left, 3 right), [7] marks the end animation, [8] is its
    * frame and [9] is 1 while the actor is live.
    */
   private int[][] actors;
   /**
    * Screen centre, set in loadLevel before setupLevel so that loadTiles can centre the board on
    * it.
    */
   private int centerX;
   private int centerY;
   private int columns;
   private int rows;
   /**
    * Board size in pixels, 16 per slot.
    */
   private int widthPx;
   private int heightPx;
   /**
    * Pixel centre of slot (0,0). With 5 columns and centerX 120, widthPx is 80 and originX is 120
    * - 40 + 8 = 88, so column 0 spans x 80 to 96.
    */
   private int originX;
   private int originY;
   /**
    * Counts of non-null and null slots from buildCellGrid's first pass; filledCount sizes the
    * cells and actors tables.
    */
   private int filledCount;
   private int emptyCount;
   /**
    * Grid slot under the cursor. moveCursor only moves it onto non-null slots.
    */
   private int cursorCol;
   private int cursorRow;
   /**
    * Pixel centre of the cursor slot, recomputed by updateTarget.
    */
   private int targetX;
   private int targetY;
   /**
    * Decremented each time the paused cursor animation of state 3 runs to its end.
    */
   private int livesLeft = 999;
   /**
    * Maps a grid slot to its row in cells. It is filled by buildCellGrid, and every cell lookup in
    * the class goes through it.
    */
   private int[][] cellIndex;
   /**
    * Sprite box sizes read by cellSize: [0][k] holds widths and [1][k] holds heights. k is 0 to 3
    * for types 1 to 4 and 4 for type 15.
    */
   private short[][] cellSizes;
   /**
    * Board-local flag, separate from game.paused. moveCursor ignores keys and isIdle reports busy
    * while it is set, and in state 3 it switches the cursor to its animated form.
    */
   private boolean paused = false;
   private int animTick = 0;
   /**
    * Level countdown, recreated by startClock on every loadLevel; drawTimer shows its remaining
    * field and checkLose reads isExpired.
    */
   public Timer clock;
   /**
    * Set by fire in state 20 and taken by drawCursor, which turns it into the highlight animation.
    * While it is set, isIdle is false.
    */
   private boolean cheatFirePending = false;
   /**
    * Removals counted since the board was last idle. updateBonus compares it with threshold to
    * start a chain bonus.
    */
   private int hitCount;
   /**
    * Hit count a chain must pass to earn bonus moves, read from short block 9 in loadAssets.
    */
   private int threshold;
   /**
    * Bonus moves earned but not yet credited; drawCounter adds them to the active move counter
    * after its animation.
    */
   private int pendingBonus;
   private int bonusAnimFrame;
   private boolean waitingBonus;
   /**
    * Milliseconds the bonus count has been on screen, grown by frameDelay in drawCounter; the
    * count shows for 800 ms before the payout animation.
    */
   private int bonusTicks;
   /**
    * True from the moment a chain passes threshold until the board goes idle. While it is true,
    * input is closed and the level-clear card waits.
    */
   private boolean chainBonusActive;
   /**
    * Milliseconds spent on the level-clear card in state 38.
    */
   private int cardTicks;
   /**
    * Compared with -1 in states 36 to decide whether a bonus slot was picked; when it is not -1,
    * enterState(36) increments game.state.bonusValues at that index.
    */
   private int selectedIndex;
   /**
    * cells row the tutorial wants the cursor on, or -1. While it is set, isIdle needs the cursor
    * on it, and drawCells keeps that cell looping its highlight animation.
    */
   private int targetIndex;
   private GameScreen game;
   /**
    * Armed by enterState(38) and consumed on the first render of the card, so startBubbles runs
    * once per card.
    */
   private boolean bubblesPending;
   /**
    * Milliseconds counted in the end states 41 and 44; enterState(45) sets it to 15.
    */
   private int endTicks;
   /**
    * hintReady lets the one-time hint open once per loadLevel. hintShown is true while that hint's
    * text is on screen and fire keys go to it.
    */
   private boolean hintReady;
   private boolean hintShown;
   /**
    * Recorded by pauseGame, so that closing the pause menu resumes the clock only if it was
    * running when the menu opened.
    */
   public boolean clockWasRunning;
   /**
    * Pixels the pause menu panel is raised above the screen centre.
    */
   public int menuOffset = 25;
   /**
    * Nine {column,row} pairs for the 3x3 block around the cursor, listed column by column from the
    * top-left, so entry 4 is the cursor itself. A pair of -1 marks a slot off the board or empty.
    */
   private int[][] highlights;
   private int randomCountMin;
   private int randomCountMax;
   /**
    * Level time in milliseconds from the layout table, passed to the new Timer by startClock.
    */
   private long clockStart;
   /**
    * True when the level block carries the tileInfo layer. Cell types then come from the data
    * rather than from the random share split.
    */
   private boolean hasTileInfo;
   private boolean useRandomCount;
   /**
    * Percentages from the layout row. blankShare is taken from all free cells, and the other three
    * from what is left after the blanks.
    */
   private int type3Share;
   private int type2Share;
   private int type1Share;
   private int blankShare;
   /**
    * Actor speed in pixels per second, since spawnActor scales it by frameDelay / 1000. With
    * moveSpeed 100 and frameDelay 50, the velocity is 6400 * 50 / 1000 = 320 in 1/64 pixels, so 5
    * pixels per tick.
    */
   private int moveSpeed;
   /**
    * Cleared while a chain bonus runs and set again when drawCounter pays it out. isIdleAndReady,
    * and with it firing and the end checks, need it set.
    */
   private boolean inputOpen;
   /**
    * Public toggle, set through startCounterBlink and stopCounterBlink, that makes drawCounter
    * skip odd frames.
    */
   public boolean counterBlinking;
   /**
    * Last cursor centre committed by updateCursorMotion; drawCursor draws from here.
    */
   private int prevTargetX;
   private int prevTargetY;
   /**
    * Starts true, so the first updateCursorMotion commits the start position rather than animating
    * toward it.
    */
   private boolean snapPending = true;
   /**
    * highlighting is true while drawHighlightAnim plays; highlightTick is its frame.
    */
   private boolean highlighting = false;
   private int highlightTick = 0;
   public int cursorOffsetX = 7;
   /**
    * One-shot flag set when fire lands on a non-zero cell; drawCursor shows cursor frame 1 for
    * that paint and clears it.
    */
   private boolean hitFlash;
   /**
    * The active row of themes. drawBackground paints bands with entries 0 to 5, and drawGrid
    * outlines slots with entry 6.
    */
   private int[] palette;
   /**
    * Vertical inset of each background band. Band i spans from y = offset to SCREEN_HEIGHT -
    * offset, so the bands nest. Band 1 with offset 20 starts at y 20 and is SCREEN_HEIGHT - 40
    * tall.
    */
   private int[] barOffsets = new int[]{0, 20, 27, 34, 41, 48, 55};
   /**
    * Coin count game.state.coins must reach before the one-time hint in level 0 can open.
    */
   public int minMoves;
   /**
    * Size of the centred card that drawLevelCard and drawOutOfMovesCard fill; panelGap and textGap
    * shift their lines of text.
    */
   public int panelWidth = 128;
   public int panelHeight = 80;
   public int panelGap = -15;
   public int textGap = 2;
   /**
    * Frame and repeat count for drawAnim, reset by resetFrames.
    */
   private int spriteIndex = 0;
   private int spriteRepeat = 0;
   /**
    * Sprite types used for cells (spriteBase) and actors (actorBase); applyLastTheme changes both.
    */
   public int spriteBase = 13;
   public int actorBase = 14;
   /**
    * Row of themes that loadTheme copies into palette at each loadLevel.
    */
   public int themeIndex;
   /**
    * Eight palettes of seven colour ints each, indexed by themeIndex.
    */
   public final int[][] themes = new int[][]{
           {278, 7220, 13133, 18017, 21617, 23931, 24953},
           {4604945, 6116612, 8944642, 10720513, 12167169, 13482496, 8542208},
           {6500933, 9122132, 11747949, 13848449, 15489681, 16736926, 13102723},
           {788767, 1511998, 2169175, 2563686, 2892404, 3089533, 8412671},
           {1713167, 4474658, 6973235, 8616766, 9734213, 10720588, 11184971},
           {791, 5665, 10027, 12592, 14644, 16440, 1134080},
           {659241, 2564162, 4271961, 5454184, 6439541, 7359105, 12628470},
           {594218, 1978184, 3427686, 4416123, 5272973, 6129567, 8507887}
   };

   /**
    * game must be stored before initGame, because loadLevel reads game.menuScreen, game.state and
    * game.display straight away.
    */
   public BoardScreen(GameScreen game) {
      this.game = game;
      this.initGame();
   }

   public BoardScreen() {
   }

   /**
    * Re-entering the current state is ignored, so enter actions such as starting the clock run
    * only on a real change.
    */
   private void setState(int newState) {
      if (this.state != newState) {
         this.exitState();
         this.state = newState;
         this.enterState();
      }
   }

   private void enterState() {
      switch(this.state) {
      // Play: the clock is started and then resumed, so it runs whether it was new or paused.
      case 0:
         this.clock.start();
         this.clock.resume();
         return;
      case 3:
         this.paused = false;
         this.animTick = 0;
         return;
      // Entering cheat mode drops any pending fire and rebuilds the 3x3 outline around the cursor.
      case 20:
         this.cheatFirePending = false;
         this.clearHighlights();
         return;
      // On a finished round in the staged run or a puzzle: in normal flow every fifth stage unlocks
      // an achievement slot, stage 5 being slot 0, and the stage then advances and is saved.
      // Puzzle mode instead clears its flag and hands control back to the menu screen.
      case 36:
         if (this.game.menuScreen.stagedRun || this.game.state.puzzleMode) {
            if (!this.game.state.puzzleMode) {
               if (this.game.state.currentStage % 5 == 0) {
                  this.game.state.achievements[this.game.state.currentStage / 5 - 1] = true;
                  if (this.game.state.currentStage == Display.UNLOCK_STAGES[0]) {
                     this.game.state.themeUnlocked = true;
                     this.game.state.unlockedFlags[0] = true;
                  } else if (this.game.state.currentStage == Display.UNLOCK_STAGES[1]) {
                     this.game.state.themeUnlocked = true;
                     this.game.state.unlockedFlags[1] = true;
                  } else if (this.game.state.currentStage == Display.UNLOCK_STAGES[2]) {
                     this.game.state.themeUnlocked = true;
                     this.game.state.unlockedFlags[2] = true;
                  }
               }

               ++this.game.state.currentStage;
               this.game.menuScreen.saveAll();
            } else {
               this.game.state.puzzleMode = false;
               this.game.changeState(3);
               this.game.menuScreen.setState(26);
            }
            return;
         }

         // Outside the staged run and puzzle mode, a picked bonus slot gains one point in
         // game.state.bonusValues.
         if (this.selectedIndex != -1) {
            ++this.game.state.bonusValues[this.selectedIndex];
         }
         return;
      case 37:
         if (this.game.display.adsEnabled) {
            return;
         }

         return;
      // Level clear: the clock is frozen for the card, and bubblesPending makes the first render
      // start the bubble effect.
      case 38:
         this.clock.pause();
         this.bubblesPending = true;
         this.cardTicks = 0;
         return;
      case 41:
         this.game.menuScreen.showLevelLostText();
         return;
      case 44:
         this.endTicks = 0;
         return;
      // Out of moves: the ad is hidden before the card is shown.
      case 45:
         System.err.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaadfdf");
         this.game.hideAd();
         this.endTicks = 15;
         return;
      }
   }

   /**
    * Only leaving state 38 does work here, because the end of a staged run or puzzle is decided as
    * the level card closes.
    */
   private void exitState() {
      switch (this.state) {
      case 3:
         this.paused = false;
         return;
      case 20:
         this.cheatFirePending = false;
         return;
      case 38:
         if (this.game.menuScreen.stagedRun) {
            // Only the last stage in the list ends the run; the run score is compared with the
            // fifth high-score entry to choose between the two end screens.
            if (this.game.state.currentStage == this.game.menuScreen.stageLevels.length) {
               this.game.changeState(3);
               if (this.game.menuScreen.runScore > this.game.menuScreen.highScores[4]) {
                  this.game.menuScreen.setState(31);
               } else {
                  this.game.menuScreen.setState(28);
               }

               // Example: with 20 stage levels, finishing stage 20 sets achievements[20 / 5 - 1],
               // which is slot 3. If 20 is also the third unlock stage, the theme unlock is
               // granted here too.
               if (this.game.state.currentStage == Display.UNLOCK_STAGES[2]) {
                  this.game.state.themeUnlocked = true;
                  this.game.state.unlockedFlags[2] = true;
               }

               this.game.state.achievements[this.game.state.currentStage / 5 - 1] = true;
            }
         } else if (this.game.state.puzzleMode) {
            this.game.state.puzzleMode = false;
            this.game.changeState(3);
            this.game.menuScreen.setState(26);
            if (this.allFlagsSet()) {
               this.game.state.themeUnlocked = true;
               this.game.state.unlockedFlags[3] = true;
            }
         }

         // Progress is saved on every exit from state 38, whatever the mode.
         this.game.menuScreen.saveAll();
      }

   }

   /**
    * Scans game.state.questDone and returns false at the first unset entry; an empty array gives
    * true.
    */
   private boolean allFlagsSet() {
      for(int i = 0; i < this.game.state.questDone.length; ++i) {
         if (!this.game.state.questDone[i]) {
            return false;
         }
      }

      return true;
   }

   /**
    * While game.paused is set, keys go to the pause menu and not to the board.
    */
   public final void handleInput() {
      if (!this.game.paused) {
         switch(this.state) {
         case 0:
            // A waiting tutorial step takes the key, so the board cannot move while the step's
            // text is shown.
            if (this.game.menuScreen.tutorialScript != -1 && this.game.menuScreen.tutorialWaiting) {
               this.game.menuScreen.handleTutorialKey();
            } else {
               this.handleBoardKey();
            }
         // State 0 falls through to this break on purpose so checkPauseKey still runs after the
         // board handles its key.
         case 3:
         case 37:
         case 38:
         case 39:
         case 40:
            break;
         // Cheat mode returns here, so M2 acts as a back key there and does not reach
         // checkPauseKey.
         case 20:
            this.handleCheatKey();
            return;
         case 36:
            this.handleLevelClearKey();
            break;
         case 41:
            this.handleAction();
            break;
         // Time up (44) and out of moves (45) share one key handler that leaves for the menu.
         case 44:
            this.handleLevelLostKey();
            break;
         case 45:
            this.handleLevelLostKey();
            break;
         // States not listed ignore keys and skip the pause check.
         default:
            return;
         }

         this.checkPauseKey();
      } else {
         this.game.menuScreen.handlePauseMenuKey();
         this.handlePauseMenuChoice();
      }
   }

   /**
    * Nothing advances while the pause menu is open.
    */
   public final void update() {
      if (!this.game.paused) {
         switch(this.state) {
         case 0:
            if (!this.game.state.puzzleMode) {
               this.updateTutorial();
            }

            // The board keeps ticking during puzzle mode even when a tutorial step is waiting, but
            // otherwise freezes while a tutorial step is shown.
            if (this.game.state.puzzleMode || !this.game.menuScreen.tutorialWaiting) {
               this.tick();
            }

            // Opens a one-time hint in free play once six conditions hold together. It pauses the
            // clock, asks state to select level 129 and clears hintReady, so it fires at most once
            // per loadLevel; render and handleBoardKey test the same conditions with hintShown.
            if (this.game.state.computeTableKey() == 2 && this.game.state.currentLevel == 0 && this.game.state.lives == 2 && this.game.state.hasText() && this.game.state.coins >= this.minMoves && this.hintReady) {
               this.clock.pause();
               this.game.state.selectLevel(129);
               this.hintReady = false;
               this.hintShown = true;
            }
            return;
         case 3:
            this.tickTitle();
            return;
         case 20:
            this.tickCheat();
            return;
         // With a picked bonus slot outside the staged run, the screen waits for
         // handleLevelClearKey; otherwise it goes straight to the menu and the next level.
         case 36:
            if (this.selectedIndex != -1 && !this.game.menuScreen.stagedRun) {
               return;
            }

            this.game.changeState(3);
            this.game.menuScreen.startNextLevel();
            this.game.hideAd();
            return;
         case 38:
            // The card lasts 1500 ms with ads enabled and 1200 ms without, counted by frameDelay;
            // with frameDelay 50 that is 30 or 24 updates. While a chain bonus is still running,
            // the board keeps ticking instead.
            if (!this.chainBonusActive && !this.waitingBonus) {
               this.cardTicks += this.game.frameDelay;
               if (this.game.display.adsEnabled ? this.cardTicks >= 1500 : this.cardTicks >= 1200) {
                  this.setState(40);
               }

               return;
            }

            this.tick();
            return;
         // States 39 and 40 hold until the typewriter text in game.state is cleared, then go to
         // play or to the level-clear screen.
         case 39:
            if (!this.game.state.hasText()) {
               this.setState(0);
            }
            return;
         case 40:
            if (!this.game.state.hasText()) {
               this.setState(36);
            }
            return;
         case 41:
            this.endTicks += this.game.frameDelay;
            if (this.game.display.adsEnabled ? this.endTicks >= 1500 : this.endTicks >= 1200) {
               this.setState(41);
            }
            return;
         // After the same 1500 or 1200 ms wait, time up moves to state 41, whose enter action
         // shows the level-lost text.
         case 44:
            this.endTicks += this.game.frameDelay;
            if (this.game.display.adsEnabled ? this.endTicks >= 1500 : this.endTicks >= 1200) {
               this.setState(41);
            }

            return;
         case 45:
            return;
         // Opens the pause menu and then enters play, so the board sits under the menu.
         case 46:
            this.pauseGame();
            this.setState(0);
            return;
         default:
            return;
         }
      }
   }

   /**
    * Cases that break fill the soft-key labels used after the switch; cases that return draw
    * everything they need themselves.
    */
   public final void render(Graphics graphics) {
      if (!this.game.paused) {
         String leftLabel;
         String rightLabel;
         boolean showLeft;
         boolean showRight;
         switch(this.state) {
         case 0:
            this.drawBoard(graphics);
            if (this.game.menuScreen.tutorialScript != -1 && this.game.menuScreen.tutorialWaiting) {
               this.game.menuScreen.renderIfReady(graphics);
            }

            // Same hint conditions as in update, but tested with hintShown so the typewriter is
            // drawn only while the hint is open.
            if (this.game.state.computeTableKey() == 2 && this.game.state.currentLevel == 0 && this.game.state.lives == 2 && this.game.state.hasText() && this.game.state.coins >= this.minMoves && this.hintShown) {
               this.game.menuScreen.renderTypewriter(graphics);
            }

            this.drawOverlay(graphics);
            return;
         case 20:
            this.drawScene(graphics);
            return;
         // The bonus-slot screen draws the board under a text panel with OK and menu keys; without
         // a picked slot, nothing is drawn.
         case 36:
            if (this.selectedIndex != -1 && !this.game.menuScreen.stagedRun) {
               this.drawBoard(graphics);
               this.game.menuScreen.renderTextPanel(graphics);
               this.game.menuScreen.textBox.paintAligned(graphics, 20);
               showLeft = true;
               showRight = true;
               leftLabel = this.game.menuScreen.okLabel;
               rightLabel = this.game.menuScreen.menuLabel;
               break;
            }

            return;
         case 37:
            return;
         case 38:
            this.drawBoard(graphics);
            // startBubbles is called once per card, guarded by bubblesPending, which enterState(38)
            // sets.
            if (!this.chainBonusActive && !this.waitingBonus && this.bonusTicks == 0) {
               if (this.bubblesPending) {
                  this.game.menuScreen.startBubbles(Display.CENTER_X - 80, Display.CENTER_X + 80, Display.CENTER_Y);
                  this.bubblesPending = false;
               }

               // The card draws only when no chain bonus is running or waiting and its count is
               // not on screen.
               this.drawLevelCard(graphics);
               return;
            }

            return;
         // States 39 and 40 draw the board under the typewriter text until update sees it cleared.
         case 39:
            if (this.game.state.hasText()) {
               this.drawBoard(graphics);
               this.game.menuScreen.renderTypewriter(graphics);
               showLeft = false;
               showRight = true;
               leftLabel = "";
               rightLabel = this.game.menuScreen.menuLabel;
               break;
            }

            return;
         case 40:
            if (this.game.state.hasText()) {
               this.drawBoard(graphics);
               this.game.menuScreen.renderTypewriter(graphics);
               showLeft = false;
               showRight = true;
               leftLabel = "";
               rightLabel = this.game.menuScreen.menuLabel;
               break;
            }

            return;
         case 41:
            this.drawBoard(graphics);
            this.game.menuScreen.renderTypewriter(graphics);
            showLeft = false;
            showRight = true;
            leftLabel = "";
            rightLabel = this.game.menuScreen.menuLabel;
            break;
         // Time up draws the board and its label with no soft keys.
         case 44:
            this.drawBoard(graphics);
            this.drawTimeUpText(graphics);
            return;
         case 45:
            this.drawBoard(graphics);
            this.drawOutOfMovesCard(graphics);
            showLeft = true;
            showRight = false;
            leftLabel = this.game.menuScreen.okLabel;
            rightLabel = "";
            break;
         case 46:
            this.game.menuScreen.renderLoading(graphics);
            return;
         default:
            return;
         }

         this.game.menuScreen.renderSoftKeysIfActive(graphics, showLeft, showRight, leftLabel, rightLabel);
         return;
      }
      // With game.paused set, only the pause menu is painted and the board is left as last drawn.
      this.game.menuScreen.renderPauseMenu(graphics);
   }

   /**
    * Stops the bubbles, freezes the clock and demo timer, and builds the four-item pause menu. The
    * item order gives the indices 0 to 3 that handlePauseMenuChoice reads back through
    * countEnabledBefore.
    */
   public final void pauseGame() {
      this.game.menuScreen.stopBubbles();
      // clockWasRunning records whether this call paused the clock; a clock that was already
      // paused, or is null, is left paused on resume.
      if (this.clock != null && !this.clock.paused) {
         this.clock.pause();
         this.clockWasRunning = true;
      } else {
         this.clockWasRunning = false;
      }

      if (this.game.demoTimer != null && this.game.demoMode && !this.game.demoTimer.paused) {
         this.game.demoTimer.pause();
      }

      this.game.paused = true;
      this.game.menuScreen.resetPopups();
      this.game.menuScreen.createMenuPanel(Display.CENTER_Y - this.menuOffset, 100, 17, 0, 16773136, 16711423, 4);
      this.game.menuScreen.menu.addItem(this.game.menuScreen.resumeLabel, true);
      this.game.menuScreen.menu.addItem(this.game.menuScreen.soundLabel, true);
      this.game.menuScreen.menu.addItem(this.game.menuScreen.helpLabel, true);
      this.game.menuScreen.menu.addItem(this.game.menuScreen.leaveLevelLabel, true);
      this.game.hideAd();
   }

   /**
    * Called on entering state 20 and after each cursor step there, so the 3x3 outline follows the
    * cursor and any running highlight animation stops.
    */
   private void clearHighlights() {
      this.highlighting = false;
      if (this.highlights != null) {
         this.highlights = null;
      }

      this.highlights = new int[9][2];
      this.updateHighlights();
   }

   /**
    * Each level gets a new Timer, restarted with the layout's millisecond value.
    */
   private void startClock(long start) {
      this.clock = new Timer();
      this.clock.restart(start);
   }

   public final void initGame() {
      this.loadAssets();
      this.loadLevel(0);
   }

   /**
    * Resets the per-round flags and loads theme, tiles and layout. The screen centre is set before
    * setupLevel because loadTiles positions the board from it. state is set to -1 so that
    * setState(0) runs enterState(0), which starts the clock startClock has just created.
    */
   public final void loadLevel(int level) {
      System.err.println("level" + level);
      this.game.paused = false;
      this.game.menuScreen.showHighScores = false;
      this.bonusAnimFrame = 0;
      this.targetIndex = -1;
      this.counterBlinking = false;
      this.inputOpen = true;
      this.waitingBonus = false;
      this.bonusTicks = 0;
      this.chainBonusActive = false;
      this.hitCount = 0;
      this.cardTicks = 0;
      this.hintReady = true;
      this.hintShown = false;
      this.loadTheme();
      this.bonusAnimFrame = 0;
      this.pendingBonus = 0;
      this.bonusTicks = 0;
      this.hitFlash = false;
      this.centerX = Display.SCREEN_WIDTH / 2;
      this.centerY = Display.SCREEN_HEIGHT / 2;
      this.state = -1;
      this.setupLevel(level);
      this.startClock(this.clockStart);
      this.setState(0);
   }

   /**
    * Marks the short blocks it needs, reloads, reads cell sizes from block 1, actor speed from
    * block 2 [0][0] and chain threshold from block 9 [0][0], then releases the marks.
    */
   private void loadAssets() {
      ResourceCache.getInstance().markShortUsed(2);
      ResourceCache.getInstance().markShortUsed(1);
      ResourceCache.getInstance().markShortUsed(3);
      ResourceCache.getInstance().markShortUsed(9);
      ResourceCache.getInstance().markShortUsed(10);
      ResourceCache.getInstance().reloadResources();
      this.cellSizes = ResourceCache.getInstance().getShortBlock(1);
      this.moveSpeed = ResourceCache.getInstance().getShortBlock(2)[0][0];
      this.threshold = ResourceCache.getInstance().getShortBlock(9)[0][0];
      ResourceCache.getInstance().releaseShortBlock(1);
      ResourceCache.getInstance().releaseShortBlock(2);
      ResourceCache.getInstance().releaseShortBlock(3);
      ResourceCache.getInstance().releaseShortBlock(9);
      ResourceCache.getInstance().releaseShortBlock(10);
   }

   /**
    * The order matters. loadTiles sets columns, rows and origin, loadLayout sets the shares and
    * time, buildCellGrid needs both, and findStartCell needs the built grid.
    */
   private void setupLevel(int level) {
      this.loadTiles(level);
      this.loadLayout(level);
      this.buildCellGrid();
      this.findStartCell();
   }

   /**
    * Layout block 0 has one row per level: four percentage shares, then the time in seconds. A
    * value of 90 there gives clockStart 90000 ms.
    */
   private void loadLayout(int level) {
      ResourceCache.getInstance().markShortUsed(0);
      ResourceCache.getInstance().reloadResources();
      short[][] layouts = ResourceCache.getInstance().getShortBlock(0);
      ResourceCache.getInstance().releaseShortBlock(0);
      this.blankShare = layouts[level][0];
      this.type1Share = layouts[level][1];
      this.type2Share = layouts[level][2];
      this.type3Share = layouts[level][3];
      // randomCountMin and randomCountMax are both forced to 0, so useRandomCount is always false
      // at this point. The fifth column is the level's time in seconds.
      this.randomCountMin = 0;
      this.randomCountMax = 0;
      this.clockStart = layouts[level][4] * 1000L;
      this.useRandomCount = this.randomCountMax != 0;
   }

   /**
    * A puzzle gets exactly 1 move. The staged run resets to 10 only when runScore is non-zero and
    * otherwise keeps its counter. Free play gets 10 plus bonus, so bonus 3 gives 13.
    */
   public final void setStartMoves(int bonus) {
      ResourceCache.getInstance().markShortUsed(0);
      ResourceCache.getInstance().reloadResources();
      if (this.game.menuScreen.stagedRun || this.game.state.puzzleMode) {
         if (this.game.state.puzzleMode) {
            this.game.state.stageMovesLeft = 1;
         } else if (this.game.menuScreen.runScore != 0) {
            this.game.state.stageMovesLeft = 10;
         }
      } else {
         this.game.state.movesLeft = 10;
         this.game.state.movesLeft += bonus;
      }
   }

   /**
    * Adds to movesLeft only, the free-play counter; stageMovesLeft is not touched.
    */
   public final void addMoves(int amount) {
      this.game.state.movesLeft += amount;
   }

   /**
    * Layer 0 holds the tile graphics and layer 1, when present, the type info. The board is then
    * centred: 4 rows with centerY 160 gives heightPx 64 and originY 160 - 32 + 8 = 136.
    */
   private void loadTiles(int level) {
      ResourceCache.getInstance().markObjectUsed(level);
      ResourceCache.getInstance().reloadResources();
      Object[][][] layers = ResourceCache.getInstance().getObjectBlock(level);
      this.hasTileInfo = layers.length != 1;

      this.tileGraphics = layers[0];
      if (this.hasTileInfo) {
         this.tileInfo = layers[1];
      }

      // columns comes from the first dimension because the arrays are indexed [column][row]; rows
      // is read from column 0 only.
      this.columns = this.tileGraphics.length;
      this.rows = this.tileGraphics[0].length;
      this.widthPx = this.columns * 16;
      this.heightPx = this.rows * 16;
      this.originX = this.centerX - this.widthPx / 2 + 8;
      this.originY = this.centerY - this.heightPx / 2 + 8;
   }

   /**
    * Two passes over the grid. The first counts filled slots to size the tables, and the second
    * records each filled slot's pixel centre and, with tileInfo, its type; Coord rows 5 and 6 and
    * null entries become type 0.
    */
   private void buildCellGrid() {
      this.filledCount = 0;
      this.emptyCount = 0;
      int randomCount = 0;
      this.cellIndex = new int[this.columns][this.rows];

      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            this.cellIndex[col][row] = -1;

            if (this.tileGraphics[col][row] != null) {
               ++this.filledCount;
            } else {
               ++this.emptyCount;
            }
         }
      }

      int[][] positions = new int[this.filledCount][2];
      int[] types = new int[this.filledCount];
      this.cells = new int[this.filledCount][12];
      // Four actor slots per cell, one per direction, laid out as actorIndex gives.
      this.actors = new int[this.filledCount * 4][10];
      int next = 0;

      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            this.cellIndex[col][row] = next;
            if (this.tileGraphics[col][row] != null) {
               positions[next][0] = this.originX + col * 16;
               positions[next][1] = this.originY + row * 16;
               if (this.hasTileInfo) {
                  if (this.tileInfo[col][row] == null) {
                     types[next] = 0;
                  } else if (((Coord)this.tileInfo[col][row]).row == 5) {
                     types[next] = 0;
                  } else if (((Coord)this.tileInfo[col][row]).row == 6) {
                     types[next] = 0;
                  } else {
                     types[next] = ((Coord)this.tileInfo[col][row]).row;
                  }
               }

               ++next;
            }
         }
      }

      // With tileInfo, useRandomCount stays on only if some cell has type 13 or 15.
      if (this.hasTileInfo) {
         int specialCount = 0;

         for(int i = 0; i < types.length; ++i) {
            if (types[i] == 13 || types[i] == 15) {
               ++specialCount;
            }
         }

         if (specialCount == 0) {
            this.useRandomCount = false;
         }
      } else if (this.useRandomCount) {
         randomCount = this.game.display.randomInRange(this.randomCountMin, this.randomCountMax + 1);
         if (randomCount == 0) {
            this.useRandomCount = false;
         }
      } else {
         this.useRandomCount = false;
      }

      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i][0] = positions[i][0];
         this.cells[i][1] = positions[i][1];
      }

      if (this.hasTileInfo) {
         for(int i = 0; i < this.cells.length; ++i) {
            this.cells[i][2] = types[i];
         }
      } else {
         // split the free cells into type shares taken from the layout table
         int available = this.cells.length - randomCount;
         // Example: 20 cells and randomCount 0 with blankShare 25 give 5 blanks and rest 15.
         // Shares of 20 each give 3 cells of types 3, 2 and 1, and type 4 takes the remaining 15 -
         // 9 = 6, so rounding losses from the integer division go to type 4.
         int blankCount = available * this.blankShare / 100;
         int rest = available - blankCount;
         int type3Count = rest * this.type3Share / 100;
         int type2Count = rest * this.type2Share / 100;
         int type1Count = rest * this.type1Share / 100;
         int type4Count = rest - type1Count - type3Count - type2Count;
         int[] candidates = new int[this.cells.length];
         int candidateCount = 0;

         for(int i = 0; i < this.cells.length; ++i) {
            // When randomCount is 0, every cell is a candidate.
            if (randomCount == 0 || this.cells[i][2] != 13 && this.cells[i][2] != 15) {
               candidates[candidateCount] = i;
               ++candidateCount;
            }
         }

         // Types are dealt along a shuffled order. In the example, positions 0 to 5 get type 4, 6
         // to 8 type 3, 9 to 11 type 2, 12 to 14 type 1 and 15 to 19 type 0.
         int[] order = this.game.display.shuffled(candidates);

         for(int i = 0; i < order.length; ++i) {
            if (i < type4Count) {
               this.cells[order[i]][2] = 4;
            } else if (i < type4Count + type3Count) {
               this.cells[order[i]][2] = 3;
            } else if (i < type4Count + type3Count + type2Count) {
               this.cells[order[i]][2] = 2;
            } else if (i < type4Count + type3Count + type2Count + type1Count) {
               this.cells[order[i]][2] = 1;
            } else {
               this.cells[order[i]][2] = 0;
            }
         }
      }

      // Clears all animation state so the round starts with nothing playing.
      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i][3] = 0;
         this.cells[i][4] = 0;
         this.cells[i][5] = 0;
         this.cells[i][6] = 0;
         this.cells[i][7] = 0;
         this.cells[i][8] = 0;
         this.cells[i][9] = 0;
         this.cells[i][10] = -1;
      }

   }

   /**
    * Called when a type 4 cell's removal animation ends. It places four live actors 8 pixels from
    * the cell's centre, one on each edge, each moving away from it. Fixed-point copies of the
    * position let moveActors add velocities smaller than a pixel.
    */
   private void spawnActor(int cell) {
      this.actors[actorIndex(cell, 0)][0] = this.cells[cell][0];
      this.actors[actorIndex(cell, 0)][1] = this.cells[cell][1] - 8;
      // Shifting left by 6 stores the position in 1/64 pixels, so x 100 becomes 6400.
      this.actors[actorIndex(cell, 0)][2] = this.actors[actorIndex(cell, 0)][0] << 6;
      this.actors[actorIndex(cell, 0)][3] = this.actors[actorIndex(cell, 0)][1] << 6;
      this.actors[actorIndex(cell, 0)][4] = 0;
      // The negative y velocity sends actor 0 up; actor 1 uses the same magnitude, positive, to go
      // down.
      this.actors[actorIndex(cell, 0)][5] = -(this.moveSpeed << 6) * (int)this.game.frameDelay / 1000;
      this.actors[actorIndex(cell, 0)][6] = 0;
      this.actors[actorIndex(cell, 0)][7] = 0;
      this.actors[actorIndex(cell, 0)][8] = 0;
      this.actors[actorIndex(cell, 0)][9] = 1;
      this.actors[actorIndex(cell, 1)][0] = this.cells[cell][0];
      this.actors[actorIndex(cell, 1)][1] = this.cells[cell][1] + 8;
      this.actors[actorIndex(cell, 1)][2] = this.actors[actorIndex(cell, 1)][0] << 6;
      this.actors[actorIndex(cell, 1)][3] = this.actors[actorIndex(cell, 1)][1] << 6;
      this.actors[actorIndex(cell, 1)][4] = 0;
      this.actors[actorIndex(cell, 1)][5] = (this.moveSpeed << 6) * (int)this.game.frameDelay / 1000;
      this.actors[actorIndex(cell, 1)][6] = 1;
      this.actors[actorIndex(cell, 1)][7] = 0;
      this.actors[actorIndex(cell, 1)][8] = 0;
      this.actors[actorIndex(cell, 1)][9] = 1;
      this.actors[actorIndex(cell, 2)][0] = this.cells[cell][0] - 8;
      this.actors[actorIndex(cell, 2)][1] = this.cells[cell][1];
      this.actors[actorIndex(cell, 2)][2] = this.actors[actorIndex(cell, 2)][0] << 6;
      this.actors[actorIndex(cell, 2)][3] = this.actors[actorIndex(cell, 2)][1] << 6;
      this.actors[actorIndex(cell, 2)][4] = -(this.moveSpeed << 6) * (int)this.game.frameDelay / 1000;
      this.actors[actorIndex(cell, 2)][5] = 0;
      this.actors[actorIndex(cell, 2)][6] = 2;
      this.actors[actorIndex(cell, 2)][7] = 0;
      this.actors[actorIndex(cell, 2)][8] = 0;
      this.actors[actorIndex(cell, 2)][9] = 1;
      this.actors[actorIndex(cell, 3)][0] = this.cells[cell][0] + 8;
      this.actors[actorIndex(cell, 3)][1] = this.cells[cell][1];
      this.actors[actorIndex(cell, 3)][2] = this.actors[actorIndex(cell, 3)][0] << 6;
      this.actors[actorIndex(cell, 3)][3] = this.actors[actorIndex(cell, 3)][1] << 6;
      this.actors[actorIndex(cell, 3)][4] = (this.moveSpeed << 6) * (int)this.game.frameDelay / 1000;
      this.actors[actorIndex(cell, 3)][5] = 0;
      this.actors[actorIndex(cell, 3)][6] = 3;
      this.actors[actorIndex(cell, 3)][7] = 0;
      this.actors[actorIndex(cell, 3)][8] = 0;
      this.actors[actorIndex(cell, 3)][9] = 1;
   }

   // four actors per cell, one for each direction
   private static int actorIndex(int cell, int direction) {
      return cell * 4 + direction;
   }

   /**
    * Starts near the middle slot, taking the lower middle for even sizes: 6 columns give 3, then
    * 2, while 5 columns give 2. It scans from there toward the top-left with rows and columns down
    * to 1, then falls back to a row-major scan from (0,0). With no filled slot, the cursor is left
    * unchanged.
    */
   private void findStartCell() {
      int startCol = this.columns / 2;
      int startRow = this.rows / 2;
      if (this.columns % 2 == 0) {
         --startCol;
      }

      if (this.rows % 2 == 0) {
         --startRow;
      }

      for(int row = startRow; row > 0; --row) {
         for(int col = startCol; col > 0; --col) {
            if (this.tileGraphics[col][row] != null) {
               this.cursorCol = col;
               this.cursorRow = row;
               this.updateTarget();
               return;
            }
         }
      }

      for(int row = 0; row < this.rows; ++row) {
         for(int col = 0; col < this.columns; ++col) {
            if (this.tileGraphics[col][row] != null) {
               this.cursorCol = col;
               this.cursorRow = row;
               this.updateTarget();
               return;
            }
         }
      }

   }

   /**
    * Acts only when no sound, help or leave dialog is open. M2 closes the menu, resumes a clock
    * that was running and shows ad 1. Fire picks by the highlighted item's index: 0 resume, 1
    * sound, 2 help text from menuLines[0], 3 leave level.
    */
   private void handlePauseMenuChoice() {
      if (!this.game.menuScreen.showLeaveLevel) {
         if (!this.game.menuScreen.showHelp) {
            if (!this.game.menuScreen.showSound) {
               switch(this.game.pressedAction) {
               case GameCanvas.ACTION_M2:
                  this.game.paused = false;
                  if (this.clockWasRunning) {
                     this.clock.resume();
                  }

                  this.game.showAd(1);
                  return;
               case GameCanvas.ACTION_M1:
               case GameCanvas.ACTION_FIRE:
               case 15:
                  if (this.game.menuScreen.stagedRun || this.game.state.puzzleMode) {
                     switch (this.game.menuScreen.menu.countEnabledBefore()) {
                     case 0:
                        this.game.paused = false;
                        if (this.clockWasRunning) {
                           this.clock.resume();
                        }
                        break;
                     case 1:
                        this.game.menuScreen.showSound = true;
                        break;
                     case 2:
                        this.game.menuScreen.ensureHelpText();
                        this.game.menuScreen.helpText.setText(this.game.menuScreen.menuLines[0], 1, 2);
                        this.game.menuScreen.helpText.resetScroll();
                        this.game.menuScreen.showHelp = true;
                        break;
                     case 3:
                        this.game.menuScreen.showLeaveLevel = true;
                     }
                  } else {
                     switch (this.game.menuScreen.menu.countEnabledBefore()) {
                     case 0:
                        this.game.paused = false;
                        if (this.clockWasRunning) {
                           this.clock.resume();
                        }
                        break;
                     case 1:
                        this.game.menuScreen.showSound = true;
                        break;
                     case 2:
                        this.game.menuScreen.ensureHelpText();
                        this.game.menuScreen.helpText.setText(this.game.menuScreen.menuLines[0], 1, 2);
                        this.game.menuScreen.helpText.resetScroll();
                        this.game.menuScreen.showHelp = true;
                        break;
                     case 3:
                        this.game.menuScreen.showLeaveLevel = true;
                     }
                  }
                  break;
               default:
                  break;
               }

            }
         }
      }
   }

   /**
    * Actions 12, 18, 14 and 16 move the cursor like the four arrow actions, and 15 fires like
    * FIRE.
    */
   private void handleBoardKey() {
      switch(this.game.pressedAction) {
      case GameCanvas.ACTION_UP:
      case 12:
         this.moveCursor(0);
         break;
      case GameCanvas.ACTION_DOWN:
      case 18:
         this.moveCursor(1);
         break;
      case GameCanvas.ACTION_LEFT:
      case 14:
         this.moveCursor(2);
         break;
      case GameCanvas.ACTION_RIGHT:
      case 16:
         this.moveCursor(3);
         break;
      case GameCanvas.ACTION_FIRE:
      case 15:
         // While the hint is open, fire advances its text; once the page is finished it clears the
         // text and resumes the clock paused by update.
         if (this.game.state.computeTableKey() == 2 && this.game.state.currentLevel == 0 && this.game.state.lives == 2 && this.game.state.hasText() && this.game.state.coins >= this.minMoves && this.hintShown) {
            if (this.game.menuScreen.pageFinished) {
               this.game.state.clearText();
               this.hintShown = false;
               this.clock.resume();
            } else {
               this.game.menuScreen.advanceTyping();
            }
            break;
         }

         // Firing needs the board idle and input open. A cell that is not blank after firing sets
         // hitFlash, and the case then falls to the break.
         if (this.isIdleAndReady()) {
            this.fireCell(this.cursorCol, this.cursorRow);
            if (this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 0) {
               this.hitFlash = true;
               return;
            }
         }
      case 8:
      case 9:
      case 11:
      case 13:
      default:
         break;
      // Action 10 enters cheat mode only when game.cheatMode is set.
      case 10:
         if (this.game.cheatMode) {
            this.setState(20);
         }
         break;
      }

   }

   /**
    * A fire or M1 with a picked bonus slot leaves for the next level.
    */
   private void handleLevelClearKey() {
      switch(this.game.pressedAction) {
      case GameCanvas.ACTION_M1:
      case GameCanvas.ACTION_FIRE:
      case 15:
         if (this.selectedIndex != -1) {
            this.game.changeState(3);
            this.game.menuScreen.startNextLevel();
         }
      default:
      }
   }

   /**
    * On the level-lost text, fire advances the typewriter and, once the page is done, clears it
    * and switches to menu state 17, whose enter action is called straight away.
    */
   private void handleAction() {
      switch(this.game.pressedAction) {
      case GameCanvas.ACTION_M1:
      case GameCanvas.ACTION_FIRE:
      case 15:
         if (this.game.menuScreen.pageFinished) {
            this.game.state.clearText();
            this.game.changeState(3);
            this.game.menuScreen.setState(17);
            this.game.menuScreen.enterState();
         } else {
            this.game.menuScreen.advanceTyping();
         }
      default:
      }
   }

   /**
    * Any confirm key on time up or out of moves returns to menu state 300.
    */
   private void handleLevelLostKey() {
      switch(this.game.pressedAction) {
      case GameCanvas.ACTION_M1:
      case GameCanvas.ACTION_FIRE:
      case 15:
         this.game.changeState(3);
         this.game.menuScreen.setState(300);
      default:
      }
   }

   /**
    * Action -8 or M2 opens the pause menu from any state that reaches this check.
    */
   private void checkPauseKey() {
      switch(this.game.pressedAction) {
      case -8:
      case GameCanvas.ACTION_M2:
         this.pauseGame();
         this.game.hideAd();
      default:
      }
   }

   /**
    * In cheat mode, fire only arms the highlight when the board is idle and nothing is already
    * armed. M2 returns to play, and each cursor step rebuilds the outline.
    */
   private void handleCheatKey() {
      switch(this.game.pressedAction) {
      case GameCanvas.ACTION_M1:
      case GameCanvas.ACTION_FIRE:
      case 15:
         if (this.isIdle() && !this.cheatFirePending) {
            this.cheatFirePending = true;
         }
         break;
      case GameCanvas.ACTION_M2:
         this.setState(0);
         return;
      case GameCanvas.ACTION_UP:
      case 12:
         this.moveCursor(0);
         this.clearHighlights();
         break;
      case GameCanvas.ACTION_DOWN:
      case 18:
         this.moveCursor(1);
         this.clearHighlights();
         break;
      case GameCanvas.ACTION_LEFT:
      case 14:
         this.moveCursor(2);
         this.clearHighlights();
         break;
      case GameCanvas.ACTION_RIGHT:
      case 16:
         this.moveCursor(3);
         this.clearHighlights();
      }

   }

   /**
    * Spends one of stageMovesLeft in the staged run or a puzzle, or of movesLeft otherwise.
    * Types 1 to 3 step up one type with an upgrade animation; type 4 starts its removal
    * animation; type 0 spends nothing.
    */
   private void fireCell(int col, int row) {
      if (this.game.menuScreen.stagedRun || this.game.state.puzzleMode) {
         if (this.game.state.stageMovesLeft > 0) {
            switch (this.cells[this.cellIndex[col][row]][2]) {
               case 0:
                  return;
               case 1:
               case 2:
               case 3:
                  int[] cell = this.cells[this.cellIndex[col][row]];
                  // Example: type 2 becomes 3. Setting [8] to 1 with frame [9] at 0 makes
                  // drawCells play the upgrade animation for the new type.
                  cell[2]++;
                  this.cells[this.cellIndex[col][row]][8] = 1;
                  this.cells[this.cellIndex[col][row]][9] = 0;
                  --this.game.state.stageMovesLeft;
                  return;
               case 4:
                  // Type 4 keeps its type here. drawCells plays the removal, then sets the type to
                  // 0 and spawns its actors.
                  this.cells[this.cellIndex[col][row]][6] = 1;
                  this.cells[this.cellIndex[col][row]][7] = 0;
                  --this.game.state.stageMovesLeft;
               default:
                  return;
            }
         }
      } else if (this.game.state.movesLeft > 0) {
         switch (this.cells[this.cellIndex[col][row]][2]) {
            case 0:
               return;
            case 1:
            case 2:
            case 3:
               int[] cell = this.cells[this.cellIndex[col][row]];
               cell[2]++;
               this.cells[this.cellIndex[col][row]][8] = 1;
               this.cells[this.cellIndex[col][row]][9] = 0;
               --this.game.state.movesLeft;
               return;
            case 4:
               this.cells[this.cellIndex[col][row]][6] = 1;
               this.cells[this.cellIndex[col][row]][7] = 0;
               --this.game.state.movesLeft;
            default:
               return;
         }
      }

   }

   /**
    * The counter of the mode in play, stageMovesLeft or movesLeft, reaching zero ends play.
    */
   private void checkOutOfMoves() {
      // Checked only when idle with input open, so moves earned by a chain still in flight can
      // land before the round is judged.
      if (this.isIdleAndReady() && this.inputOpen) {
         if ((this.game.menuScreen.stagedRun || this.game.state.puzzleMode) && this.game.state.stageMovesLeft <= 0) {
            this.setState(45);
         }

         if (!this.game.menuScreen.stagedRun && !this.game.state.puzzleMode && this.game.state.movesLeft <= 0) {
            this.setState(45);
         }

      }
   }

   /**
    * Time up is checked only in free play, since the staged run and puzzles draw no timer.
    */
   private void checkLose() {
      if (this.isIdleAndReady() && this.inputOpen) {
         if (!this.game.menuScreen.stagedRun && !this.game.state.puzzleMode) {
            if (this.clock.isExpired()) {
               this.setState(44);
            }
         }
      }
   }

   /**
    * Same cell change as fireCell but spends no move; updateActors uses it when an actor hits a
    * cell.
    */
   private void markCell(int col, int row) {
      switch(this.cells[this.cellIndex[col][row]][2]) {
      case 0:
         return;
      case 1:
      case 2:
      case 3:
         int[] cell = this.cells[this.cellIndex[col][row]];
         cell[2]++;
         this.cells[this.cellIndex[col][row]][8] = 1;
         this.cells[this.cellIndex[col][row]][9] = 0;
         return;
      case 4:
         this.cells[this.cellIndex[col][row]][6] = 1;
         this.cells[this.cellIndex[col][row]][7] = 0;
      default:
      }
   }

   /**
    * Hits above threshold start the chain bonus. chainBonusActive blocks input until everything is
    * idle, then the surplus is queued as pendingBonus for drawCounter to pay out.
    */
   private void updateBonus() {
      if (this.chainBonusActive) {
         this.inputOpen = false;
         if (this.isIdle()) {
            this.chainBonusActive = false;
            this.waitingBonus = true;
            this.bonusAnimFrame = 0;
            // Example: with threshold 5 and 8 hits, 3 moves are queued in pendingBonus.
            this.pendingBonus += this.hitCount - this.threshold;
            this.hitCount = 0;
         }
      } else if (this.hitCount > this.threshold && !this.chainBonusActive) {
         this.chainBonusActive = true;
         if (this.waitingBonus) {
            if (!this.game.menuScreen.stagedRun && !this.game.state.puzzleMode) {
               this.game.state.movesLeft += this.pendingBonus;
            } else {
               this.game.state.stageMovesLeft += this.pendingBonus;
            }
         }

         this.bonusTicks = 0;
         this.waitingBonus = false;
      }

      // An idle board restarts the count, so only removals from one burst of actors add up toward
      // the threshold.
      if (this.isIdle()) {
         this.hitCount = 0;
      }

   }

   /**
    * A step is refused at the board edge, onto an empty slot, or while the board is paused or a
    * cursor move is still pending. Outside cheat mode, a landing cell that is not type 13, 14 or
    * 15 starts its three-loop landing animation; landing on those three types, or any step in
    * cheat mode, only moves the cursor.
    */
   private void moveCursor(int direction) {
      if (!this.paused && !this.snapPending) {
         switch(direction) {
         case 0:
            if (!this.atEdge(0, this.cursorCol, this.cursorRow) && !this.isBlocked(0, this.cursorCol, this.cursorRow)) {
               --this.cursorRow;
               if (this.state != 20 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 13 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 14 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 15) {
                  break;
               }
            }

            return;
         case 1:
            if (!this.atEdge(1, this.cursorCol, this.cursorRow) && !this.isBlocked(1, this.cursorCol, this.cursorRow)) {
               ++this.cursorRow;
               if (this.state != 20 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 13 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 14 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 15) {
                  break;
               }
            }

            return;
         case 2:
            if (!this.atEdge(2, this.cursorCol, this.cursorRow) && !this.isBlocked(2, this.cursorCol, this.cursorRow)) {
               --this.cursorCol;
               if (this.state != 20 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 13 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 14 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 15) {
                  break;
               }
            }

            return;
         case 3:
            if (!this.atEdge(3, this.cursorCol, this.cursorRow) && !this.isBlocked(3, this.cursorCol, this.cursorRow)) {
               ++this.cursorCol;
               if (this.state != 20 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 13 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 14 && this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][2] != 15) {
                  break;
               }
            }

            return;
         default:
            return;
         }

         // [3] starts the landing animation, [4] counts its loops and [5] is its frame; drawCells
         // ends it after 3 loops.
         this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][3] = 1;
         this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][4] = 0;
         this.cells[this.cellIndex[this.cursorCol][this.cursorRow]][5] = 0;
      }
   }

   /**
    * True when a step in the direction would leave the grid; direction codes match moveCursor.
    */
   private boolean atEdge(int direction, int col, int row) {
      switch(direction) {
      case 0:
         if (row <= 0) {
            return true;
         }

         return false;
      case 1:
         if (row >= this.rows - 1) {
            return true;
         }

         return false;
      case 2:
         if (col <= 0) {
            return true;
         }

         return false;
      case 3:
         if (col >= this.columns - 1) {
            return true;
         }

         return false;
      default:
         return false;
      }
   }

   /**
    * Reads the neighbour slot without a bounds check, so it must run only after atEdge has
    * returned false, as moveCursor does.
    */
   private boolean isBlocked(int direction, int col, int row) {
      switch(direction) {
      case 0:
         if (this.tileGraphics[col][row - 1] == null) {
            return true;
         }

         return false;
      case 1:
         if (this.tileGraphics[col][row + 1] == null) {
            return true;
         }

         return false;
      case 2:
         if (this.tileGraphics[col - 1][row] == null) {
            return true;
         }

         return false;
      case 3:
         if (this.tileGraphics[col + 1][row] == null) {
            return true;
         }

         return false;
      default:
         return false;
      }
   }

   /**
    * Tutorial scripts: each tutorialProgress step waits for a condition on the board before
    * moving the script on.
    */
   private void updateTutorial() {
      if (!this.game.state.puzzleMode) {
         if (this.game.menuScreen.tutorialScript != -1) {
            if (!this.game.menuScreen.tutorialWaiting) {
               if (this.game.menuScreen.tutorialScript != 0) {
                  if (this.game.menuScreen.tutorialScript != 1) {
                     if (this.game.menuScreen.tutorialScript == 2) {
                        // Script 2 has one step: at progress 0 it shows text 23.
                        switch(this.game.menuScreen.tutorialProgress) {
                        case 0:
                           this.game.menuScreen.showTutorialStep(23);
                        default:
                           return;
                        }
                     }

                  } else {
                     // Script 1 first targets slot (3,3) and waits for that cell to reach type 3.
                     // It then targets (3,2) and waits until no cell of types 1 to 4 and no live
                     // actor remain, showing step 6 only once no chain bonus is running or
                     // waiting.
                     switch(this.game.menuScreen.tutorialProgress) {
                     case 0:
                        this.game.menuScreen.showTutorialStep(4);
                        this.setTargetCell(3, 3);
                        return;
                     case 1:
                        if (this.cells[this.targetIndex][2] != 3) {
                           return;
                        }

                        this.game.menuScreen.showTutorialStep(5);
                        this.setTargetCell(3, 2);
                        return;
                     case 2:
                        for(int i = 0; i < this.cells.length; ++i) {
                           if (this.cells[i][2] == 1 || this.cells[i][2] == 2 || this.cells[i][2] == 3 || this.cells[i][2] == 4) {
                              return;
                           }
                        }

                        for(int i = 0; i < this.actors.length; ++i) {
                           if (this.actors[i][9] == 1) {
                              return;
                           }
                        }

                        if (!this.chainBonusActive && !this.waitingBonus) {
                           this.game.menuScreen.showTutorialStep(6);
                        }
                        this.clearTarget();
                     }

                  }
               } else {
                  // Script 0 targets (3,2), waits for a type 4 cell to exist, then twice waits for
                  // the board and the actors to clear before showing steps 2 and 3. The scripts
                  // need the tutorial level to have slots at column 3, rows 2 and 3.
                  switch(this.game.menuScreen.tutorialProgress) {
                  case 0:
                     this.game.menuScreen.showTutorialStep(0);
                     this.setTargetCell(3, 2);
                     return;
                  case 1:
                     for(int i = 0; i < this.cells.length; ++i) {
                        if (this.cells[i][2] == 4) {
                           this.game.menuScreen.showTutorialStep(1);
                           this.setTargetCell(3, 2);
                           return;
                        }
                     }

                     return;
                  case 2:
                     for(int i = 0; i < this.cells.length; ++i) {
                        if (this.cells[i][2] == 1 || this.cells[i][2] == 2 || this.cells[i][2] == 3 || this.cells[i][2] == 4) {
                           return;
                        }
                     }

                     for(int i = 0; i < this.actors.length; ++i) {
                        if (this.actors[i][9] == 1) {
                           return;
                        }
                     }

                     this.game.menuScreen.showTutorialStep(2);
                     return;
                  case 3:
                     for(int i = 0; i < this.cells.length; ++i) {
                        if (this.cells[i][2] == 1 || this.cells[i][2] == 2 || this.cells[i][2] == 3 || this.cells[i][2] == 4) {
                           return;
                        }
                     }

                     for(int i = 0; i < this.actors.length; ++i) {
                        if (this.actors[i][9] == 1) {
                           return;
                        }
                     }

                     this.game.menuScreen.showTutorialStep(3);
                  default:
                  }
               }
            }
         }
      }
   }

   /**
    * Switches off a tutorial flag in game.state once its script has reached its last step:
    * progress 2 for scripts 0 and 1, progress 1 for script 2.
    */
   public final void markTutorialSeen() {
      if (this.game.menuScreen.tutorialScript == 0) {
         if (this.game.menuScreen.tutorialProgress == 2) {
            this.game.state.hintsOn = false;
            this.game.state.firstScriptDone = true;
         }

      } else if (this.game.menuScreen.tutorialScript == 1) {
         if (this.game.menuScreen.tutorialProgress == 2) {
            this.game.state.tutorialOn = false;
         }

      } else if (this.game.menuScreen.tutorialScript == 2) {
         if (this.game.menuScreen.tutorialProgress == 1) {
            this.game.state.introOn = false;
         }

      }
   }

   /**
    * Stores the cells row under the slot, not the slot itself, so targetIndex can be compared with
    * cellIndex lookups.
    */
   private void setTargetCell(int col, int row) {
      this.targetIndex = this.cellIndex[col][row];
   }

   public final void startCounterBlink() {
      this.counterBlinking = true;
   }

   public final void stopCounterBlink() {
      this.counterBlinking = false;
   }

   private void clearTarget() {
      this.targetIndex = -1;
   }

   /**
    * Order is column by column from the top-left: entries 0 to 2 lie left of the cursor, 3 to 5 in
    * its column and 6 to 8 right of it.
    */
   private void updateHighlights() {
      this.highlights[0] = this.neighborCell(this.cursorCol - 1, this.cursorRow - 1);
      this.highlights[1] = this.neighborCell(this.cursorCol - 1, this.cursorRow);
      this.highlights[2] = this.neighborCell(this.cursorCol - 1, this.cursorRow + 1);
      this.highlights[3] = this.neighborCell(this.cursorCol, this.cursorRow - 1);
      this.highlights[4] = this.neighborCell(this.cursorCol, this.cursorRow);
      this.highlights[5] = this.neighborCell(this.cursorCol, this.cursorRow + 1);
      this.highlights[6] = this.neighborCell(this.cursorCol + 1, this.cursorRow - 1);
      this.highlights[7] = this.neighborCell(this.cursorCol + 1, this.cursorRow);
      this.highlights[8] = this.neighborCell(this.cursorCol + 1, this.cursorRow + 1);
   }

   /**
    * Returns {-1,-1} for a slot off the grid or without a tile, so callers test both fields before
    * using cellIndex.
    */
   private int[] neighborCell(int col, int row) {
      int[] cell = new int[]{-1, -1};
      if (col >= 0 && col < this.columns && row >= 0 && row < this.rows && this.tileGraphics[col][row] != null) {
         cell[0] = col;
         cell[1] = row;
      }

      return cell;
   }

   /**
    * Order per tick: commit any cursor move, move the actors, then resolve their hits, then update
    * the bonus, then the clock. The end checks come last so they see this tick's results.
    */
   private void tick() {
      this.updateTarget();
      this.moveActors();
      this.updateActors();
      this.updateBonus();
      this.clock.update();
      this.tickAfter();
   }

   private void tickTitle() {
      this.tick();
   }

   private void tickCheat() {
      this.tick();
   }

   /**
    * checkEmpty runs last, so when the final move also clears the board, the level card (38)
    * replaces out of moves (45).
    */
   private void tickAfter() {
      this.checkLose();
      this.checkOutOfMoves();
      this.checkEmpty();
   }

   /**
    * The round is cleared only when no types 1 to 4 and no live actors remain, except during one
    * tutorial step.
    */
   private void checkEmpty() {
      for(int i = 0; i < this.cells.length; ++i) {
         if (this.cells[i][2] == 1 || this.cells[i][2] == 2 || this.cells[i][2] == 3 || this.cells[i][2] == 4) {
            return;
         }
      }

      for(int i = 0; i < this.actors.length; ++i) {
         if (this.actors[i][9] == 1) {
            return;
         }
      }

      // During script 1, step 2, clearing the board does not end the round, since that step shows
      // its own text.
      if (this.game.menuScreen.tutorialScript != 1 || this.game.menuScreen.tutorialProgress != 2) {
         this.setState(38);
      }
   }

   /**
    * Idle means no live actor, no cell mid-removal, no pause or menu, and during a tutorial step
    * the cursor resting on the required target.
    */
   private boolean isIdle() {
      for(int i = 0; i < this.actors.length; ++i) {
         if (this.actors[i][9] == 1) {
            return false;
         }
      }

      for(int i = 0; i < this.cells.length; ++i) {
         if (this.cells[i][6] == 1) {
            return false;
         }
      }

      if (!this.paused && !this.cheatFirePending) {
         // Inside tutorial scripts 0 to 2 with a target set, the cursor must rest on the target.
         // Script 2 at progress 1 is never idle, which blocks firing during that step.
         if (this.game.menuScreen.tutorialScript != 0 && this.game.menuScreen.tutorialScript != 1 && this.game.menuScreen.tutorialScript != 2 || this.targetIndex == -1 || this.targetIndex == this.cellIndex[this.cursorCol][this.cursorRow]) {
            if (this.game.menuScreen.tutorialScript == 2) {
               if (this.game.menuScreen.tutorialProgress == 1) {
                  return false;
               }
            }

            return true;
         }

         return false;
      }

      return false;
   }

   private boolean isIdleAndReady() {
      return this.isIdle() && this.inputOpen;
   }

   /**
    * A moving actor that leaves the board is snapped to its edge and starts its end animation. One
    * that enters an empty slot is snapped to that slot's near edge. One inside a cell's sprite box
    * marks that cell and dies, except on type 15, which stops the actor at its sprite edge without
    * changing. Example: an actor going up through empty row r stops at y = originY - 8 + (r + 1) *
    * 16.
    */
   private void updateActors() {
      for(int i = 0; i < this.actors.length; ++i) {
         if (this.actors[i][9] == 1 && this.actors[i][7] != 1) {
            if (this.isOutsideView(this.actors[i][0], this.actors[i][1])) {
               switch(this.actors[i][6]) {
               case 0:
                  this.actors[i][1] = this.originY - 8;
                  this.actors[i][3] = this.actors[i][1] << 6;
                  break;
               case 1:
                  this.actors[i][1] = this.originY - 8 + this.rows * 16;
                  this.actors[i][3] = this.actors[i][1] << 6;
                  break;
               case 2:
                  this.actors[i][0] = this.originX - 8;
                  this.actors[i][2] = this.actors[i][0] << 6;
                  break;
               case 3:
                  this.actors[i][0] = this.originX - 8 + this.columns * 16;
                  this.actors[i][2] = this.actors[i][0] << 6;
                  break;
               }

               this.actors[i][7] = 1;
               this.actors[i][8] = 0;
            } else if (this.isEmptyCell(this.actors[i][0], this.actors[i][1])) {
               switch(this.actors[i][6]) {
               case 0:
                  this.actors[i][1] = this.originY - 8 + (this.rowOf(this.actors[i][1]) + 1) * 16;
                  this.actors[i][3] = this.actors[i][1] << 6;
                  break;
               case 1:
                  this.actors[i][1] = this.originY - 8 + this.rowOf(this.actors[i][1]) * 16;
                  this.actors[i][3] = this.actors[i][1] << 6;
                  break;
               case 2:
                  this.actors[i][0] = this.originX - 8 + (this.columnOf(this.actors[i][0]) + 1) * 16;
                  this.actors[i][2] = this.actors[i][0] << 6;
                  break;
               case 3:
                  this.actors[i][0] = this.originX - 8 + this.columnOf(this.actors[i][0]) * 16;
                  this.actors[i][2] = this.actors[i][0] << 6;
                  break;
               }

               this.actors[i][7] = 1;
               this.actors[i][8] = 0;
            } else if (this.hitsCell(this.actors[i][0], this.actors[i][1])) {
               // Any type other than 15 is marked, so an actor raises types 1 to 3 or removes type
               // 4 with no move spent.
               if (this.cells[this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])]][2] != 15) {
                  this.markCell(this.columnOf(this.actors[i][0]), this.rowOf(this.actors[i][1]));
                  this.cells[this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])]][10] = 0;
                  this.actors[i][9] = 0;
               } else {
                  switch(this.actors[i][6]) {
                  case 0:
                     // Type 15 is left unchanged; the actor stops half the sprite's height below
                     // its centre when moving up, and the other directions mirror this.
                     this.actors[i][1] = this.originY + this.rowOf(this.actors[i][1]) * 16 + this.cellSize(this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])])[1] / 2;
                     this.actors[i][3] = this.actors[i][1] << 6;
                     break;
                  case 1:
                     this.actors[i][1] = this.originY + this.rowOf(this.actors[i][1]) * 16 - this.cellSize(this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])])[1] / 2;
                     this.actors[i][3] = this.actors[i][1] << 6;
                     break;
                  case 2:
                     this.actors[i][0] = this.originX + this.columnOf(this.actors[i][0]) * 16 + this.cellSize(this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])])[0] / 2;
                     this.actors[i][2] = this.actors[i][0] << 6;
                     break;
                  case 3:
                     this.actors[i][0] = this.originX + this.columnOf(this.actors[i][0]) * 16 - this.cellSize(this.cellIndex[this.columnOf(this.actors[i][0])][this.rowOf(this.actors[i][1])])[0] / 2;
                     this.actors[i][2] = this.actors[i][0] << 6;
                     break;
                  }

                  this.actors[i][7] = 1;
                  this.actors[i][8] = 0;
               }
            }
         }
      }

   }

   /**
    * Pixel to grid column; with originX 88, x 80 to 95 gives column 0 and x 96 gives column 1.
    * rowOf works the same way on y.
    */
   private int columnOf(int x) {
      return (x - (this.originX - 8)) / 16;
   }

   private int rowOf(int y) {
      return (y - (this.originY - 8)) / 16;
   }

   /**
    * Hits only count inside the cell's own sprite box from cellSizes, not the full 16-pixel slot,
    * and never while the cell is already playing its removal animation.
    */
   private boolean hitsCell(int x, int y) {
      int col = this.columnOf(x);
      int row = this.rowOf(y);
      if (col >= 0 && col < this.columns && row >= 0 && row < this.rows) {
         int cell = this.cellIndex[col][row];
         short[] size = this.cellSize(cell);
         return this.cells[cell][6] == 0 && this.cells[cell][2] != 0 && Display.isRectInside(this.cells[cell][0] - size[0] / 2, this.cells[cell][1] - size[1] / 2, size[0], size[1], x, y, 0, 0);
      } else {
         return false;
      }
   }

   /**
    * Types without a size entry return 0 by 0, which hitsCell can never hit.
    */
   private short[] cellSize(int cell) {
      short[] size = new short[]{0, 0};
      switch(this.cells[cell][2]) {
      case 1:
         size[0] = this.cellSizes[0][0];
         size[1] = this.cellSizes[1][0];
         break;
      case 2:
         size[0] = this.cellSizes[0][1];
         size[1] = this.cellSizes[1][1];
         break;
      case 3:
         size[0] = this.cellSizes[0][2];
         size[1] = this.cellSizes[1][2];
         break;
      case 4:
         size[0] = this.cellSizes[0][3];
         size[1] = this.cellSizes[1][3];
         break;
      case 15:
         size[0] = this.cellSizes[0][4];
         size[1] = this.cellSizes[1][4];
      }

      return size;
   }

   /**
    * The bounds are the outer edges of the grid: originX - 8 to originX + widthPx - 8, and the
    * same for y.
    */
   private boolean isOutsideView(int x, int y) {
      return x < this.originX - 8 || x > this.originX + this.widthPx - 8 || y < this.originY - 8 || y > this.originY + this.heightPx - 8;
   }

   /**
    * True only for an in-grid slot whose tile is null, which stops an actor moving through a gap.
    */
   private boolean isEmptyCell(int x, int y) {
      return this.columnOf(x) >= 0 && this.columnOf(x) < this.columns && this.rowOf(y) >= 0 && this.rowOf(y) < this.rows && this.tileGraphics[this.columnOf(x)][this.rowOf(y)] == null;
   }

   /**
    * Velocities are added in 1/64 pixels and the pixel position is derived by shifting right 6, so
    * slow speeds still add up. A velocity of 40 moves about one pixel every 1.6 ticks.
    */
   private void moveActors() {
      for(int i = 0; i < this.actors.length; ++i) {
         if (this.actors[i][9] == 1 && this.actors[i][7] != 1) {
            switch(this.actors[i][6]) {
            case 0:
            case 1:
               this.actors[i][3] += this.actors[i][5];
               this.actors[i][1] = this.actors[i][3] >> 6;
               break;
            case 2:
            case 3:
               this.actors[i][2] += this.actors[i][4];
               this.actors[i][0] = this.actors[i][2] >> 6;
            }
         }
      }

   }

   /**
    * Cursor motion spreads over two frames: a target change sets snapPending and drawCursor
    * draws the halfway point; the next call commits the new position. moveCursor ignores keys
    * while it is pending.
    */
   private void updateCursorMotion() {
      if (this.snapPending) {
         this.snapPending = false;
         this.prevTargetX = this.targetX;
         this.prevTargetY = this.targetY;
      } else {
         if (this.targetX != this.prevTargetX || this.targetY != this.prevTargetY) {
            this.snapPending = true;
         }

      }
   }

   /**
    * Called by tick and findStartCell; a new target arms snapPending through updateCursorMotion.
    */
   private void updateTarget() {
      this.targetX = this.originX + 16 * this.cursorCol;
      this.targetY = this.originY + 16 * this.cursorRow;
      this.updateCursorMotion();
   }

   private void setSprite(int type, int frame) {
      this.spriteType = type;
      this.spriteFrame = frame;
   }

   /**
    * Outlines a 16-pixel box around each valid slot in marked; nothing is drawn while a fire is
    * armed or the highlight animation plays.
    */
   private void drawHighlights(Graphics graphics, int[][] marked) {
      if (!this.cheatFirePending && !this.highlighting) {
         Display.clipToScreen(graphics);

         for(int i = 0; i < marked.length; ++i) {
            if (marked[i][0] != -1 && marked[i][1] != -1) {
               graphics.drawRect(this.cells[this.cellIndex[marked[i][0]][marked[i][1]]][0] - 8, this.cells[this.cellIndex[marked[i][0]][marked[i][1]]][1] - 8, 16, 16);
            }
         }
      }

   }

   /**
    * Draws back to front: background, grid, cells, actors, cursor, then counters and bonus text.
    * The staged run and puzzles show only the move counter, centred, with a menu soft key outside
    * cheat mode; free play shows the timer and counter.
    */
   private void drawBoard(Graphics graphics) {
      if (this.game.menuScreen.stagedRun || this.game.state.puzzleMode) {
         this.drawBackground(graphics);
         this.drawGrid(graphics);
         this.drawCells(graphics);
         this.drawActors(graphics);
         this.drawCursor(graphics);
         Display.setPaletteColor(graphics, 1);
         this.drawCounter(graphics, Display.SCREEN_WIDTH / 2 - 10, 2, 20);
         this.drawBonus(graphics);
         if (this.state != 20) {
            this.game.menuScreen.renderSoftKeysIfActive(graphics, false, true, "", this.game.menuScreen.menuLabel);
         }
      } else {
         this.drawBackground(graphics);
         this.drawGrid(graphics);
         this.drawCells(graphics);
         this.drawActors(graphics);
         this.drawCursor(graphics);
         this.drawHud(graphics);
         this.drawBonus(graphics);
      }

   }

   private void drawScene(Graphics graphics) {
      this.drawBoard(graphics);
      Display.setPaletteColor(graphics, 1);
      this.drawHighlights(graphics, this.highlights);
      this.drawHighlightAnim(graphics);
      this.drawOverlay(graphics);
   }

   /**
    * Plays sprite type 11 over each type 1 to 3 cell in the 3x3 block. When its last frame is
    * reached, all of those cells become type 4 and play resumes. It advances once per paint, so
    * its length is counted in painted frames.
    */
   private void drawHighlightAnim(Graphics graphics) {
      if (this.highlighting) {
         this.setSprite(11, 0);

         for(int i = 0; i < this.highlights.length; ++i) {
            if (this.highlights[i][0] != -1 && this.highlights[i][1] != -1 && (this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 1 || this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 2 || this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 3)) {
               ResourceCache.getInstance().drawObject(graphics, 1, this, this.highlightTick, this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][0], this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][1]);
            }
         }

         ++this.highlightTick;
         if (this.highlightTick >= ResourceCache.getInstance().getFrameCount(1, this)) {
            for(int i = 0; i < this.highlights.length; ++i) {
               if (this.highlights[i][0] != -1 && this.highlights[i][1] != -1 && (this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 1 || this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 2 || this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] == 3)) {
                  this.cells[this.cellIndex[this.highlights[i][0]][this.highlights[i][1]]][2] = 4;
               }
            }

            this.setState(0);
         }
      }

   }

   /**
    * x is offset by cursorOffsetX; when a move is pending the sprite sits halfway to the target.
    * Example: going from x 40 to 56 draws at 48 plus the offset.
    */
   private void drawCursor(Graphics graphics) {
      int x = this.prevTargetX + this.cursorOffsetX;
      int y = this.prevTargetY;
      if (this.snapPending) {
         x += (this.targetX - this.prevTargetX) / 2;
         y += (this.targetY - this.prevTargetY) / 2;
      }

      // In state 3 the cursor is still unless paused is set; then it plays its animation once,
      // uses up one of livesLeft and clears paused.
      if (this.state == 3) {
         if (!this.paused) {
            this.setSprite(8, 2);
            ResourceCache.getInstance().drawObject(graphics, 1, this, 0, x, y);
            return;
         }

         this.setSprite(8, 2);
         ResourceCache.getInstance().drawObject(graphics, 1, this, this.animTick, x, y);
         ++this.animTick;
         if (this.animTick >= ResourceCache.getInstance().getFrameCount(1, this)) {
            --this.livesLeft;
            this.animTick = 0;
            this.paused = false;
         }
      } else if (this.state == 20) {
         if (this.cheatFirePending) {
            this.cheatFirePending = false;
            this.highlighting = true;
            this.highlightTick = 0;
         }
      } else {
         if (this.hitFlash) {
            this.setSprite(3, 1);
            this.hitFlash = false;
         } else {
            this.setSprite(3, 0);
         }

         ResourceCache.getInstance().drawObject(graphics, 1, this, this.game.animationFrame(1, this), x, y);
      }

   }

   /**
    * palette.length - 1 bands are painted, six for seven-colour themes, each inset by barOffsets
    * so the later bands sit inside the earlier ones.
    */
   private void drawBackground(Graphics graphics) {
      for(int i = 0; i < this.palette.length - 1; ++i) {
         this.game.display.fillBox(graphics, this.palette[i], 0, this.barOffsets[i], Display.SCREEN_WIDTH, Display.SCREEN_HEIGHT - this.barOffsets[i] * 2);
      }

   }

   /**
    * With input disabled, the plain soft keys are drawn. Otherwise the clear, level-lost and 40
    * screens draw nothing here, states 3 and 20 show OK and back, and other states show only the
    * menu key.
    */
   private void drawOverlay(Graphics graphics) {
      if (!MenuScreen.isInputEnabled()) {
         this.game.menuScreen.renderSoftKeys(graphics);
      } else if (this.state != 36 && this.state != 37 && this.state != 41 && this.state != 40) {
         if (this.state != 3 && this.state != 20) {
            this.game.menuScreen.renderSoftKeysIfActive(graphics, false, true, "", this.game.menuScreen.menuLabel);
         } else {
            this.game.menuScreen.renderSoftKeysIfActive(graphics, true, true, this.game.menuScreen.okLabel, this.game.menuScreen.backLabel);
         }
      }

   }

   /**
    * Outlines each filled slot with the last palette colour.
    */
   private void drawGrid(Graphics graphics) {
      for(int col = 0; col < this.columns; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if (this.tileGraphics[col][row] != null) {
               this.game.display.drawFrame(graphics, this.palette[6], this.originX - 8 + 16 * col, this.originY - 8 + 16 * row, 16, 16);
            }
         }
      }

   }

   /**
    * For each non-blank cell the order is: removal animation first, then the upgrade animation,
    * then the idle sprite, or the landing animation when [3] is set or the cell is the tutorial
    * target. When a removal ends, a type 4 cell spawns its actors, the hit counts toward the
    * chain, the run score gains 10, coins may rise, and the cell becomes type 0.
    */
   private void drawCells(Graphics graphics) {
      for(int i = 0; i < this.cells.length; ++i) {
         if (this.cells[i][2] != 0) {
            if (this.cells[i][6] == 1) {
               if (this.cells[i][2] == 13) {
                  this.setSprite(this.spriteBase, 18);
               } else if (this.cells[i][2] == 14) {
                  this.setSprite(this.spriteBase, 19);
               } else if (this.cells[i][2] == 15) {
                  this.setSprite(this.spriteBase, 20);
               } else {
                  this.setSprite(this.spriteBase, 12);
               }

               ResourceCache.getInstance().drawObject(graphics, 1, this, this.cells[i][7], this.cells[i][0], this.cells[i][1]);
               ++this.cells[i][7];
               if (this.cells[i][7] >= ResourceCache.getInstance().getFrameCount(1, this)) {
                  this.cells[i][7] = 0;
                  this.cells[i][6] = 0;
                  if (this.cells[i][2] == 4) {
                     this.spawnActor(i);
                  }

                  ++this.hitCount;
                  this.game.menuScreen.runScore += 10;
                  // Coins rise by one per removal only when computeTableKey is 0, and stop at 100.
                  if (this.game.state.computeTableKey() == 0 && this.game.state.coins < 100) {
                     ++this.game.state.coins;
                  }

                  if (this.hitCount > this.threshold) {
                     this.game.menuScreen.startBubbles(Display.CENTER_X - 45, Display.CENTER_X + 60, Display.CENTER_Y);
                  }

                  this.bonusAnimFrame = 0;
                  if (this.state == 3) {
                     this.setState(0);
                  }

                  this.cells[i][2] = 0;
               }
            } else if (this.cells[i][8] == 1) {
               switch(this.cells[i][2]) {
               case 2:
                  this.setSprite(this.spriteBase, 9);
                  break;
               case 3:
                  this.setSprite(this.spriteBase, 10);
                  break;
               case 4:
                  this.setSprite(this.spriteBase, 11);
                  break;
               case 14:
                  this.setSprite(this.spriteBase, 16);
                  break;
               case 15:
                  this.setSprite(this.spriteBase, 17);
               }

               ResourceCache.getInstance().drawObject(graphics, 1, this, this.cells[i][9], this.cells[i][0], this.cells[i][1]);
               ++this.cells[i][9];
               if (this.cells[i][9] >= ResourceCache.getInstance().getFrameCount(1, this)) {
                  this.cells[i][8] = 0;
                  this.cells[i][9] = 0;
               }
            } else if (this.cells[i][3] != 1 && this.targetIndex != i) {
               int frame = 0;
               this.setSprite(this.spriteBase, this.cells[i][2]);
               // Types 13 to 15 animate only in the first 6 of every 24 frames and show frame 0
               // otherwise.
               if ((this.cells[i][2] == 13 || this.cells[i][2] == 14 || this.cells[i][2] == 15) && this.game.frameCount % 24 < 6) {
                  frame = this.game.animationFrame(1, this);
               }

               // With spriteBase 21, each paint picks at random between the still frame and the
               // running animation frame.
               if (this.spriteBase != 21) {
                  ResourceCache.getInstance().drawObject(graphics, 1, this, frame, this.cells[i][0], this.cells[i][1]);
               } else if (this.game.display.randomInRange(0, 100) > 50) {
                  ResourceCache.getInstance().drawObject(graphics, 1, this, frame, this.cells[i][0], this.cells[i][1]);
               } else {
                  ResourceCache.getInstance().drawObject(graphics, 1, this, this.game.animationFrame(1, this), this.cells[i][0], this.cells[i][1]);
               }
            } else {
               switch(this.cells[i][2]) {
               case 1:
                  this.setSprite(this.spriteBase, 5);
                  break;
               case 2:
                  this.setSprite(this.spriteBase, 6);
                  break;
               case 3:
                  this.setSprite(this.spriteBase, 7);
                  break;
               case 4:
                  this.setSprite(this.spriteBase, 8);
               }

               ResourceCache.getInstance().drawObject(graphics, 1, this, this.cells[i][5], this.cells[i][0], this.cells[i][1]);
               ++this.cells[i][5];
               // After three loops the landing animation stops; the tutorial target keeps entering
               // this branch, so it loops for as long as it is the target.
               if (this.cells[i][5] >= ResourceCache.getInstance().getFrameCount(1, this)) {
                  this.cells[i][5] = 0;
                  ++this.cells[i][4];
                  if (this.cells[i][4] >= 3) {
                     this.cells[i][4] = 0;
                     this.cells[i][3] = 0;
                  }
               }
            }
         }
      }

   }

   /**
    * Moving actors use sprite frames 0 to 3 by direction and ending ones 4 to 7. An actor whose
    * end animation finishes stops being live and is not drawn again.
    */
   private void drawActors(Graphics graphics) {
      for(int i = 0; i < this.actors.length; ++i) {
         if (this.actors[i][9] == 1) {
            if (this.actors[i][7] == 1) {
               switch(this.actors[i][6]) {
               case 0:
                  this.setSprite(this.actorBase, 4);
                  break;
               case 1:
                  this.setSprite(this.actorBase, 5);
                  break;
               case 2:
                  this.setSprite(this.actorBase, 6);
                  break;
               case 3:
                  this.setSprite(this.actorBase, 7);
               }

               ResourceCache.getInstance().drawObject(graphics, 1, this, this.actors[i][8], this.actors[i][0], this.actors[i][1]);
               ++this.actors[i][8];
               if (this.actors[i][8] >= ResourceCache.getInstance().getFrameCount(1, this)) {
                  this.actors[i][8] = 0;
                  this.actors[i][9] = 0;
               }
            } else {
               switch(this.actors[i][6]) {
               case 0:
                  this.setSprite(this.actorBase, 0);
                  break;
               case 1:
                  this.setSprite(this.actorBase, 1);
                  break;
               case 2:
                  this.setSprite(this.actorBase, 2);
                  break;
               case 3:
                  this.setSprite(this.actorBase, 3);
               }

               ResourceCache.getInstance().drawObject(graphics, 1, this, this.game.animationFrame(1, this), this.actors[i][0], this.actors[i][1]);
            }
         }
      }

   }

   /**
    * Free-play HUD: the timer at the right and the move counter at the left.
    */
   private void drawHud(Graphics graphics) {
      this.drawTimer(graphics, this.clock, Display.SCREEN_WIDTH - 70, 0, 20);
      this.drawCounter(graphics, 14, 0, 20);
   }

   private void drawCounter(Graphics graphics, int x, int y, int anchor) {
      // While counterBlinking is set the counter blinks, shown on even frames only.
      if (!this.counterBlinking || this.counterBlinking && this.game.frameCount % 2 <= 0) {
         String text;
         if (!this.game.menuScreen.stagedRun && !this.game.state.puzzleMode) {
            this.game.menuScreen.drawSprite(graphics, 0, x, y, false);
            text = "" + this.game.state.movesLeft;
            TextUtil.drawAnchoredString(graphics, text, x + 12, y + 2, anchor, 0);
            // Bonus payout: the queued count is shown for 800 ms, then sprite 11 plays over the
            // counter digits, and at its last frame the moves are credited and input reopens. It
            // runs only while the counter is drawn, so blinking slows it.
            if (this.waitingBonus) {
               if (this.bonusTicks < 800) {
                  this.drawBonusCount(graphics);
                  this.bonusTicks += this.game.frameDelay;
               } else {
                  this.setSprite(11, 0);
                  ResourceCache.getInstance().drawObject(graphics, 1, this, this.bonusAnimFrame, x + 12 + TextUtil.stringWidth(text) / 2, y + 2 + TextUtil.fontHeight() / 2);
                  ++this.bonusAnimFrame;
                  if (this.bonusAnimFrame < ResourceCache.getInstance().getFrameCount(1, this)) {
                     return;
                  }

                  this.waitingBonus = false;
                  this.bonusAnimFrame = 0;
                  this.game.state.movesLeft += this.pendingBonus;
                  this.inputOpen = true;
                  this.pendingBonus = 0;
                  this.bonusTicks = 0;
               }
            }
         } else {
            this.game.menuScreen.drawSprite(graphics, 0, x, y, false);
            text = "" + this.game.state.stageMovesLeft;
            TextUtil.drawAnchoredString(graphics, text, x + 12, y + 2, anchor, 0);
            if (this.waitingBonus) {
               if (this.bonusTicks < 800) {
                  this.drawBonusCount(graphics);
                  this.bonusTicks += this.game.frameDelay;
               } else {
                  this.setSprite(11, 0);
                  ResourceCache.getInstance().drawObject(graphics, 1, this, this.bonusAnimFrame, x + 12 + TextUtil.stringWidth(text) / 2, y + 2 + TextUtil.fontHeight() / 2);
                  ++this.bonusAnimFrame;
                  if (this.bonusAnimFrame < ResourceCache.getInstance().getFrameCount(1, this)) {
                     return;
                  }

                  this.waitingBonus = false;
                  this.bonusAnimFrame = 0;
                  this.game.state.stageMovesLeft += this.pendingBonus;
                  this.inputOpen = true;
                  this.pendingBonus = 0;
                  this.bonusTicks = 0;
               }
            }
         }
      }

   }

   /**
    * Formats the remaining milliseconds as minutes and seconds with the seconds padded to two
    * digits: 65000 gives "1:05".
    */
   private void drawTimer(Graphics graphics, Timer timer, int x, int y, int anchor) {
      this.game.menuScreen.drawSprite(graphics, 2, x, y, false);
      long remaining = timer.remaining;
      String minutes = "" + remaining / 1000L / 60L;
      String seconds = "" + remaining / 1000L % 60L;
      if (remaining / 1000L % 60L < 10L) {
         seconds = "0" + seconds;
      }

      TextUtil.drawAnchoredString(graphics, minutes + ":" + seconds, x + 22, y + 4, anchor, 0);
   }

   /**
    * While a chain runs, the number of hits over threshold is shown with the bubble effect.
    */
   private void drawBonus(Graphics graphics) {
      if (this.chainBonusActive) {
         TextUtil.drawAnchoredString(graphics, this.game.menuScreen.chainBonusLabel + (this.hitCount - this.threshold), Display.CENTER_X - 20, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
         this.game.menuScreen.renderBubbles(graphics);
      }

   }

   private void drawBonusCount(Graphics graphics) {
      TextUtil.drawAnchoredString(graphics, this.game.menuScreen.bonusLabel + this.pendingBonus, Display.CENTER_X - 20, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
   }

   /**
    * Fills the centred card. In puzzle mode it also marks this puzzle's quest as done, so painting
    * the card records progress. The card shows the clear label, or two lines once every quest is
    * done, and then any unlock notes.
    */
   private void drawLevelCard(Graphics graphics) {
      this.game.display.fillBox(graphics, 3801165, Display.CENTER_X - (this.panelWidth >> 1), Display.CENTER_Y - (this.panelHeight >> 1), this.panelWidth, this.panelHeight);
      Display.setPaletteColor(graphics, 1);
      if (this.game.state.puzzleMode) {
         this.game.state.questDone[this.game.menuScreen.levelIndex] = true;
      }

      if (!this.allFlagsSet()) {
         TextUtil.drawAnchoredString(graphics, this.game.menuScreen.levelClearLabel, Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.levelClearLabel) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
         this.game.menuScreen.renderBubbles(graphics);
      } else {
         TextUtil.drawAnchoredString(graphics, this.game.menuScreen.allSolvedLines[0], Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.allSolvedLines[0]) / 2, Display.CENTER_Y - TextUtil.fontHeight() + this.panelGap, 20, 0);
         TextUtil.drawAnchoredString(graphics, this.game.menuScreen.allSolvedLines[1], Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.allSolvedLines[1]) / 2, Display.CENTER_Y + this.panelGap, 20, 0);
      }

      if (!this.game.state.puzzleMode) {
         // Every fifth stage announces its special level while achievement 19 is unset; stage 10
         // shows "level 2".
         if (!this.game.state.achievements[19] && this.game.state.currentStage % 5 == 0) {
            TextUtil.drawAnchoredString(graphics, "Unlock special", Display.CENTER_X - TextUtil.stringWidth("Unlock special") / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2 - 30, 20, 0);
            TextUtil.drawAnchoredString(graphics, "level " + this.game.state.currentStage / 5, Display.CENTER_X - TextUtil.stringWidth("level " + this.game.state.currentStage / 5) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2 - 10, 20, 0);
         }

         // The theme unlock note appears at the three unlock stages until unlock flag 2 is
         // granted.
         if (!this.game.state.unlockedFlags[2] && (this.game.state.currentStage == Display.UNLOCK_STAGES[0] || this.game.state.currentStage == Display.UNLOCK_STAGES[1] || this.game.state.currentStage == Display.UNLOCK_STAGES[2])) {
            TextUtil.drawAnchoredString(graphics, this.game.menuScreen.unlockLines[0], Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.unlockLines[0]) / 2, Display.CENTER_Y + TextUtil.fontHeight() / 2 + this.textGap, 20, 0);
         }
      }

      if (!this.game.state.unlockedFlags[3] && this.game.state.puzzleMode && this.allFlagsSet()) {
         TextUtil.drawAnchoredString(graphics, this.game.menuScreen.unlockLines[1], Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.unlockLines[1]) / 2, Display.CENTER_Y + TextUtil.fontHeight() / 2 + this.textGap, 20, 0);
      }

   }

   private void drawOutOfMovesCard(Graphics graphics) {
      this.game.display.fillBox(graphics, 3801165, Display.CENTER_X - (this.panelWidth >> 1), Display.CENTER_Y - (this.panelHeight >> 1), this.panelWidth, this.panelHeight);
      Display.setPaletteColor(graphics, 1);
      TextUtil.drawAnchoredString(graphics, this.game.menuScreen.outOfMovesLabel, Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.outOfMovesLabel) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
   }

   private void drawTimeUpText(Graphics graphics) {
      TextUtil.drawAnchoredString(graphics, this.game.menuScreen.timeUpLabel, Display.CENTER_X - TextUtil.stringWidth(this.game.menuScreen.timeUpLabel) / 2, Display.CENTER_Y - TextUtil.fontHeight() / 2, 20, 0);
   }

   /**
    * Lets other screens draw a frame of the current cell sprite type at any point, using the
    * shared animation frame.
    */
   public final void drawSprite(Graphics graphics, int x, int y, int frame) {
      this.setSprite(this.spriteBase, frame);
      ResourceCache.getInstance().drawObject(graphics, 1, this, this.game.animationFrame(1, this), x, y);
   }

   public final void resetFrames() {
      this.spriteIndex = 0;
      this.spriteRepeat = 0;
   }

   /**
    * Plays frames 9, 10 and 11 of the cell sprite type in turn, then holds the last frame and
    * clears the menu's highScoreAnimating flag.
    */
   public final void drawAnim(Graphics graphics, int x, int y) {
      this.setSprite(this.spriteBase, 9 + this.spriteRepeat);
      ResourceCache.getInstance().drawObject(graphics, 1, this, this.spriteIndex, x, y);
      ++this.spriteIndex;
      if (this.spriteIndex >= ResourceCache.getInstance().getFrameCount(1, this)) {
         ++this.spriteRepeat;
         if (this.spriteRepeat >= 3) {
            this.spriteRepeat = 2;
            this.spriteIndex = ResourceCache.getInstance().getFrameCount(1, this) - 1;
            if (this.game.menuScreen.highScoreAnimating) {
               this.game.menuScreen.highScoreAnimating = false;
            }
         } else {
            this.spriteIndex = 0;
         }

      }
   }

   private void loadTheme() {
      this.palette = this.themes[this.themeIndex];
   }

   /**
    * Switches to the last palette and to sprite types 0 and 1 for cells and actors; palette is set
    * directly so it takes effect before the next loadLevel.
    */
   public final void applyLastTheme() {
      this.themeIndex = 7;
      this.spriteBase = 0;
      this.actorBase = 1;
      this.palette = this.themes[this.themeIndex];
   }
}
