/*
 * Runs a two-mode basketball mini-game on a MIDP Canvas, with a screen state machine and all game
 * logic in one class. A java.util.Timer ticks every 50 ms in mode 0 or every 66 ms in mode 1. Each
 * tick updates state under the canvas lock, sets frameReady and requests a repaint, and paint
 * clears frameReady again, so logic waits until each frame is drawn. Key presses and commands
 * mostly set pendingAction, and a later tick turns that into setScreen. Almost all state is static
 * and shared between the timer thread, key events and painting, and results go to records and
 * player names held by MainClass.instance.
 */
package Elvetec.Basket;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas
  extends Canvas
  implements CommandListener
{
  
  private long lastTickTime;
  
  /**
   * Taken from getWidth in initCanvas and used for layout and for mirroring positions when facing
   * is -1.
   */
  public static int screenWidth;
  
  /**
   * Taken from the overridden getHeight, so it is 182 whatever the device reports.
   */
  public static int screenHeight;
  
  /**
   * Fixed at 176 in initCanvas and used to mirror the shooter and ball and to centre the projected
   * ball.
   */
  public static int viewWidth;
  
  public static int viewHeight;
  
  public static Image backImage;
  
  public static Image[] tileImages;
  
  /**
   * Set to 1 after the fifth ball of racks 0 to 3 lands; the next updateGame then calls nextRack,
   * which clears it, and paintGame shows a message while it is set.
   */
  public static byte rackDone;
  
  /**
   * Set when the shot clock runs out and cleared on entering screen 3 or 6; paintGame shows a
   * message while it is 1.
   */
  public static byte outOfTime;
  
  /**
   * Set by scheduleSeriesOver and cleared on entering screen 3 or 6; in mode 1 it also reveals the
   * dropped-dunk arrow and the total.
   */
  public static byte seriesOver;
  
  /**
   * While 1, every dunker frame step adds scrollStep to scrollX, so the court scrolls during the
   * run-up.
   */
  public static byte runningUp;
  
  /**
   * Court scroll in pixels for mode 1; updateScroll clamps it at five tile widths.
   */
  public static short scrollX;
  
  public static byte tileIndex;
  
  /**
   * Pixels still to scroll before the clamp; added to the x of the hoop tiles and net so they
   * slide in from the right.
   */
  public static short scrollOffset;
  
  /**
   * Zero or negative offset within the current tile, so the tile columns move smoothly between
   * whole-tile steps.
   */
  public static int scrollShift;
  
  /**
   * Scroll added per dunker frame; it doubles each time and is capped at 25, so it goes 8, 16, 25,
   * 25.
   */
  public static byte scrollStep;
  
  public static PngSprite splashSprite;
  
  public static PngSprite readySprite;
  
  public static PngSprite ballSprite;
  
  public static PngSprite doubleBallSprite;
  
  public static PngSprite trailSprite;
  
  /**
   * Ball phase: 0 no ball, 1 ball held and placed from the shooter's frame table, 2 ball flying
   * along a path.
   */
  public static byte phase;
  
  /**
   * Ball position in path space; updateBall and updateDunkBall add one delta triple per step.
   */
  public static int worldX;
  
  public static int worldY;
  
  public static int worldZ;
  
  public static int screenX;
  
  public static int screenY;
  
  /**
   * Projected depth of the ball (sZ shifted down by 10); paintGame compares it with cameraDepth to
   * decide whether the ball or the net is drawn on top.
   */
  public static int depth;
  
  /**
   * Added to spinFrame to pick the ball frame set: 0 far, 4 nearer, 8 closest to the camera.
   */
  public static byte frameOffset;
  
  /**
   * Ball number in the rack, -1 before the first shot; index 4 is the last ball, which counts
   * double. In mode 1 it numbers the dunks 0 to 2.
   */
  public static byte shotIndex;
  
  /**
   * Index of the current step in the chosen path; multiplied by 3 to address pathDeltas.
   */
  public static byte pathStep;
  
  /**
   * Ball spin frame, cycled 0 to 3 by projectBall.
   */
  public static byte spinFrame;
  
  /**
   * Toggles between 0 and 1 each tick so the dunk ball moves only every other tick.
   */
  public static byte tickPhase;
  
  public static PngSprite netSprite;
  
  public static int eyeX;
  
  public static int eyeY;
  
  public static int eyeZ;
  
  /**
   * Depth of a fixed eye point computed by resetCamera; the reference for frameOffset and net
   * ordering.
   */
  public static int cameraDepth;
  
  public static byte spare;
  
  /**
   * Path step at which the ball scores, read from GameData.scoringSteps; 0 marks a path that
   * misses.
   */
  public static byte scoringStep;
  
  /**
   * Net frame 0 to 3, animated by updateNet while netMoving is 1.
   */
  public static byte netFrame;
  
  public static byte netTimer;
  
  public static byte netMoving;
  
  public static PngSprite rackSprite;
  
  /**
   * Rack shake state: 1 requested by startShot, 2 stepping through four ticks, 0 idle.
   */
  public static byte rackShifting;
  
  public static byte rackShiftStep;
  
  public static PngSprite playerSprite;
  
  public static PngSprite dunkSprite;
  
  public static short spriteX;
  
  public static short spriteY;
  
  /**
   * Row of shooterSteps or dunkerSteps being played; dunker rows above 4 are the per-dunk rows,
   * dunkIndex plus 5.
   */
  public static byte actionId;
  
  public static byte frameIndex;
  
  /**
   * Last frame index of the current action; frame steps stop when frameIndex reaches it.
   */
  public static byte frameCount;
  
  public static byte frameTimer;
  
  /**
   * Number of players, lastPlayer plus 1; 1 means the qualifying single-player game.
   */
  public static byte playerCount;
  
  /**
   * Number of series used for averages: 3 for one player, otherwise players minus 1.
   */
  public static byte seriesCount;
  
  /**
   * Slot in play order of the player now playing; the per-slot arrays below are indexed by it.
   */
  public static byte currentIndex;
  
  /**
   * Player id that has just played, used by drawRanking to flash that row for 60 ticks.
   */
  public static byte lastTurn;
  
  /**
   * Holds either a slot index or a code: 14 means more play follows (or, for one player, the
   * qualifying score was missed), 15 means a round ended with an elimination, and 0 after the last
   * elimination is the winner's slot.
   */
  public static byte finishIndex;
  
  public static PngSprite digitSprite;
  
  public static PngSprite smallDigitSprite;
  
  /**
   * Per-slot arrays for the current round; sortTriples and sortMates swap them together with
   * playerIds, while the total arrays are keyed by player id.
   */
  public static byte[] points;
  
  public static byte[] attempts;
  
  public static byte[] secondsLeft;
  
  public static byte[] hundredthsLeft;
  
  public static byte[] secondsGone;
  
  public static byte[] hundredthsGone;
  
  /**
   * Slot states: 3 waiting to play, 1 played this round, 0 eliminated this round, 2 knocked out
   * earlier.
   */
  public static byte[] playerStates;
  
  public static byte[] playerIds;
  
  /**
   * Set when the clock runs out while no bar is active or a ball is flying; the landing ball then
   * calls scheduleTimeUp.
   */
  public static byte timeUp;
  
  /**
   * Number of HUD flashes left; the HUD draws decrement it.
   */
  public static byte flashTimer;
  
  public static int[] totalPoints;
  
  public static int[] totalAttempts;
  
  public static int[] totalSeconds;
  
  public static int[] totalHundredths;
  
  /**
   * Adds 5 each tick and carries at 10, giving an extra hundredth every second tick.
   */
  public static byte tickAccum;
  
  /**
   * Three dunk scores per slot; worstDunk holds the index of the lowest, which scoreDunk leaves
   * out of the total.
   */
  public static byte[][] dunkPoints;
  
  public static byte[] worstDunk;
  
  /**
   * Random order of the nine dunk setups; each series reads three entries starting at seriesStart.
   */
  public static byte[] dunkOrder;
  
  public static byte dunkScore;
  
  public static PngSprite arrowSprite;
  
  public static int[] totalDunkPoints;
  
  public static PngSprite barSprite;
  
  public static PngSprite litBarSprite;
  
  /**
   * Counts paints in mode 1 so paintGame calls updateDunkBars only on every second paint.
   */
  public static byte drawCounter;
  
  public static byte speed;
  
  /**
   * Set by keys 1 or 3; once the flying ball passes step 8, updateNextBall brings up fresh bars
   * early.
   */
  public static byte nextBallReady;
  
  public static short barX;
  
  public static short barTargetX;
  
  public static byte direction;
  
  /**
   * 0 for a right-facing rack, nonzero when mirrored; drawBar uses it to choose the mirrored bar
   * frames.
   */
  public static int flipMode;
  
  public static short markerNearX;
  
  public static short markerFarX;
  
  public static short markerTargetX;
  
  public static short uprightBarX;
  
  public static short uprightTargetX;
  
  public static short uprightTargetY;
  
  public static short uprightMarkerTopY;
  
  /**
   * Nonzero while the horizontal marker slides; cleared when the first press locks it.
   */
  public static byte markerMoving;
  
  /**
   * 0 when idle; set to 1 by locking the horizontal marker, counted up to 13 by updateNextBall,
   * after which updateBars raises the upright marker.
   */
  public static byte uprightTimer;
  
  public static short markerX;
  
  public static short markerY;
  
  public static short uprightMarkerX;
  
  public static short uprightMarkerY;
  
  /**
   * Per-bar countdown in ticks before its marker moves; Byte.MAX_VALUE marks a bar that is
   * finished.
   */
  public static byte[] barWaits;
  
  /**
   * Current x of each dunk bar marker, moving left from the right end.
   */
  public static short[] markerPos;
  
  public static byte[] targetPos;
  
  /**
   * Target centres, target position plus 10, which computeDunk measures the markers against.
   */
  public static short[] targetCentres;
  
  /**
   * Path tables indexed by shotPath: step counts, start coordinates and flattened x, y, z delta
   * triples.
   */
  public static int[] pathSteps;
  
  public static short[] startX;
  
  public static short[] startY;
  
  public static short[] startZ;
  
  public static byte[][] pathDeltas;
  
  /**
   * Sign applied to path x in projectBall to mirror a shot sideways.
   */
  public static byte sideSign;
  
  /**
   * Resource names of MIDI files played through musicPlayer; the splash and intro names are
   * cleared once those screens end.
   */
  public static String introMusic;
  
  public static String splashMusic;
  
  public static String basketMusic;
  
  public static String dunkMusic;
  
  public static String qualifyMusic;
  
  public static String outOfTimeMusic;
  
  public static Timer gameTimer;
  
  /**
   * 0 while running, -1 while paused by the pause command.
   */
  public static byte paused;
  
  public static byte idleFlag;
  
  /**
   * 0 while the canvas is shown, -1 after hideNotify; ticks and key actions wait while hidden.
   */
  public static byte visible;
  
  public static byte dunkIndex;
  
  public static byte dunkOrderIndex;
  
  /**
   * First index into dunkOrder for the current series, raised by 3 after each series.
   */
  public static byte seriesStart;
  
  /**
   * Single-player series counter, raised on entering the result screen.
   */
  public static byte series;
  
  public static byte averageSeconds;
  
  public static byte averageHundredths;
  
  /**
   * Counts ticks on the loading screen so setupGame runs only on the second one, after the loading
   * text can be drawn.
   */
  private static byte loadingTicks;
  
  private long startTime;
  
  private static Command pauseCommand = new Command(GameData.commandLabels[0], Command.SCREEN, 1);
  
  private static Command menuCommand = new Command(GameData.commandLabels[1], Command.STOP, 2);
  
  private static Command resumeCommand = new Command(GameData.commandLabels[2], Command.SCREEN, 1);
  
  /**
   * Class whose getResourceAsStream opens the music files.
   */
  static Class resourceClass;
  
  private Random random;
  
  /**
   * Index of the chosen path in the path tables; chooseShot or computeDunk sets it before a
   * flight.
   */
  private byte shotPath;
  
  /**
   * 1 for a rack on the left, -1 for a mirrored rack; multiplies positions and projected x.
   */
  private byte facing;
  
  /**
   * Rack number 0 to 4, raised by nextRack from -1.
   */
  private byte rack;
  
  /**
   * Camera offset and a 3x3 rotation matrix scaled by 1024, set by initMatrix and used by
   * projectBall and resetCamera.
   */
  private int camOffsetX;
  
  private int camOffsetY;
  
  private int camOffsetZ;
  
  private int rotA;
  
  private int rotB;
  
  private int rotC;
  
  private int rotD;
  
  private int rotE;
  
  private int rotF;
  
  private int rotG;
  
  private int rotH;
  
  private int rotI;
  
  private int focalLength;
  
  /**
   * Counts ticks while running and visible; drives blinking in the HUD and result screens.
   */
  private int tickCount;
  
  /**
   * Ticks since the current screen was entered; input and bars wait for 20 ticks on the play
   * screen.
   */
  private int stateTicks;
  
  /**
   * Current screen: 5 and 0 splash images, 8 loading, 7 player list, 1 ready, 2 play, 3 result or
   * ranking, 6 final averages.
   */
  private byte screenState;
  
  private Font bigFont;

  private Font smallFont;
  
  /**
   * Handshake between timer and paint: set after a tick updates state, cleared when paintFrame
   * draws, and ticks skip while it is still set.
   */
  private boolean frameReady;

  /**
   * Deferred screen change: pendingState is applied by onTimerTick once pendingDelay has counted
   * down to 1 or 0.
   */
  private boolean pendingAction;
  
  private byte pendingState;
    
  private byte pendingDelay;
  
  /**
   * Fixed height so the layout, which uses constant pixel positions, fits one screen size.
   */
  public int getHeight() {
      return 182;
  }
  
/**
 * Pause swaps the pause command for resume and back; the menu command removes the commands and
 * leaves to screen 6 when a new record was set, otherwise to screen 7.
 */
public void commandAction(Command c, Displayable d) {
   if (c == pauseCommand) {
     if (paused == 0) {
       paused = (byte)-1;
       removeCommand(pauseCommand);
       addCommand(resumeCommand);
     } 
   } else if (c == resumeCommand) {
     paused = 0;
     removeCommand(resumeCommand);
     addCommand(pauseCommand);
   } else if (c == menuCommand) {
     removeCommand(menuCommand);
     removeCommand(pauseCommand);
     if (MainClass.instance.newRecords != 0) {
       switchScreen((byte)6);
     } else {
       switchScreen((byte)7);
     } 
   } 
 }
  
  
  public GameCanvas() {
    initCanvas();
  }
  
  /**
   * Cancels the timer so no further ticks are scheduled on this canvas before MainClass shows the
   * other screen.
   */
  public void switchScreen(byte screen) {
    gameTimer.cancel();
    MainClass.instance.setScreen(screen);
  }
  
  static Class getResourceClass() {
    return resourceClass;
  }
  
  /**
   * Drops the player reference only; the player is not stopped or closed here.
   */
  static void clearPlayer() {
    try {
      musicPlayer = null;
    } catch (Exception e) {
      System.out.println(e);
    } 
  }
  
  /**
   * Each getState check re-reads the state, so a started player is stopped, then deallocated, then
   * closed in one call.
   */
  static void stopMusic(String musicName) {
    if (musicPlayer != null)
      try {
        if (musicPlayer.getState() == Player.STARTED)
          musicPlayer.stop(); 
        if (musicPlayer.getState() == Player.PREFETCHED)
          musicPlayer.deallocate(); 
        if (musicPlayer.getState() == Player.REALIZED)
          musicPlayer.close(); 
      } catch (Exception e) {
        System.out.println(new StringBuffer().append("stop").append(e).toString());
      }  
  }
  
  /**
   * Any current player is released first; the new one is realized and prefetched so that start can
   * begin at once.
   */
  static void loadMusic(String musicName) {
    stopMusic(musicName);
    try {
      currentMusic = musicName;
      musicPlayer = Manager.createPlayer(getResourceClass().getResourceAsStream(currentMusic), "audio/midi");
      musicPlayer.realize();
      musicPlayer.prefetch();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("prefetch").append(e).toString());
    } 
  }
  
  /**
   * The check compares String references, so only the same instance counts as already loaded;
   * otherwise the file is reloaded before starting.
   */
  static void playMusic(String musicName) {
    try {
      if (currentMusic != musicName) {
        loadMusic(musicName);
        musicPlayer.start();
      } else {
        System.out.println("restart");
        musicPlayer.start();
      } 
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("start").append(e).toString());
      if (musicPlayer != null)
        System.out.println(musicPlayer.getState());
    } 
  }
  
  static String currentMusic = null;
  
  static Player musicPlayer = null;
  
  protected void paint(Graphics g) {
    paintFrame(g);
  }
  
  protected void showNotify() {
    visible = 0;
  }
  
  protected void hideNotify() {
    visible = -1;
  }
  
  /**
   * Synchronized with the tick so input never changes state in the middle of an update.
   */
  protected synchronized void keyPressed(int keyCode) {
    if (screenState == 2 && stateTicks > 20) {
      // Keys 1 and 3 in mode 0 ask for the next ball's bars early, but only while no bar is active
      // and not for the last ball.
      if ((
          keyCode == KEY_NUM3 || keyCode == KEY_NUM1) && 
        MainClass.instance.gameMode == 0) {
        if (markerMoving == 0 && 
          uprightTimer == 0 && 
          shotIndex != 4)
          nextBallReady = (byte)1; 
      } else if (getGameAction(keyCode) == FIRE || 
        keyCode == KEY_NUM5) {
        // In mode 1 the press stops the first bar that is already moving and whose marker is left
        // of the first bar frame's width; bar 0 starts the run-up and bar 2 scores the dunk.
        if (MainClass.instance.gameMode != 0) {
          for (int i = 0; i < 3; i++) {
            if (barWaits[i] == 0)
              if (markerPos[i] < barSprite.frameSizes[0]) {
                if (i == 0) {
                  startRunUp();
                } else if (i == 2) {
                  computeDunk();
                } 
                barWaits[i] = Byte.MAX_VALUE;
                break;
              }  
          } 
        } else if (markerMoving > 0 && ((
          facing == 1 && markerX >= markerNearX) || (
          facing == -1 && markerX <= markerNearX))) {
          
          markerMoving = 0;
          uprightTimer = 1;
        } else if (uprightTimer > 0 && uprightMarkerY <= uprightMarkerTopY) {
          uprightTimer = 0;
          startShooterAction((byte)1);
          chooseShot();
        } 
      } 
    } else if ((screenState != 3 || stateTicks > 60 || 
      playerCount == 1) && 
      paused == 0 && visible == 0) {
      pendingAction = true;
      pendingState = Byte.MAX_VALUE;
      pendingDelay = 2;
    } 
  }
  
  /**
   * Builds the player tables for the chosen mode, then shows the ready screen for one player or
   * the player list for several.
   */
  private void setupGame() {
    MainClass.instance.loadSprites();
    if (MainClass.instance.gameMode == 0) {
      setupTriples((byte)(MainClass.instance.lastPlayer + 1));
    } else {
      setupMates((byte)(MainClass.instance.lastPlayer + 1));
      dunkOrderIndex = 0;
      seriesStart = 0;
    } 
    MainClass.instance.level = 0;
    if (playerCount == 1) {
      setScreen((byte)1);
    } else {
      setScreen((byte)7);
    } 
  }
  
  /**
   * Reads screen size and fonts, then picks the first screen: splash when MainClass state is 1,
   * the loading screen on the first game start, otherwise straight to setupGame.
   */
  private void initCanvas() {
    System.gc();
    random = new Random();
    pendingAction = false;
    tickPhase = 0;
    series = 0;
    MainClass.instance.newRecords = 0;
    paused = 0;
    visible = 0;
    screenWidth = getWidth();
    screenHeight = getHeight();
    viewWidth = 176;
    viewHeight = 208;
    bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    if (MainClass.instance.state == 1) {
      startTime = System.currentTimeMillis();
      setFullScreenMode(true);
      setScreen((byte)5);
    } else if (MainClass.instance.mode == 0) {
      MainClass.instance.mode = 1;
      // The loading screen defers setupGame to its second tick so the loading text is painted
      // before sprites load.
      loadingTicks = 0;
      setScreen((byte)8);
    } else {
      setupGame();
    } 
    if (MainClass.instance.state == 0) {
      addCommand(pauseCommand);
      addCommand(menuCommand);
      setCommandListener(this);
    } 
    // Starting the timer last means no tick can run before the fields above are set.
    startTimer();
  }
  
  /**
   * Starts a series on the play screen; initMatrix must run before resetCamera because the camera
   * depth uses the matrix.
   */
  private void resetRound() {
    frameReady = false;
    System.gc();
    pendingAction = false;
    tickCount = 0;
    stateTicks = 0;
    initMatrix();
    resetCamera();
    phase = 0;
    shotIndex = -1;
    if (MainClass.instance.gameMode == 0) {
      rackShifting = 0;
      rackShiftStep = 0;
      // Set to -1 so that nextRack raises it to rack 0.
      rack = -1;
      facing = 1;
      startShooterAction((byte)0);
      resetTriplesStats();
      nextRack();
      loadMusic(basketMusic);
    } else {
      resetScroll();
      loadNextDunk();
      startDunkerAction((byte)0);
      resetMatesStats();
      loadDunkBars();
      if (!MainClass.instance.vibration)
        loadMusic(dunkMusic); 
    } 
  }
  
  /**
   * A real screen number jumps there directly; Byte.MAX_VALUE advances from the current screen,
   * and the locked block then loads what the entered screen draws.
   */
  private void setScreen(byte screen) {
    System.gc();
    if (screen != Byte.MAX_VALUE) {
      screenState = screen;
      stateTicks = 0;
    } else if (screenState == 5) {
      stopMusic(splashMusic);
      splashMusic = null;
      startTime = System.currentTimeMillis();
      screenState = 0;
      stateTicks = 0;
    } else if (screenState == 0) {
      stopMusic(introMusic);
      introMusic = null;
      MainClass.instance.state = 0;
      splashSprite = null;
      setFullScreenMode(false);
      switchScreen((byte)7);
      return;
    } else if (screenState == 7) {
      screenState = 1;
      stateTicks = 0;
    } else if (screenState == 1) {
      // The ready image is dropped before play to free memory; entering screen 1 rebuilds it.
      readySprite.frames[0] = null;
      screenState = 2;
      stateTicks = 0;
      drawCounter = 0;
      resetRound();
    } else if (screenState == 6) {
      if (MainClass.instance.newRecords != 0) {
        switchScreen((byte)6);
      } else {
        switchScreen((byte)7);
      } 
      stateTicks = 0;
    } else if (screenState == 3) {
      // One player: after a failed qualifier the game ends, after the third series the final
      // screen follows, otherwise the next series is readied.
      if (playerCount == 1) {
        if (finishIndex == 14) {
          if ((MainClass.instance.newRecords & 0x2) == 2) {
            switchScreen((byte)6);
          } else {
            switchScreen((byte)7);
          } 
        } else if (series == 3) {
          screenState = 6;
        } else {
          screenState = 1;
        } 
      } else if (finishIndex == 14) {
        screenState = 1;
      } else if (finishIndex == 15) {
        byte[] tmp = new byte[playerCount];
        int cnt = 0;
        // Walks from the last slot to the first, so survivors come out in reverse rank order;
        // sorting has already put them in the leading slots, which is why setting the states in
        // place still lines up with the packed ids.
        for (int i = 0; i < playerCount; i++) {
          if (playerStates[playerCount - i - 1] == 1) {
            tmp[cnt] = playerIds[playerCount - i - 1];
            playerStates[playerCount - i - 1] = 3;
            cnt++;
          } else {
            playerStates[playerCount - i - 1] = 2;
          } 
        } 
        for (int i = 0; i < cnt; i++)
          playerIds[i] = tmp[i]; 
        screenState = 1;
      } else {
        screenState = 6;
      } 
      stateTicks = 0;
    } 
    // Locked against ticks and key presses because these steps rebuild images and scores that
    // painting reads.
    synchronized (this) {
      if (screenState == 0) {
        splashSprite.path = "/sprites_pau_128.tar.png";
        splashSprite.row = 31;
        splashSprite.loadImages((byte)1);
      } else if (screenState == 1) {
        if (MainClass.instance.gameMode == 1)
          loadPlayerSprite(); 
        readySprite.paletteIndex = playerIds[currentIndex];
        readySprite.frames[0] = readySprite.buildImage((byte)0);
      } else if (screenState == 3) {
        // Entering the result screen scores the finished series before the turn moves on.
        recordResult((byte)0);
        if (playerCount == 1) {
          series++;
          seriesStart += 3;
        } else {
          playerStates[currentIndex] = 1;
          lastTurn = playerIds[currentIndex];
          currentIndex++;
          // The round ends when every slot has played or the next slot is not waiting; otherwise
          // players are ranked so far and play goes on (code 14).
          if (currentIndex == playerCount || playerStates[currentIndex] != 3) {
            finishIndex = eliminate();
            currentIndex = 0;
            seriesStart += 3;
          } else {
            sortPlayers();
            finishIndex = 14;
          } 
        } 
        // The next dunks start from the next group of three in dunkOrder.
        dunkOrderIndex = seriesStart;
        outOfTime = 0;
        seriesOver = 0;
      } else if (screenState == 6) {
        recordResult((byte)1);
        readySprite.paletteIndex = playerIds[finishIndex];
        readySprite.frames[0] = readySprite.buildImage((byte)0);
        outOfTime = 0;
        seriesOver = 0;
        dunkOrderIndex = 0;
        seriesStart = 0;
      } 
    } 
  }
  
  /**
   * A new Timer is created each time because switchScreen cancels the old one.
   */
  public void startTimer() {
    gameTimer = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
          onTimerTick();
        }
      };
    long tick = (MainClass.instance.gameMode == 0) ? 50L : 66L;
    gameTimer.schedule(task, tick, tick);
  }

  private void onTimerTick() {
    // A due screen change runs before the lock and only once the previous frame has been painted;
    // it replaces the normal tick.
    if (pendingAction && !frameReady && (pendingDelay == 0 || pendingDelay == 1)) {
      setScreen(pendingState);
      pendingAction = false;
      pendingDelay = 0;
      return;
    } 
    synchronized (this) {
      // Skips the tick until paint has consumed the last frame, so logic never runs ahead of
      // drawing.
      if (frameReady)
        return; 
      if (paused == 0 && visible == 0)
        tickCount++; 
      // The cap at 536870911 keeps the counter from wrapping in long sessions.
      if (paused == 0 && visible == 0 && stateTicks < 536870911)
        stateTicks++; 
      if (pendingAction) {
        if (pendingDelay != 0)
          pendingDelay = (byte)(pendingDelay - 1); 
      } else if (screenState == 5) {
        // Music starts on the second tick and the clock restarts there, so the 10 second splash is
        // timed from the music.
        if (stateTicks == 2) {
          playMusicIfEnabled(splashMusic);
          startTime = System.currentTimeMillis();
        } 
        if (System.currentTimeMillis() - startTime > 10000L)
          setScreen(Byte.MAX_VALUE); 
      } else if (screenState == 0) {
        if (stateTicks == 2) {
          playMusicIfEnabled(introMusic);
          startTime = System.currentTimeMillis();
        } 
        if (System.currentTimeMillis() - startTime > 14000L) 
        	setScreen(Byte.MAX_VALUE);
      } else if (screenState == 8) {
        loadingTicks++;
        if (loadingTicks == 2)
          setupGame(); 
      } else if (screenState == 2 && 
        paused == 0 && visible == 0 && 
        stateTicks >= 20) {
        updateGame();
      } 
      frameReady = true;
    } 
    repaint();
  }

  /**
   * In mode 0 the clock runs before the shooter, net and ball, so a time-up is seen before the
   * ball can land on the same tick.
   */
  private void updateGame() {
    if (MainClass.instance.gameMode == 0) {
      if (rackDone == 1)
        nextRack(); 
      updateTimer();
      advanceShooterFrame();
      updateNet();
      updateBall();
      updateRackShift();
      updateBars();
      updateNextBall();
    } else {
      advanceDunkerFrame();
      updateNet();
      updateDunkBall();
      updateScroll();
      updateDunkBars();
    } 
  }

  private void playMusicIfEnabled(String music) {
    if (MainClass.instance.sound && 
      paused == 0 && visible == 0)
      playMusic(music); 
  }

  /**
   * Some devices throw IllegalStateException from vibrate; it is ignored so the game goes on.
   */
  private void vibrate(int ms) {
    if (MainClass.instance.vibration)
      try {
        Display.getDisplay(MainClass.instance).vibrate(ms);
      } catch (IllegalStateException illegalStateException) {} 
  }
  
  /**
   * Draws the pause box only while paused.
   */
  private void drawBanner(Graphics g) {
    int bY = 40;
    if (paused != 0) {
      g.setColor(0);
      g.fillRect(30, bY - 24, screenWidth - 60, 25);
      g.setColor(16777215);
      g.fillRect(31, bY + 1 - 24, screenWidth - 62, 23);
      g.setColor(65535);
      g.setFont(smallFont);
      g.setColor(0);
      g.drawString(GameData.messages[0], screenWidth / 2, bY + 3 - 24, Graphics.TOP | Graphics.HCENTER);
    } 
  }
  
  /**
   * Each series starts with 99 seconds and no time used.
   */
  private void resetTriplesStats() {
    points[currentIndex] = 0;
    attempts[currentIndex] = 0;
    secondsLeft[currentIndex] = 99;
    hundredthsLeft[currentIndex] = 0;
    secondsGone[currentIndex] = 0;
    hundredthsGone[currentIndex] = 0;
    timeUp = 0;
    flashTimer = 0;
  }
  
  private void resetMatesStats() {
    points[currentIndex] = 0;
    worstDunk[currentIndex] = 0;
    dunkPoints[currentIndex][0] = 0;
    dunkPoints[currentIndex][1] = 0;
    dunkPoints[currentIndex][2] = 0;
    flashTimer = 0;
  }
  
  // Counts the clock down by 4 hundredths per tick, plus one more every other tick.
  // Left and gone hundredths add up to 99, so the gone time shows two digits.
  private void updateTimer() {
    // Example: with 3 hundredths left, subtracting 4 gives -1, so gone becomes 1, left becomes 98
    // and a second passes. When seconds drop below zero, a pending time-up waits for a flying ball
    // or an idle rack; if a bar is active with no ball in flight, the screen change is scheduled
    // at once.
    byte defaultSub = 4;
    byte extra = 5;
    byte carry = 0;
    if (timeUp == 0) {
      tickAccum = (byte)(tickAccum + extra);
      if (tickAccum >= 10) {
        tickAccum = (byte)(tickAccum - 10);
        carry = 1;
      } 
      hundredthsLeft[currentIndex] = (byte)(hundredthsLeft[currentIndex] - (defaultSub + carry));
      hundredthsGone[currentIndex] = (byte)(hundredthsGone[currentIndex] + (defaultSub + carry));
      if (hundredthsLeft[currentIndex] < 0) {
        hundredthsGone[currentIndex] = (byte)-hundredthsLeft[currentIndex];
        hundredthsLeft[currentIndex] = (byte)(hundredthsLeft[currentIndex] + 99);
        secondsLeft[currentIndex] = (byte)(secondsLeft[currentIndex] - 1);
        secondsGone[currentIndex] = (byte)(secondsGone[currentIndex] + 1);
        if (secondsLeft[currentIndex] < 0) {
          if ((markerMoving == 0 && uprightTimer == 0) || phase != 0) {
            timeUp = 1;
          } else {
            scheduleTimeUp();
          } 
          outOfTime = 1;
          secondsLeft[currentIndex] = 0;
          hundredthsLeft[currentIndex] = 0;
          secondsGone[currentIndex] = 99;
          hundredthsGone[currentIndex] = 99;
        } 
      } 
    } 
  }
  
  /**
   * Goes to the result screen after 20 ticks; clearing timeUp stops a second schedule when the
   * next ball lands.
   */
  private void scheduleTimeUp() {
    pendingAction = true;
    pendingState = 3;
    timeUp = 0;
    pendingDelay = 20;
  }
  
  /**
   * Leaves 20 ticks for the message in mode 0 and 30 in mode 1.
   */
  private void scheduleSeriesOver() {
    pendingAction = true;
    pendingState = 3;
    seriesOver = 1;
    pendingDelay = (byte)(20 + 10 * MainClass.instance.gameMode);
  }
  
  private void recordResult(byte mode) {
    if (MainClass.instance.gameMode == 0) {
      recordTriplesResult(mode);
    } else {
      recordMatesResult(mode);
    } 
  }
  
  /**
   * Mode 0 ranks a series by more points, then more attempts, then less time used; on a new best
   * it sets record bit 2 and stores the holder's name.
   */
  private void recordTriplesResult(byte mode) {
    if (mode == 0) {
      int score = 0;
      if (points[currentIndex] > MainClass.instance.bestSeries[0]) {
        score = 1;
      } else if (points[currentIndex] == MainClass.instance.bestSeries[0]) {
        if (attempts[currentIndex] > MainClass.instance.bestSeries[1]) {
          score = 1;
        } else if (attempts[currentIndex] == MainClass.instance.bestSeries[1]) {
          if (secondsGone[currentIndex] < MainClass.instance.bestSeries[2]) {
            score = 1;
          } else if (secondsGone[currentIndex] == MainClass.instance.bestSeries[2] && hundredthsGone[currentIndex] < MainClass.instance.bestSeries[3]) {
            
            score = 1;
          } 
        } 
      } 
      if (score == 1) {
        MainClass.instance.newRecords |= 0x2;
        MainClass.instance.bestSeries[0] = points[currentIndex];
        MainClass.instance.bestSeries[1] = attempts[currentIndex];
        MainClass.instance.bestSeries[2] = secondsGone[currentIndex];
        MainClass.instance.bestSeries[3] = hundredthsGone[currentIndex];
        MainClass.instance.triplesHolders[4] = MainClass.instance.playerNames[playerIds[currentIndex]];
      } 
      // Totals are keyed by player id, so they follow a player however the slots are sorted.
      totalPoints[playerIds[currentIndex]] = totalPoints[playerIds[currentIndex]] + points[currentIndex];
      totalAttempts[playerIds[currentIndex]] = totalAttempts[playerIds[currentIndex]] + attempts[currentIndex];
      totalSeconds[playerIds[currentIndex]] = totalSeconds[playerIds[currentIndex]] + secondsGone[currentIndex];
      totalHundredths[playerIds[currentIndex]] = totalHundredths[playerIds[currentIndex]] + hundredthsGone[currentIndex];
    } else {
      // Mode 1 compares averages: points times 100 divided by series, so 25 points over 3 series
      // is 833, read as 8.33.
      int score = 0;
      computeAverageTime(finishIndex);
      if (totalPoints[playerIds[finishIndex]] * 100 / seriesCount > MainClass.instance.averageRecords[playerCount - 1][0]) {
        score = 1;
      } else if (totalPoints[playerIds[finishIndex]] * 100 / seriesCount == MainClass.instance.averageRecords[playerCount - 1][0]) {
        if (totalAttempts[playerIds[finishIndex]] > MainClass.instance.averageRecords[playerCount - 1][1]) {
          score = 1;
        } else if (totalAttempts[playerIds[finishIndex]] == MainClass.instance.averageRecords[playerCount - 1][1]) {
          if (averageSeconds < MainClass.instance.averageRecords[playerCount - 1][2]) {
            score = 1;
          } else if (averageSeconds == MainClass.instance.averageRecords[playerCount - 1][2] && averageHundredths < MainClass.instance.averageRecords[playerCount - 1][3]) {
            
            score = 1;
          } 
        } 
      } 
      if (score == 1) {
        MainClass.instance.newRecords |= 0x1;
        MainClass.instance.averageRecords[playerCount - 1][0] = totalPoints[playerIds[finishIndex]] * 100 / seriesCount;
        MainClass.instance.averageRecords[playerCount - 1][1] = totalAttempts[playerIds[finishIndex]];
        MainClass.instance.averageRecords[playerCount - 1][2] = averageSeconds;
        MainClass.instance.averageRecords[playerCount - 1][3] = averageHundredths;
        MainClass.instance.triplesHolders[playerCount - 1] = MainClass.instance.playerNames[playerIds[finishIndex]];
      } 
    } 
  }
  
  /**
   * Example: 102 seconds and 150 hundredths over 3 series becomes 103 s and 50; 103 / 3 gives 34
   * with 1 left, and (50 + 100) / 3 gives 50, so 34.50.
   */
  private void computeAverageTime(byte rank) {
    int seconds = totalSeconds[playerIds[rank]];
    int hundredths = totalHundredths[playerIds[rank]];
    seconds += hundredths / 100;
    hundredths %= 100;
    averageSeconds = (byte)(seconds / seriesCount);
    averageHundredths = (byte)((hundredths + seconds % seriesCount * 100) / seriesCount);
  }
  
  /**
   * Only dunk points count here; a best series sets bit 2 and a best average sets bit 1, just as
   * in mode 0.
   */
  private void recordMatesResult(byte mode) {
    if (mode == 0) {
      if (points[currentIndex] > MainClass.instance.bestSeries[4]) {
        MainClass.instance.newRecords |= 0x2;
        MainClass.instance.bestSeries[4] = points[currentIndex];
        MainClass.instance.matesHolders[4] = MainClass.instance.playerNames[playerIds[currentIndex]];
      } 
      totalDunkPoints[playerIds[currentIndex]] += points[currentIndex];
    } else if (totalDunkPoints[playerIds[finishIndex]] * 100 / seriesCount > MainClass.instance.averageRecords[playerCount - 1][4]) {
      MainClass.instance.newRecords |= 0x1;
      MainClass.instance.averageRecords[playerCount - 1][4] = totalDunkPoints[playerIds[finishIndex]] * 100 / seriesCount;
      MainClass.instance.matesHolders[playerCount - 1] = MainClass.instance.playerNames[playerIds[finishIndex]];
    } 
  }
  
  /**
   * Only reached when the path scores; the last ball adds two points and two attempts.
   */
  private void addPoint() {
    if (scoringStep != 0) {
      points[currentIndex] = (byte)(points[currentIndex] + 1);
      if (shotIndex == 4)
        points[currentIndex] = (byte)(points[currentIndex] + 1); 
    } 
    attempts[currentIndex] = (byte)(attempts[currentIndex] + 1);
    if (shotIndex == 4)
      attempts[currentIndex] = (byte)(attempts[currentIndex] + 1); 
    flashTimer = 6;
  }
  
  /**
   * After the third dunk the lowest score is dropped; with 40, 35, 45 the worst index is 1 and the
   * total is 85. A tie keeps the first lowest because the test is strict.
   */
  private void scoreDunk() {
    dunkPoints[currentIndex][shotIndex] = dunkScore;
    int score = 0;
    worstDunk[currentIndex] = 0;
    if (shotIndex == 2) {
      for (int i = 0; i < 3; i++) {
        if (dunkPoints[currentIndex][i] < dunkPoints[currentIndex][worstDunk[currentIndex]])
          worstDunk[currentIndex] = (byte)i; 
      } 
      for (int i = 0; i < 3; i++) {
        if (i != worstDunk[currentIndex])
          score += dunkPoints[currentIndex][i]; 
      } 
      points[currentIndex] = (byte)score;
    } 
    flashTimer = 3;
  }
  
  /**
   * Puts the court back at its start and runs updateScroll so the tile fields match the new
   * scrollX.
   */
  private void resetScroll() {
    scrollX = 0;
    tileIndex = 0;
    runningUp = 0;
    scrollStep = 8;
    updateScroll();
  }
  
  /**
   * With tile width w and scrollX of 2.5w, tileIndex is 2 and the shift is -0.5w; from tile 5 on,
   * scrollX is held at 5w with no shift, so scrollOffset becomes 0.
   */
  private void updateScroll() {
    int tileWidth = tileImages[0].getWidth();
    tileIndex = (byte)(scrollX / tileWidth);
    scrollShift = -(scrollX % tileWidth);
    if (tileIndex == 5) {
      scrollShift = 0;
      scrollX = (short)(5 * tileWidth);
    } 
    scrollOffset = (short)(5 * tileImages[0].getWidth() - scrollX);
  }
  
  /**
   * Draws two tile columns, plus a third while scrolling, each with a top tile and two floor rows
   * from GameData.floorTiles. The hoop tiles 10 and 11 appear from tile 4 on, offset by
   * scrollOffset.
   */
  private void drawBackground(Graphics g) {
    int px = tileImages[0].getWidth();
    int p = 24;
    int py1 = p + tileImages[0].getHeight();
    int py2 = tileImages[1].getHeight() + py1;
    g.drawImage(tileImages[0], scrollShift, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tileImages[0], px + scrollShift, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tileImages[GameData.floorTiles[0][tileIndex]], scrollShift, py1 - 24, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tileImages[GameData.floorTiles[0][tileIndex + 1]], px + scrollShift, py1 - 24, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tileImages[GameData.floorTiles[1][tileIndex]], scrollShift, py2 - 24, Graphics.TOP | Graphics.LEFT);
    g.drawImage(tileImages[GameData.floorTiles[1][tileIndex + 1]], px + scrollShift, py2 - 24, Graphics.TOP | Graphics.LEFT);
    // At the last tile the third column would read beyond the floor tables, so it is skipped.
    if (tileIndex != 5) {
      g.drawImage(tileImages[0], 2 * px + scrollShift, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(tileImages[GameData.floorTiles[0][tileIndex + 2]], 2 * px + scrollShift, py1 - 24, Graphics.TOP | Graphics.LEFT);
      g.drawImage(tileImages[GameData.floorTiles[1][tileIndex + 2]], 2 * px + scrollShift, py2 - 24, Graphics.TOP | Graphics.LEFT);
    } 
    if (tileIndex >= 4) {
      g.drawImage(tileImages[10], 88 + scrollOffset, 9, Graphics.TOP | Graphics.LEFT);
      g.drawImage(tileImages[11], 152 + scrollOffset, 44, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Places both bars and markers for the current facing; each rack moves the target 6 px, for
   * example the target bar x is 95 at rack 0 and 71 at rack 4 when facing right.
   */
  private void resetBars() {
    int stageOffset = rack * 6;
    if (facing == -1) {
      barX = (short)(screenWidth - 0 - barSprite.frameSizes[0]);
      barTargetX = (short)(screenWidth - (95 - stageOffset) - barSprite.frameSizes[2]);
      uprightBarX = (short)(screenWidth - 27 - barSprite.frameSizes[1]);
      uprightTargetX = (short)(screenWidth - 26 - barSprite.frameSizes[3]);
      flipMode = 8192;
      markerX = (short)(barX + barSprite.frameSizes[0] - 5);
      markerFarX = (short)(barX + 1);
      markerTargetX = (short)(barX + 13 + stageOffset);
      markerNearX = (short)(barX + barSprite.frameSizes[0] - 71);
    } else {
      barX = 0;
      barTargetX = (short)(95 - stageOffset);
      uprightBarX = 27;
      uprightTargetX = 26;
      flipMode = 0;
      markerX = (short)(barX + 3);
      markerFarX = (short)(barX + barSprite.frameSizes[0] - 3);
      markerNearX = (short)(barX + 71 + 1);
      markerTargetX = (short)(barX + 105 - stageOffset);
    } 
    markerY = 108;
    direction = (byte)(1 * facing);
    markerMoving = 1;
    speed = 3;
    uprightMarkerX = (short)(uprightBarX - 2);
    uprightMarkerY = (short)(26 + barSprite.frameSizes[0] - 5);
    uprightMarkerTopY = (short)(26 + barSprite.frameSizes[0] - 71);
    uprightTargetY = 39;
    uprightTimer = 0;
  }
  
  /**
   * Reads this dunk's setup: columns 2 to 4 place the targets and columns 5 to 7 give each bar's
   * wait, plus 20 ticks for the ready delay; all markers start at the right end.
   */
  private void loadDunkBars() {
      byte i = dunkIndex;
      targetPos = new byte[3];
      targetPos[0] = GameData.dunkSetups[i][2];
      targetPos[1] = GameData.dunkSetups[i][3];
      targetPos[2] = GameData.dunkSetups[i][4];
      targetCentres = new short[3];
      targetCentres[0] = (short)(-3 + targetPos[0] + 13);
      targetCentres[1] = (short)(-3 + targetPos[1] + 13);
      targetCentres[2] = (short)(-3 + targetPos[2] + 13);
      final int offset = 20;
      barWaits = new byte[3];
      barWaits[0] = (byte)(GameData.dunkSetups[i][5] + offset);
      barWaits[1] = (byte)(GameData.dunkSetups[i][6] + offset);
      barWaits[2] = (byte)(GameData.dunkSetups[i][7] + offset);
      markerPos = new short[3];
      markerPos[0] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
      markerPos[1] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
      markerPos[2] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
  }
  
  /**
   * The horizontal marker bounces between the far and near ends; once it hits the near end it
   * slows to 1 px per tick. Runs from updateGame and again from paintGame.
   */
  private void updateBars() {
    if (stateTicks >= 20 && 
      paused == 0 && visible == 0) {
      if (markerMoving > 0) {
        markerX = (short)(markerX + direction * speed);
        if (facing == -1) {
          if (direction == -1 && markerX <= markerFarX) {
            markerX = markerFarX;
            direction = (byte)-direction;
          } else if (direction == 1 && markerX >= markerNearX) {
            speed = 1;
            markerX = markerNearX;
            direction = (byte)-direction;
          } 
        } else if (direction == 1 && markerX >= markerFarX) {
          markerX = markerFarX;
          direction = (byte)-direction;
        } else if (direction == -1 && markerX <= markerNearX) {
          speed = 1;
          markerX = markerNearX;
          direction = (byte)-direction;
        } 
      } 
      // After the 12 tick pause the upright marker rises 3 px per call; at y 26 the shot fires on
      // its own.
      if (uprightTimer > 0 && uprightTimer > 12) {
        uprightMarkerY = (short)(uprightMarkerY - 3);
        if (uprightMarkerY <= 26) {
          uprightTimer = 0;
          startShooterAction((byte)1);
          chooseShot();
        } 
      } 
    } 
  }
  
  /**
   * Each bar waits out its countdown, then its marker moves 4 px left per call; at 4 or less it
   * fires as a late press would. Runs from updateGame and on every second paint.
   */
  private void updateDunkBars() {
    if (stateTicks >= 20 && 
      paused == 0 && visible == 0) {
      for (int i = 0; i < 3; i++) {
        if (barWaits[i] == 0) {
          markerPos[i] = (short)(markerPos[i] - 4);
          if (markerPos[i] <= 4) {
            if (i == 0) {
              startRunUp();
            } else if (i == 2) {
              computeDunk();
            } 
            barWaits[i] = Byte.MAX_VALUE;
          } 
        } else if (barWaits[i] != Byte.MAX_VALUE) {
          barWaits[i] = (byte)(barWaits[i] - 1);
        } 
      } 
    } 
  }
  
  /**
   * Counts the pause before the upright marker rises, and brings up new bars early once a
   * requested ball is past step 8.
   */
  private void updateNextBall() {
    if (stateTicks >= 20) {
      if (uprightTimer > 0 && uprightTimer <= 12)
        uprightTimer = (byte)(uprightTimer + 1); 
      if (nextBallReady == 1 && phase == 2 && pathStep > 8 && shotIndex != 4) {
        nextBallReady = 0;
        resetBars();
      } 
    } 
  }
  
  // Picks the shot trajectory from the marker positions; far-off markers may miss.
  private void chooseShot() {
    // Example: facing right, markers 6 px and 9 px from their targets give dx 2, dz 3, dist 5 and
    // minDist 2; dist 5 makes the make chance 0, so the miss table entry [7][6] is used.
    int dx = (markerX - markerTargetX) * facing / 3;
    int dz = (uprightMarkerY - uprightTargetY) / 3;
    int dist = (Math.abs(markerX - markerTargetX) + Math.abs(uprightMarkerY - uprightTargetY)) / 3;

    int minDist = Math.abs(markerX - markerTargetX);
    int minDist2 = Math.abs(uprightMarkerY - uprightTargetY);
    if (minDist2 < minDist)
      minDist = minDist2; 
    minDist /= 3;

    byte[][] matrix;
    byte rand = 0, prob10 = 0, prob20 = 0;
    switch (minDist) {
      case 0:
        prob10 = 70;
        prob20 = 40;
        break;
      case 1:
        prob10 = 50;
        prob20 = 30;
        break;
      default:
        prob10 = 30;
        prob20 = 15;
        break;
    } 
    
    // Within 2 steps the shot always uses the make table; at 3 or 4 steps the chance from minDist
    // decides; beyond that the miss table is used.
    if (dist > 2) {
      if (dist <= 3) {
        rand = prob10;
      } else if (dist <= 4) {
        rand = prob20;
      } else {
        rand = 0;
      } 
      if (randomIndex(100) < rand) {
          matrix = GameData.makeShots;
      } else {
          matrix = GameData.missShots;
      } 
    } else {
        matrix = GameData.makeShots;
    } 
    
    if (dx > 4)
      dx = 4; 
    if (dx < -4)
      dx = -4; 
    if (dz > 4)
      dz = 4; 
    if (dz < -4)
      dz = -4; 
    // After shifting, dx runs 0 to 8, so sideSign stays 1 only when the offset was clamped at -4.
    dx += 4;
    dz += 4;
    shotPath = matrix[dz][dx];
    sideSign = 1;
    if (dx > 0)
      sideSign = -1; 
    scoringStep = GameData.scoringSteps[shotPath];
  }
  
  /**
   * Each marker's distance from its target, in 4 px steps, indexes that bar's score table. A sum
   * below 36 is a failed dunk with a fixed 30 points on path 13; otherwise path 12 is used.
   */
  private void computeDunk() {
    byte i1 = GameData.barScores[0][Math.abs(markerPos[0] - targetCentres[0]) / 4];
    byte i2 = GameData.barScores[1][Math.abs(markerPos[1] - targetCentres[1]) / 4];
    byte i3 = GameData.barScores[2][Math.abs(markerPos[2] - targetCentres[2]) / 4];
    dunkScore = (byte)(i1 + i2 + i3);
    if (50 - dunkScore > 14) {
      dunkScore = 30;
      shotPath = 13;
    } else {
      shotPath = 12;
    } 
    sideSign = 1;
    facing = 1;
  }
  
  private void setupTriples(byte players) {
    playerCount = players;
    seriesCount = 3;
    // With several players each round drops one, so there are players minus 1 rounds.
    if (playerCount > 1)
      seriesCount = (byte)(playerCount - 1); 
    points = new byte[players];
    attempts = new byte[players];
    secondsLeft = new byte[players];
    hundredthsLeft = new byte[players];
    secondsGone = new byte[players];
    hundredthsGone = new byte[players];
    playerStates = new byte[players];
    playerIds = new byte[players];
    totalPoints = new int[players];
    totalAttempts = new int[players];
    totalSeconds = new int[players];
    totalHundredths = new int[players];
    byte i;
    for (i = 0; i < playerCount; i++) {
      totalPoints[i] = 0;
      totalAttempts[i] = 0;
      totalSeconds[i] = 0;
      totalHundredths[i] = 0;
      playerStates[i] = 3;
      // Gives each slot a distinct random id: a taken id is bumped by one, wrapping to 0, and
      // setting i2 to -1 restarts the check from slot 0.
      playerIds[i] = (byte)randomIndex(playerCount - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (playerIds[i2] == playerIds[i]) {
          playerIds[i] = (byte)(playerIds[i] + 1);
          if (playerIds[i] == playerCount)
            playerIds[i] = 0; 
          i2 = -1;
        } 
      } 
    } 
    currentIndex = 0;
  }
  
  /**
   * Same player setup as mode 0, plus a random order of the nine dunk setups built the same way.
   */
  private void setupMates(byte players) {
    playerCount = players;
    seriesCount = 3;
    if (playerCount > 1)
      seriesCount = (byte)(playerCount - 1); 
    points = new byte[players];
    worstDunk = new byte[players];
    dunkPoints = new byte[players][3];
    playerStates = new byte[players];
    playerIds = new byte[players];
    dunkOrder = new byte[9];
    totalDunkPoints = new int[players];
    byte i;
    for (i = 0; i < playerCount; i++) {
      totalDunkPoints[i] = 0;
      playerStates[i] = 3;
      playerIds[i] = (byte)randomIndex(playerCount - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (playerIds[i2] == playerIds[i]) {
          playerIds[i] = (byte)(playerIds[i] + 1);
          if (playerIds[i] == playerCount)
            playerIds[i] = 0; 
          i2 = -1;
        } 
      } 
    } 
    byte loops = 9;
    for (i = 0; i < loops; i++) {
      byte idx = (byte)randomIndex(loops - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (dunkOrder[i2] == idx) {
          idx++;
          if (idx == loops)
            idx = 0; 
          i2 = -1;
        } 
      } 
      dunkOrder[i] = idx;
    } 
    currentIndex = 0;
  }
  
  /**
   * Reloads the player sheet with the current player's palette; mode 0 uses the mirrored sheet
   * when facing is -1.
   */
  private void loadPlayerSprite() {
    System.gc();
    if (MainClass.instance.gameMode == 0) {
      playerSprite.paletteIndex = playerIds[currentIndex];
      if (facing == 1) {
        playerSprite.path = "/sprites_player_red.tar.png";
      } else {
        playerSprite.path = "/sprites_player_red_flip.tar.png";
      } 
      playerSprite.loadImages((byte)1);
    } else {
      playerSprite.paletteIndex = playerIds[currentIndex];
      playerSprite.loadImages((byte)1);
    } 
  }
  
  /**
   * Loads only the dunk-sheet frames that the steps of this dunk's action flag in column 3, as a
   * sorted list with its count in element 0.
   */
  private void loadNextDunk() {
    System.gc();
    dunkIndex = dunkOrder[dunkOrderIndex];
    dunkOrderIndex = (byte)(dunkOrderIndex + 1);
    byte count = (byte)(GameData.dunkerLastSteps[dunkIndex + 5] + 1);
    byte[] indices = new byte[count + 1];
    indices[0] = count;
    byte order = 0;
    for (byte i = 0; i < indices[0]; i++) {
      if (GameData.dunkerSteps[dunkIndex + 5][i][3] == 1) {
        indices[order + 1] = (byte)GameData.dunkerSteps[dunkIndex + 5][i][0];
        order++;
      } 
    } 
    indices[0] = order;
    sortBytes(indices);
    dunkSprite.paletteIndex = playerIds[currentIndex];
    dunkSprite.loadSelected(indices);
    indices = null;
  }
  
  /**
   * Bubble sort of arr[1] to arr[arr[0]]; element 0 is the length and is left in place.
   */
  private void sortBytes(byte[] arr) {
    for (byte i = 0; i < arr[0] - 1; i = (byte)(i + 1)) {
      for (byte j = 0; j < arr[0] - 1; j = (byte)(j + 1)) {
        if (arr[j + 1] > arr[j + 2]) {
          byte temp = arr[j + 1];
          arr[j + 1] = arr[j + 2];
          arr[j + 2] = temp;
        } 
      } 
    } 
  }
  
  /**
   * Stopping bar 0 starts the run-up action and counts a new dunk.
   */
  private void startRunUp() {
    runningUp = 1;
    startDunkerAction((byte)1);
    startDunk();
  }
  
  /**
   * Counts leading slots that have played, sorts them, and marks the last of them eliminated.
   * Example: four played gives cnt 4, slot 3 eliminated, code 15; with two left the code is 0, the
   * winner's slot.
   */
  private byte eliminate() {
    byte cnt = 0;
    byte worst = (byte)playerCount;
    byte i = 0;
    for (i = 0; i < playerCount; i++) {
      if (playerStates[i] == 1) {
        cnt++;
      } else {
        worst = i;
        break;
      } 
    } 
    sortPlayers();
    playerStates[worst - 1] = 0;
    if (cnt == 2)
      return 0; 
    return 15;
  }
  
  private void sortPlayers() {
    if (MainClass.instance.gameMode == 0) {
      sortTriples();
    } else {
      sortMates();
    } 
  }
  
  /**
   * Bubble sort that moves slot j+1 ahead of j when it played and ranks higher: more points, then
   * more attempts, then more time left; exact ties are broken by a coin flip.
   */
  private void sortTriples() {
    for (byte i = 0; i < playerCount - 1; i = (byte)(i + 1)) {
      for (byte j = 0; j < playerCount - 1; j = (byte)(j + 1)) {
        int score = 0;
        if (playerStates[j + 1] == 1)
          if (points[j] < points[j + 1]) {
            score = 1;
          } else if (points[j] == points[j + 1]) {
            if (attempts[j] < attempts[j + 1]) {
              score = 1;
            } else if (attempts[j] == attempts[j + 1]) {
              if (secondsLeft[j] < secondsLeft[j + 1]) {
                score = 1;
              } else if (secondsLeft[j] == secondsLeft[j + 1]) {
                if (hundredthsLeft[j] < hundredthsLeft[j + 1]) {
                  
                  score = 1;
                } else if (hundredthsLeft[j] == hundredthsLeft[j + 1]) {
                  
                  if (randomIndex(100) < 50)
                    score = 1; 
                } 
              } 
            } 
          }  
        // Every per-slot array moves together so each slot's stats stay with its player id.
        if (score == 1) {
          byte tmp = secondsLeft[j];
          secondsLeft[j] = secondsLeft[j + 1];
          secondsLeft[j + 1] = tmp;
          tmp = hundredthsLeft[j];
          hundredthsLeft[j] = hundredthsLeft[j + 1];
          hundredthsLeft[j + 1] = tmp;
          tmp = secondsGone[j];
          secondsGone[j] = secondsGone[j + 1];
          secondsGone[j + 1] = tmp;
          tmp = hundredthsGone[j];
          hundredthsGone[j] = hundredthsGone[j + 1];
          hundredthsGone[j + 1] = tmp;
          tmp = points[j];
          points[j] = points[j + 1];
          points[j + 1] = tmp;
          tmp = attempts[j];
          attempts[j] = attempts[j + 1];
          attempts[j + 1] = tmp;
          tmp = playerIds[j];
          playerIds[j] = playerIds[j + 1];
          playerIds[j + 1] = tmp;
        } 
      } 
    } 
  }
  
  /**
   * Ranks by total points, then by the higher dropped dunk; exact ties are broken by a coin flip.
   */
  private void sortMates() {
    for (byte i = 0; i < playerCount - 1; i = (byte)(i + 1)) {
      for (byte j = 0; j < playerCount - 1; j = (byte)(j + 1)) {
        int score = 0;
        if (playerStates[j + 1] == 1)
          if (points[j] < points[j + 1]) {
            score = 1;
          } else if (points[j] == points[j + 1]) {
            if (dunkPoints[j][worstDunk[j]] < dunkPoints[j + 1][worstDunk[j + 1]]) {
              score = 1;
            } else if (dunkPoints[j][worstDunk[j]] == dunkPoints[j + 1][worstDunk[j + 1]]) {
              if (randomIndex(100) < 50)
                score = 1; 
            } 
          }  
        if (score == 1) {
          byte tmp = points[j];
          points[j] = points[j + 1];
          points[j + 1] = tmp;
          tmp = worstDunk[j];
          worstDunk[j] = worstDunk[j + 1];
          worstDunk[j + 1] = tmp;
          tmp = playerIds[j];
          playerIds[j] = playerIds[j + 1];
          playerIds[j + 1] = tmp;
          for (int k = 0; k < 3; k++) {
            tmp = dunkPoints[j][k];
            dunkPoints[j][k] = dunkPoints[j + 1][k];
            dunkPoints[j + 1][k] = tmp;
          } 
        } 
      } 
    } 
  }
  
  /**
   * Starts a shooter action at frame 0; column 1 of each step row is its length in ticks.
   */
  private void startShooterAction(byte action) {
    actionId = action;
    frameIndex = 0;
    frameCount = GameData.shooterLastSteps[actionId];
    frameTimer = (byte)GameData.shooterSteps[actionId][frameIndex][1];
  }
  
  /**
   * Action 0 puts the dunker at this dunk's start x. Dunker frames last 2 ticks, and each step
   * adds its x and y offsets to the sprite position.
   */
  private void startDunkerAction(byte action) {
    if (action == 0) {
      spriteX = GameData.dunkSetups[dunkIndex][0];
      spriteY = 73;
      frameCount = 0;
    } 
    actionId = action;
    frameIndex = 0;
    frameCount = GameData.dunkerLastSteps[actionId];
    frameTimer = 2;
    spriteX = (short)(spriteX + GameData.dunkerSteps[actionId][frameIndex][1]);
    spriteY = (short)(spriteY + GameData.dunkerSteps[actionId][frameIndex][2]);
    if (runningUp == 1) {
      scrollX = (short)(scrollX + scrollStep);
      scrollStep = (byte)(scrollStep << 1);
      if (scrollStep > 25)
        scrollStep = 25; 
    } 
  }
  
  /**
   * Steps the shooter animation; when the shooting action reaches frame 2 the ball is released.
   */
  private void advanceShooterFrame() {
    frameTimer = (byte)(frameTimer - 1);
    if (frameTimer == 0)
      if (frameIndex < frameCount) {
        frameIndex++;
        frameTimer = (byte)GameData.shooterSteps[actionId][frameIndex][1];
        if (actionId == 1 && frameIndex == 2)
          startShot(); 
      }  
  }
  
  /**
   * When an action ends, the run-up chains into this dunk's own action, and that chains into a
   * landing action: 3 for 42 or more, 4 for a failed dunk, 2 otherwise; the dunk is then scored.
   */
  private void advanceDunkerFrame() {
    frameTimer = (byte)(frameTimer - 1);
    if (frameTimer == 0)
      if (frameIndex < frameCount) {
        frameIndex++;
        frameTimer = 2;
        spriteX = (short)(spriteX + GameData.dunkerSteps[actionId][frameIndex][1]);
        spriteY = (short)(spriteY + GameData.dunkerSteps[actionId][frameIndex][2]);
        if (runningUp == 1) {
          scrollX = (short)(scrollX + scrollStep);
          scrollStep = (byte)(scrollStep << 1);
          if (scrollStep > 25)
            scrollStep = 25; 
        } 
      } else if (actionId == 1) {
        startDunkerAction((byte)(dunkIndex + 5));
      } else if (actionId > 4) {
        int tmp = 2;
        if (dunkScore >= 42) {
          tmp = 3;
        } else if (dunkScore == 30) {
          tmp = 4;
        } 
        startDunkerAction((byte)tmp);
        scoreDunk();
      }  
  }
  
  /**
   * Column 0 is the frame and columns 2 and 3 the position; the mirrored x uses the frame width
   * from frameSizes.
   */
  private void drawShooter(Graphics g) {
    int frame = GameData.shooterSteps[actionId][frameIndex][0];
    int posX = GameData.shooterSteps[actionId][frameIndex][2];
    int posY = GameData.shooterSteps[actionId][frameIndex][3] - 24;
    if (facing == -1) {
      posX = viewWidth - posX - playerSprite.frameSizes[frame * 2];
    } 
    if (playerSprite.pngFlag == 1)
      g.drawImage(playerSprite.frames[frame], posX, posY, Graphics.TOP | Graphics.LEFT); 
  }
  
  /**
   * Steps flagged in column 3 of a dunk action draw from the dunk sheet; all others use the player
   * sheet.
   */
  private void drawDunker(Graphics g) {
    byte frame = (byte)GameData.dunkerSteps[actionId][frameIndex][0];
    int mode = 0;
    if (actionId > 4 && GameData.dunkerSteps[actionId][frameIndex][3] == 1)
      mode = 1; 
    if (mode == 1) {
      g.drawImage(dunkSprite.frames[frame], spriteX - scrollX, spriteY, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(playerSprite.frames[frame], spriteX - scrollX, spriteY, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  private void updateRackShift() {
    if (rackShifting == 1) {
      rackShiftStep = 0;
      rackShifting = 2;
    } else if (rackShifting == 2) {
      rackShiftStep = (byte)(rackShiftStep + 1);
      if (rackShiftStep == 4) {
        rackShiftStep = 0;
        rackShifting = 0;
      } 
    } 
  }
  
  /**
   * Releases a ball: starts its path, shakes the rack and counts the shot.
   */
  private void startShot() {
    pathStep = 0;
    spinFrame = 0;
    phase = 1;
    rackShifting = 1;
    shotIndex = (byte)(shotIndex + 1);
  }
  
  private void startDunk() {
    pathStep = 0;
    spinFrame = 0;
    phase = 1;
    shotIndex = (byte)(shotIndex + 1);
  }
  
  /**
   * In phase 1 the ball follows the shooter frame table until column 4 reads 65535, where it moves
   * to its path start. In phase 2 each tick adds one delta triple and projects the result.
   */
  private void updateBall() {
    if (phase != 0)
      if (phase > 1) {
        if (pathStep < pathSteps[shotPath] - 1) {
          // A scoring path swings the net and adds points at its scoring step; a missing path
          // counts its attempt at step 25.
          if (pathStep == scoringStep && scoringStep != 0) {
            startNet();
            addPoint();
          } else if (pathStep == 25 && scoringStep == 0) {
            attempts[currentIndex] = (byte)(attempts[currentIndex] + 1);
            if (shotIndex == 4)
              attempts[currentIndex] = (byte)(attempts[currentIndex] + 1); 
          } 
          int idx = pathStep * 3;
          worldX += pathDeltas[shotPath][idx];
          worldY += pathDeltas[shotPath][idx + 1];
          worldZ += pathDeltas[shotPath][idx + 2];
          pathStep++;
          projectBall();
        } else {
          phase = 0;
          if (timeUp == 1)
            scheduleTimeUp(); 
          if (shotIndex == 4) {
            if (rack == 4) {
              scheduleSeriesOver();
            } else {
              rackDone = 1;
              shotIndex = -1;
            } 
          } else if (markerMoving == 0 && uprightTimer == 0) {
            resetBars();
            nextBallReady = 0;
          } 
        } 
      } else if (GameData.shooterSteps[actionId][frameIndex][4] == 65535) {
        worldX = startX[shotPath];
        worldY = startY[shotPath];
        worldZ = startZ[shotPath];
        projectBall();
        phase = 2;
      } else {
        screenX = GameData.shooterSteps[actionId][frameIndex][4];
        screenY = GameData.shooterSteps[actionId][frameIndex][5];
        frameOffset = 0;
        if (facing == -1)
          screenX = viewWidth - screenX - ballSprite.frameWidth; 
      }  
  }
  
  /**
   * The dunk ball appears at the frame set in column 1 of the dunk setup and then moves every
   * other tick; after the third dunk the series ends, otherwise the next dunk is set up.
   */
  private void updateDunkBall() {
    if (phase != 0) {
      tickPhase = (byte)(tickPhase + 1);
      if (tickPhase == 2)
        tickPhase = 0; 
      if (phase > 1 && tickPhase == 0) {
        if (pathStep < pathSteps[shotPath] - 1) {
          int idx = pathStep * 3;
          worldX += pathDeltas[shotPath][idx];
          worldY += pathDeltas[shotPath][idx + 1];
          worldZ += pathDeltas[shotPath][idx + 2];
          pathStep++;
          projectBall();
        } else {
          phase = 0;
          if (shotIndex == 2) {
            scheduleSeriesOver();
            shotIndex = -1;
          } else {
            resetScroll();
            loadNextDunk();
            startDunkerAction((byte)0);
            loadDunkBars();
          } 
        } 
      } else if (actionId > 4 && 
        frameIndex == GameData.dunkSetups[dunkIndex][1]) {
        worldX = startX[shotPath];
        worldY = startY[shotPath];
        worldZ = startZ[shotPath];
        projectBall();
        if (phase != 2)
          startNet(); 
        phase = 2;
      } 
    } 
  }
  
  // Projects the ball's world position to screen coordinates (fixed point, scaled by 1024).
  private void projectBall() {
    // Path y is scaled by 1.4 before the camera offset. Both numerator and sZ carry the 1024
    // scale, so the divide cancels it; the result is centred on the view and moved down 25 px.
    // Within 40 of the camera depth the closest frame set is used, within 150 the middle one.
    spinFrame = (byte)(spinFrame + 1);
    if (spinFrame > 3)
      spinFrame = 0; 
    int eyeDX = worldX * sideSign - camOffsetX;
    int eyeDY = worldY * 14 / 10 - camOffsetY;
    int eyeDZ = worldZ - camOffsetZ;
    int sX = rotA * eyeDX + rotB * eyeDY + rotC * eyeDZ;
    int sY = rotD * eyeDX + rotE * eyeDY + rotF * eyeDZ;
    int sZ = rotG * eyeDX + rotH * eyeDY + rotI * eyeDZ;
    sX *= facing;
    depth = sZ >> 10;
    screenX = sX * focalLength / sZ + viewWidth / 2 - ballSprite.frameWidth / 2;
    screenY = -(sY * focalLength / sZ) + viewHeight / 2 - ballSprite.frameWidth / 2;
    screenY += 25;
    frameOffset = 0;
    if (cameraDepth - depth < 40) {
      frameOffset = 8;
    } else if (cameraDepth - depth < 150) {
      frameOffset = 4;
    } 
  }
  
  /**
   * Projects a fixed eye point, (0, 120, 232), to get the reference depth, and stops the net.
   */
  private void resetCamera() {
    eyeX = 0;
    eyeY = 120;
    eyeZ = 232;
    int eyeDX = eyeX - camOffsetX;
    int eyeDY = eyeY - camOffsetY;
    int eyeDZ = eyeZ - camOffsetZ;
    int sZ = rotG * eyeDX + rotH * eyeDY + rotI * eyeDZ;
    cameraDepth = sZ >> 10;
    netMoving = 0;
    netFrame = 0;
  }
  
  /**
   * Plays the score sound in mode 0; in mode 1 a made dunk vibrates, with music only when
   * vibration is off.
   */
  private void startNet() {
    netFrame = 0;
    netTimer = 2;
    netMoving = 1;
    if (MainClass.instance.gameMode == 0) {
      playMusicIfEnabled(basketMusic);
    } else if (shotPath == 12) {
      vibrate(200);
      if (!MainClass.instance.vibration)
        playMusicIfEnabled(dunkMusic); 
    } 
  }
  
  /**
   * Four net frames, each held for 2 ticks, then the net rests at frame 0.
   */
  private void updateNet() {
    if (netMoving == 1) {
      netTimer = (byte)(netTimer - 1);
      if (netTimer == 0) {
        netFrame = (byte)(netFrame + 1);
        if (netFrame >= 4) {
          netMoving = 0;
          netFrame = 0;
        } 
        netTimer = 2;
      } 
    } 
  }
  
  // Camera offset, rotation matrix (scaled by 1024) and focal length.
  private void initMatrix() {
    camOffsetX = -189;
    camOffsetY = 176;
    camOffsetZ = -1036;
    rotA = 1013;
    rotB = 0;
    rotC = -151;
    rotD = 12;
    rotE = 1021;
    rotF = 81;
    rotG = 151;
    rotH = -82;
    rotI = 1010;
    focalLength = 883;
  }
  
  // Returns a random value from 0 to maxIndex.
  private int randomIndex(int maxIndex) {
    // Example: maxIndex 2 gives a divisor of 33, so 0 to 98 map to 0, 1 or 2 and 99 would give 3,
    // which is clamped to 2.
    int index = Math.abs(random.nextInt()) % 100 / (101 / (maxIndex + 1));
    if (index > maxIndex)
      index = maxIndex; 
    return index;
  }
  
  /**
   * Draws only when a tick has prepared a frame, and clears frameReady at the end so the next tick
   * may run.
   */
  private void paintFrame(Graphics g) {
    if (!frameReady)
      return; 
    // Splash screens clip to a fixed 176 by 208 area; the others use the screen size.
    if (screenState == 5 || screenState == 0) {
      g.setClip(0, 0, 176, 208);
    } else {
      g.setClip(0, 0, screenWidth, screenHeight);
    } 
    if (screenState == 5 || screenState == 0) {
      g.drawImage(splashSprite.frames[0], (screenWidth - (splashSprite.frames[0]).getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
    } else if (screenState == 7) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setFont(bigFont);
      g.setColor(16777215);
      g.drawString(GameData.messages[20], screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
      for (int i = 0; i < playerCount; i++) {
        int py = 46 + 20 * i;
        g.setColor(GameData.paletteColors[playerIds[i]]);
        g.fillRect(10, py - 1, screenWidth - 20, 21);
        g.setColor(16777215);
        g.drawString(MainClass.instance.playerNames[playerIds[i]], screenWidth / 2, py, Graphics.TOP | Graphics.HCENTER);
      } 
      g.setFont(smallFont);
      // While a key press is pending the hint line shows message 26, the text of the loading
      // screen.
      g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
      drawBanner(g);
    } else if (screenState == 1) {
      drawBackdrop(g);
      g.setColor(16777215);
      g.setFont(smallFont);
      g.drawString(GameData.messages[1], 50, 50, Graphics.TOP | Graphics.HCENTER);
      g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
     StringBuffer sb;
      if (playerCount == 1) {
        // Single player sees the qualifying score for this series and its number.
        g.drawString(new StringBuffer().append(GameData.messages[21]).append(GameData.qualifyingScores[MainClass.instance.gameMode][series]).toString(), 50, 100, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(GameData.messages[23]).append(series + 1);
      } else {
        sb = new StringBuffer().append(MainClass.instance.playerNames[playerIds[currentIndex]]);
      } 
      g.setFont(bigFont);
      g.drawString(sb.toString(), 50, 20, Graphics.TOP | Graphics.HCENTER);
      drawBanner(g);
    } else if (screenState == 3) {
      if (playerCount == 1) {
        drawResult(g);
      } else {
        drawRanking(g);
      } 
      drawBanner(g);
    } else if (screenState == 6) {
      drawBackdrop(g);
      g.setFont(smallFont);
      g.setColor(16777215);
      StringBuffer sb;
      if (playerCount == 1) {
        sb = new StringBuffer(GameData.messages[7]);
      } else {
        sb = new StringBuffer(GameData.messages[8]);
      } 
      g.drawString(sb.toString(), 50, 15, Graphics.TOP | Graphics.HCENTER);
      StringBuffer name = new StringBuffer().append(MainClass.instance.playerNames[playerIds[finishIndex]]);
      if (MainClass.instance.gameMode == 0) {
        g.setFont(bigFont);
        g.drawString(name.toString(), 50, 38, Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);
        g.drawString(GameData.messages[9], 50, 70, Graphics.TOP | Graphics.HCENTER);
        computeAverageTime(finishIndex);
        g.drawString(new StringBuffer().append(averageSeconds).append(".").append(averageHundredths).toString(), 50, 90, Graphics.TOP | Graphics.HCENTER);
        g.drawString(GameData.messages[10], 50, 110, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(totalPoints[playerIds[finishIndex]] / seriesCount);
        sb.append(".").append(totalPoints[playerIds[finishIndex]] * 100 / seriesCount % 100);
        g.drawString(sb.toString(), 50, 130, Graphics.TOP | Graphics.HCENTER);
      } else {
        g.setFont(bigFont);
        g.drawString(name.toString(), 50, 44, Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);
        g.drawString(GameData.messages[10], 50, 85, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(totalDunkPoints[playerIds[finishIndex]] / seriesCount);
        sb.append(".").append(totalDunkPoints[playerIds[finishIndex]] * 100 / seriesCount % 100);
        g.drawString(sb.toString(), 50, 105, Graphics.TOP | Graphics.HCENTER);
      } 
      g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
      drawBanner(g);
    } else if (screenState == 8) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setFont(bigFont);
      g.setColor(16777215);
      g.drawString(GameData.messages[26], screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    } else if (screenState == 2) {
      paintGame(g);
    } 
    frameReady = false;
  }

  /**
   * In mode 0 the net is drawn before the ball when the ball is deeper than the camera reference
   * less 10, so the ball appears in front. Only one message shows at a time, with pause first.
   */
  private void paintGame(Graphics g) {
    if (MainClass.instance.gameMode == 0) {
      g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (depth < cameraDepth - 10) {
        drawNet(g);
        drawBall(g);
      } else {
        drawBall(g);
        drawNet(g);
      } 
      drawRack(g);
      drawShooter(g);
      updateBars();
      drawBars(g);
      drawTopHud(g);
      if (paused != 0) {
        drawBanner(g);
      } else if (rackDone != 0) {
        drawMessage(GameData.messages[2], g, 268435200);
      } else if (outOfTime == 1) {
        drawMessage(GameData.messages[3], g, 268369920);
      } else if (seriesOver == 1) {
        drawMessage(GameData.messages[4], g, 268435200);
      } else if (stateTicks < 20) {
        drawMessage(GameData.messages[1], g,263127034);
      } 
    } else {
      drawBackground(g);
      drawCounter++;
      // Dunk bars get an extra update on every second paint.
      if (drawCounter >= 2) {
        updateDunkBars();
        drawCounter = 0;
      } 
      drawDunkBall(g);
      drawDunkNet(g);
      drawDunker(g);
      drawDunkBars(g);
      drawDunkHud(g);
      if (paused != 0) {
        drawBanner(g); 
      } else if (stateTicks < 20) {
        drawMessage(GameData.messages[1], g, 263127034);
      } else if (seriesOver == 1) {
        drawMessage(GameData.messages[4], g, 268435200);
      } else if (barWaits[0] != 0 && barWaits[0] != Byte.MAX_VALUE) {
        drawMessage(new StringBuffer().append(GameData.messages[5]).append(Integer.toString(shotIndex + 2)).toString(), g, 268435200);
      } 
    } 
  }

  /**
   * The box sits 24 px higher than msgY, 10 px lower in mode 1.
   */
  private void drawMessage(String msg, Graphics g, int color) {
    int msgY = 46;
    if (MainClass.instance.gameMode == 1)
      msgY = 56; 
    g.setColor(0);
    g.fillRoundRect(30, msgY - 24, screenWidth - 60, 24, 16, 10);
    g.setColor(color);
    g.fillRoundRect(31, msgY + 1 - 24, screenWidth - 62, 22, 16, 10);
    g.setFont(smallFont);
    g.setColor(0);
    g.drawString(msg, screenWidth / 2, msgY + 3 - 24, Graphics.TOP | Graphics.HCENTER);
  }
  
  private void drawBackdrop(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(readySprite.frames[0], 64, screenHeight + 12 - (readySprite.frames[0]).getHeight(), Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * The player who just played flashes for 60 ticks; a newly eliminated row then alternates
   * between its stats and the knocked-out text; earlier knocked-out rows show only that text.
   */
  private void drawRanking(Graphics g) {
    int y = 30;
    drawHeader(g);
    for (int i = 0; i < playerCount; i++) {
      StringBuffer s2;
      StringBuffer s1 = new StringBuffer().append(i + 1).append(" ").append(MainClass.instance.playerNames[playerIds[i]]);
      if (lastTurn == playerIds[i] && stateTicks < 60) {
        s2 = new StringBuffer();
        if (stateTicks % 8 > 4)
          drawRowBackground(i, g, y); 
      } else if (playerStates[i] == 0 && stateTicks > 60) {
        s2 = new StringBuffer();
        drawRowBackground(i, g, y);
        if (stateTicks > 60)
          if (tickCount % 16 > 8) {
            s2.append(GameData.messages[14]);
          } else {
            drawRowStats(g, y, i);
          }  
      } else if (playerStates[i] == 2) {
        s2 = new StringBuffer().append(GameData.messages[14]);
        g.setColor(GameData.paletteColors[playerIds[i]]);
      } else {
        s2 = new StringBuffer();
        drawRowBackground(i, g, y);
      } 
      g.drawString(s1.toString(), 24, y + 1, 0);
      g.drawString(s2.toString(), 93, y + 1, 0);
      if (playerStates[i] == 1 || (stateTicks < 60 && playerStates[i] == 0))
        drawRowStats(g, y, i); 
      y += 20;
    } 
    if (stateTicks > 60) {
      g.setColor(16777215);
      g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
    } 
  }
  
  /**
   * series was raised on entry, so series - 1 is the one just played. This paint also sets
   * finishIndex, 14 below the qualifying score or 0 otherwise, which setScreen reads when the
   * screen advances.
   */
  private void drawResult(Graphics g) {
    int y = 30;
     int pointsBest = GameData.qualifyingScores[MainClass.instance.gameMode][series - 1];
    drawHeader(g);
    g.drawString(new StringBuffer().append(GameData.messages[23]).append(series).append("    ").append(GameData.messages[21]).append(pointsBest).toString(), screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
    drawRowBackground(0, g, y);
    g.drawString(MainClass.instance.playerNames[playerIds[0]], 24, y + 1, 0);
    StringBuffer rankText = new StringBuffer();
        String music;
    if (pointsBest > points[0]) {
      rankText.append(GameData.messages[24]);
      finishIndex = 14;
      music = GameCanvas.outOfTimeMusic;
    } else {
      rankText.append(GameData.messages[22]);
      finishIndex = 0;
      music = GameCanvas.qualifyMusic;
    } 
    if (tickCount % 32 > 16) {
      g.drawString(rankText.toString(), screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
      // Music starts once per 32-tick cycle, on the first tick the verdict text is visible.
      if (tickCount % 32 == 17)
        playMusicIfEnabled(music); 
    } 
    drawRowStats(g, y, 0);
    g.setColor(16777215);
    g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
  }
  
  private void drawHeader(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setFont(smallFont);
    g.setColor(16777215);
    StringBuffer sb;
    if (MainClass.instance.gameMode == 0) {
      sb = new StringBuffer().append("                   ").append(GameData.messages[11]).append("    ").append(GameData.messages[12]);
    } else {
      sb = new StringBuffer().append("                   ").append(GameData.messages[11]);
    } 
    // Shifts the header by half the width beyond 128; at 176 px wide it starts at x 30.
    g.drawString(sb.toString(), 6 - (128 - screenWidth) / 2, 7, 0);
  }
  
  private void drawRowBackground(int row, Graphics g, int y) {
    g.setColor(GameData.paletteColors[playerIds[row]]);
    g.fillRect(11, y, 160, 20);
    g.setColor(16777215);
  }
  
  private void drawRowStats(Graphics g, int y, int row) {
    y++;
    if (MainClass.instance.gameMode == 0) {
      // Mode 0 rows show points with attempts and the time used; mode 1 rows show the three dunks,
      // an arrow under the dropped one, and the total.
      drawNumber(g, 77, y, points[row], attempts[row], (byte)1);
      drawSmallNumber(g, 133, y + 6, secondsGone[row], hundredthsGone[row]);
    } else {
      drawNumber(g, 81, y + 5, dunkPoints[row][0], Byte.MAX_VALUE, Byte.MAX_VALUE);
      drawNumber(g, 99, y + 5, dunkPoints[row][1], Byte.MAX_VALUE, Byte.MAX_VALUE);
      drawNumber(g, 117, y + 5, dunkPoints[row][2], Byte.MAX_VALUE, Byte.MAX_VALUE);
      g.drawImage(arrowSprite.frames[0], 81 + worstDunk[row] * 18, y + 5, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, 138, y, points[row], (byte)0, Byte.MAX_VALUE);
    } 
  }
  
  private void drawTopHud(Graphics g) {
    // Flashes white behind the score after a point and red behind the clock in the last 10
    // seconds, each on every fourth tick.
    if (flashTimer > 0 && tickCount % 4 == 0) {
      g.setColor(16777215);
      g.fillRect(129, 4, 22, 16);
      flashTimer--;
    } 
    drawNumber(g, 120, 5, points[currentIndex], attempts[currentIndex], (byte)1);
    if (secondsLeft[currentIndex] < 10 && tickCount % 4 == 0) {
      g.setColor(16711680);
      g.fillRect(9, 9, 32, 10);
    } 
    drawSmallNumber(g, 10, 10, secondsLeft[currentIndex], hundredthsLeft[currentIndex]);
  }
  
  private void drawDunkHud(Graphics g) {
    int offset = 20;
    for (int i = 0; i < 3; i++) {
      if (flashTimer > 0 && tickCount % 4 == 0 && i == shotIndex) {
        g.setColor(16777215);
        g.fillRect(10 + i * offset - 1, 10, 18, 10);
        flashTimer--;
      } 
      drawNumber(g, 10 + i * offset, 11, dunkPoints[currentIndex][i], Byte.MAX_VALUE, Byte.MAX_VALUE);
    } 
    if (seriesOver == 1) {
      if (tickCount % 8 < 4)
        g.drawImage(arrowSprite.frames[0], 10 + worstDunk[currentIndex] * offset, 11, Graphics.TOP | Graphics.LEFT); 
      drawNumber(g, 10 + 6 * offset, 5, points[currentIndex], (byte)0, Byte.MAX_VALUE);
    } 
  }
  
  // A flag of Byte.MAX_VALUE draws the value with the small font instead of the large digits;
  // a quot of Byte.MAX_VALUE omits the trailing separator and flag digits.
  private void drawNumber(Graphics g, int x, int y, byte val, byte flag, byte quot) {
    if (flag != Byte.MAX_VALUE) {
      // Values of 100 or more draw a hundreds digit and lose 100; the tens always start 10 px in.
      // Example: 12 points, 15 attempts and quot 1 draw 1 and 2 large, separator frame 11, then 1
      // and 5 small.
      if (val / 100 != 0) {
        g.drawImage(digitSprite.frames[val / 100], x, y, Graphics.TOP | Graphics.LEFT);
        val = (byte)(val - 100);
      } 
      x += 10;
      g.drawImage(digitSprite.frames[val / 10], x, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(digitSprite.frames[val % 10], x + 10, y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(smallDigitSprite.frames[val / 10], x, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(smallDigitSprite.frames[val % 10], x + 8 - 1, y, Graphics.TOP | Graphics.LEFT);
    } 
    if (quot != Byte.MAX_VALUE) {
      g.drawImage(smallDigitSprite.frames[10 + quot], x + 20 - 1, y + 6, Graphics.TOP | Graphics.LEFT);
      g.drawImage(smallDigitSprite.frames[flag / 10], x + 20 - 1 + 8, y + 6, Graphics.TOP | Graphics.LEFT);
      g.drawImage(smallDigitSprite.frames[flag % 10], x + 20 - 1 + 16, y + 6, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Shows two digits, separator frame 10 and only the tens digit of the second value: 57 and 83
   * draw as 57, then the separator, then 8.
   */
  private void drawSmallNumber(Graphics g, int x, int y, byte val, byte flag) {
    g.drawImage(smallDigitSprite.frames[val / 10], x, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[val % 10], x + 8, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[10], x + 16, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[flag / 10], x + 16 + 6, y, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawBars(Graphics g) {
    if (stateTicks >= 20) {
        // Chooses which bar pair uses the lit sheet from the marker phase, then draws the markers
        // as white lines with black outlines.
        if (markerMoving == 0) {
          if (uprightTimer > 0 && uprightTimer <= 12) {
            drawBar(g, 0, 0);
            drawBar(g, 1, 1);
          } else {
            drawBar(g, 0, 1);
            drawBar(g, 1, 0);
          }
        } else {
          drawBar(g, 1, 1);
          drawBar(g, 0, 0);
        }

        g.setColor(0);
        g.fillRect(markerX - 1, markerY - 1, 4, 15);
        g.fillRect(uprightMarkerX - 1 - (-5), uprightMarkerY - 1, 15, 4);
        g.setColor(16777215);
        g.fillRect(markerX, markerY, 2, 13);
        g.fillRect(uprightMarkerX - (-5), uprightMarkerY, 13, 2);
      }

  }
  
  /**
   * upright 0 picks the horizontal bar pair, 1 the upright pair; lit picks the lit sheet.
   */
  private void drawBar(Graphics g, int upright, int lit) {
    if (upright == 0) {
      if (lit == 0) {
        g.drawImage(barSprite.frames[(flipMode == 0) ? 0 : 1], barX, 101, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barSprite.frames[(flipMode == 0) ? 3 : 4], barTargetX, 109, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(litBarSprite.frames[(flipMode == 0) ? 0 : 1], barX, 101, Graphics.TOP | Graphics.LEFT);
        g.drawImage(litBarSprite.frames[(flipMode == 0) ? 3 : 4], barTargetX, 109, Graphics.TOP | Graphics.LEFT);
      } 
    } else if (lit == 0) {
      g.drawImage(barSprite.frames[2], uprightBarX - 4, 26, Graphics.TOP | Graphics.LEFT);
      g.drawImage(barSprite.frames[5], uprightTargetX, 27, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(litBarSprite.frames[2], uprightBarX - 4, 26, Graphics.TOP | Graphics.LEFT);
      g.drawImage(litBarSprite.frames[5], uprightTargetX, 27, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Finished bars are lit, the first unfinished bar is drawn plain, and any later unfinished bars
   * are lit again.
   */
  private void drawDunkBars(Graphics g) {
    byte chain = 0;
    for (int i = 0; i < 3; i++) {
      if (barWaits[i] == Byte.MAX_VALUE) {
        drawDunkBar(g, (byte)1, i);
      } else {
        drawDunkBar(g, chain, i);
      } 
      if (barWaits[i] != Byte.MAX_VALUE)
        chain = 1; 
    } 
  }
  
  /**
   * Bars are stacked 12 px apart from y 144; a finished bar no longer shows its second segment.
   */
  private void drawDunkBar(Graphics g, byte lit, int slot) {
    int y = 144 + 12 * slot;
    if (lit == 0) {
      g.drawImage(barSprite.frames[0], -2, y, Graphics.TOP | Graphics.LEFT);
      if (barWaits[slot] != Byte.MAX_VALUE)
        g.drawImage(barSprite.frames[1], -2 + (barSprite.frames[0]).getWidth(), y, Graphics.TOP | Graphics.LEFT); 
      g.drawImage(barSprite.frames[2], -3 + targetPos[slot], y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(litBarSprite.frames[0], -2, y, Graphics.TOP | Graphics.LEFT);
      if (barWaits[slot] != Byte.MAX_VALUE)
        g.drawImage(litBarSprite.frames[1], -2 + (barSprite.frames[0]).getWidth(), y, Graphics.TOP | Graphics.LEFT); 
      g.drawImage(litBarSprite.frames[2], -3 + targetPos[slot], y, Graphics.TOP | Graphics.LEFT);
    } 
    g.setColor(0);
    g.fillRect(markerPos[slot] - 1, y, 5, 12);
    g.setColor(16777215);
    g.fillRect(markerPos[slot], y + 1, 3, 10);
  }
  
  /**
   * Draws the balls left, 4 - shotIndex, so five before the first shot. The last lane holds the
   * double ball, which blinks a trail when it is the only ball left; during a shake every ball is
   * offset by the rackShake table.
   */
  private void drawRack(Graphics g) {
    if (shotIndex != 4) {
      int lanes = 4 - shotIndex;
      for (int i = 0; i < lanes; i++) {
        int laneX = 98 - 15 * i;
        int laneY = 159 - 1 * i;
        if (rackShifting != 0) {
          laneX -= GameData.rackShake[rackShiftStep * 2];
          laneY -= GameData.rackShake[rackShiftStep * 2 + 1];
        } 
        if (facing == -1)
          laneX = screenWidth - laneX - ballSprite.frameWidth; 
        if (i == lanes - 1) {
          if ((tickCount % 4 == 0 || tickCount % 4 == 1) && lanes == 1)
            g.drawImage(trailSprite.frames[0], laneX - 3, laneY - 15, Graphics.TOP | Graphics.LEFT); 
          g.drawImage(doubleBallSprite.frames[rackShiftStep], laneX, laneY, Graphics.TOP | Graphics.LEFT);
          continue;
        } 
        g.drawImage(ballSprite.frames[rackShiftStep], laneX, laneY, Graphics.TOP | Graphics.LEFT);
      } 
    } 
    int rackX = 38;
    int flip = 0;
    if (facing == -1) {
      rackX = screenWidth - rackX - rackSprite.frameWidth;
      flip = 8192;
    } 
    g.drawImage(rackSprite.frames[(flip == 0) ? 0 : 1], rackX, 163, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * The fifth ball uses the double-ball frames.
   */
  private void drawBall(Graphics g) {
    if (phase != 0) {
      if (shotIndex == 4) {
        g.drawImage(doubleBallSprite.frames[spinFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(ballSprite.frames[spinFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
      } 
    } 
  }
  
  private void drawDunkBall(Graphics g) {
    if (phase == 2) {
      g.drawImage(ballSprite.frames[spinFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  private void drawNet(Graphics g) {
    g.drawImage(netSprite.frames[GameData.netFrames[netFrame]], 76, 37, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * The dunk net only appears once the hoop tiles are on screen.
   */
  private void drawDunkNet(Graphics g) {
    if (tileIndex >= 4)
      g.drawImage(netSprite.frames[GameData.netFrames[netFrame]], 76 + scrollOffset, 37, Graphics.TOP | Graphics.LEFT); 
  }
  
  /**
   * Moves to the next rack: paints its wall from the descriptor rows, whose count is passed along,
   * and sets facing (racks 1 and 4 are mirrored). It then resets the bars and reloads the player
   * sheet to match the facing.
   */
  private void nextRack() {
    rack = (byte)(rack + 1);
    switch (rack) {
      case 0:
        {
          int[][] wallValues = {{40, 38, 3, 0, 0, 2, 0, 24, 88, 24}, {40, 7, 4, 0, 0, 1, 0, 128},
                  {40, 7, 36, 0, 0, 1, 88, 128}, {0, 12, 127}, {40, 20, 12, 0, 0, 1, 0, 144},
                  {40, 20, 12, 0, 0, 1, 88, 144}, {0, 1, 127}, {40, 17, 14, 1, 0, 1, 88, 33},
                  {24, 45, 15, 1, 0, 1, 152, 68}};
          MainClass.instance.paintBackground(wallValues, 9);
          facing = 1;
          break;
        }
      case 1:
        {
          int[][] wallValues = {{40, 38, 3, 0, 0, 2, 0, 24, 88, 24}, {40, 7, 4, 0, 0, 1, 0, 128},
                  {40, 7, 36, 0, 0, 1, 88, 128}, {0, 3, 127}, {96, 20, 8, 0, 0, 1, 0, 144}, {0, 1, 127},
                  {32, 17, 10, 1, 0, 1, 77, 35}, {32, 42, 11, 1, 0, 1, 128, 68}};
          MainClass.instance.paintBackground(wallValues, 8);
          facing = -1;
          break;
        }
      case 2:
        {
          int[][] wallValues = {{40, 38, 3, 0, 0, 2, 0, 24, 88, 24}, {40, 7, 4, 0, 0, 1, 0, 128},
                  {40, 7, 36, 0, 0, 1, 88, 128}, {96, 20, 5, 0, 0, 1, 0, 144}, {32, 16, 6, 1, 0, 1, 53, 35},
                  {24, 38, 7, 1, 0, 1, 55, 75}};
          MainClass.instance.paintBackground(wallValues, 6);
          facing = 1;
          break;
        }
      case 3:
        {
          int[][] wallValues = {{40, 38, 3, 0, 0, 2, 0, 24, 88, 24}, {40, 7, 4, 0, 0, 1, 0, 128},
                  {40, 7, 36, 0, 0, 1, 88, 128}, {0, 17, 127}, {96, 20, 8, 0, 8192, 1, 0, 144},
                  {32, 17, 10, 1, 8192, 1, 11, 35}, {32, 42, 11, 1, 8192, 1, 0, 68}};
          MainClass.instance.paintBackground(wallValues, 7);
          facing = 1;
          break;
        }
      case 4:
        {
          int[][] wallValues = {{40, 38, 3, 0, 0, 2, 0, 24, 88, 24}, {40, 7, 4, 0, 0, 1, 0, 128},
                  {40, 7, 36, 0, 0, 1, 88, 128}, {0, 20, 127}, {40, 20, 12, 0, 8192, 1, 88, 144},
                  {40, 20, 12, 0, 8192, 1, 0, 144}, {40, 17, 14, 1, 8192, 1, 0, 33},
                  {24, 45, 15, 1, 8192, 1, 0, 68}};
          MainClass.instance.paintBackground(wallValues, 8);
          facing = -1;
          break;
        }
      default:
        break;
    } 
    // Bars and the sprite depend on the facing chosen above, so they are set last.
    resetBars();
    nextBallReady = 0;
    rackDone = 0;
    flashTimer = 0;
    loadPlayerSprite();
  }
}
