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
  
  public static int screenWidth;
  
  public static int screenHeight;
  
  public static int viewWidth;
  
  public static int viewHeight;
  
  public static Image backImage;
  
  public static Image[] tileImages;
  
  public static byte levelFlag;
  
  public static byte noticeState;
  
  public static byte bonusState;
  
  public static byte attacking;
  
  public static short scrollX;
  
  public static byte tileIndex;
  
  public static short scrollOffset;
  
  public static int scrollShift;
  
  public static byte scrollStep;
  
  public static PngSprite splashSprite;
  
  public static PngSprite readySprite;
  
  public static PngSprite ballSprite;
  
  public static PngSprite doubleBallSprite;
  
  public static PngSprite trailSprite;
  
  public static byte phase;
  
  public static int worldX;
  
  public static int worldY;
  
  public static int worldZ;
  
  public static int screenX;
  
  public static int screenY;
  
  public static int depth;
  
  public static byte frameOffset;
  
  public static byte level;
  
  public static byte moveIndex;
  
  public static byte animFrame;
  
  public static byte tickPhase;
  
  public static PngSprite netSprite;
  
  public static int eyeX;
  
  public static int eyeY;
  
  public static int eyeZ;
  
  public static int cameraDepth;
  
  public static byte spare;
  
  public static byte hitFrame;
  
  public static byte blinkFrame;
  
  public static byte blinkTimer;
  
  public static byte blinking;
  
  public static PngSprite rackSprite;
  
  public static byte animState;
  
  public static byte animIndex;
  
  public static PngSprite playerSprite;
  
  public static PngSprite dunkSprite;
  
  public static short spriteX;
  
  public static short spriteY;
  
  public static byte actionId;
  
  public static byte frameIndex;
  
  public static byte frameCount;
  
  public static byte frameTimer;
  
  public static byte playerCount;
  
  public static byte scoreDivisor;
  
  public static byte currentIndex;
  
  public static byte lastPicked;
  
  public static byte finishIndex;
  
  public static PngSprite digitSprite;
  
  public static PngSprite smallDigitSprite;
  
  public static byte[] points;
  
  public static byte[] bonusPoints;
  
  public static byte[] timerSeconds;
  
  public static byte[] subSeconds;
  
  public static byte[] laps;
  
  public static byte[] lapTime;
  
  public static byte[] racerState;
  
  public static byte[] racerIds;
  
  public static byte crashing;
  
  public static byte flashTimer;
  
  public static int[] totalPoints;
  
  public static int[] totalBonus;
  
  public static int[] sumSeconds;
  
  public static int[] sumTenths;
  
  public static byte tickAccum;
  
  public static byte[][] lanePoints;
  
  public static byte[] bestLane;
  
  public static byte[] charOrder;
  
  public static byte lastAction;
  
  public static PngSprite arrowSprite;
  
  public static int[] totalSpeed;
  
  public static PngSprite barSprite;
  
  public static PngSprite litBarSprite;
  
  public static byte drawCounter;
  
  public static byte speed;
  
  public static byte jumpReady;
  
  public static short leftBound;
  
  public static short gateX;
  
  public static byte direction;
  
  public static int flipMode;
  
  public static short rightLimit;
  
  public static short minX;
  
  public static short targetX;
  
  public static short hudX;
  
  public static short hudX2;
  
  public static short baseOffset;
  
  public static short lowY;
  
  public static byte rising;
  
  public static byte dropTimer;
  
  public static short playerX;
  
  public static short playerY;
  
  public static short hookX;
  
  public static short hookY;
  
  public static byte[] cooldowns;
  
  public static short[] lanePos;
  
  public static byte[] bodyWidths;
  
  public static short[] laneTargets;
  
  public static int[] frameSteps;
  
  public static short[] startX;
  
  public static short[] startY;
  
  public static short[] startZ;
  
  public static byte[][] frameDeltas;
  
  public static byte sideSign;
  
  public static String introMusic;
  
  public static String splashMusic;
  
  public static String basketMusic;
  
  public static String dunkMusic;
  
  public static String qualifyMusic;
  
  public static String outOfTimeMusic;
  
  public static Timer gameTimer;
  
  public static byte paused;
  
  public static byte idleFlag;
  
  public static byte visible;
  
  public static byte charIndex;
  
  public static byte orderIndex;
  
  public static byte ticksBudget;
  
  public static byte raceRound;
  
  public static byte rankWhole;
  
  public static byte rankFraction;
  
  private static byte introTicks;
  
  private long startTime;
  
  private static Command pauseCommand = new Command(GameData.commandLabels[0], Command.SCREEN, 1);
  
  private static Command menuCommand = new Command(GameData.commandLabels[1], Command.STOP, 2);
  
  private static Command resumeCommand = new Command(GameData.commandLabels[2], Command.SCREEN, 1);
  
  static Class resourceClass;
  
  private Random random;
  
  private byte moveSet;
  
  private byte facing;
  
  private byte stageIndex;
  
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
  
  private int tickCount;
  
  private int stateTicks;
  
  private byte screenState;
  
  private Font bigFont;

  private Font smallFont;
  
  private boolean frameReady;

  private boolean pendingAction;
  
  private byte pendingState;
    
  private byte pendingDelay;
  
  public int getHeight() {
      return 182;
  }
  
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
  
  public void switchScreen(byte screen) {
    gameTimer.cancel();
    MainClass.instance.setScreen(screen);
  }
  
  static Class getResourceClass() {
    return resourceClass;
  }
  
  static void clearPlayer() {
    try {
      musicPlayer = null;
    } catch (Exception e) {
      System.out.println(e);
    } 
  }
  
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
  
  protected synchronized void keyPressed(int keyCode) {
    if (screenState == 2 && stateTicks > 20) {
      if ((
          keyCode == KEY_NUM3 || keyCode == KEY_NUM1) && 
        MainClass.instance.gameMode == 0) {
        if (rising == 0 && 
          dropTimer == 0 && 
          level != 4)
          jumpReady = (byte)1; 
      } else if (getGameAction(keyCode) == FIRE || 
        keyCode == KEY_NUM5) {
        if (MainClass.instance.gameMode != 0) {
          for (int i = 0; i < 3; i++) {
            if (cooldowns[i] == 0)
              if (lanePos[i] < barSprite.frameSizes[0]) {
                if (i == 0) {
                  startAttack();
                } else if (i == 2) {
                  computeShot();
                } 
                cooldowns[i] = Byte.MAX_VALUE;
                break;
              }  
          } 
        } else if (rising > 0 && ((
          facing == 1 && playerX >= rightLimit) || (
          facing == -1 && playerX <= rightLimit))) {
          
          rising = 0;
          dropTimer = 1;
        } else if (dropTimer > 0 && hookY <= lowY) {
          dropTimer = 0;
          loadStage((byte)1);
          chooseTarget();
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
  
  private void setupRace() {
    MainClass.instance.loadSprites();
    if (MainClass.instance.gameMode == 0) {
      setupSolo((byte)(MainClass.instance.lastPlayer + 1));
    } else {
      setupMulti((byte)(MainClass.instance.lastPlayer + 1));
      orderIndex = 0;
      ticksBudget = 0;
    } 
    MainClass.instance.level = 0;
    if (playerCount == 1) {
      setScreen((byte)1);
    } else {
      setScreen((byte)7);
    } 
  }
  
  private void initCanvas() {
    System.gc();
    random = new Random();
    pendingAction = false;
    tickPhase = 0;
    raceRound = 0;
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
      introTicks = 0;
      setScreen((byte)8);
    } else {
      setupRace();
    } 
    if (MainClass.instance.state == 0) {
      addCommand(pauseCommand);
      addCommand(menuCommand);
      setCommandListener(this);
    } 
    startTimer();
  }
  
  private void resetRound() {
    frameReady = false;
    System.gc();
    pendingAction = false;
    tickCount = 0;
    stateTicks = 0;
    initMatrix();
    resetCamera();
    phase = 0;
    level = -1;
    if (MainClass.instance.gameMode == 0) {
      animState = 0;
      animIndex = 0;
      stageIndex = -1;
      facing = 1;
      loadStage((byte)0);
      resetRacerStats();
      nextStage();
      loadMusic(basketMusic);
    } else {
      resetPosition();
      loadNextCharacter();
      startAction((byte)0);
      resetLaneStats();
      loadCharacter();
      if (!MainClass.instance.vibration)
        loadMusic(dunkMusic); 
    } 
  }
  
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
      if (playerCount == 1) {
        if (finishIndex == 14) {
          if ((MainClass.instance.newRecords & 0x2) == 2) {
            switchScreen((byte)6);
          } else {
            switchScreen((byte)7);
          } 
        } else if (raceRound == 3) {
          screenState = 6;
        } else {
          screenState = 1;
        } 
      } else if (finishIndex == 14) {
        screenState = 1;
      } else if (finishIndex == 15) {
        byte[] tmp = new byte[playerCount];
        int cnt = 0;
        for (int i = 0; i < playerCount; i++) {
          if (racerState[playerCount - i - 1] == 1) {
            tmp[cnt] = racerIds[playerCount - i - 1];
            racerState[playerCount - i - 1] = 3;
            cnt++;
          } else {
            racerState[playerCount - i - 1] = 2;
          } 
        } 
        for (int i = 0; i < cnt; i++)
          racerIds[i] = tmp[i]; 
        screenState = 1;
      } else {
        screenState = 6;
      } 
      stateTicks = 0;
    } 
    synchronized (this) {
      if (screenState == 0) {
        splashSprite.path = "/sprites_pau_128.tar.png";
        splashSprite.row = 31;
        splashSprite.loadImages((byte)1);
      } else if (screenState == 1) {
        if (MainClass.instance.gameMode == 1)
          loadPlayerSprite(); 
        readySprite.paletteIndex = racerIds[currentIndex];
        readySprite.frames[0] = readySprite.buildImage((byte)0);
      } else if (screenState == 3) {
        recordResult((byte)0);
        if (playerCount == 1) {
          raceRound++;
          ticksBudget += 3;
        } else {
          racerState[currentIndex] = 1;
          lastPicked = racerIds[currentIndex];
          currentIndex++;
          if (currentIndex == playerCount || racerState[currentIndex] != 3) {
            finishIndex = resolveRank();
            currentIndex = 0;
            ticksBudget += 3;
          } else {
            sortRacers();
            finishIndex = 14;
          } 
        } 
        orderIndex = ticksBudget;
        noticeState = 0;
        bonusState = 0;
      } else if (screenState == 6) {
        recordResult((byte)1);
        readySprite.paletteIndex = racerIds[finishIndex];
        readySprite.frames[0] = readySprite.buildImage((byte)0);
        noticeState = 0;
        bonusState = 0;
        orderIndex = 0;
        ticksBudget = 0;
      } 
    } 
  }
  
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
    if (pendingAction && !frameReady && (pendingDelay == 0 || pendingDelay == 1)) {
      setScreen(pendingState);
      pendingAction = false;
      pendingDelay = 0;
      return;
    } 
    synchronized (this) {
      if (frameReady)
        return; 
      if (paused == 0 && visible == 0)
        tickCount++; 
      if (paused == 0 && visible == 0 && stateTicks < 536870911)
        stateTicks++; 
      if (pendingAction) {
        if (pendingDelay != 0)
          pendingDelay = (byte)(pendingDelay - 1); 
      } else if (screenState == 5) {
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
        introTicks++;
        if (introTicks == 2)
          setupRace(); 
      } else if (screenState == 2 && 
        paused == 0 && visible == 0 && 
        stateTicks >= 20) {
        updateRace();
      } 
      frameReady = true;
    } 
    repaint();
  }

  private void updateRace() {
    if (MainClass.instance.gameMode == 0) {
      if (levelFlag == 1)
        nextStage(); 
      updateTimer();
      advanceFrame();
      updateBlink();
      updateMotion();
      updateLean();
      updateJump();
      updateDrop();
    } else {
      advanceActionFrame();
      updateBlink();
      updateMultiMotion();
      updateScroll();
      updateHooks();
    } 
  }

  private void playMusicIfEnabled(String music) {
    if (MainClass.instance.sound && 
      paused == 0 && visible == 0)
      playMusic(music); 
  }

  private void vibrate2(int ms) {
    if (MainClass.instance.vibration)
      try {
        Display.getDisplay(MainClass.instance).vibrate(ms);
      } catch (IllegalStateException illegalStateException) {} 
  }
  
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
  
  private void resetRacerStats() {
    points[currentIndex] = 0;
    bonusPoints[currentIndex] = 0;
    timerSeconds[currentIndex] = 99;
    subSeconds[currentIndex] = 0;
    laps[currentIndex] = 0;
    lapTime[currentIndex] = 0;
    crashing = 0;
    flashTimer = 0;
  }
  
  private void resetLaneStats() {
    points[currentIndex] = 0;
    bestLane[currentIndex] = 0;
    lanePoints[currentIndex][0] = 0;
    lanePoints[currentIndex][1] = 0;
    lanePoints[currentIndex][2] = 0;
    flashTimer = 0;
  }
  
  // Counts the clock down by 4 hundredths per tick, plus one more every other tick.
  // Left and gone hundredths add up to 99, so the gone time shows two digits.
  private void updateTimer() {
    byte defaultSub = 4;
    byte extra = 5;
    byte carry = 0;
    if (crashing == 0) {
      tickAccum = (byte)(tickAccum + extra);
      if (tickAccum >= 10) {
        tickAccum = (byte)(tickAccum - 10);
        carry = 1;
      } 
      subSeconds[currentIndex] = (byte)(subSeconds[currentIndex] - (defaultSub + carry));
      lapTime[currentIndex] = (byte)(lapTime[currentIndex] + (defaultSub + carry));
      if (subSeconds[currentIndex] < 0) {
        lapTime[currentIndex] = (byte)-subSeconds[currentIndex];
        subSeconds[currentIndex] = (byte)(subSeconds[currentIndex] + 99);
        timerSeconds[currentIndex] = (byte)(timerSeconds[currentIndex] - 1);
        laps[currentIndex] = (byte)(laps[currentIndex] + 1);
        if (timerSeconds[currentIndex] < 0) {
          if ((rising == 0 && dropTimer == 0) || phase != 0) {
            crashing = 1;
          } else {
            scheduleCrash();
          } 
          noticeState = 1;
          timerSeconds[currentIndex] = 0;
          subSeconds[currentIndex] = 0;
          laps[currentIndex] = 99;
          lapTime[currentIndex] = 99;
        } 
      } 
    } 
  }
  
  private void scheduleCrash() {
    pendingAction = true;
    pendingState = 3;
    crashing = 0;
    pendingDelay = 20;
  }
  
  private void scheduleBonus() {
    pendingAction = true;
    pendingState = 3;
    bonusState = 1;
    pendingDelay = (byte)(20 + 10 * MainClass.instance.gameMode);
  }
  
  private void recordResult(byte mode) {
    if (MainClass.instance.gameMode == 0) {
      recordSoloResult(mode);
    } else {
      recordRoundResult(mode);
    } 
  }
  
  private void recordSoloResult(byte mode) {
    if (mode == 0) {
      int score = 0;
      if (points[currentIndex] > MainClass.instance.bestSeries[0]) {
        score = 1;
      } else if (points[currentIndex] == MainClass.instance.bestSeries[0]) {
        if (bonusPoints[currentIndex] > MainClass.instance.bestSeries[1]) {
          score = 1;
        } else if (bonusPoints[currentIndex] == MainClass.instance.bestSeries[1]) {
          if (laps[currentIndex] < MainClass.instance.bestSeries[2]) {
            score = 1;
          } else if (laps[currentIndex] == MainClass.instance.bestSeries[2] && lapTime[currentIndex] < MainClass.instance.bestSeries[3]) {
            
            score = 1;
          } 
        } 
      } 
      if (score == 1) {
        MainClass.instance.newRecords |= 0x2;
        MainClass.instance.bestSeries[0] = points[currentIndex];
        MainClass.instance.bestSeries[1] = bonusPoints[currentIndex];
        MainClass.instance.bestSeries[2] = laps[currentIndex];
        MainClass.instance.bestSeries[3] = lapTime[currentIndex];
        MainClass.instance.triplesHolders[4] = MainClass.instance.playerNames[racerIds[currentIndex]];
      } 
      totalPoints[racerIds[currentIndex]] = totalPoints[racerIds[currentIndex]] + points[currentIndex];
      totalBonus[racerIds[currentIndex]] = totalBonus[racerIds[currentIndex]] + bonusPoints[currentIndex];
      sumSeconds[racerIds[currentIndex]] = sumSeconds[racerIds[currentIndex]] + laps[currentIndex];
      sumTenths[racerIds[currentIndex]] = sumTenths[racerIds[currentIndex]] + lapTime[currentIndex];
    } else {
      int score = 0;
      computeRankStats(finishIndex);
      if (totalPoints[racerIds[finishIndex]] * 100 / scoreDivisor > MainClass.instance.averageRecords[playerCount - 1][0]) {
        score = 1;
      } else if (totalPoints[racerIds[finishIndex]] * 100 / scoreDivisor == MainClass.instance.averageRecords[playerCount - 1][0]) {
        if (totalBonus[racerIds[finishIndex]] > MainClass.instance.averageRecords[playerCount - 1][1]) {
          score = 1;
        } else if (totalBonus[racerIds[finishIndex]] == MainClass.instance.averageRecords[playerCount - 1][1]) {
          if (rankWhole < MainClass.instance.averageRecords[playerCount - 1][2]) {
            score = 1;
          } else if (rankWhole == MainClass.instance.averageRecords[playerCount - 1][2] && rankFraction < MainClass.instance.averageRecords[playerCount - 1][3]) {
            
            score = 1;
          } 
        } 
      } 
      if (score == 1) {
        MainClass.instance.newRecords |= 0x1;
        MainClass.instance.averageRecords[playerCount - 1][0] = totalPoints[racerIds[finishIndex]] * 100 / scoreDivisor;
        MainClass.instance.averageRecords[playerCount - 1][1] = totalBonus[racerIds[finishIndex]];
        MainClass.instance.averageRecords[playerCount - 1][2] = rankWhole;
        MainClass.instance.averageRecords[playerCount - 1][3] = rankFraction;
        MainClass.instance.triplesHolders[playerCount - 1] = MainClass.instance.playerNames[racerIds[finishIndex]];
      } 
    } 
  }
  
  private void computeRankStats(byte rank) {
    int customTotal = sumSeconds[racerIds[rank]];
    int customTenths = sumTenths[racerIds[rank]];
    customTotal += customTenths / 100;
    customTenths %= 100;
    rankWhole = (byte)(customTotal / scoreDivisor);
    rankFraction = (byte)((customTenths + customTotal % scoreDivisor * 100) / scoreDivisor);
  }
  
  private void recordRoundResult(byte mode) {
    if (mode == 0) {
      if (points[currentIndex] > MainClass.instance.bestSeries[4]) {
        MainClass.instance.newRecords |= 0x2;
        MainClass.instance.bestSeries[4] = points[currentIndex];
        MainClass.instance.matesHolders[4] = MainClass.instance.playerNames[racerIds[currentIndex]];
      } 
      totalSpeed[racerIds[currentIndex]] += points[currentIndex];
    } else if (totalSpeed[racerIds[finishIndex]] * 100 / scoreDivisor > MainClass.instance.averageRecords[playerCount - 1][4]) {
      MainClass.instance.newRecords |= 0x1;
      MainClass.instance.averageRecords[playerCount - 1][4] = totalSpeed[racerIds[finishIndex]] * 100 / scoreDivisor;
      MainClass.instance.matesHolders[playerCount - 1] = MainClass.instance.playerNames[racerIds[finishIndex]];
    } 
  }
  
  private void addPoint() {
    if (hitFrame != 0) {
      points[currentIndex] = (byte)(points[currentIndex] + 1);
      if (level == 4)
        points[currentIndex] = (byte)(points[currentIndex] + 1); 
    } 
    bonusPoints[currentIndex] = (byte)(bonusPoints[currentIndex] + 1);
    if (level == 4)
      bonusPoints[currentIndex] = (byte)(bonusPoints[currentIndex] + 1); 
    flashTimer = 6;
  }
  
  private void chooseLaneMove() {
    lanePoints[currentIndex][level] = lastAction;
    int score = 0;
    bestLane[currentIndex] = 0;
    if (level == 2) {
      for (int i = 0; i < 3; i++) {
        if (lanePoints[currentIndex][i] < lanePoints[currentIndex][bestLane[currentIndex]])
          bestLane[currentIndex] = (byte)i; 
      } 
      for (int i = 0; i < 3; i++) {
        if (i != bestLane[currentIndex])
          score += lanePoints[currentIndex][i]; 
      } 
      points[currentIndex] = (byte)score;
    } 
    flashTimer = 3;
  }
  
  private void resetPosition() {
    scrollX = 0;
    tileIndex = 0;
    attacking = 0;
    scrollStep = 8;
    updateScroll();
  }
  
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
  
  private void resetJumpPose() {
    int stageOffset = stageIndex * 6;
    if (facing == -1) {
      leftBound = (short)(screenWidth - 0 - barSprite.frameSizes[0]);
      gateX = (short)(screenWidth - (95 - stageOffset) - barSprite.frameSizes[2]);
      hudX = (short)(screenWidth - 27 - barSprite.frameSizes[1]);
      hudX2 = (short)(screenWidth - 26 - barSprite.frameSizes[3]);
      flipMode = 8192;
      playerX = (short)(leftBound + barSprite.frameSizes[0] - 5);
      minX = (short)(leftBound + 1);
      targetX = (short)(leftBound + 13 + stageOffset);
      rightLimit = (short)(leftBound + barSprite.frameSizes[0] - 71);
    } else {
      leftBound = 0;
      gateX = (short)(95 - stageOffset);
      hudX = 27;
      hudX2 = 26;
      flipMode = 0;
      playerX = (short)(leftBound + 3);
      minX = (short)(leftBound + barSprite.frameSizes[0] - 3);
      rightLimit = (short)(leftBound + 71 + 1);
      targetX = (short)(leftBound + 105 - stageOffset);
    } 
    playerY = 108;
    direction = (byte)(1 * facing);
    rising = 1;
    speed = 3;
    hookX = (short)(hudX - 2);
    hookY = (short)(26 + barSprite.frameSizes[0] - 5);
    lowY = (short)(26 + barSprite.frameSizes[0] - 71);
    baseOffset = 39;
    dropTimer = 0;
  }
  
  private void loadCharacter() {
      byte i = charIndex;
      bodyWidths = new byte[3];
      bodyWidths[0] = GameData.dunkSetups[i][2];
      bodyWidths[1] = GameData.dunkSetups[i][3];
      bodyWidths[2] = GameData.dunkSetups[i][4];
      laneTargets = new short[3];
      laneTargets[0] = (short)(-3 + bodyWidths[0] + 13);
      laneTargets[1] = (short)(-3 + bodyWidths[1] + 13);
      laneTargets[2] = (short)(-3 + bodyWidths[2] + 13);
      final int offset = 20;
      cooldowns = new byte[3];
      cooldowns[0] = (byte)(GameData.dunkSetups[i][5] + offset);
      cooldowns[1] = (byte)(GameData.dunkSetups[i][6] + offset);
      cooldowns[2] = (byte)(GameData.dunkSetups[i][7] + offset);
      lanePos = new short[3];
      lanePos[0] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
      lanePos[1] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
      lanePos[2] = (short)(barSprite.frameSizes[0] + barSprite.frameSizes[2] - 14);
  }
  
  private void updateJump() {
    if (stateTicks >= 20 && 
      paused == 0 && visible == 0) {
      if (rising > 0) {
        playerX = (short)(playerX + direction * speed);
        if (facing == -1) {
          if (direction == -1 && playerX <= minX) {
            playerX = minX;
            direction = (byte)-direction;
          } else if (direction == 1 && playerX >= rightLimit) {
            speed = 1;
            playerX = rightLimit;
            direction = (byte)-direction;
          } 
        } else if (direction == 1 && playerX >= minX) {
          playerX = minX;
          direction = (byte)-direction;
        } else if (direction == -1 && playerX <= rightLimit) {
          speed = 1;
          playerX = rightLimit;
          direction = (byte)-direction;
        } 
      } 
      if (dropTimer > 0 && dropTimer > 12) {
        hookY = (short)(hookY - 3);
        if (hookY <= 26) {
          dropTimer = 0;
          loadStage((byte)1);
          chooseTarget();
        } 
      } 
    } 
  }
  
  private void updateHooks() {
    if (stateTicks >= 20 && 
      paused == 0 && visible == 0) {
      for (int i = 0; i < 3; i++) {
        if (cooldowns[i] == 0) {
          lanePos[i] = (short)(lanePos[i] - 4);
          if (lanePos[i] <= 4) {
            if (i == 0) {
              startAttack();
            } else if (i == 2) {
              computeShot();
            } 
            cooldowns[i] = Byte.MAX_VALUE;
          } 
        } else if (cooldowns[i] != Byte.MAX_VALUE) {
          cooldowns[i] = (byte)(cooldowns[i] - 1);
        } 
      } 
    } 
  }
  
  private void updateDrop() {
    if (stateTicks >= 20) {
      if (dropTimer > 0 && dropTimer <= 12)
        dropTimer = (byte)(dropTimer + 1); 
      if (jumpReady == 1 && phase == 2 && moveIndex > 8 && level != 4) {
        jumpReady = 0;
        resetJumpPose();
      } 
    } 
  }
  
  // Picks the shot trajectory from the marker positions; far-off markers may miss.
  private void chooseTarget() {
    int dx = (playerX - targetX) * facing / 3;
    int dz = (hookY - baseOffset) / 3;
    int dist = (Math.abs(playerX - targetX) + Math.abs(hookY - baseOffset)) / 3;

    int minDist = Math.abs(playerX - targetX);
    int minDist2 = Math.abs(hookY - baseOffset);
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
    dx += 4;
    dz += 4;
    moveSet = matrix[dz][dx];
    sideSign = 1;
    if (dx > 0)
      sideSign = -1; 
    hitFrame = GameData.scoringSteps[moveSet];
  }
  
  private void computeShot() {
    byte i1 = GameData.barScores[0][Math.abs(lanePos[0] - laneTargets[0]) / 4];
    byte i2 = GameData.barScores[1][Math.abs(lanePos[1] - laneTargets[1]) / 4];
    byte i3 = GameData.barScores[2][Math.abs(lanePos[2] - laneTargets[2]) / 4];
    lastAction = (byte)(i1 + i2 + i3);
    if (50 - lastAction > 14) {
      lastAction = 30;
      moveSet = 13;
    } else {
      moveSet = 12;
    } 
    sideSign = 1;
    facing = 1;
  }
  
  private void setupSolo(byte players) {
    playerCount = players;
    scoreDivisor = 3;
    if (playerCount > 1)
      scoreDivisor = (byte)(playerCount - 1); 
    points = new byte[players];
    bonusPoints = new byte[players];
    timerSeconds = new byte[players];
    subSeconds = new byte[players];
    laps = new byte[players];
    lapTime = new byte[players];
    racerState = new byte[players];
    racerIds = new byte[players];
    totalPoints = new int[players];
    totalBonus = new int[players];
    sumSeconds = new int[players];
    sumTenths = new int[players];
    byte i;
    for (i = 0; i < playerCount; i++) {
      totalPoints[i] = 0;
      totalBonus[i] = 0;
      sumSeconds[i] = 0;
      sumTenths[i] = 0;
      racerState[i] = 3;
      racerIds[i] = (byte)randomIndex(playerCount - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (racerIds[i2] == racerIds[i]) {
          racerIds[i] = (byte)(racerIds[i] + 1);
          if (racerIds[i] == playerCount)
            racerIds[i] = 0; 
          i2 = -1;
        } 
      } 
    } 
    currentIndex = 0;
  }
  
  private void setupMulti(byte players) {
    playerCount = players;
    scoreDivisor = 3;
    if (playerCount > 1)
      scoreDivisor = (byte)(playerCount - 1); 
    points = new byte[players];
    bestLane = new byte[players];
    lanePoints = new byte[players][3];
    racerState = new byte[players];
    racerIds = new byte[players];
    charOrder = new byte[9];
    totalSpeed = new int[players];
    byte i;
    for (i = 0; i < playerCount; i++) {
      totalSpeed[i] = 0;
      racerState[i] = 3;
      racerIds[i] = (byte)randomIndex(playerCount - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (racerIds[i2] == racerIds[i]) {
          racerIds[i] = (byte)(racerIds[i] + 1);
          if (racerIds[i] == playerCount)
            racerIds[i] = 0; 
          i2 = -1;
        } 
      } 
    } 
    byte loops = 9;
    for (i = 0; i < loops; i++) {
      byte idx = (byte)randomIndex(loops - 1);
      byte i2;
      for (i2 = 0; i2 < i; i2 = (byte)(i2 + 1)) {
        if (charOrder[i2] == idx) {
          idx++;
          if (idx == loops)
            idx = 0; 
          i2 = -1;
        } 
      } 
      charOrder[i] = idx;
    } 
    currentIndex = 0;
  }
  
  private void loadPlayerSprite() {
    System.gc();
    if (MainClass.instance.gameMode == 0) {
      playerSprite.paletteIndex = racerIds[currentIndex];
      if (facing == 1) {
        playerSprite.path = "/sprites_player_red.tar.png";
      } else {
        playerSprite.path = "/sprites_player_red_flip.tar.png";
      } 
      playerSprite.loadImages((byte)1);
    } else {
      playerSprite.paletteIndex = racerIds[currentIndex];
      playerSprite.loadImages((byte)1);
    } 
  }
  
  private void loadNextCharacter() {
    System.gc();
    charIndex = charOrder[orderIndex];
    orderIndex = (byte)(orderIndex + 1);
    byte count = (byte)(GameData.dunkerLastSteps[charIndex + 5] + 1);
    byte[] indices = new byte[count + 1];
    indices[0] = count;
    byte order = 0;
    for (byte i = 0; i < indices[0]; i++) {
      if (GameData.dunkerSteps[charIndex + 5][i][3] == 1) {
        indices[order + 1] = (byte)GameData.dunkerSteps[charIndex + 5][i][0];
        order++;
      } 
    } 
    indices[0] = order;
    sortBytes(indices);
    dunkSprite.paletteIndex = racerIds[currentIndex];
    dunkSprite.loadSelected(indices);
    indices = null;
  }
  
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
  
  private void startAttack() {
    attacking = 1;
    startAction((byte)1);
    startStep();
  }
  
  private byte resolveRank() {
    byte cnt = 0;
    byte worst = (byte)playerCount;
    byte i = 0;
    for (i = 0; i < playerCount; i++) {
      if (racerState[i] == 1) {
        cnt++;
      } else {
        worst = i;
        break;
      } 
    } 
    sortRacers();
    racerState[worst - 1] = 0;
    if (cnt == 2)
      return 0; 
    return 15;
  }
  
  private void sortRacers() {
    if (MainClass.instance.gameMode == 0) {
      sortSolo();
    } else {
      sortMulti();
    } 
  }
  
  private void sortSolo() {
    for (byte i = 0; i < playerCount - 1; i = (byte)(i + 1)) {
      for (byte j = 0; j < playerCount - 1; j = (byte)(j + 1)) {
        int score = 0;
        if (racerState[j + 1] == 1)
          if (points[j] < points[j + 1]) {
            score = 1;
          } else if (points[j] == points[j + 1]) {
            if (bonusPoints[j] < bonusPoints[j + 1]) {
              score = 1;
            } else if (bonusPoints[j] == bonusPoints[j + 1]) {
              if (timerSeconds[j] < timerSeconds[j + 1]) {
                score = 1;
              } else if (timerSeconds[j] == timerSeconds[j + 1]) {
                if (subSeconds[j] < subSeconds[j + 1]) {
                  
                  score = 1;
                } else if (subSeconds[j] == subSeconds[j + 1]) {
                  
                  if (randomIndex(100) < 50)
                    score = 1; 
                } 
              } 
            } 
          }  
        if (score == 1) {
          byte tmp = timerSeconds[j];
          timerSeconds[j] = timerSeconds[j + 1];
          timerSeconds[j + 1] = tmp;
          tmp = subSeconds[j];
          subSeconds[j] = subSeconds[j + 1];
          subSeconds[j + 1] = tmp;
          tmp = laps[j];
          laps[j] = laps[j + 1];
          laps[j + 1] = tmp;
          tmp = lapTime[j];
          lapTime[j] = lapTime[j + 1];
          lapTime[j + 1] = tmp;
          tmp = points[j];
          points[j] = points[j + 1];
          points[j + 1] = tmp;
          tmp = bonusPoints[j];
          bonusPoints[j] = bonusPoints[j + 1];
          bonusPoints[j + 1] = tmp;
          tmp = racerIds[j];
          racerIds[j] = racerIds[j + 1];
          racerIds[j + 1] = tmp;
        } 
      } 
    } 
  }
  
  private void sortMulti() {
    for (byte i = 0; i < playerCount - 1; i = (byte)(i + 1)) {
      for (byte j = 0; j < playerCount - 1; j = (byte)(j + 1)) {
        int score = 0;
        if (racerState[j + 1] == 1)
          if (points[j] < points[j + 1]) {
            score = 1;
          } else if (points[j] == points[j + 1]) {
            if (lanePoints[j][bestLane[j]] < lanePoints[j + 1][bestLane[j + 1]]) {
              score = 1;
            } else if (lanePoints[j][bestLane[j]] == lanePoints[j + 1][bestLane[j + 1]]) {
              if (randomIndex(100) < 50)
                score = 1; 
            } 
          }  
        if (score == 1) {
          byte tmp = points[j];
          points[j] = points[j + 1];
          points[j + 1] = tmp;
          tmp = bestLane[j];
          bestLane[j] = bestLane[j + 1];
          bestLane[j + 1] = tmp;
          tmp = racerIds[j];
          racerIds[j] = racerIds[j + 1];
          racerIds[j + 1] = tmp;
          for (int k = 0; k < 3; k++) {
            tmp = lanePoints[j][k];
            lanePoints[j][k] = lanePoints[j + 1][k];
            lanePoints[j + 1][k] = tmp;
          } 
        } 
      } 
    } 
  }
  
  private void loadStage(byte action) {
    actionId = action;
    frameIndex = 0;
    frameCount = GameData.shooterLastSteps[actionId];
    frameTimer = (byte)GameData.shooterSteps[actionId][frameIndex][1];
  }
  
  private void startAction(byte action) {
    if (action == 0) {
      spriteX = GameData.dunkSetups[charIndex][0];
      spriteY = 73;
      frameCount = 0;
    } 
    actionId = action;
    frameIndex = 0;
    frameCount = GameData.dunkerLastSteps[actionId];
    frameTimer = 2;
    spriteX = (short)(spriteX + GameData.dunkerSteps[actionId][frameIndex][1]);
    spriteY = (short)(spriteY + GameData.dunkerSteps[actionId][frameIndex][2]);
    if (attacking == 1) {
      scrollX = (short)(scrollX + scrollStep);
      scrollStep = (byte)(scrollStep << 1);
      if (scrollStep > 25)
        scrollStep = 25; 
    } 
  }
  
  private void advanceFrame() {
    frameTimer = (byte)(frameTimer - 1);
    if (frameTimer == 0)
      if (frameIndex < frameCount) {
        frameIndex++;
        frameTimer = (byte)GameData.shooterSteps[actionId][frameIndex][1];
        if (actionId == 1 && frameIndex == 2)
          startJump(); 
      }  
  }
  
  private void advanceActionFrame() {
    frameTimer = (byte)(frameTimer - 1);
    if (frameTimer == 0)
      if (frameIndex < frameCount) {
        frameIndex++;
        frameTimer = 2;
        spriteX = (short)(spriteX + GameData.dunkerSteps[actionId][frameIndex][1]);
        spriteY = (short)(spriteY + GameData.dunkerSteps[actionId][frameIndex][2]);
        if (attacking == 1) {
          scrollX = (short)(scrollX + scrollStep);
          scrollStep = (byte)(scrollStep << 1);
          if (scrollStep > 25)
            scrollStep = 25; 
        } 
      } else if (actionId == 1) {
        startAction((byte)(charIndex + 5));
      } else if (actionId > 4) {
        int tmp = 2;
        if (lastAction >= 42) {
          tmp = 3;
        } else if (lastAction == 30) {
          tmp = 4;
        } 
        startAction((byte)tmp);
        chooseLaneMove();
      }  
  }
  
  private void drawPlayerSprite(Graphics g) {
    int frame = GameData.shooterSteps[actionId][frameIndex][0];
    int posX = GameData.shooterSteps[actionId][frameIndex][2];
    int posY = GameData.shooterSteps[actionId][frameIndex][3] - 24;
    if (facing == -1) {
      posX = viewWidth - posX - playerSprite.frameSizes[frame * 2];
    } 
    if (playerSprite.pngFlag == 1)
      g.drawImage(playerSprite.frames[frame], posX, posY, Graphics.TOP | Graphics.LEFT); 
  }
  
  private void drawRivalSprite(Graphics g) {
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
  
  private void updateLean() {
    if (animState == 1) {
      animIndex = 0;
      animState = 2;
    } else if (animState == 2) {
      animIndex = (byte)(animIndex + 1);
      if (animIndex == 4) {
        animIndex = 0;
        animState = 0;
      } 
    } 
  }
  
  private void startJump() {
    moveIndex = 0;
    animFrame = 0;
    phase = 1;
    animState = 1;
    level = (byte)(level + 1);
  }
  
  private void startStep() {
    moveIndex = 0;
    animFrame = 0;
    phase = 1;
    level = (byte)(level + 1);
  }
  
  private void updateMotion() {
    if (phase != 0)
      if (phase > 1) {
        if (moveIndex < frameSteps[moveSet] - 1) {
          if (moveIndex == hitFrame && hitFrame != 0) {
            startBlink();
            addPoint();
          } else if (moveIndex == 25 && hitFrame == 0) {
            bonusPoints[currentIndex] = (byte)(bonusPoints[currentIndex] + 1);
            if (level == 4)
              bonusPoints[currentIndex] = (byte)(bonusPoints[currentIndex] + 1); 
          } 
          int idx = moveIndex * 3;
          worldX += frameDeltas[moveSet][idx];
          worldY += frameDeltas[moveSet][idx + 1];
          worldZ += frameDeltas[moveSet][idx + 2];
          moveIndex++;
          advanceMotion();
        } else {
          phase = 0;
          if (crashing == 1)
            scheduleCrash(); 
          if (level == 4) {
            if (stageIndex == 4) {
              scheduleBonus();
            } else {
              levelFlag = 1;
              level = -1;
            } 
          } else if (rising == 0 && dropTimer == 0) {
            resetJumpPose();
            jumpReady = 0;
          } 
        } 
      } else if (GameData.shooterSteps[actionId][frameIndex][4] == 65535) {
        worldX = startX[moveSet];
        worldY = startY[moveSet];
        worldZ = startZ[moveSet];
        advanceMotion();
        phase = 2;
      } else {
        screenX = GameData.shooterSteps[actionId][frameIndex][4];
        screenY = GameData.shooterSteps[actionId][frameIndex][5];
        frameOffset = 0;
        if (facing == -1)
          screenX = viewWidth - screenX - ballSprite.frameWidth; 
      }  
  }
  
  private void updateMultiMotion() {
    if (phase != 0) {
      tickPhase = (byte)(tickPhase + 1);
      if (tickPhase == 2)
        tickPhase = 0; 
      if (phase > 1 && tickPhase == 0) {
        if (moveIndex < frameSteps[moveSet] - 1) {
          int idx = moveIndex * 3;
          worldX += frameDeltas[moveSet][idx];
          worldY += frameDeltas[moveSet][idx + 1];
          worldZ += frameDeltas[moveSet][idx + 2];
          moveIndex++;
          advanceMotion();
        } else {
          phase = 0;
          if (level == 2) {
            scheduleBonus();
            level = -1;
          } else {
            resetPosition();
            loadNextCharacter();
            startAction((byte)0);
            loadCharacter();
          } 
        } 
      } else if (actionId > 4 && 
        frameIndex == GameData.dunkSetups[charIndex][1]) {
        worldX = startX[moveSet];
        worldY = startY[moveSet];
        worldZ = startZ[moveSet];
        advanceMotion();
        if (phase != 2)
          startBlink(); 
        phase = 2;
      } 
    } 
  }
  
  // Projects the ball's world position to screen coordinates (fixed point, scaled by 1024).
  private void advanceMotion() {
    animFrame = (byte)(animFrame + 1);
    if (animFrame > 3)
      animFrame = 0; 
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
  
  private void resetCamera() {
    eyeX = 0;
    eyeY = 120;
    eyeZ = 232;
    int eyeDX = eyeX - camOffsetX;
    int eyeDY = eyeY - camOffsetY;
    int eyeDZ = eyeZ - camOffsetZ;
    int sZ = rotG * eyeDX + rotH * eyeDY + rotI * eyeDZ;
    cameraDepth = sZ >> 10;
    blinking = 0;
    blinkFrame = 0;
  }
  
  private void startBlink() {
    blinkFrame = 0;
    blinkTimer = 2;
    blinking = 1;
    if (MainClass.instance.gameMode == 0) {
      playMusicIfEnabled(basketMusic);
    } else if (moveSet == 12) {
      vibrate2(200);
      if (!MainClass.instance.vibration)
        playMusicIfEnabled(dunkMusic); 
    } 
  }
  
  private void updateBlink() {
    if (blinking == 1) {
      blinkTimer = (byte)(blinkTimer - 1);
      if (blinkTimer == 0) {
        blinkFrame = (byte)(blinkFrame + 1);
        if (blinkFrame >= 4) {
          blinking = 0;
          blinkFrame = 0;
        } 
        blinkTimer = 2;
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
    int index = Math.abs(random.nextInt()) % 100 / (101 / (maxIndex + 1));
    if (index > maxIndex)
      index = maxIndex; 
    return index;
  }
  
  private void paintFrame(Graphics g) {
    if (!frameReady)
      return; 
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
        g.setColor(GameData.paletteColors[racerIds[i]]);
        g.fillRect(10, py - 1, screenWidth - 20, 21);
        g.setColor(16777215);
        g.drawString(MainClass.instance.playerNames[racerIds[i]], screenWidth / 2, py, Graphics.TOP | Graphics.HCENTER);
      } 
      g.setFont(smallFont);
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
        g.drawString(new StringBuffer().append(GameData.messages[21]).append(GameData.qualifyingScores[MainClass.instance.gameMode][raceRound]).toString(), 50, 100, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(GameData.messages[23]).append(raceRound + 1);
      } else {
        sb = new StringBuffer().append(MainClass.instance.playerNames[racerIds[currentIndex]]);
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
      StringBuffer name = new StringBuffer().append(MainClass.instance.playerNames[racerIds[finishIndex]]);
      if (MainClass.instance.gameMode == 0) {
        g.setFont(bigFont);
        g.drawString(name.toString(), 50, 38, Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);
        g.drawString(GameData.messages[9], 50, 70, Graphics.TOP | Graphics.HCENTER);
        computeRankStats(finishIndex);
        g.drawString(new StringBuffer().append(rankWhole).append(".").append(rankFraction).toString(), 50, 90, Graphics.TOP | Graphics.HCENTER);
        g.drawString(GameData.messages[10], 50, 110, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(totalPoints[racerIds[finishIndex]] / scoreDivisor);
        sb.append(".").append(totalPoints[racerIds[finishIndex]] * 100 / scoreDivisor % 100);
        g.drawString(sb.toString(), 50, 130, Graphics.TOP | Graphics.HCENTER);
      } else {
        g.setFont(bigFont);
        g.drawString(name.toString(), 50, 44, Graphics.TOP | Graphics.HCENTER);
        g.setFont(smallFont);
        g.drawString(GameData.messages[10], 50, 85, Graphics.TOP | Graphics.HCENTER);
        sb = new StringBuffer().append(totalSpeed[racerIds[finishIndex]] / scoreDivisor);
        sb.append(".").append(totalSpeed[racerIds[finishIndex]] * 100 / scoreDivisor % 100);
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

  private void paintGame(Graphics g) {
    if (MainClass.instance.gameMode == 0) {
      g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (depth < cameraDepth - 10) {
        drawCrowd(g);
        drawPlayerBody(g);
      } else {
        drawPlayerBody(g);
        drawCrowd(g);
      } 
      drawTrack(g);
      drawPlayerSprite(g);
      updateJump();
      drawPlayerHud(g);
      drawTopHud(g);
      if (paused != 0) {
        drawBanner(g);
      } else if (levelFlag != 0) {
        drawMessage(GameData.messages[2], g, 268435200);
      } else if (noticeState == 1) {
        drawMessage(GameData.messages[3], g, 268369920);
      } else if (bonusState == 1) {
        drawMessage(GameData.messages[4], g, 268435200);
      } else if (stateTicks < 20) {
        drawMessage(GameData.messages[1], g,263127034);
      } 
    } else {
      drawBackground(g);
      drawCounter++;
      if (drawCounter >= 2) {
        updateHooks();
        drawCounter = 0;
      } 
      drawPlayerNow(g);
      drawCrowdFar(g);
      drawRivalSprite(g);
      drawRivals(g);
      drawLaneHud(g);
      if (paused != 0) {
        drawBanner(g); 
      } else if (stateTicks < 20) {
        drawMessage(GameData.messages[1], g, 263127034);
      } else if (bonusState == 1) {
        drawMessage(GameData.messages[4], g, 268435200);
      } else if (cooldowns[0] != 0 && cooldowns[0] != Byte.MAX_VALUE) {
        drawMessage(new StringBuffer().append(GameData.messages[5]).append(Integer.toString(level + 2)).toString(), g, 268435200);
      } 
    } 
  }

  private void drawMessage(String msg, Graphics g, int col0) {
    int msgY = 46;
    if (MainClass.instance.gameMode == 1)
      msgY = 56; 
    g.setColor(0);
    g.fillRoundRect(30, msgY - 24, screenWidth - 60, 24, 16, 10);
    g.setColor(col0);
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
  
  private void drawRanking(Graphics g) {
    int y = 30;
    drawHeader(g);
    for (int i = 0; i < playerCount; i++) {
      StringBuffer s2;
      StringBuffer s1 = new StringBuffer().append(i + 1).append(" ").append(MainClass.instance.playerNames[racerIds[i]]);
      if (lastPicked == racerIds[i] && stateTicks < 60) {
        s2 = new StringBuffer();
        if (stateTicks % 8 > 4)
          drawRowBackground(i, g, y); 
      } else if (racerState[i] == 0 && stateTicks > 60) {
        s2 = new StringBuffer();
        drawRowBackground(i, g, y);
        if (stateTicks > 60)
          if (tickCount % 16 > 8) {
            s2.append(GameData.messages[14]);
          } else {
            drawRowStats(g, y, i);
          }  
      } else if (racerState[i] == 2) {
        s2 = new StringBuffer().append(GameData.messages[14]);
        g.setColor(GameData.paletteColors[racerIds[i]]);
      } else {
        s2 = new StringBuffer();
        drawRowBackground(i, g, y);
      } 
      g.drawString(s1.toString(), 24, y + 1, 0);
      g.drawString(s2.toString(), 93, y + 1, 0);
      if (racerState[i] == 1 || (stateTicks < 60 && racerState[i] == 0))
        drawRowStats(g, y, i); 
      y += 20;
    } 
    if (stateTicks > 60) {
      g.setColor(16777215);
      g.drawString(GameData.messages[(pendingDelay == 0) ? 6 : 26], screenWidth / 2, 162, Graphics.TOP | Graphics.HCENTER);
    } 
  }
  
  private void drawResult(Graphics g) {
    int y = 30;
     int pointsBest = GameData.qualifyingScores[MainClass.instance.gameMode][raceRound - 1];
    drawHeader(g);
    g.drawString(new StringBuffer().append(GameData.messages[23]).append(raceRound).append("    ").append(GameData.messages[21]).append(pointsBest).toString(), screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
    drawRowBackground(0, g, y);
    g.drawString(MainClass.instance.playerNames[racerIds[0]], 24, y + 1, 0);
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
    g.drawString(sb.toString(), 6 - (128 - screenWidth) / 2, 7, 0);
  }
  
  private void drawRowBackground(int row, Graphics g, int y) {
    g.setColor(GameData.paletteColors[racerIds[row]]);
    g.fillRect(11, y, 160, 20);
    g.setColor(16777215);
  }
  
  private void drawRowStats(Graphics g, int y, int row) {
    y++;
    if (MainClass.instance.gameMode == 0) {
      drawNumber(g, 77, y, points[row], bonusPoints[row], (byte)1);
      drawSmallNumber(g, 133, y + 6, laps[row], lapTime[row]);
    } else {
      drawNumber(g, 81, y + 5, lanePoints[row][0], Byte.MAX_VALUE, Byte.MAX_VALUE);
      drawNumber(g, 99, y + 5, lanePoints[row][1], Byte.MAX_VALUE, Byte.MAX_VALUE);
      drawNumber(g, 117, y + 5, lanePoints[row][2], Byte.MAX_VALUE, Byte.MAX_VALUE);
      g.drawImage(arrowSprite.frames[0], 81 + bestLane[row] * 18, y + 5, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, 138, y, points[row], (byte)0, Byte.MAX_VALUE);
    } 
  }
  
  private void drawTopHud(Graphics g) {
    if (flashTimer > 0 && tickCount % 4 == 0) {
      g.setColor(16777215);
      g.fillRect(129, 4, 22, 16);
      flashTimer--;
    } 
    drawNumber(g, 120, 5, points[currentIndex], bonusPoints[currentIndex], (byte)1);
    if (timerSeconds[currentIndex] < 10 && tickCount % 4 == 0) {
      g.setColor(16711680);
      g.fillRect(9, 9, 32, 10);
    } 
    drawSmallNumber(g, 10, 10, timerSeconds[currentIndex], subSeconds[currentIndex]);
  }
  
  private void drawLaneHud(Graphics g) {
    int offset = 20;
    for (int i = 0; i < 3; i++) {
      if (flashTimer > 0 && tickCount % 4 == 0 && i == level) {
        g.setColor(16777215);
        g.fillRect(10 + i * offset - 1, 10, 18, 10);
        flashTimer--;
      } 
      drawNumber(g, 10 + i * offset, 11, lanePoints[currentIndex][i], Byte.MAX_VALUE, Byte.MAX_VALUE);
    } 
    if (bonusState == 1) {
      if (tickCount % 8 < 4)
        g.drawImage(arrowSprite.frames[0], 10 + bestLane[currentIndex] * offset, 11, Graphics.TOP | Graphics.LEFT); 
      drawNumber(g, 10 + 6 * offset, 5, points[currentIndex], (byte)0, Byte.MAX_VALUE);
    } 
  }
  
  // A flag of Byte.MAX_VALUE draws the value with the small font instead of the large digits;
  // a quot of Byte.MAX_VALUE omits the trailing separator and flag digits.
  private void drawNumber(Graphics g, int x, int y, byte val, byte flag, byte quot) {
    if (flag != Byte.MAX_VALUE) {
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
  
  private void drawSmallNumber(Graphics g, int x, int y, byte val, byte flag) {
    g.drawImage(smallDigitSprite.frames[val / 10], x, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[val % 10], x + 8, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[10], x + 16, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(smallDigitSprite.frames[flag / 10], x + 16 + 6, y, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawPlayerHud(Graphics g) {
    if (stateTicks >= 20) {
        if (rising == 0) {
          if (dropTimer > 0 && dropTimer <= 12) {
            drawStartGate(g, 0, 0);
            drawStartGate(g, 1, 1);
          } else {
            drawStartGate(g, 0, 1);
            drawStartGate(g, 1, 0);
          }
        } else {
          drawStartGate(g, 1, 1);
          drawStartGate(g, 0, 0);
        }

        g.setColor(0);
        g.fillRect(playerX - 1, playerY - 1, 4, 15);
        g.fillRect(hookX - 1 - (-5), hookY - 1, 15, 4);
        g.setColor(16777215);
        g.fillRect(playerX, playerY, 2, 13);
        g.fillRect(hookX - (-5), hookY, 13, 2);
      }

  }
  
  private void drawStartGate(Graphics g, int ring, int row) {
    if (ring == 0) {
      if (row == 0) {
        g.drawImage(barSprite.frames[(flipMode == 0) ? 0 : 1], leftBound, 101, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barSprite.frames[(flipMode == 0) ? 3 : 4], gateX, 109, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(litBarSprite.frames[(flipMode == 0) ? 0 : 1], leftBound, 101, Graphics.TOP | Graphics.LEFT);
        g.drawImage(litBarSprite.frames[(flipMode == 0) ? 3 : 4], gateX, 109, Graphics.TOP | Graphics.LEFT);
      } 
    } else if (row == 0) {
      g.drawImage(barSprite.frames[2], hudX - 4, 26, Graphics.TOP | Graphics.LEFT);
      g.drawImage(barSprite.frames[5], hudX2, 27, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(litBarSprite.frames[2], hudX - 4, 26, Graphics.TOP | Graphics.LEFT);
      g.drawImage(litBarSprite.frames[5], hudX2, 27, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  private void drawRivals(Graphics g) {
    byte chain = 0;
    for (int i = 0; i < 3; i++) {
      if (cooldowns[i] == Byte.MAX_VALUE) {
        drawRival(g, (byte)1, i);
      } else {
        drawRival(g, chain, i);
      } 
      if (cooldowns[i] != Byte.MAX_VALUE)
        chain = 1; 
    } 
  }
  
  private void drawRival(Graphics g, byte variant, int slot) {
    int y = 144 + 12 * slot;
    if (variant == 0) {
      g.drawImage(barSprite.frames[0], -2, y, Graphics.TOP | Graphics.LEFT);
      if (cooldowns[slot] != Byte.MAX_VALUE)
        g.drawImage(barSprite.frames[1], -2 + (barSprite.frames[0]).getWidth(), y, Graphics.TOP | Graphics.LEFT); 
      g.drawImage(barSprite.frames[2], -3 + bodyWidths[slot], y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.drawImage(litBarSprite.frames[0], -2, y, Graphics.TOP | Graphics.LEFT);
      if (cooldowns[slot] != Byte.MAX_VALUE)
        g.drawImage(litBarSprite.frames[1], -2 + (barSprite.frames[0]).getWidth(), y, Graphics.TOP | Graphics.LEFT); 
      g.drawImage(litBarSprite.frames[2], -3 + bodyWidths[slot], y, Graphics.TOP | Graphics.LEFT);
    } 
    g.setColor(0);
    g.fillRect(lanePos[slot] - 1, y, 5, 12);
    g.setColor(16777215);
    g.fillRect(lanePos[slot], y + 1, 3, 10);
  }
  
  private void drawTrack(Graphics g) {
    if (level != 4) {
      int lanes = 4 - level;
      for (int i = 0; i < lanes; i++) {
        int laneX = 98 - 15 * i;
        int laneY = 159 - 1 * i;
        if (animState != 0) {
          laneX -= GameData.rackShake[animIndex * 2];
          laneY -= GameData.rackShake[animIndex * 2 + 1];
        } 
        if (facing == -1)
          laneX = screenWidth - laneX - ballSprite.frameWidth; 
        if (i == lanes - 1) {
          if ((tickCount % 4 == 0 || tickCount % 4 == 1) && lanes == 1)
            g.drawImage(trailSprite.frames[0], laneX - 3, laneY - 15, Graphics.TOP | Graphics.LEFT); 
          g.drawImage(doubleBallSprite.frames[animIndex], laneX, laneY, Graphics.TOP | Graphics.LEFT);
          continue;
        } 
        g.drawImage(ballSprite.frames[animIndex], laneX, laneY, Graphics.TOP | Graphics.LEFT);
      } 
    } 
    int hudX = 38;
    int flip = 0;
    if (facing == -1) {
      hudX = screenWidth - hudX - rackSprite.frameWidth;
      flip = 8192;
    } 
    g.drawImage(rackSprite.frames[(flip == 0) ? 0 : 1], hudX, 163, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawPlayerBody(Graphics g) {
    if (phase != 0) {
      if (level == 4) {
        g.drawImage(doubleBallSprite.frames[animFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(ballSprite.frames[animFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
      } 
    } 
  }
  
  private void drawPlayerNow(Graphics g) {
    if (phase == 2) {
      g.drawImage(ballSprite.frames[animFrame + frameOffset], screenX, screenY - 24, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  private void drawCrowd(Graphics g) {
    g.drawImage(netSprite.frames[GameData.netFrames[blinkFrame]], 76, 37, Graphics.TOP | Graphics.LEFT);
  }
  
  private void drawCrowdFar(Graphics g) {
    if (tileIndex >= 4)
      g.drawImage(netSprite.frames[GameData.netFrames[blinkFrame]], 76 + scrollOffset, 37, Graphics.TOP | Graphics.LEFT); 
  }
  
  private void nextStage() {
    stageIndex = (byte)(stageIndex + 1);
    switch (stageIndex) {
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
    resetJumpPose();
    jumpReady = 0;
    levelFlag = 0;
    flashTimer = 0;
    loadPlayerSprite();
  }
}
