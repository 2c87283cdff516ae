/**
 * Runs one round of a catching game on a 240x320 screen: launchers on up to three rows fire
 * objects along a fixed 60-point path, objects leaving the path fall under gravity, and the player
 * moves a catcher between the left and right lanes of each row to catch them in a short age
 * window. All state is static, so the constructor loads the graphics and allocates fixed pools,
 * then one of startClassic, startMode or buildSequence picks the rules, run drives the frame loop
 * and any ending screen, and release drops everything. Each frame run reads keys, then runs
 * updateShake, updateHits, updateEntities, updateCollisions, updateMoles, updatePlayers,
 * updateTimers and the sparks, then spawnTargets, before render may draw the scene. Objects move
 * between pools by slot state: a charged launcher creates a path object, a path object that
 * reaches the end becomes a falling object, and a falling object that lands becomes a ground
 * entity.
 */
public final class Game
{
  private static javax.microedition.lcdui.Graphics graphics;
  private static MainCanvas canvas;
  /**
   * Index into every per-setting table in Tables: it picks the art, path endpoints and offsets,
   * and which ground-entity family runs (settings 0 and 4 share one, while 1, 2 and 3 each have
   * their own).
   */
  private static int setting = 0;
  /**
   * Rows in use; launcher slots and lanes run 0..rowCount*2-1, and the catcher row stays within
   * 0..rowCount-1. The six-entry launcher arrays allow at most three rows.
   */
  private static int rowCount = 0;
  /**
   * Largest lane distance spawnTargets accepts between the previous launch and the next one;
   * random mode rerolls it as 1 + randomInt(3).
   */
  private static int spread = 0;
  /**
   * Base spawn interval in frames; spawnTargets subtracts alertLevel from it and clamps the result
   * to at least 5. Classic catches can lower it by 2 at a time, and random mode rerolls it.
   */
  private static int difficulty = 0;
  /**
   * Spawn adjustment from the last special catch: a positive value shortens the interval and -10
   * lengthens it. Any nonzero value stops kinds 1 and 2 from being launched. updateShake clears it
   * when alertTimer reaches 0.
   */
  private static int alertLevel = 0;
  /**
   * Frames left for alertLevel, set to 150 by each special catch; render blinks the alert image
   * once it is 30 or less.
   */
  private static int alertTimer = 0;
  /**
   * Path points advanced per frame. The path has 60 points, so a value of 2 takes an object from
   * launcher to drop in 30 frames.
   */
  private static int tickSpeed = 2;
  /**
   * When false, spawnTargets never picks the same launcher twice in a row.
   */
  private static boolean repeatAllowed = false;
  /**
   * Rule set: 0 is classic, 1 the fixed sequence from buildSequence, and 2, 4 and 8 the target
   * modes from startMode. It decides scoring, which HUD parts render draws and how the round ends.
   */
  private static int gameType = 0;
  /**
   * Round state: 100 is play. run leaves its loop on 102 (lives gone), 103 or 106 (pause menu
   * choices), 104/105 (sequence finished, target met or not) and 107/108 (target mode finished,
   * met or not). Catches and spawns happen only at 100.
   */
  static int screenState;
  /**
   * Score, drawn as five digits; only the wrong-kind penalty in modes 4 and 8 ever lowers it.
   */
  static int hitCount = 0;
  /**
   * Lives for modes 0 and 1; startClassic sets 5, and each gain in this class first checks that
   * there are fewer than 5.
   */
  static int lives;
  private static ResourceArchive resources;
  private static Sprite catcherSprite;
  private static Sprite catcherOverlay;
  private static Sprite effectSprite;
  private static Sprite entitySprite;
  private static Sprite cursorSprite;
  static javax.microedition.lcdui.Image backgroundImage;
  private static javax.microedition.lcdui.Image starImage;
  private static javax.microedition.lcdui.Image pointerImage;
  private static javax.microedition.lcdui.Image holeImage;
  private static javax.microedition.lcdui.Image scoreImage;
  private static javax.microedition.lcdui.Image markerImage;
  private static javax.microedition.lcdui.Image splatImage;
  private static javax.microedition.lcdui.Image flyImage;
  private static javax.microedition.lcdui.Image cellImage;
  private static javax.microedition.lcdui.Image bombImage;
  private static javax.microedition.lcdui.Image livesImage;
  private static javax.microedition.lcdui.Image sparkImage;
  private static javax.microedition.lcdui.Image flashImage;
  private static javax.microedition.lcdui.Image hitImage;
  private static javax.microedition.lcdui.Image bonusImage;
  private static javax.microedition.lcdui.Image selectImage;
  private static javax.microedition.lcdui.Image alertImage;
  private static javax.microedition.lcdui.Image digitImage;
  private static javax.microedition.lcdui.Image tileImage;
  /**
   * Frame sizes: each image is a strip or grid of equal frames, and these hold one frame's width
   * and height. Drawing clips to that box and shifts the image left by frame*W (and up by row*H),
   * so only the wanted frame shows.
   */
  private static int starW;
  private static int starH;
  private static int pointerW;
  private static int pointerH;
  private static int holeW;
  private static int holeH;
  private static int scoreW;
  private static int scoreH;
  private static int markerW;
  private static int markerH;
  private static int splatW;
  private static int splatH;
  private static int flyW;
  private static int flyH;
  private static int cellW;
  private static int cellH;
  private static int bombW;
  private static int bombH;
  private static int livesW;
  private static int livesH;
  private static int sparkW;
  private static int sparkH;
  private static int flashW;
  private static int flashH;
  private static int hitW;
  private static int hitH;
  private static int bonusW;
  private static int bonusH;
  private static int alertW;
  private static int alertH;
  private static int selectW;
  private static int selectH;
  private static int selectOffX;
  private static int selectOffY;
  private static int digitW;
  private static int digitH;
  private static int tileW;
  private static int tileH;
  /**
   * Horizontal push for holes and launchers, moving left ones further left and right ones further
   * right; only the 104/105 ending raises it, in steps of 4 up to 68.
   */
  private static int scrollX = 0;
  /**
   * Lane under the catcher, row*2 + column. It matches the launcher numbering so updateCollisions
   * can compare it with moleSlot.
   */
  private static int hoverSlot;
  private static int column;
  private static int row;
  /**
   * Precomputed path: point k's x/y offset and its rotation frame 0..7 for the left side; the
   * right side mirrors both when drawn.
   */
  private static int[] pathX;
  private static int[] pathY;
  private static int[] pathSlot;
  /**
   * Launcher slot state: -1 unused row, 0 idle, 1 charging, 2 cooling down. playerTimer counts
   * 0..2 through both phases and is also the star frame that render draws.
   */
  private static int[] playerState;
  private static int[] playerTimer;
  /**
   * Object kind each launcher fires when its charge completes.
   */
  private static int[] playerKind;
  /**
   * Position in Tables.cellPattern. While it is below cellPatternCount, render takes launcher
   * frames from that pattern instead of playerTimer; setting it to 0 replays the pattern once, one
   * step per frame.
   */
  private static int frameStage = Tables.cellPatternCount;
  /**
   * Path pool of 50: moleState is -1 when free or the object kind 0..5, moleProgress is its path
   * index, and moleLane is the launcher slot it left from.
   */
  private static int[] moleProgress;
  private static int[] moleLane;
  private static int[] moleState;
  /**
   * Falling pool of 20 objects that left the path: moleKind is -1 when free, moleSlot keeps the
   * lane, moleFrame and moleTick drive the spin, moleSpeedX and moleFall the motion, and moleAge
   * counts frames since it left the path.
   */
  private static int[] moleX;
  private static int[] moleY;
  private static int[] moleSpeedX;
  private static int[] moleFall;
  private static int[] moleKind;
  private static int[] moleSlot;
  private static int[] moleFrame;
  private static int[] moleTick;
  private static int[] moleAge;
  /**
   * Ground-entity pool of 25: entityType -1 is free, entityImage is the frame drawn, entityFrame a
   * per-type counter and entityLife a countdown in some settings. entityIndex exists only in
   * setting 1 and entityAmp/entityRate only in settings 2 and 3, so code that touches them must
   * keep to those settings.
   */
  private static int[] entityX;
  private static int[] entityY;
  private static int[] entityType;
  private static int[] entityFrame;
  private static int[] entityDir;
  private static int[] entityImage;
  private static int[] entityLife;
  private static int[] entityIndex;
  private static int[] entityAmp;
  private static int[] entityRate;
  /**
   * Three score markers spawned at catches; hitTimer -1 marks a free one, and hitKind picks the
   * marker row.
   */
  private static int[] hitX;
  private static int[] hitY;
  private static int[] hitKind;
  private static int[] hitTimer;
  /**
   * Frames counted since spawnTargets last fired.
   */
  private static int idleTicks = 0;
  /**
   * Lane of the last launch, -1 before any; spawnTargets treats -1 as distance -1, so any lane is
   * accepted for the first launch.
   */
  private static int activeSlot = 0;
  /**
   * True when the latest resolved falling object was a caught kind 3, since every other catch and
   * every landing clears it; run uses it to choose the game-over catcher sprite.
   */
  private static boolean flashOn = false;
  /**
   * Objects still in play from launches made during state 100, including their landing animations;
   * the round ends in modes 1, 2, 4 and 8 wait for it to drop below 1.
   */
  private static int pendingCount = 0;
  /**
   * When set, the next render fills the screen with one color instead of the background and then
   * clears the flag, so the flash lasts one frame.
   */
  private static boolean flashScreen = false;
  /**
   * Top-left of the cursor effect started by catching kind 3.
   */
  private static int effectX;
  private static int effectY;
  /**
   * Frames left of the cursor effect, -1 when idle; updateShake counts it down.
   */
  private static int effectTimer = -1;
  /**
   * Vertical offset of the lost-life cell inside the HUD clip: loseLife sets 0 and updateShake
   * adds 2 per frame until it reaches cellH, so the cell slides out of view. Starting at 100 keeps
   * it hidden.
   */
  private static int barOffset = 100;
  /**
   * For each extra-life animation, Tables.waveCount (x, y) pairs stored at [2i] and [2i+1], from
   * the HUD slot (i = 0) toward the catch point.
   */
  private static int[][] gridPos;
  /**
   * Frame index per animation; it counts down from waveCount + 4, and -5 or less marks the slot
   * free.
   */
  private static int[] gridTimer;
  /**
   * Spark pool of 20: sparkLife is -1 when free and otherwise the current frame of a 4-frame loop.
   * X speed is in tenths of a pixel and y speed in whole pixels.
   */
  private static int[] sparkX;
  private static int[] sparkY;
  private static int[] sparkVX;
  private static int[] sparkVY;
  private static int[] sparkLife;
  /**
   * Shake strength and the current screen offset that render adds to most of the scene.
   */
  private static int shakeAmount = 0;
  private static int shakeX = 0;
  private static int shakeY = 0;
  /**
   * Game-over catcher frame, alternated in run's 102 loop.
   */
  private static int phaseToggle = 0;
  /**
   * Word-wrapped text lines that render centers on end screens; null means no text.
   */
  private static int[][] textLines;
  /**
   * Blink counter for that text: it cycles 0..10, and the text shows while it is below 5.
   */
  private static int animCounter;
  /**
   * Random draw range for launch kinds and the inclusive sub-ranges laid out by layoutSlots; -1
   * bounds mark an empty range.
   */
  private static int slotTotal;
  private static int slotMoleStart;
  private static int slotMoleEnd;
  private static int slotHitStart;
  private static int slotHitEnd;
  private static int slotBonusStart;
  private static int slotBonusEnd;
  /**
   * Classic counters: classicHits counts catches of kinds 0..2 and buys a kind-4 launch per 100,
   * while classicMisses counts every catch and drives the speed-up.
   */
  private static int classicHits = 0;
  private static int classicMisses = 0;
  /**
   * Random mode rerolls the layout, difficulty and spread every 450 frames, and lastRandom
   * prevents the same layout twice in a row.
   */
  private static int randomTimer = 0;
  private static int lastRandom;
  private static boolean randomMode = false;
  /**
   * Kinds for gameType 1 in launch order, consumed through sequenceIndex; sequenceHits counts
   * catches of kinds 0..2 against sequenceTarget.
   */
  private static int[] sequence;
  private static int sequenceIndex = 0;
  private static int sequenceTarget = 0;
  private static int sequenceHits = 0;
  /**
   * Bits that render checks against Tables.keyBits to draw up to three indicators in gameType 1.
   */
  public static int keysHeld = 0;
  /**
   * Target-mode state: targetCount catches of targetKind are needed (any of kinds 0..2 when it is
   * -1), targetProgress counts them, targetTimer changes the kind in mode 8, and remainingTargets
   * counts launches left.
   */
  private static int targetCount = 0;
  private static int targetProgress = 0;
  private static int targetKind = 0;
  private static int targetTimer = 0;
  private static int remainingTargets = 0;
  /**
   * Target-mode statistics shown at the end: catches before the target was met, catches after it,
   * and wrong-kind catches.
   */
  private static int missCount = 0;
  private static int hitTotal = 0;
  private static int wrongCount = 0;
  
  /**
   * Stores the round settings in the static fields, loads everything the round draws and sizes
   * every pool with all slots free. It must run before the start methods and run, which use
   * canvas, graphics and these arrays; building a new Game reinitializes the images and pools.
   */
  public Game(int setting, int rowCount, int tickSpeed, int spread, int difficulty, boolean repeatAllowed)
  {
    System.err.println("Game init");
    Game.setting = setting;
    Game.rowCount = rowCount;
    column = 0;
    row = 0;
    Game.spread = spread;
    Game.tickSpeed = tickSpeed;
    Game.difficulty = difficulty;
    Game.repeatAllowed = repeatAllowed;
    canvas = Eggz.main;
    graphics = canvas.graphics;
    TextTable text = TextTable.load("/text.uts");
    // Wrapped to 200 pixels. These lines show only on the 102 screen, since the 104/105 ending
    // clears them and the 107/108 ending replaces them.
    textLines = MainCanvas.textRenderer.wrapLines(MainCanvas.textRenderer.mapText(text.getString(40)), 200, true);
    text.clear();
    resources = new ResourceArchive("game");
    MainCanvas.animationThread.loadPlayers(resources, Tables.soundIds);
    tileImage = resources.getImage(12);
    tileW = tileImage.getWidth();
    tileH = tileImage.getHeight();
    markerImage = resources.getImage(13);
    // The marker image is a 3x3 grid: columns are fade stages and rows are hitKind.
    markerW = markerImage.getWidth() / 3;
    markerH = markerImage.getHeight() / 3;
    flashImage = resources.getImage(14);
    // The flash image is 2x2: the column alternates with the rotation frame, and the row is the
    // side (left 0, right 1).
    flashW = flashImage.getWidth() / 2;
    flashH = flashImage.getHeight() / 2;
    hitImage = resources.getImage(15);
    hitW = hitImage.getWidth() / 2;
    hitH = hitImage.getHeight();
    cellImage = resources.getImage(16);
    // Cell strip of 8 rotation frames; frame 0 also serves as the HUD life icon and the extra-life
    // animation.
    cellW = cellImage.getWidth() / 8;
    cellH = cellImage.getHeight();
    splatImage = resources.getImage(17);
    splatW = splatImage.getWidth() / 8;
    // Splat strip of 8 rotation frames by 2 rows, where the row is chosen by the side the object
    // came from.
    splatH = splatImage.getHeight() / 2;
    flyImage = resources.getImage(18);
    flyW = flyImage.getWidth() / 6;
    flyH = flyImage.getHeight();
    bonusImage = resources.getImage(19);
    bonusW = bonusImage.getWidth() / 3;
    bonusH = bonusImage.getHeight();
    selectImage = resources.getImage(20);
    // Trail strip of 5 frames; the offsets center a trail frame inside a cell-sized box.
    selectW = selectImage.getWidth() / 5;
    selectH = selectImage.getHeight();
    selectOffX = (cellW - selectW) / 2;
    selectOffY = (cellH - selectH) / 2;
    bombImage = resources.getImage(21);
    bombW = bombImage.getWidth() / 3;
    bombH = bombImage.getHeight();
    livesImage = resources.getImage(23);
    livesW = livesImage.getWidth() / 3;
    livesH = livesImage.getHeight();
    sparkImage = resources.getImage(22);
    sparkW = sparkImage.getWidth() / 4;
    sparkH = sparkImage.getHeight();
    cursorSprite = new Sprite(resources, 24, 25);
    alertImage = resources.getImage(26);
    alertW = alertImage.getWidth();
    alertH = alertImage.getHeight() / 2;
    digitImage = resources.getImage(27);
    // 11 frames: digits 0..9 by value, plus frame 10, which the target modes draw on its own.
    digitW = digitImage.getWidth() / 11;
    digitH = digitImage.getHeight();
    catcherSprite = new Sprite(resources, 41, 40);
    effectSprite = new Sprite(resources, 43, 42);
    // The overlay and the images below vary with setting through the per-setting id tables.
    catcherOverlay = new Sprite(resources, Tables.overlayImageIds[setting], Tables.overlayDataIds[setting]);
    System.err.println("Mem: " + Runtime.getRuntime().freeMemory());
    backgroundImage = resources.getImage(Tables.backgroundImageIds[setting]);
    holeImage = resources.getImage(Tables.holeImageIds[setting]);
    holeW = holeImage.getWidth() / 2;
    holeH = holeImage.getHeight();
    starImage = resources.getImage(Tables.starImageIds[setting]);
    starW = starImage.getWidth() / 3;
    starH = starImage.getHeight() / 2;
    pointerImage = resources.getImage(Tables.pointerImageIds[setting]);
    pointerW = pointerImage.getWidth() / 8;
    pointerH = pointerImage.getHeight() / 3;
    entitySprite = new Sprite(resources, Tables.entityImageIds[setting], Tables.entityDataIds[setting]);
    scoreImage = resources.getImage(Tables.scoreImageIds[setting]);
    scoreW = scoreImage.getWidth() / 3;
    scoreH = scoreImage.getHeight();
    // Points interpolate linearly from start to end, with integer division; for example, point 30
    // is start + (end - start) * 30 / 60, the midpoint.
    pathX = new int[60];
    pathY = new int[60];
    pathSlot = new int[60];
    int i = 4;
    int j = 0;
    for (int k = 0; k < 60; k++)
    {
      pathX[k] = (Tables.pathStartX[setting] + (Tables.pathEndX[setting] - Tables.pathStartX[setting]) * k / 60);
      pathY[k] = (Tables.pathStartY[setting] + (Tables.pathEndY[setting] - Tables.pathStartY[setting]) * k / 60);
      pathSlot[k] = j;
      // The countdown from 4 to -1 gives each rotation frame 5 points: points 0-4 use frame 0, 5-9
      // use frame 1, up to 35-39 using frame 7, and then 40-44 wrap to frame 0.
      if (--i < 0)
      {
        i = 4;
        if (++j >= 8) {
          j -= 8;
        }
      }
    }
    playerState = new int[6];
    playerTimer = new int[6];
    playerKind = new int[6];
    System.err.println("Game graphics loaded");
    for (int k = 0; k < 6; k++)
    {
      // Each row has two launchers, slots 2r and 2r + 1, meaning left and right. Slots
      // beyond rowCount * 2 are marked -1 and are never drawn.
      playerState[k] = (k < rowCount << 1 ? 0 : -1);
      playerTimer[k] = 0;
    }
    // Pools hold 50 path objects, 20 falling objects, 25 entities, 3 markers, 3 extra-life
    // animations and 20 sparks; when a pool is full, most callers skip the new entry rather than
    // grow it.
    moleProgress = new int[50];
    moleLane = new int[50];
    moleState = new int[50];
    for (int k = 0; k < 50; k++) {
      moleState[k] = -1;
    }
    moleX = new int[20];
    moleY = new int[20];
    moleSpeedX = new int[20];
    moleFall = new int[20];
    moleKind = new int[20];
    moleSlot = new int[50];
    moleFrame = new int[20];
    moleTick = new int[20];
    moleAge = new int[20];
    for (int k = 0; k < 20; k++) {
      moleKind[k] = -1;
    }
    entityX = new int[25];
    entityY = new int[25];
    entityType = new int[25];
    entityFrame = new int[25];
    entityDir = new int[25];
    entityLife = new int[25];
    entityImage = new int[25];
    // These arrays are allocated only for the settings whose entity code reads them.
    if (setting == 1) {
      entityIndex = new int[25];
    }
    if ((setting == 2) || (setting == 3))
    {
      entityAmp = new int[25];
      entityRate = new int[25];
    }
    for (int k = 0; k < 25; k++) {
      entityType[k] = -1;
    }
    hitX = new int[3];
    hitY = new int[3];
    hitKind = new int[3];
    hitTimer = new int[3];
    for (int k = 0; k < 3; k++) {
      hitTimer[k] = -1;
    }
    gridPos = new int[3][Tables.waveCount << 1];
    gridTimer = new int[3];
    for (int k = 0; k < 3; k++) {
      // -5 marks an extra-life animation slot as free.
      gridTimer[k] = -5;
    }
    sparkLife = new int[20];
    sparkX = new int[20];
    sparkY = new int[20];
    sparkVX = new int[20];
    sparkVY = new int[20];
    for (int k = 0; k < 20; k++) {
      sparkLife[k] = -1;
    }
    hoverSlot = 0;
    activeSlot = -1;
    pendingCount = 0;
    System.gc();
    System.err.println("Game inited");
    System.err.println("setting = " + setting);
    resources.loadChunk(Tables.overlayDataIds[setting]);
    System.err.println("Game inited 2");
  }
  
  /**
   * Drops every image, sprite and array and releases the archive and sound players. No other
   * method may run afterwards until a new Game is built, because they all dereference these
   * fields.
   */
  public static final void release()
  {
    tileImage = null;
    markerImage = null;
    flashImage = null;
    hitImage = null;
    splatImage = null;
    flyImage = null;
    cellImage = null;
    bonusImage = null;
    selectImage = null;
    bombImage = null;
    livesImage = null;
    sparkImage = null;
    alertImage = null;
    digitImage = null;
    cursorSprite.release();
    cursorSprite = null;
    backgroundImage = null;
    catcherSprite.release();
    catcherSprite = null;
    // catcherOverlay is null after the game-over path that shows only the catcher sprite. The catch
    // lets release continue in that case.
    try
    {
      catcherOverlay.release();
      catcherOverlay = null;
    }
    catch (Exception e) {}
    starImage = null;
    pointerImage = null;
    entitySprite.release();
    entitySprite = null;
    holeImage = null;
    scoreImage = null;
    resources.release();
    resources = null;
    pathX = null;
    pathY = null;
    pathSlot = null;
    playerState = null;
    playerTimer = null;
    moleProgress = null;
    moleLane = null;
    moleState = null;
    moleX = null;
    moleY = null;
    moleSpeedX = null;
    moleFall = null;
    moleKind = null;
    moleLane = null;
    moleFrame = null;
    moleTick = null;
    moleAge = null;
    entityX = null;
    entityY = null;
    entityLife = null;
    entityImage = null;
    entityDir = null;
    entityType = null;
    entityFrame = null;
    entityIndex = null;
    entityAmp = null;
    entityRate = null;
    hitX = null;
    hitY = null;
    hitKind = null;
    hitTimer = null;
    gridPos = null;
    gridTimer = null;
    sparkX = null;
    sparkY = null;
    sparkVX = null;
    sparkVY = null;
    sparkLife = null;
    textLines = null;
    sequence = null;
    MainCanvas.animationThread.releasePlayers();
    System.gc();
  }
  
  /**
   * Lays out three inclusive ranges inside 0..slotTotal-1 in the order kind 3 (bonusSlots), kind 2
   * (hitSlots), kind 1 (moleSlots); draws outside them launch kind 0. Totals below 99 are raised
   * to 100, so small sizes act as percentages. Example: 10, 10, 10 gives kind 3 on 0..9, kind 2 on
   * 10..19 and kind 1 on 20..29, so 70 of 100 draws give kind 0.
   */
  private static void layoutSlots(int moleSlots, int hitSlots, int bonusSlots)
  {
    slotTotal = 0;
    if (bonusSlots > 0)
    {
      slotBonusStart = slotTotal;
      slotBonusEnd = (slotTotal + bonusSlots - 1);
      slotTotal += bonusSlots;
    }
    else
    {
      slotBonusStart = -1;
      slotBonusEnd = -1;
    }
    if (hitSlots > 0)
    {
      slotHitStart = slotTotal;
      slotHitEnd = (slotTotal + hitSlots - 1);
      slotTotal += hitSlots;
    }
    else
    {
      slotHitStart = -1;
      slotHitEnd = -1;
    }
    if (moleSlots > 0)
    {
      slotMoleStart = slotTotal;
      slotMoleEnd = (slotTotal + moleSlots - 1);
      slotTotal += moleSlots;
    }
    else
    {
      slotMoleStart = -1;
      slotMoleEnd = -1;
    }
    if (slotTotal < 99) {
      slotTotal = 100;
    }
  }
  
  /**
   * Sets classic rules: 10 of 100 draws each for kinds 1, 2 and 3, five lives, a zero score, and
   * no random mode or alert. Call it after the constructor and before run.
   */
  public static final void startClassic()
  {
    System.err.println("setClassicMode");
    gameType = 0;
    layoutSlots(10, 10, 10);
    classicHits = 0;
    classicMisses = 0;
    hitCount = 0;
    lives = 5;
    randomMode = false;
    lastRandom = -1;
    alertTimer = 0;
    alertLevel = 0;
  }
  
  /**
   * Sets a target mode: 25 of 100 draws each for kinds 1, 2 and 3, 30 counted launches and 20
   * needed catches. Type 2 counts any caught kind 0..2, type 4 fixes one target kind from
   * randomInt(3) for the round, and type 8 also swaps it every 75 + randomInt(75) frames. Score
   * and lives are left as they are.
   */
  public static final void startMode(int type)
  {
    gameType = type;
    layoutSlots(25, 25, 25);
    remainingTargets = 30;
    missCount = 0;
    hitTotal = 0;
    wrongCount = 0;
    if (type == 2)
    {
      targetCount = 20;
      targetKind = -1;
    }
    else if (type == 4)
    {
      targetCount = 20;
      targetKind = canvas.randomInt(3);
      targetTimer = -1;
    }
    else if (type == 8)
    {
      targetCount = 20;
      targetKind = canvas.randomInt(3);
      targetTimer = (75 + canvas.randomInt(75));
    }
    targetProgress = 0;
  }
  
  /**
   * Fills column with -1, then places the low 16 bits of count as markers of kind spread evenly
   * from the end. Example: length 10 with 3 markers gives 9 - 10*k/3 for k = 0, 1, 2, so kind
   * lands at 9, 6 and 3. When count is above 65536, length random swaps then shuffle the column
   * without changing how many markers it holds.
   */
  private static void fillSequence(int[] column, int count, int kind)
  {
    int length = column.length;
    int markers = count & 0xFFFF;
    for (int k = 0; k < length; k++) {
      column[k] = -1;
    }
    if (markers > 0)
    {
      for (int k = 0; k < markers; k++) {
        // length * k / markers is below length for every k < markers, so the index stays in
        // range.
        column[(length - 1 - length * k / markers)] = kind;
      }
      if (count > 65536) {
        for (int k = 0; k < length; k++)
        {
          int m = canvas.randomInt(length);
          int n = canvas.randomInt(length);
          int swap = column[m];
          column[m] = column[n];
          column[n] = swap;
        }
      }
    }
  }
  
  /**
   * Builds the fixed spawn order for gameType 1. Each argument is a count in the fillSequence
   * format, and sequenceTarget is the number of catches needed at the end. Column 4 holds kind 5
   * and column 5 kind 4, so the column order does not match the kind numbers.
   */
  public static final void buildSequence(int kind0Count, int kind1Count, int kind2Count, int kind3Count, int kind4Count, int kind5Count, int target)
  {
    gameType = 1;
    randomMode = false;
    lastRandom = -1;
    sequenceIndex = 0;
    sequenceTarget = target;
    sequenceHits = 0;
    alertTimer = 0;
    alertLevel = 0;
    // total sums the six counts with the shuffle flag masked off. Each column is total long, so
    // even the largest count fits at distinct positions.
    int total = (kind0Count & 0xFFFF) + (kind1Count & 0xFFFF) + (kind2Count & 0xFFFF) + (kind3Count & 0xFFFF) + (kind5Count & 0xFFFF) + (kind4Count & 0xFFFF);
    sequence = new int[total];
    int[][] columns = new int[6][total];
    fillSequence(columns[0], kind0Count, 0);
    fillSequence(columns[1], kind1Count, 1);
    fillSequence(columns[2], kind2Count, 2);
    fillSequence(columns[3], kind3Count, 3);
    fillSequence(columns[4], kind5Count, 5);
    fillSequence(columns[5], kind4Count, 4);
    System.err.println("---");
    int packed = 0;
    // Reads position by position across the six columns, so the kinds spread through the run
    // instead of bunching. Every marker sits at a distinct index in its column, so packed ends
    // exactly at total and sequence has no unused tail.
    for (int k = 0; k < total; k++) {
      for (int m = 0; m < 6; m++) {
        if (columns[m][k] > -1) {
          sequence[(packed++)] = columns[m][k];
        }
      }
    }
    System.gc();
  }
  
  /**
   * Draws value right-aligned in count digit frames, with the least significant digit on the
   * right; 123 with count 5 shows 00123, and digits beyond count are dropped.
   */
  private static void drawDigits(int x, int y, int count, int value)
  {
    int rest = value;
    int digitX = x + count * digitW;
    for (int k = 0; k < count; k++)
    {
      digitX -= digitW;
      int digit = rest % 10;
      rest /= 10;
      graphics.setClip(digitX, 10, digitW, digitH);
      // Shifting the strip left by digit*digitW puts frame digit inside the clip.
      graphics.drawImage(digitImage, digitX - digit * digitW, 10, 0);
    }
  }
  
  /**
   * Draws one frame back to front: background or flash, holes, path objects, falling objects
   * behind the catcher, the catcher, falling objects in front, launchers, entities, sparks,
   * markers, HUD, extra-life trails, the cursor effect and any end text. The shake offset applies
   * to the scene, but not to the HUD, the sparks or the trails.
   */
  private static void render(boolean paramBoolean)
  {
    // Modes 0 and 1 draw the flash and hit overlays on kinds 1 and 2, the lives row and the alert.
    int i = (gameType == 0) || (gameType == 1) ? 1 : 0;
    graphics.setClip(0, 0, 240, 320);
    if (flashScreen)
    {
      graphics.setColor(16711422);
      graphics.fillRect(0, 0, 240, 320);
      flashScreen = false;
    }
    else
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(backgroundImage, shakeX, shakeY, 0);
    }
    int j;
    // Each row has a hole on each side, and scrollX pushes them apart. The right-hand hole shows
    // the image's second frame because it is drawn holeW further left than its clip.
    for (int k = 0; k < rowCount; k++)
    {
      j = Tables.tierLimits[k] + Tables.rowOffsetY[setting];
      graphics.setClip(shakeX - scrollX, shakeY + j, holeW, holeH);
      graphics.drawImage(holeImage, shakeX - scrollX, shakeY + j, 0);
      graphics.setClip(240 - holeW + shakeX + scrollX, j + shakeY, holeW, holeH);
      graphics.drawImage(holeImage, 240 - (holeW << 1) + shakeX + scrollX, j + shakeY, 0);
    }
    // Path objects in states 0..2 use the pointer image with row = kind and column = rotation
    // frame; states 3, 4 and 5 use the splat, cell and bomb strips with their own anchor offsets.
    // The bomb's frame is progress / 4 % 3 rather than pathSlot.
    for (int k = 0; k < 50; k++)
    {
      int m;
      int n;
      int i1;
      if ((moleState[k] >= 0) && (moleState[k] <= 2))
      {
        m = pathX[moleProgress[k]] + Tables.itemOffsetX[setting];
        n = Tables.tierLimits[(moleLane[k] / 2)] + pathY[moleProgress[k]] + Tables.itemOffsetY[setting];
        i1 = pathSlot[moleProgress[k]];
        // Odd lanes are on the right: x is mirrored across the screen and the frame becomes 7 -
        // frame, so the spin runs the other way.
        if (moleLane[k] % 2 == 1)
        {
          m = 240 - m - pointerW;
          i1 = 7 - i1;
        }
        if (i != 0)
        {
          int i2;
          if (moleState[k] == 1)
          {
            // The flash sits 3 pixels left of a left-side object, or with its right edge 4 pixels
            // past a right-side object.
            i2 = moleLane[k] % 2 == 0 ? m - 3 : m + pointerW - -3 - flashW + 1;
            graphics.setClip(i2 + shakeX, n - 7 + shakeY, flashW, flashH);
            graphics.drawImage(flashImage, i2 - i1 % 2 * flashW + shakeX, n - moleLane[k] % 2 * flashH - 7 + shakeY, 0);
          }
          else if (moleState[k] == 2)
          {
            graphics.setClip(m - 3 + shakeX, n - 4 + shakeY, hitW, hitH);
            graphics.drawImage(hitImage, m - i1 % 2 * hitW - 3 + shakeX, n - 4 + shakeY, 0);
          }
        }
        graphics.setClip(m + shakeX, n + shakeY, pointerW, pointerH);
        graphics.drawImage(pointerImage, m - i1 * pointerW + shakeX, n - moleState[k] * pointerH + shakeY, 0);
      }
      else if (moleState[k] == 3)
      {
        m = pathX[moleProgress[k]] - 9;
        n = Tables.tierLimits[(moleLane[k] / 2)] + pathY[moleProgress[k]] - 15;
        i1 = pathSlot[moleProgress[k]];
        if ((moleLane[k] % 2 == 1) == true)
        {
          m = 240 - m - splatW;
          i1 = 7 - i1;
        }
        graphics.setClip(m + shakeX, n + shakeY, splatW, splatH);
        graphics.drawImage(splatImage, m - i1 * splatW + shakeX, n - (moleLane[k] % 2) * splatH + shakeY, 0);
      }
      else if (moleState[k] == 4)
      {
        m = pathX[moleProgress[k]] - 7;
        n = Tables.tierLimits[(moleLane[k] / 2)] + pathY[moleProgress[k]] - 14;
        i1 = pathSlot[moleProgress[k]];
        if (moleLane[k] % 2 == 1)
        {
          m = 240 - m - cellW;
          i1 = 7 - i1;
        }
        graphics.setClip(m + shakeX, n + shakeY, cellW, cellH);
        graphics.drawImage(cellImage, m - i1 * cellW + shakeX, n + shakeY, 0);
      }
      else if (moleState[k] == 5)
      {
        m = pathX[moleProgress[k]] - 10;
        n = Tables.tierLimits[(moleLane[k] / 2)] + pathY[moleProgress[k]] - 21;
        i1 = moleProgress[k] / 4 % 3;
        if (moleLane[k] % 2 == 1)
        {
          m = 240 - m - bombW;
          i1 = 2 - i1;
        }
        graphics.setClip(m + shakeX, n + shakeY, bombW, bombH);
        graphics.drawImage(bombImage, m - i1 * bombW + shakeX, n + shakeY, 0);
      }
    }
    // Falling objects aged 8 or more are drawn before the catcher so they pass behind it, and
    // younger ones are drawn after it in the second loop. Free slots fail every kind check and
    // draw nothing.
    for (int k = 0; k < 20; k++) {
      if (moleAge[k] >= 8)
      {
        int m;
        int n;
        if ((moleKind[k] >= 0) && (moleKind[k] <= 2))
        {
          j = moleX[k] + Tables.itemOffsetX[setting];
          m = moleY[k] + Tables.itemOffsetY[setting];
          if (i != 0)
          {
            if (moleKind[k] == 1)
            {
              int i4 = moleSlot[k] % 2 == 0 ? j - 3 : j + pointerW - -3 - flashW + 1;
              graphics.setClip(i4 + shakeX, m - 7 + shakeY, flashW, flashH);
              graphics.drawImage(flashImage, i4 - moleFrame[k] % 2 * flashW + shakeX, m - moleSlot[k] % 2 * flashH - 7 + shakeY, 0);
            }
            else if (moleKind[k] == 2)
            {
              graphics.setClip(j - 3 + shakeX, m - 4 + shakeY, hitW, hitH);
              graphics.drawImage(hitImage, j - moleFrame[k] % 2 * hitW - 3 + shakeX, m - 4 + shakeY, 0);
            }
          }
          graphics.setClip(j + shakeX, m + shakeY, pointerW, pointerH);
          graphics.drawImage(pointerImage, j - moleFrame[k] * pointerW + shakeX, m - moleKind[k] * pointerH + shakeY, 0);
        }
        else if (moleKind[k] == 3)
        {
          j = moleX[k] - 9;
          m = moleY[k] - 15;
          // The splat row follows the side the object came from.
          n = moleSlot[k] % 2;
          graphics.setClip(j + shakeX, m + shakeY, splatW, splatH);
          graphics.drawImage(splatImage, j - moleFrame[k] * splatW + shakeX, m - n * splatH + shakeY, 0);
        }
        else if (moleKind[k] == 4)
        {
          j = moleX[k] - 7;
          m = moleY[k] - 14;
          graphics.setClip(j + shakeX, m + shakeY, cellW, cellH);
          graphics.drawImage(cellImage, j - moleFrame[k] * cellW + shakeX, m + shakeY, 0);
        }
        else if (moleKind[k] == 5)
        {
          j = moleX[k] - 10;
          m = moleY[k] - 21;
          graphics.setClip(j + shakeX, m + shakeY, bombW, bombH);
          graphics.drawImage(bombImage, j - moleFrame[k] * bombW + shakeX, m + shakeY, 0);
        }
      }
    }
    // During play and the non-game-over endings, the catcher follows column and row. The 102
    // screen draws the game-over sprite at the left position with frame phaseToggle.
    if ((screenState == 100) || (screenState == 104) || (screenState == 105) || (screenState == 107) || (screenState == 108))
    {
      catcherSprite.draw(graphics, 0, column, row, Tables.pairLimits[column] + shakeX, 147 + shakeY);
      catcherOverlay.draw(graphics, 0, column, row, Tables.pairLimits[column] + shakeX, 147 + shakeY);
    }
    else if (screenState == 102)
    {
      catcherSprite.draw(graphics, 0, 0, phaseToggle, Tables.pairLimits[0] + shakeX, 147 + shakeY);
      // catcherOverlay may be null here, because the game-over path can rebuild only the catcher
      // sprite.
      if (catcherOverlay != null) {
        catcherOverlay.draw(graphics, 0, 0, phaseToggle, Tables.pairLimits[0] + shakeX, 147 + shakeY);
      }
    }
    for (int k = 0; k < 20; k++) {
      if (moleAge[k] < 8)
      {
        int m;
        if ((moleKind[k] >= 0) && (moleKind[k] <= 2))
        {
          j = moleX[k] + Tables.itemOffsetX[setting];
          m = moleY[k] + Tables.itemOffsetY[setting];
          if (i != 0)
          {
            if (moleKind[k] == 1)
            {
              int i1 = moleSlot[k] % 2 == 0 ? j - 3 : j + pointerW - -3 - flashW + 1;
              graphics.setClip(i1 + shakeX, m - 7 + shakeY, flashW, flashH);
              graphics.drawImage(flashImage, i1 - moleFrame[k] % 2 * flashW + shakeX, m - moleSlot[k] % 2 * flashH - 7 + shakeY, 0);
            }
            else if (moleKind[k] == 2)
            {
              graphics.setClip(j - 3 + shakeX, m - 4 + shakeY, hitW, hitH);
              graphics.drawImage(hitImage, j - moleFrame[k] % 2 * hitW - 3 + shakeX, m - 4 + shakeY, 0);
            }
          }
          graphics.setClip(j + shakeX, m + shakeY, pointerW, pointerH);
          graphics.drawImage(pointerImage, j - moleFrame[k] * pointerW + shakeX, m - moleKind[k] * pointerH + shakeY, 0);
        }
        else if (moleKind[k] == 3)
        {
          j = moleX[k] - 9;
          m = moleY[k] - 15;
          graphics.setClip(j + shakeX, m + shakeY, splatW, splatH);
          graphics.drawImage(splatImage, j - moleFrame[k] * splatW + shakeX, m - (moleSlot[k] % 2) * splatH + shakeY, 0);
        }
        else if (moleKind[k] == 4)
        {
          j = moleX[k] - 7;
          m = moleY[k] - 14;
          graphics.setClip(j + shakeX, m + shakeY, cellW, cellH);
          graphics.drawImage(cellImage, j - moleFrame[k] * cellW + shakeX, m + shakeY, 0);
        }
        else if (moleKind[k] == 5)
        {
          j = moleX[k] - 10;
          m = moleY[k] - 21;
          graphics.setClip(j + shakeX, m + shakeY, bombW, bombH);
          graphics.drawImage(bombImage, j - moleFrame[k] * bombW + shakeX, m + shakeY, 0);
        }
      }
    }
    if (screenState == 100) {
      effectSprite.draw(graphics, 0, column, row, Tables.pairLimits[column] + shakeX, 147 + shakeY);
    }
    // Each row has two launchers. Each launcher's frame is playerTimer (0..2) unless the
    // cellPattern replay is running. The left star is drawn starH higher, so left launchers show
    // the image's lower row and right ones its upper row.
    for (int k = 0; k < rowCount; k++)
    {
      j = Tables.tierLimits[k] + Tables.rowOffsetY[setting];
      int m;
      if (playerState[(k << 1)] > -1)
      {
        m = frameStage < Tables.cellPatternCount ? Tables.cellPattern[frameStage] : playerTimer[(k << 1)];
        graphics.setClip(Tables.launcherX[setting] + shakeX - scrollX, j + Tables.launcherOffsetY[setting] + shakeY, starW, starH);
        graphics.drawImage(starImage, Tables.launcherX[setting] - starW * m + shakeX - scrollX, j + Tables.launcherOffsetY[setting] - starH + shakeY, 0);
      }
      if (playerState[((k << 1) + 1)] > -1)
      {
        m = frameStage < Tables.cellPatternCount ? Tables.cellPattern[frameStage] : playerTimer[((k << 1) + 1)];
        graphics.setClip(240 - Tables.launcherX[setting] - starW + shakeX + scrollX, j + Tables.launcherOffsetY[setting] + shakeY, starW, starH);
        graphics.drawImage(starImage, 240 - Tables.launcherX[setting] - starW * (m + 1) + shakeX + scrollX, j + Tables.launcherOffsetY[setting] + shakeY, 0);
      }
    }
    // Settings 1..3 pass 0 as the second draw argument for every generic entity, while settings 0
    // and 4 pass entityDir.
    int n = (setting == 1) || (setting == 2) || (setting == 3) ? 1 : 0;
    for (int k = 0; k < 25; k++) {
      if (entityType[k] == 7)
      {
        graphics.setClip(entityX[k] + shakeX, entityY[k] + shakeY, bonusW, bonusH);
        graphics.drawImage(bonusImage, entityX[k] - entityImage[k] * bonusW + shakeX, entityY[k] + shakeY, 0);
      }
      else if (entityType[k] == 9)
      {
        graphics.setClip(entityX[k] + shakeX, entityY[k] + shakeY, bombW, bombH);
        graphics.drawImage(bombImage, entityX[k] - entityImage[k] * bombW + shakeX, entityY[k] + shakeY, 0);
      }
      else if (entityType[k] == 8)
      {
        graphics.setClip(entityX[k] + shakeX, entityY[k] + shakeY, flyW, flyH);
        graphics.drawImage(flyImage, entityX[k] - entityImage[k] * flyW + shakeX, entityY[k] + shakeY, 0);
      }
      else if (entityType[k] == 6)
      {
        graphics.setClip(entityX[k] + shakeX, entityY[k] + shakeY, scoreW, scoreH);
        graphics.drawImage(scoreImage, entityX[k] - entityImage[k] * scoreW + shakeX, entityY[k] + shakeY, 0);
      }
      else if (entityType[k] != -1)
      {
        entitySprite.draw(graphics, 0, n != 0 ? 0 : entityDir[k], entityImage[k], entityX[k] + shakeX, entityY[k] + shakeY);
        // In setting 1 a rising type-11 entity also draws a second frame at y 302, stepping
        // through Tables.rowSteps while entityIndex is below rowStepCount.
        if ((setting == 1) && (entityType[k] == 11) && (entityIndex[k] < Tables.rowStepCount)) {
          entitySprite.draw(graphics, 0, 0, Tables.rowSteps[entityIndex[k]], entityX[k] + shakeX, 302 + shakeY);
        }
      }
    }
    // Sparks ignore the shake; their frame is sparkLife, which loops from 3 down to 0.
    for (int k = 0; k < 20; k++) {
      if (sparkLife[k] > -1)
      {
        graphics.setClip(sparkX[k], sparkY[k], sparkW, sparkH);
        graphics.drawImage(sparkImage, sparkX[k] - sparkW * sparkLife[k], sparkY[k], 0);
      }
    }
    for (int k = 0; k < 3; k++) {
      if (hitTimer[k] > -1)
      {
        // Marker fade: frame 0 while hitTimer is 2 or more, 1 when it is 1 and 2 when it is 0. The
        // row is hitKind.
        int m = hitTimer[k] > 2 ? 0 : 2 - hitTimer[k];
        graphics.setClip(hitX[k] + shakeX, hitY[k] + shakeY, markerW, markerH);
        graphics.drawImage(markerImage, hitX[k] - m * markerW + shakeX, hitY[k] - hitKind[k] * markerH + shakeY, 0);
      }
    }
    // Lives row: one cell frame per life from x 10. The slot just after them shows the lost-life
    // cell sliding down by barOffset.
    if (i != 0)
    {
      j = 10;
      for (int k = 0; k < lives; k++)
      {
        graphics.setClip(j, 10, cellW, cellH);
        graphics.drawImage(cellImage, j, 10, 0);
        j += cellW;
      }
      if (barOffset < cellH)
      {
        graphics.setClip(j, 10, cellW, cellH);
        graphics.drawImage(cellImage, j, 10 + barOffset, 0);
      }
      // A positive alertLevel shows the image's lower half and a negative one the upper half. In
      // the last 30 frames the image shows only on even alertTimer values, so it blinks.
      if (alertLevel > 0)
      {
        if ((alertTimer > 30) || (alertTimer % 2 == 0))
        {
          graphics.setClip(102, 65, alertW, alertH);
          graphics.drawImage(alertImage, 102, 65 - alertH, 0);
        }
      }
      else if ((alertLevel < 0) && ((alertTimer > 30) || (alertTimer % 2 == 0)))
      {
        graphics.setClip(102, 65, alertW, alertH);
        graphics.drawImage(alertImage, 102, 65, 0);
      }
    }
    // The score occupies five digit frames starting at x 190.
    drawDigits(190, 10, 5, hitCount);
    // In gameType 1 only, slot k of width livesW from x 99 shows frame k of the lives image when
    // keysHeld has Tables.keyBits[k] set.
    if (gameType == 1) {
      for (int k = 0; k < 3; k++) {
        if ((keysHeld & Tables.keyBits[k]) != 0)
        {
          graphics.setClip(99 + k * livesW, 10, livesW, livesH);
          graphics.drawImage(livesImage, 99, 10, 0);
        }
      }
    }
    int m;
    // Target modes draw frame 10 of the digit strip three digit widths from x 10, the remaining
    // launches as four centered digits and, unless targetKind is -1, the target kind's pointer row
    // centered at y 65.
    if ((gameType == 2) || (gameType == 4) || (gameType == 8))
    {
      j = 10 + digitW * 3;
      graphics.setClip(j, 10, digitW, digitH);
      graphics.drawImage(digitImage, j - 10 * digitW, 10, 0);
      drawDigits((240 - (digitW << 2)) / 2, 10, 4, remainingTargets);
      if (targetKind > -1)
      {
        n = (240 - pointerW) / 2;
        graphics.setClip(n, 65, pointerW, pointerH);
        graphics.drawImage(pointerImage, n, 65 - targetKind * pointerH, 0);
      }
    }
    // For each extra-life animation, one cell is drawn at index gridTimer, moving from the catch
    // point toward the HUD, plus a 5-frame trail at the higher indices behind it. The trail keeps
    // drawing after the cell arrives until gridTimer reaches -5.
    for (int k = 0; k < 3; k++) {
      if (gridTimer[k] > -5)
      {
        int i1;
        if ((gridTimer[k] > -1) && (gridTimer[k] < Tables.waveCount))
        {
          graphics.setClip(gridPos[k][(gridTimer[k] << 1)], gridPos[k][((gridTimer[k] << 1) + 1)], cellW, cellH);
          graphics.drawImage(cellImage, gridPos[k][(gridTimer[k] << 1)], gridPos[k][((gridTimer[k] << 1) + 1)], 0);
        }
        for (int i2 = 0; i2 < 5; i2++)
        {
          int i3 = gridTimer[k] + i2;
          if ((i3 > -1) && (i3 < Tables.waveCount))
          {
            i1 = gridPos[k][(i3 << 1)] + selectOffX;
            int i4 = gridPos[k][((i3 << 1) + 1)] + selectOffY;
            graphics.setClip(i1, i4, selectW, selectH);
            graphics.drawImage(selectImage, i1 - i2 * selectW, i4, 0);
          }
        }
      }
    }
    // The cursor effect uses frame 0 while effectTimer is 2 or more, then frames 1 and 2 at 1 and
    // 0, like the markers.
    if (effectTimer > -1)
    {
      m = effectTimer > 2 ? 0 : 2 - effectTimer;
      cursorSprite.draw(graphics, 0, 0, m, effectX + shakeX, effectY + shakeY);
    }
    // End text shows on every ending except 103 and 106, blinking with animCounter, each line
    // centered, starting at y 60.
    if (((screenState == 102) || (screenState == 104) || (screenState == 105) || (screenState == 107) || (screenState == 108)) && (textLines != null) && (animCounter < 5))
    {
      j = 60;
      for (int k = 0; k < textLines.length; k++)
      {
        int i4 = (240 - MainCanvas.textRenderer.measureWidth(textLines[k])) / 2;
        MainCanvas.textRenderer.drawIndices(graphics, i4, j, textLines[k]);
        j += MainCanvas.textRenderer.getMaxHeight();
      }
    }
  }
  
  /**
   * Takes a life and restarts the sliding lost-life cell. Game over (102) follows only when no
   * lives remain and no extra-life animation is still on its way. With zero lives nothing changes.
   */
  private static void loseLife()
  {
    if (lives > 0)
    {
      lives -= 1;
      barOffset = 0;
      if (countActive() < 1) {
        screenState = 102;
      }
    }
  }
  
  /**
   * Counts lives plus extra-life animations that have not yet reached the HUD (gridTimer above
   * -1). It gives the next HUD slot and the game-over test, so lives in transit count.
   */
  private static int countActive()
  {
    int i = lives;
    for (int j = 0; j < 3; j++) {
      if (gridTimer[j] > -1) {
        i++;
      }
    }
    return i;
  }
  
  /**
   * State 1 counts playerTimer up each frame and, at 2, launches its kind into the first free path
   * slot; state 2 then counts back to 0 and returns the launcher to idle. A launcher picked on
   * frame F fires on F+2 and is idle again on F+4. If no path slot is free, the launch is skipped
   * but the launcher still cools down.
   */
  private static void updatePlayers()
  {
    for (int i = 0; i < 6; i++) {
      if (playerState[i] == 1)
      {
        playerTimer[i] += 1;
        if (playerTimer[i] >= 2)
        {
          for (int j = 0; j < 50; j++) {
            if (moleState[j] == -1)
            {
              moleState[j] = playerKind[i];
              moleProgress[j] = 0;
              moleLane[j] = i;
              // Only launches during play add to pendingCount, which the end-of-round checks wait
              // on.
              if (screenState == 100) {
                pendingCount += 1;
              }
              MainCanvas.animationThread.play(1, 1, Eggz.sound);
              break;
            }
          }
          playerTimer[i] = 2;
          playerState[i] = 2;
        }
      }
      else if (playerState[i] == 2)
      {
        playerTimer[i] -= 1;
        if (playerTimer[i] <= 0)
        {
          playerTimer[i] = 0;
          playerState[i] = 0;
        }
      }
    }
  }
  
  /**
   * Moves path objects tickSpeed points per frame. One that reaches 60 moves into the first free
   * falling slot at the path's last point, and its path slot is freed even when no falling slot
   * was free.
   */
  private static void updateMoles()
  {
    for (int i = 0; i < 50; i++) {
      if (moleState[i] > -1)
      {
        moleProgress[i] += tickSpeed;
        if (moleProgress[i] >= 60)
        {
          for (int j = 0; j < 20; j++) {
            if (moleKind[j] == -1)
            {
              moleKind[j] = moleState[i];
              // k is set for even (left) lanes, whose spin steps forward; right lanes step
              // backward.
              int k = moleLane[i] % 2 == 0 ? 1 : 0;
              if (moleState[i] == 5)
              {
                // The first falling frame is the last path frame stepped once in the lane's
                // direction: bombs use progress / 4 % 3 and wrap within 3, while the others use
                // pathSlot at progress - tickSpeed, the last in-range point, and wrap within 8.
                moleFrame[j] = (moleProgress[i] / 4 % 3);
                if (k != 0)
                {
                  moleFrame[j] = ((moleFrame[j] + 1) % 3);
                }
                else
                {
                  moleFrame[j] -= 1;
                  if (moleFrame[j] < 0) {
                    moleFrame[j] += 3;
                  }
                }
              }
              else
              {
                moleFrame[j] = pathSlot[(moleProgress[i] - tickSpeed)];
                if (k != 0)
                {
                  moleFrame[j] = ((moleFrame[j] + 1) % 8);
                }
                else
                {
                  moleFrame[j] -= 1;
                  if (moleFrame[j] < 0) {
                    moleFrame[j] += 8;
                  }
                }
              }
              // Falling starts at path point 59, mirrored to 240 - x for right lanes, at the
              // lane's row height.
              moleX[j] = (k != 0 ? pathX[59] : 240 - pathX[59]);
              moleY[j] = (Tables.tierLimits[(moleLane[i] / 2)] + pathY[59]);
              // The outward push starts at 10 + randomInt(20) tenths of a pixel per frame and
              // decays in updateCollisions; the fall speed starts at 0, and the spin steps every 4
              // frames.
              moleSpeedX[j] = (10 + canvas.randomInt(20));
              moleFall[j] = 0;
              moleTick[j] = 4;
              moleSlot[j] = moleLane[i];
              moleAge[j] = 0;
              break;
            }
          }
          moleState[i] = -1;
        }
      }
    }
  }
  
  /**
   * Moves each live marker by Tables.lineSteps at hitTimer modulo baseLength, then counts it down;
   * at -1 the marker is free.
   */
  private static void updateHits()
  {
    for (int i = 0; i < 3; i++) {
      if (hitTimer[i] > -1)
      {
        hitY[i] += Tables.lineSteps[(hitTimer[i] % Tables.baseLength)];
        hitTimer[i] -= 1;
      }
    }
  }
  
  /**
   * For each falling object, the age rises first. In state 100 an object in the catcher's lane at
   * age 6..8 is caught, so it is catchable on its 6th, 7th and 8th frame off the path. Otherwise
   * it spins, drifts and falls, and at y 315 it lands and becomes a ground entity.
   */
  private static void updateCollisions()
  {
    for (int i = 0; i < 20; i++) {
      if (moleKind[i] > -1)
      {
        int j = moleSlot[i] % 2 == 0 ? 1 : 0;
        moleAge[i] += 1;
        if ((screenState == 100) && (moleSlot[i] == hoverSlot) && (moleAge[i] >= 6) && (moleAge[i] <= 8))
        {
          pendingCount -= 1;
          // k aliases i; the catch code reads this slot before it is freed at the end.
          int k = i;
          // Every catch in classic mode counts here. Each 26th catch lowers difficulty by 2 while
          // it is above 15, shortening the spawn interval and replaying the launcher pattern; once
          // it is 15 or lower, random mode takes over. Example: from 20, catches 26, 52 and 78
          // give 18, 16 and 14, and catch 104 starts random mode.
          if ((gameType == 0) && (!randomMode))
          {
            classicMisses += 1;
            if (classicMisses > 25)
            {
              classicMisses = 0;
              if (difficulty > 15)
              {
                difficulty -= 2;
                frameStage = 0;
              }
              else
              {
                randomMode = true;
                randomTimer = 0;
              }
            }
          }
          flashOn = false;
          if ((moleKind[k] >= 0) && (moleKind[k] <= 2))
          {
            if (gameType == 0) {
              classicHits += 1;
            }
            if ((gameType == 1) && ((moleKind[k] == 0) || (moleKind[k] == 1) || (moleKind[k] == 2))) {
              sequenceHits += 1;
            }
            // Kind 1 sets alertLevel to the mode's step m (5 classic, 3 sequence), or to
            // difficulty - m when that is below 5; kind 2 sets -10, and both last 150 frames.
            // Example: difficulty 20 in classic gives alertLevel 5 and a 15-frame interval, while
            // difficulty 8 gives 3 and hits the 5-frame floor.
            if ((gameType == 0) || (gameType == 1))
            {
              if (moleKind[k] == 1)
              {
                int m = gameType == 0 ? 5 : 3;
                int i1 = 0;
                if (difficulty - m >= 5) {
                  alertLevel = m;
                } else {
                  alertLevel = (difficulty - m);
                }
                alertTimer = 150;
              }
              if (moleKind[k] == 2)
              {
                alertLevel = -10;
                alertTimer = 150;
              }
            }
            // Score is awarded inside the search for a free marker, so a catch made while all
            // three markers are busy adds no score or statistic. Classic gives 1; sequence gives 1
            // for kind 0 and 2 for kinds 1 and 2; target modes give 2 once targetProgress has
            // reached targetCount and 1 before that.
            for (int m = 0; m < 3; m++) {
              if (hitTimer[m] < 0)
              {
                hitX[m] = (moleX[k] - markerW / 2);
                hitY[m] = (moleY[k] - markerH / 2);
                hitTimer[m] = Tables.lineStepCount;
                if (gameType == 0)
                {
                  hitKind[m] = 0;
                  hitCount += 1;
                }
                else if (gameType == 1)
                {
                  if (moleKind[k] == 0)
                  {
                    hitKind[m] = 0;
                    hitCount += 1;
                  }
                  else if ((moleKind[k] == 1) || (moleKind[k] == 2))
                  {
                    hitKind[m] = 1;
                    hitCount += 2;
                  }
                  else if (moleKind[k] == 5)
                  {
                    hitKind[m] = 2;
                    hitCount += 3;
                  }
                }
                else if ((gameType == 2) || (gameType == 4) || (gameType == 8))
                {
                  if (targetProgress >= targetCount)
                  {
                    hitKind[m] = 1;
                    hitCount += 2;
                    hitTotal += 1;
                  }
                  else
                  {
                    hitKind[m] = 0;
                    hitCount += 1;
                    missCount += 1;
                  }
                }
                break;
              }
            }
            // Progress is counted after scoring, so the catch that meets the target still scores
            // 1. Mode 2 counts every kind 0..2 catch, while modes 4 and 8 count only the current
            // targetKind.
            if (gameType == 2)
            {
              if ((moleKind[k] == 0) || (moleKind[k] == 1) || (moleKind[k] == 2)) {
                targetProgress += 1;
              }
            }
            else if ((gameType == 4) || (gameType == 8))
            {
              if (moleKind[k] == targetKind) {
                targetProgress += 1;
              } else {
                // A wrong kind costs 2 whenever the score is positive, but never takes it below 0.
                if (hitCount > 0) {
                  hitCount = Math.max(hitCount - 2, 0);
                }
                wrongCount += 1;
              }
            }
            // Modes 0 and 1 give kinds 1 and 2 their own sounds and kind 0 the common one; the
            // target modes play the common sound for every kind.
            if (((gameType == 0) || (gameType == 1)) && (moleKind[k] != 0))
            {
              if (moleKind[k] == 1) {
                MainCanvas.animationThread.play(5, 1, Eggz.sound);
              } else if (moleKind[k] == 2) {
                MainCanvas.animationThread.play(6, 1, Eggz.sound);
              }
            }
            else {
              MainCanvas.animationThread.play(7, 1, Eggz.sound);
            }
          }
          else if (moleKind[k] == 3)
          {
            // Kind 3 brings a one-frame flash, a 6-frame cursor effect centered on the object, a
            // shake of strength 10, a vibrate(100) call and, in modes 0 and 1, a lost life.
            flashScreen = true;
            flashOn = true;
            effectTimer = 6;
            effectX = (moleX[k] - cursorSprite.getWidth(0) / 2);
            effectY = (moleY[k] - cursorSprite.getHeight(0) / 2);
            shakeAmount = 10;
            Eggz.display.vibrate(100);
            if ((gameType == 0) || (gameType == 1)) {
              loseLife();
            }
            MainCanvas.animationThread.play(8, 1, Eggz.sound);
          }
          else if (moleKind[k] == 4)
          {
            // Kind 4 grants a life. A free extra-life animation gets a path from the next HUD slot
            // (x 10 + countActive() * cellW, y 10) to the catch point, which updateTimers plays
            // backwards and which adds the life on arrival. With all three animations busy, a life
            // is added at once if fewer than 5 are counted.
            int m = moleX[k];
            int i1 = moleY[k];
            int i3 = m;
            int i2 = -1;
            for (int i4 = 0; i4 < 3; i4++) {
              if (gridTimer[i4] <= -5)
              {
                i2 = i4;
                break;
              }
            }
            int i5;
            int i6;
            if (i2 > -1)
            {
              i5 = 10 + countActive() * cellW;
              i6 = canvas.randomInt(2) * 7;
              gridTimer[i2] = (Tables.waveCount + 5);
              for (int i7 = 0; i7 < Tables.waveCount; i7++)
              {
                // Point i7 sits i7 / waveCount of the way from the HUD slot to the catch point,
                // plus Tables.waveOffsets entered at 0 or 7 and wrapping at waveCount. For
                // example, from x 10 to x 110 the halfway point is at x 60 before its offset.
                gridPos[i2][(i7 << 1)] = (i5 + Tables.waveOffsets[i6] + (i3 - i5) * i7 / Tables.waveCount);
                gridPos[i2][((i7 << 1) + 1)] = (10 + (i1 - 10) * i7 / Tables.waveCount);
                i6++;
                if (i6 >= Tables.waveCount) {
                  i6 -= Tables.waveCount;
                }
              }
            }
            else if (countActive() < 5)
            {
              lives += 1;
            }
            MainCanvas.animationThread.play(3, 1, Eggz.sound);
          }
          else if (moleKind[k] == 5)
          {
            // Kind 5 sets MainCanvas.levelCleared and bursts up to 9 sparks into free slots, each
            // with a start frame from randomInt(4), an x speed of -100 + randomInt(200) tenths and
            // a y speed of -10 + randomInt(20).
            MainCanvas.levelCleared = true;
            int i2 = 9;
            for (int i6 = 0; i6 < 20; i6++) {
              if (sparkLife[i6] == -1)
              {
                sparkLife[i6] = canvas.randomInt(4);
                sparkX[i6] = (moleX[k] - sparkW / 2);
                sparkY[i6] = (moleY[k] - sparkH / 2);
                sparkVX[i6] = (-100 + canvas.randomInt(200));
                sparkVY[i6] = (-10 + canvas.randomInt(20));
                i2--;
                if (i2 <= 0) {
                  break;
                }
              }
            }
            MainCanvas.animationThread.play(4, 1, Eggz.sound);
          }
          moleKind[i] = -1;
        }
        else
        {
          // When not caught, the spin steps every 4 frames in the lane's direction, wrapping
          // within 8 frames, or within 3 for bombs.
          moleTick[i] -= 1;
          if (moleTick[i] <= 0)
          {
            moleTick[i] += 4;
            if (j != 0)
            {
              if (moleKind[i] == 5) {
                moleFrame[i] = ((moleFrame[i] + 1) % 3);
              } else {
                moleFrame[i] = ((moleFrame[i] + 1) % 8);
              }
            }
            else if (moleKind[i] == 5)
            {
              moleFrame[i] -= 1;
              if (moleFrame[i] < 0) {
                moleFrame[i] += 3;
              }
            }
            else
            {
              moleFrame[i] -= 1;
              if (moleFrame[i] < 0) {
                moleFrame[i] += 8;
              }
            }
          }
          // The outward push loses 5 tenths per frame and moves speed / 10 pixels. For example, 27
          // moves 2, 1, 1, 0 and 0 pixels on the next frames and then clamps to 0.
          if (moleSpeedX[i] > 0)
          {
            moleSpeedX[i] -= 5;
            if (moleSpeedX[i] < 0) {
              moleSpeedX[i] = 0;
            } else if (j != 0) {
              moleX[i] += moleSpeedX[i] / 10;
            } else {
              moleX[i] -= moleSpeedX[i] / 10;
            }
          }
          // Gravity: the fall speed grows by 1 before it is added, so the drop goes 1, 2, 3 and
          // more pixels per frame.
          moleY[i] += ++moleFall[i];
          // On landing at y 315, kinds 0..2 cost a life in modes 0 and 1, then the first free
          // entity slot gets a landing entity chosen by kind. With no free slot, nothing is
          // spawned.
          if (moleY[i] >= 315)
          {
            moleY[i] = 315;
            flashOn = false;
            if ((moleKind[i] >= 0) && (moleKind[i] <= 2)) {
              if ((gameType == 0) || (gameType == 1)) {
                loseLife();
              }
            }
            int l = 0;
            while (l < 25)
            {
              if (entityType[l] == -1)
              {
                // Kinds 4 and 3 leave one-off animations (types 7 and 8) and kind 5 a bomb that
                // rolls away (type 9). Types 7 and 8 get a life of twice their animation length,
                // so a life countdown cannot convert them before their frames end, and their
                // removal in updateEntities lowers pendingCount.
                if (moleKind[i] == 4)
                {
                  entityType[l] = 7;
                  entityFrame[l] = 0;
                  entityImage[l] = Tables.bandIndex[0];
                  entityX[l] = (moleX[i] - scoreW / 2);
                  entityY[l] = (moleY[i] - scoreH);
                  entityLife[l] = (Tables.bandIndex.length << 1);
                }
                else if (moleKind[i] == 3)
                {
                  entityType[l] = 8;
                  entityFrame[l] = 0;
                  entityImage[l] = Tables.tailSteps[0];
                  entityX[l] = (moleX[i] - flyW / 2);
                  entityY[l] = (moleY[i] - flyH);
                  entityLife[l] = (Tables.tailSteps.length << 1);
                  shakeAmount = 4;
                  MainCanvas.animationThread.play(0, 1, Eggz.sound);
                }
                else if (moleKind[i] == 5)
                {
                  entityType[l] = 9;
                  // The bomb keeps the throw direction: left lanes roll right and right lanes roll
                  // left.
                  entityDir[l] = (moleSlot[i] % 2 == 0 ? 1 : 0);
                  entityFrame[l] = 0;
                  entityImage[l] = 0;
                  entityX[l] = (moleX[i] - bombW / 2);
                  entityY[l] = (moleY[i] - bombH);
                  entityLife[l] = 240;
                }
                else
                {
                  // Kinds 1 and 2 always, and kind 0 when randomInt(3) returns 1, leave a score
                  // animation (type 6). Other kind-0 landings leave a setting-specific creature
                  // with a 150-frame life, which settings 2 and 3 replace with a random one.
                  boolean bool = (moleKind[i] == 1) || (moleKind[i] == 2) || ((moleKind[i] == 0) && (canvas.randomInt(3) == 1));
                  if (bool)
                  {
                    entityFrame[l] = 0;
                    entityX[l] = (moleX[i] - scoreW / 2);
                    entityY[l] = (moleY[i] - scoreH);
                    entityType[l] = 6;
                    entityImage[l] = Tables.bandIndex[0];
                    entityLife[l] = (Tables.bandIndex.length << 1);
                  }
                  else
                  {
                    entityFrame[l] = 0;
                    entityLife[l] = 150;
                    if ((setting == 0) || (setting == 4))
                    {
                      entityType[l] = 0;
                      entityImage[l] = Tables.tierSizes[0];
                      entityDir[l] = canvas.randomInt(2);
                      entityX[l] = (moleX[i] - pointerW / 2);
                      entityY[l] = (moleY[i] - entitySprite.getHeight(0));
                    }
                    else if (setting == 1)
                    {
                      entityType[l] = 10;
                      entityImage[l] = Tables.groupIndex[0];
                      entityX[l] = (moleX[i] - entitySprite.getWidth(0) / 2);
                      entityY[l] = (moleY[i] - entitySprite.getHeight(0));
                    }
                    else if (setting == 2)
                    {
                      entityType[l] = 14;
                      entityImage[l] = Tables.columnIndex[0];
                      entityX[l] = (moleX[i] - entitySprite.getWidth(0) / 2);
                      entityY[l] = (moleY[i] - entitySprite.getHeight(0));
                      entityLife[l] = ((Tables.columnCount << 1) + canvas.randomInt(Tables.columnCount * 3));
                    }
                    else if (setting == 3)
                    {
                      entityType[l] = 18;
                      entityImage[l] = Tables.rowIndex[0];
                      entityX[l] = (moleX[i] - entitySprite.getWidth(0) / 2);
                      entityY[l] = (moleY[i] - entitySprite.getHeight(0));
                      entityLife[l] = ((Tables.rowCount << 1) + canvas.randomInt(Tables.rowCount * 3));
                    }
                  }
                  // Kinds 0..2 leave the pending count at landing, whichever entity they leave
                  // behind.
                  pendingCount -= 1;
                  MainCanvas.animationThread.play(2, 1, Eggz.sound);
                }
                break;
              }
              l++;
            }
            moleKind[i] = -1;
          }
        }
      }
    }
  }
  
  /**
   * Chooses an entity's next behavior when its current one ends; each setting family runs its own
   * chain of types.
   */
  private static void resetEntity(int paramInt)
  {
    // Settings 0 and 4 draw a new type from 1 + randomInt(5), redrawing while it equals the
    // current one. Types 1, 3 and 4 play one animation, type 2 walks for 24 + randomInt(120)
    // frames, and type 5 walks until it leaves the screen.
    if ((setting == 0) || (setting == 4))
    {
      int i;
      do
      {
        i = 1 + canvas.randomInt(5);
      } while (i == entityType[paramInt]);
      entityType[paramInt] = i;
      entityFrame[paramInt] = 0;
      if (i == 1)
      {
        entityImage[paramInt] = Tables.levelData[0];
      }
      else if (i == 2)
      {
        entityImage[paramInt] = Tables.stepCounts[0];
        entityFrame[paramInt] = (24 + canvas.randomInt(120));
      }
      else if (i == 5)
      {
        entityImage[paramInt] = Tables.stepCounts[0];
        entityFrame[paramInt] = 0;
      }
      else if (i == 3)
      {
        entityImage[paramInt] = Tables.pairFlags[0];
      }
      else if (i == 4)
      {
        entityImage[paramInt] = Tables.strideCounts[0];
      }
    }
    else if (setting == 1)
    {
      // Setting 1 steps through types 10, 11, 12 and 13 and frees the slot after that. Type 11
      // rises with a start speed of 5 + randomInt(10), type 12 bobs for randomInt(5) * deltaCount
      // frames, and type 13 walks off with pairTable frames for its direction.
      entityFrame[paramInt] = 0;
      entityType[paramInt] += 1;
      if (entityType[paramInt] == 11)
      {
        entityFrame[paramInt] = (5 + canvas.randomInt(10));
        entityIndex[paramInt] = 0;
      }
      if (entityType[paramInt] == 12)
      {
        entityDir[paramInt] = canvas.randomInt(2);
        entityImage[paramInt] = 6;
        entityFrame[paramInt] = (canvas.randomInt(5) * Tables.deltaCount);
      }
      if (entityType[paramInt] == 13) {
        entityImage[paramInt] = Tables.pairTable[entityDir[paramInt]][entityFrame[paramInt]];
      }
      if (entityType[paramInt] > 13) {
        entityType[paramInt] = -1;
      }
    }
    else if (setting == 2)
    {
      // Setting 2 alternates resting (15) and flying (16). The intro type 14 first picks 15 or 16
      // at random and the checks below then swap it, so either may come first. Flying gets an x
      // drift of up to 5 either way and a climb of 1 + randomInt(6) per frame for 1..5
      // heightStepCount cycles; resting lasts 1..3 cycles.
      if (entityType[paramInt] == 14) {
        if (canvas.randomInt(2) == 0) {
          entityType[paramInt] = 16;
        } else {
          entityType[paramInt] = 15;
        }
      }
      if (entityType[paramInt] == 15)
      {
        entityFrame[paramInt] = ((1 + canvas.randomInt(5)) * Tables.heightStepCount);
        entityType[paramInt] = 16;
        entityAmp[paramInt] = canvas.randomInt(6);
        if (canvas.randomInt(2) == 0) {
          entityAmp[paramInt] = (-entityAmp[paramInt]);
        }
        entityRate[paramInt] = (1 + canvas.randomInt(6));
      }
      else if (entityType[paramInt] == 16)
      {
        entityType[paramInt] = 15;
        entityFrame[paramInt] = ((1 + canvas.randomInt(3)) * Tables.heightStepCount);
      }
    }
    else if (setting == 3)
    {
      // Setting 3 follows the same rest and fly cycle with types 18, 19 and 20, timed in tailCount
      // units.
      if (entityType[paramInt] == 18) {
        if (canvas.randomInt(2) == 0) {
          entityType[paramInt] = 20;
        } else {
          entityType[paramInt] = 19;
        }
      }
      if (entityType[paramInt] == 19)
      {
        entityFrame[paramInt] = ((1 + canvas.randomInt(5)) * Tables.tailCount);
        entityType[paramInt] = 20;
        entityAmp[paramInt] = canvas.randomInt(6);
        if (canvas.randomInt(2) == 0) {
          entityAmp[paramInt] = (-entityAmp[paramInt]);
        }
        entityRate[paramInt] = (1 + canvas.randomInt(6));
      }
      else if (entityType[paramInt] == 20)
      {
        entityType[paramInt] = 19;
        entityFrame[paramInt] = ((1 + canvas.randomInt(3)) * Tables.tailCount);
      }
    }
  }
  
  /**
   * In settings 0, 2, 3 and 4, every live entity not yet in its exit type loses one life per frame
   * and switches to that exit type at 0: type 5 walks off in 0 and 4, and types 17 and 21 fly off
   * with a random drift and climb. Setting 1 has no life countdown. The shared types 6 to 9 update
   * next, then the setting's own types.
   */
  private static void updateEntities()
  {
    for (int i = 0; i < 25; i++)
    {
      if ((setting == 0) || (setting == 4))
      {
        if ((entityType[i] > -1) && (entityType[i] != 5))
        {
          entityLife[i] -= 1;
          if (entityLife[i] <= 0)
          {
            entityType[i] = 5;
            entityFrame[i] = 0;
            entityImage[i] = Tables.stepCounts[0];
            // continue skips this frame's type update, so the exit starts on the next frame from
            // frame 0.
            continue;
          }
        }
      }
      else if (setting == 2)
      {
        if ((entityType[i] > -1) && (entityType[i] != 17))
        {
          entityLife[i] -= 1;
          if (entityLife[i] <= 0)
          {
            entityType[i] = 17;
            entityAmp[i] = canvas.randomInt(6);
            if (canvas.randomInt(2) == 0) {
              entityAmp[i] = (-entityAmp[i]);
            }
            entityRate[i] = (1 + canvas.randomInt(6));
            entityFrame[i] = 0;
            entityImage[i] = Tables.columnLoop[0];
            continue;
          }
        }
      }
      else if ((setting == 3) && 
        (entityType[i] > -1) && (entityType[i] != 21))
      {
        entityLife[i] -= 1;
        if (entityLife[i] <= 0)
        {
          entityType[i] = 21;
          entityAmp[i] = canvas.randomInt(6);
          if (canvas.randomInt(2) == 0) {
            entityAmp[i] = (-entityAmp[i]);
          }
          entityRate[i] = (1 + canvas.randomInt(6));
          entityFrame[i] = 0;
          entityImage[i] = Tables.tailSteps[0];
          continue;
        }
      }
      // Score (6) and extra-life landing (7) animations run once through Tables.bandIndex. Only
      // type 7 lowers pendingCount at the end, because kinds 0..2 already did so on landing.
      if ((entityType[i] == 6) || (entityType[i] == 7))
      {
        entityFrame[i] += 1;
        if (entityFrame[i] >= Tables.bandIndex.length)
        {
          if (entityType[i] == 7) {
            pendingCount -= 1;
          }
          entityType[i] = -1;
        }
        else
        {
          entityImage[i] = Tables.bandIndex[entityFrame[i]];
        }
      }
      else if (entityType[i] == 8)
      {
        entityFrame[i] += 1;
        if (entityFrame[i] >= Tables.tailSteps.length)
        {
          entityType[i] = -1;
          pendingCount -= 1;
        }
        else
        {
          entityImage[i] = Tables.tailSteps[entityFrame[i]];
        }
      }
      else if (entityType[i] == 9)
      {
        // The bomb frame loops 0..2, reversed for leftward rolls, while the bomb moves 3 pixels a
        // frame until it is fully past either edge.
        entityFrame[i] += 1;
        entityImage[i] = (entityFrame[i] % 3);
        if (entityDir[i] == 0)
        {
          entityImage[i] = (2 - entityImage[i]);
          entityX[i] -= 3;
        }
        else
        {
          entityX[i] += 3;
        }
        if ((entityX[i] + bombW < 0) || (entityX[i] > 240))
        {
          entityType[i] = -1;
          pendingCount -= 1;
        }
      }
      else if ((setting == 0) || (setting == 4))
      {
        if (entityType[i] == 0)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.tierSizes.length) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.tierSizes[entityFrame[i]];
          }
        }
        else if (entityType[i] == 1)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.levelData.length) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.levelData[entityFrame[i]];
          }
        }
        else if (entityType[i] == 2)
        {
          // Type 2 walks one pixel per frame while its counter falls, picking stepCounts frames by
          // the counter's remainder.
          entityFrame[i] -= 1;
          if (entityFrame[i] > 0)
          {
            if (entityDir[i] == 0) {
              entityX[i] -= 1;
            } else {
              entityX[i] += 1;
            }
            int j = entityFrame[i] % Tables.stepCounts.length;
            entityImage[i] = Tables.stepCounts[j];
          }
          else
          {
            resetEntity(i);
          }
        }
        else if (entityType[i] == 3)
        {
          // Types 3 and 4 flip direction after their animation, so the next walk goes the other
          // way.
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.pairFlags.length)
          {
            resetEntity(i);
            entityDir[i] = (1 - entityDir[i]);
          }
          else
          {
            entityImage[i] = Tables.pairFlags[entityFrame[i]];
          }
        }
        else if (entityType[i] == 4)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.strideCounts.length)
          {
            resetEntity(i);
            entityDir[i] = (1 - entityDir[i]);
          }
          else
          {
            entityImage[i] = Tables.strideCounts[entityFrame[i]];
          }
        }
        else if (entityType[i] == 5)
        {
          // The exit walk cycles stepCounts backward and moves one pixel per frame until the
          // sprite is fully off screen.
          entityFrame[i] -= 1;
          if (entityFrame[i] < 0) {
            entityFrame[i] += Tables.stepCounts.length;
          }
          entityImage[i] = Tables.stepCounts[entityFrame[i]];
          if (entityDir[i] == 0) {
            entityX[i] -= 1;
          } else {
            entityX[i] += 1;
          }
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240)) {
            entityType[i] = -1;
          }
        }
      }
      else if (setting == 1)
      {
        if (entityType[i] == 10)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.groupIndex.length) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.groupIndex[entityFrame[i]];
          }
        }
        else if (entityType[i] == 11)
        {
          // Rise: y drops by the speed, which then falls by 1, so a start of 5 climbs 5+4+3+2+1 =
          // 15 pixels before type 12 begins. entityIndex counts frames for the extra row-step
          // frame.
          entityIndex[i] += 1;
          entityY[i] -= entityFrame[i];
          entityFrame[i] -= 1;
          if (entityFrame[i] < 1) {
            resetEntity(i);
          } else {
            entityImage[i] = 5;
          }
        }
        else if (entityType[i] == 12)
        {
          // Bob: the vertical steps repeat every deltaCount frames.
          entityY[i] += Tables.deltas[(entityFrame[i] % Tables.deltaCount)];
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            resetEntity(i);
          }
        }
        else if (entityType[i] == 13)
        {
          // Walk: the frames loop over levelStepCount, x moves by levelSteps in entityDir's
          // direction, and the slot frees once the sprite is off screen.
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.levelStepCount) {
            entityFrame[i] -= Tables.levelStepCount;
          }
          entityImage[i] = Tables.pairTable[entityDir[i]][entityFrame[i]];
          if (entityDir[i] == 0) {
            entityX[i] -= Tables.levelSteps[entityFrame[i]];
          } else {
            entityX[i] += Tables.levelSteps[entityFrame[i]];
          }
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240)) {
            entityType[i] = -1;
          }
        }
      }
      else if (setting == 2)
      {
        if (entityType[i] == 14)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.columnCount) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.columnIndex[entityFrame[i]];
          }
        }
        else if (entityType[i] == 16)
        {
          // Flying moves by amp and rate each frame and frees the slot once the sprite passes the
          // left, right or top edge, even if resetEntity has just changed its type.
          entityX[i] += entityAmp[i];
          entityY[i] -= entityRate[i];
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.columnLoop[(entityFrame[i] % Tables.heightStepCount)];
          }
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240) || (entityY[i] < -entitySprite.getHeight(0))) {
            entityType[i] = -1;
          }
        }
        else if (entityType[i] == 15)
        {
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.columnLoop[(entityFrame[i] % Tables.heightStepCount)];
          }
        }
        else if (entityType[i] == 17)
        {
          // The exit flight never ends by timer: the frame wraps within heightStepCount, and only
          // leaving the screen frees the slot.
          entityX[i] += entityAmp[i];
          entityY[i] -= entityRate[i];
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            entityFrame[i] += Tables.heightStepCount;
          }
          entityImage[i] = Tables.columnLoop[(entityFrame[i] % Tables.heightStepCount)];
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240) || (entityY[i] < -entitySprite.getHeight(0))) {
            entityType[i] = -1;
          }
        }
      }
      else if (setting == 3)
      {
        if (entityType[i] == 18)
        {
          entityFrame[i] += 1;
          if (entityFrame[i] >= Tables.rowCount) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.rowIndex[entityFrame[i]];
          }
        }
        else if (entityType[i] == 20)
        {
          entityX[i] += entityAmp[i];
          entityY[i] -= entityRate[i];
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.tailSteps[(entityFrame[i] % Tables.tailCount)];
          }
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240) || (entityY[i] < -entitySprite.getHeight(0))) {
            entityType[i] = -1;
          }
        }
        else if (entityType[i] == 19)
        {
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            resetEntity(i);
          } else {
            entityImage[i] = Tables.tailSteps[(entityFrame[i] % Tables.tailCount)];
          }
        }
        else if (entityType[i] == 21)
        {
          entityX[i] += entityAmp[i];
          entityY[i] -= entityRate[i];
          entityFrame[i] -= 1;
          if (entityFrame[i] <= 0) {
            entityFrame[i] += Tables.tailCount;
          }
          entityImage[i] = Tables.tailSteps[(entityFrame[i] % Tables.tailCount)];
          if ((entityX[i] < -entitySprite.getWidth(0)) || (entityX[i] > 240) || (entityY[i] < -entitySprite.getHeight(0))) {
            entityType[i] = -1;
          }
        }
      }
    }
  }
  
  /**
   * Runs every frame but acts only in state 100 once idleTicks passes max(5, difficulty -
   * alertLevel); it then picks a lane, starts that launcher and chooses the kind. Example:
   * difficulty 20 and alertLevel 5 give 15, so a launch comes every 16 frames. The round-end
   * checks of modes 1, 2, 4 and 8 run on the same ticks.
   */
  private static void spawnTargets()
  {
    int i = difficulty - alertLevel;
    if (difficulty - alertLevel < 5) {
      i = 5;
    }
    idleTicks += 1;
    int j;
    if ((idleTicks > i) && (screenState == 100))
    {
      idleTicks = 0;
      j = 0;
      boolean bool;
      do
      {
        // Retries random lanes until one is within spread of activeSlot and, when repeatAllowed is
        // false, differs from it.
        j = canvas.randomInt(rowCount << 1);
        int k = activeSlot;
        int m = j;
        int n;
        // distance between the previously used slot and the candidate
        if (k < 0) {
          n = -1;
        } else {
          // Example: from slot 1 (row 0 right) to slot 4 (row 2 left), the distance is 1 for the
          // side change plus 2 for the rows, so 3.
          n = 0;
          if (k != m)
          {
            if (k % 2 != m % 2)
            {
              n++;
            }
            if (k / 2 < m / 2) {
              n += m / 2 - k / 2;
            } else if (m / 2 < k / 2) {
              n += k / 2 - m / 2;
            }
          }
        }
        bool = n <= spread;
        if ((!repeatAllowed) && (j == activeSlot)) {
          bool = false;
        }
        if (bool) {
          break;
        }
      } while (bool != true);
      if ((gameType == 0) || (gameType == 2) || (gameType == 4) || (gameType == 8))
      {
        if ((gameType == 0) || (remainingTargets > 0))
        {
          activeSlot = j;
          playerState[j] = 1;
          playerTimer[j] = 0;
          // Later ranges override earlier ones. Kinds 1 and 2 are chosen only while alertLevel is
          // 0, so during an alert their draws give kind 0.
          int i1 = canvas.randomInt(slotTotal);
          playerKind[j] = 0;
          if ((i1 >= slotMoleStart) && (i1 <= slotMoleEnd) && (alertLevel == 0)) {
            playerKind[j] = 1;
          }
          if ((i1 >= slotHitStart) && (i1 <= slotHitEnd) && (alertLevel == 0)) {
            playerKind[j] = 2;
          }
          if ((i1 >= slotBonusStart) && (i1 <= slotBonusEnd)) {
            playerKind[j] = 3;
          }
          // Every 100 classic catches of kinds 0..2 turn one launch into kind 4 if a life is
          // missing; the 100 is spent even when lives are full.
          if ((gameType == 0) && (classicHits > 100))
          {
            if (lives < 5) {
              playerKind[j] = 4;
            }
            classicHits -= 100;
          }
          // Target modes count down only launches of the target kind (every launch in mode 2), so
          // a round lasts 30 such launches.
          if (((gameType == 2) || (gameType == 4) || (gameType == 8)) && ((playerKind[j] == targetKind) || (targetKind == -1))) {
            remainingTargets -= 1;
          }
        }
        // With no launches left, nothing pending and no cursor effect running, the round ends as
        // 108 while progress is below targetCount and as 107 otherwise.
        if ((remainingTargets < 1) && ((gameType == 2) || (gameType == 4) || (gameType == 8)) && (pendingCount < 1) && (effectTimer < 0)) {
          screenState = (targetCount > targetProgress ? 108 : 107);
        }
      }
      else if (gameType == 1)
      {
        // Sequence mode launches the next listed kind until the list runs out, then ends as 105 if
        // fewer than sequenceTarget were caught, or 104 otherwise, once nothing is pending and no
        // cursor effect runs.
        if (sequenceIndex < sequence.length)
        {
          activeSlot = j;
          playerState[j] = 1;
          playerTimer[j] = 0;
          playerKind[j] = sequence[(sequenceIndex++)];
        }
        else if ((pendingCount < 1) && (effectTimer < 0))
        {
          screenState = (sequenceTarget > sequenceHits ? 105 : 104);
        }
      }
    }
  }
  
  /**
   * Counts each active extra-life animation down by one per frame; reaching 0 adds a life when
   * there are fewer than 5.
   */
  private static void updateTimers()
  {
    for (int i = 0; i < 3; i++) {
      if (gridTimer[i] > -5)
      {
        gridTimer[i] -= 1;
        if ((gridTimer[i] == 0) && (lives < 5)) {
          lives += 1;
        }
      }
    }
  }
  
  /**
   * Besides the shake, advances most per-frame timers: the cursor effect, the lost-life slide, the
   * alert, the launcher pattern, random-mode rerolls and the mode-8 target switch.
   */
  private static void updateShake()
  {
    if (shakeAmount > 0)
    {
      // Each shaking frame moves x and y by the full strength in random directions, then the
      // strength drops by 1. Afterwards the loop below pulls both offsets back toward 0 by up to 2
      // per frame.
      int i = canvas.randomInt(4);
      if ((i & 0x1) == 0) {
        shakeX -= shakeAmount;
      } else {
        shakeX += shakeAmount;
      }
      if ((i & 0x2) == 0) {
        shakeY -= shakeAmount;
      } else {
        shakeY += shakeAmount;
      }
      shakeAmount -= 1;
    }
    for (int i = 0; i < 2; i++)
    {
      if (shakeX > 0) {
        shakeX -= 1;
      } else if (shakeX < 0) {
        shakeX += 1;
      }
      if (shakeY > 0) {
        shakeY -= 1;
      } else if (shakeY < 0) {
        shakeY += 1;
      }
    }
    // The cursor effect ending also ends target modes. As in spawnTargets, the round passes once
    // progress has met the target; otherwise it fails.
    if ((effectTimer > -1) && (--effectTimer < 0) && ((gameType == 2) || (gameType == 4) || (gameType == 8))) {
      screenState = (targetProgress >= targetCount ? 107 : 108);
    }
    if (barOffset < cellH) {
      barOffset += 2;
    }
    if (alertTimer > 0)
    {
      alertTimer -= 1;
      if (alertTimer < 1) {
        alertLevel = 0;
      }
    }
    if (frameStage < Tables.cellPatternCount) {
      frameStage += 1;
    }
    if (randomMode)
    {
      randomTimer -= 1;
      if (randomTimer < 0)
      {
        System.err.println("makeRandomGame");
        // Rerolls every 450 frames; the first reroll comes on the frame after random mode starts,
        // because randomTimer was set to 0. Layout 0 is random, layout 1 gives kind 3 on 90 of 100
        // draws, and layout 2 gives kinds 1 and 2 on 45 draws each.
        randomTimer = 450;
        frameStage = 0;
        int i;
        // Redraws until the layout differs from the previous one.
        for (i = canvas.randomInt(3); i == lastRandom; i = canvas.randomInt(3)) {}
        lastRandom = i;
        difficulty = (10 + canvas.randomInt(20));
        spread = (1 + canvas.randomInt(3));
        if (i == 0) {
          layoutSlots(5 + canvas.randomInt(25), 5 + canvas.randomInt(25), 5 + canvas.randomInt(25));
        } else if (i == 1) {
          layoutSlots(5, 5, 90);
        } else if (i == 2) {
          layoutSlots(45, 45, 0);
        } else if (i == 3) {
          layoutSlots(0, 0, 0);
        }
      }
    }
    if ((gameType == 8) && (targetTimer > -1))
    {
      targetTimer -= 1;
      if (targetTimer < 0)
      {
        int i = targetKind;
        do
        {
          targetKind = (0 + canvas.randomInt(3));
        } while (i == targetKind);
        targetTimer = (75 + canvas.randomInt(75));
      }
    }
  }
  
  /**
   * Enables digit keys, then loops once per frame, reading keys, moving the catcher, updating,
   * spawning, showing the pause menu when asked and drawing, until screenState leaves 100. It then
   * plays the matching ending (game over, slide-out or results) and returns with digit keys off;
   * screenState keeps the outcome.
   */
  public static final void run()
  {
    System.err.println("Game execute");
    canvas.waitForKey(false);
    canvas.useDigitKeys = true;
    MainCanvas.setDigitSlot(Tables.counts[setting], true);
    MainCanvas.setDigitSlot(-1, false);
    canvas.beginFrame();
    int i = 0;
    int j = 0;
    scrollX = 0;
    screenState = 100;
    boolean pauseRequested = false;
    boolean roundOver;
    do
    {
      canvas.endFrame();
      int k = canvas.getKeyStates();
      // A key state and key code equal to the previous frame's count as no input, so holding a key
      // acts once and only changes act.
      if ((i == k) && (j == canvas.lastKeyCode)) {
        k = 0;
      } else {
        if ((k & 0x6000) != 0) {
          pauseRequested = true;
        }
        i = k;
        j = canvas.lastKeyCode;
      }
      if (canvas.paused) {
        pauseRequested = true;
      }
      // Directions are tested in priority order, so only one of them acts per frame. The row stays
      // within 0..rowCount-1.
      if ((k & 0x4) != 0)
      {
        column = 0;
      }
      else if ((k & 0x20) != 0)
      {
        column = 1;
      }
      else if ((k & 0x2) != 0)
      {
        if (row > 0) {
          row -= 1;
        }
      }
      else if (((k & 0x40) != 0) && (row < rowCount - 1)) {
        row += 1;
      }
      // The number keys 1/3, 4/6 and 7/9 jump straight to left/right of rows 0, 1 and 2. Rows that
      // do not exist for this row count are ignored.
      if ((k & 0x8000) != 0) {
        if (canvas.lastKeyCode == 49)
        {
          column = 0;
          row = 0;
        }
        else if (canvas.lastKeyCode == 51)
        {
          column = 1;
          row = 0;
        }
        else if ((canvas.lastKeyCode == 52) && (rowCount > 1))
        {
          column = 0;
          row = 1;
        }
        else if ((canvas.lastKeyCode == 54) && (rowCount > 1))
        {
          column = 1;
          row = 1;
        }
        else if ((canvas.lastKeyCode == 55) && (rowCount > 2))
        {
          column = 0;
          row = 2;
        }
        else if ((canvas.lastKeyCode == 57) && (rowCount > 2))
        {
          column = 1;
          row = 2;
        }
      }
      // Row r's left lane is 2r and its right lane 2r + 1, the same numbering as the launchers.
      hoverSlot = (row << 1) + column;
      // Update order matters: updateCollisions runs before updateMoles, so an object entering the
      // falling pool is not aged until the next frame, and updatePlayers runs after updateMoles,
      // so a fresh launch is drawn at path point 0 before it moves.
      updateShake();
      updateHits();
      updateEntities();
      updateCollisions();
      updateMoles();
      updatePlayers();
      updateTimers();
      // move the falling sparks and drop those that left the screen
      for (int n = 0; n < 20; n++) {
        if (sparkLife[n] > -1)
        {
          // sparkLife loops as the frame from 3 down to 0, and sparks leave only by going off
          // screen. The x speed loses 3 tenths per frame toward 0, while the y speed gains 1.
          if (--sparkLife[n] < 0) {
            sparkLife[n] += 4;
          }
          if (sparkVX[n] < 0)
          {
            sparkVX[n] += 3;
            if (sparkVX[n] > 0) {
              sparkVX[n] = 0;
            }
          }
          else if (sparkVX[n] > 0)
          {
            sparkVX[n] -= 3;
            if (sparkVX[n] < 0) {
              sparkVX[n] = 0;
            }
          }
          sparkVY[n] += 1;
          sparkX[n] += sparkVX[n] / 10;
          sparkY[n] += sparkVY[n];
          if ((sparkX[n] < -sparkW) || (sparkX[n] > 240) || (sparkY[n] < -sparkH) || (sparkY[n] > 320)) {
            sparkLife[n] = -1;
          }
        }
      }
      // Spawning runs last, so a launcher picked now starts charging on the next frame.
      spawnTargets();
      if (pauseRequested)
      {
        pauseRequested = false;
        // Waits until the canvas is no longer paused before building the menu.
        do
        {
          MainCanvas.sleepTick();
        } while (canvas.paused);
        // Menu items: 0 resumes, 1 toggles Eggz.sound and swaps its label, and 2 and 3 ask for
        // confirmation through runSelectMenu and then end the round as 106 or 103. The
        // confirmation texts are chosen by gameType, from text ids 51 and 61 onward.
        int item = 0;
        MainCanvas.setDigitSlot(0, true);
        MainCanvas.setDigitSlot(1, false);
        TextTable text = TextTable.load("/text.uts");
        int[] title = MainCanvas.textRenderer.mapText(text.getString(70));
        int[][] items = new int[4][];
        int[][] soundLabels = new int[2][];
        soundLabels[0] = MainCanvas.textRenderer.mapText(text.getString(21));
        soundLabels[1] = MainCanvas.textRenderer.mapText(text.getString(20));
        items[0] = MainCanvas.textRenderer.mapText(text.getString(10));
        items[1] = soundLabels[Eggz.sound];
        items[2] = MainCanvas.textRenderer.mapText(text.getString(50));
        items[3] = MainCanvas.textRenderer.mapText(text.getString(60));
        int[][] leaveLines = MainCanvas.textRenderer.wrapLines(MainCanvas.textRenderer.mapText(text.getString(51 + gameType)), 200, true);
        int[][] quitLines = MainCanvas.textRenderer.wrapLines(MainCanvas.textRenderer.mapText(text.getString(61 + gameType)), 200, true);
        text.clear();
        System.gc();
        int lineHeight = MainCanvas.textRenderer.getMaxHeight();
        int blockHeight = lineHeight * 11;
        int titleX = (240 - MainCanvas.textRenderer.measureWidth(title)) / 2;
        int titleY = (320 - blockHeight) / 2;
        int arrowOffsetY = (lineHeight - pointerH) / 2;
        int arrowFrame = 0;
        int itemsY = titleY + lineHeight * 4;
        canvas.useDigitKeys = false;
        canvas.waitForKey(false);
        boolean closed = false;
        int previousMenuKeys = 0;
        canvas.beginFrame();
        do
        {
          canvas.endFrame();
          int menuKeys = canvas.getKeyStates();
          // Menu keys also act only on change: 0x2100 selects, and 0x4000 resumes with the item
          // reset to 0.
          if (previousMenuKeys != menuKeys)
          {
            if (((menuKeys & 0x2) != 0) && (item > 0)) {
              item--;
            }
            if (((menuKeys & 0x40) != 0) && (item < 3)) {
              item++;
            }
            if ((menuKeys & 0x2100) != 0) {
              if (item == 0) {
                closed = true;
              } else if (item == 1) {
                Eggz.sound = (byte)(1 - Eggz.sound);
                items[1] = soundLabels[Eggz.sound];
              } else if (item == 2) {
                if (canvas.runSelectMenu(leaveLines, false)) {
                  closed = true;
                }
              } else if ((item == 3) && (canvas.runSelectMenu(quitLines, false))) {
                closed = true;
              }
            }
            if ((menuKeys & 0x4000) != 0)
            {
              item = 0;
              closed = true;
            }
            previousMenuKeys = menuKeys;
          }
          // arrowFrame runs 0..7 and animates the two arrows in opposite directions through the
          // 8-frame pointer strip.
          if (++arrowFrame > 7) {
            arrowFrame -= 8;
          }
          // Redraws the paused game, covers the whole screen with tileImage, then draws the menu
          // on top.
          if ((canvas.isFrameLate()) && (!closed))
          {
            render(false);
            graphics.setClip(0, 0, 240, 320);
            for (int tileY = 0; tileY < 320; tileY += tileH) {
              for (int tileX = 0; tileX < 240; tileX += tileW) {
                graphics.drawImage(tileImage, tileX, tileY, 0);
              }
            }
            MainCanvas.textRenderer.drawIndices(graphics, titleX, titleY, title);
            int itemY = itemsY;
            for (int index = 0; index < 4; index++)
            {
              int itemWidth = MainCanvas.textRenderer.measureWidth(items[index]);
              int itemX = (240 - itemWidth) / 2;
              MainCanvas.textRenderer.drawIndices(graphics, itemX, itemY, items[index]);
              if (index == item)
              {
                int arrowY = itemY + arrowOffsetY;
                // Each arrow sits one pointer width clear of its side of the item.
                int arrowX = itemX - (pointerW << 1);
                graphics.setClip(arrowX, arrowY, pointerW, pointerH);
                graphics.drawImage(pointerImage, arrowX - arrowFrame * pointerW, arrowY, 0);
                arrowX += itemWidth + pointerW * 3;
                graphics.setClip(arrowX, arrowY, pointerW, pointerH);
                graphics.drawImage(pointerImage, arrowX - (7 - arrowFrame) * pointerW, arrowY, 0);
              }
              itemY += lineHeight << 1;
            }
            canvas.drawDigits();
            canvas.flushGraphics();
          }
          canvas.waitForNextFrame();
        } while (!closed);
        // Restores the in-game key setup. The menu closes only with item 0, 2 or 3, because item 1
        // only toggles sound.
        canvas.useDigitKeys = true;
        MainCanvas.setDigitSlot(Tables.counts[setting], true);
        MainCanvas.setDigitSlot(-1, false);
        canvas.waitForKey(false);
        canvas.beginFrame();
        System.gc();
        if (item == 3) {
          screenState = 103;
        }
        if (item == 2) {
          screenState = 106;
        }
      }
      roundOver = (screenState == 102) || (screenState == 103) || (screenState == 106) || (screenState == 104) || (screenState == 105) || (screenState == 107) || (screenState == 108);
      // Updates run every frame, but drawing happens only when canvas.isFrameLate() returns true;
      // the frame on which the round ends is not drawn here.
      if ((canvas.isFrameLate()) && (!roundOver))
      {
        render(false);
        canvas.drawDigits();
        canvas.flushGraphics();
      }
      canvas.waitForNextFrame();
    } while (roundOver == false);
    int k;
    // Game over swaps in a game-over catcher: a single sprite after a caught kind 3 (flashOn),
    // otherwise a sprite plus a per-setting overlay. The scene then animates until any key;
    // updates keep running so objects in flight finish falling, but nothing spawns or is caught
    // outside state 100.
    if (screenState == 102)
    {
      catcherSprite = null;
      catcherOverlay = null;
      System.gc();
      if (flashOn) {
        catcherSprite = new Sprite(resources, 29, 28);
      } else {
        catcherSprite = new Sprite(resources, 31, 30);
        catcherOverlay = new Sprite(resources, Tables.blinkOverlayImageIds[setting], Tables.blinkOverlayDataIds[setting]);
      }
      phaseToggle = 1;
      k = 15 + canvas.randomInt(45);
      boolean bool3 = false;
      canvas.waitForKey(false);
      canvas.beginFrame();
      do
      {
        canvas.endFrame();
        if (canvas.getKeyStates() != 0) {
          bool3 = true;
        }
        // phaseToggle holds 1 for 15 + randomInt(45) frames and 0 for 5 frames, then repeats.
        k--;
        if (k < 1)
        {
          if (phaseToggle == 0) {
            k = 15 + canvas.randomInt(45);
          } else {
            k = 5;
          }
          phaseToggle = 1 - phaseToggle;
        }
        if (++animCounter > 10) {
          animCounter = 0;
        }
        updateShake();
        updateHits();
        updateEntities();
        updateCollisions();
        updateMoles();
        updatePlayers();
        updateTimers();
        spawnTargets();
        if (canvas.isFrameLate())
        {
          render(false);
          canvas.drawDigits();
          canvas.flushGraphics();
        }
        canvas.waitForNextFrame();
      } while (bool3 == false);
      canvas.waitForKey(false);
    }
    // The sequence ending clears the text and slides holes and launchers off the sides 4 pixels a
    // frame for 17 frames, without waiting for a key.
    if ((screenState == 104) || (screenState == 105))
    {
      canvas.waitForKey(false);
      textLines = null;
      animCounter = 15;
      canvas.beginFrame();
      do
      {
        canvas.endFrame();
        updateShake();
        updateHits();
        updateEntities();
        updateCollisions();
        updateMoles();
        updatePlayers();
        updateTimers();
        spawnTargets();
        scrollX += 4;
        if (canvas.isFrameLate())
        {
          render(false);
          canvas.flushGraphics();
        }
        canvas.waitForNextFrame();
      } while (scrollX < 68);
      canvas.waitForKey(false);
    }
    if ((screenState == 107) || (screenState == 108))
    {
      TextTable localTextTable = TextTable.load("/text.uts");
      // Results show catches before the target, catches after it, wrong-kind catches, a blank line
      // and the total missCount + 2 * hitTotal - wrongCount; for example, 20, 8 and 3 give 33.
      textLines = new int[5][];
      textLines[0] = MainCanvas.textRenderer.mapText(localTextTable.getString(90).concat(" ").concat(Integer.toString(missCount)));
      textLines[1] = MainCanvas.textRenderer.mapText(localTextTable.getString(91).concat(" ").concat(Integer.toString(hitTotal)));
      textLines[2] = MainCanvas.textRenderer.mapText(localTextTable.getString(92).concat(" ").concat(Integer.toString(wrongCount)));
      textLines[3] = MainCanvas.textRenderer.mapText(" ");
      textLines[4] = MainCanvas.textRenderer.mapText(localTextTable.getString(93).concat(" ").concat(Integer.toString(missCount + (hitTotal << 1) - wrongCount)));
      localTextTable.clear();
      boolean bool3 = false;
      canvas.waitForKey(false);
      canvas.beginFrame();
      do
      {
        canvas.endFrame();
        // Leaves on any of the 0x6100 keys.
        if ((canvas.getKeyStates() & 0x6100) != 0) {
          bool3 = true;
        }
        if (++animCounter > 10) {
          animCounter = 0;
        }
        updateShake();
        updateHits();
        updateEntities();
        updateCollisions();
        updateMoles();
        updatePlayers();
        updateTimers();
        spawnTargets();
        if (canvas.isFrameLate())
        {
          render(false);
          canvas.drawDigits();
          canvas.flushGraphics();
        }
        canvas.waitForNextFrame();
      } while (bool3 == false);
      canvas.waitForKey(false);
    }
    canvas.useDigitKeys = false;
  }
}
