/*
 * Runs the whole application flow on one canvas. The constructor loads the shared images, the
 * bitmap font and the seven-int setup record. run() then shows a sound prompt and a logo splash,
 * and loops through the title menu, the 10-level campaign or the bonus game, cutscenes, credits
 * and high-score entry until the menu result is 4. Screen classes such as TitleScreen, MenuScreen,
 * Game, Cutscene and AboutScreen are driven through their static state: each is constructed, run,
 * then released and followed by System.gc() before the next one is built. saveData carries
 * progress between screens and is written back through saveSetup(). Any Throwable ends the flow in
 * an error alert whose dismissal releases resources and destroys the midlet.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * run() holds the complete flow, and as a CommandListener this canvas receives the dismissal of
 * the error alert that run() builds in its catch block.
 */
public final class MainCanvas extends GameScreen implements Runnable, CommandListener {

    /**
     * Horizontal strip of seven equal digit cells: digitWidth is the strip width divided by 7 and
     * digitHeight is its full height, so one cell is selected by clipping and shifting.
     */
    private Image digitImage;
    private int digitWidth;
    private int digitHeight;

    /**
     * Shared images loaded once by the constructor and set to null by releaseResources;
     * drawBackground needs all of them to be non-null.
     */
    private static Image tileImage;
    private static Image topOverlay;
    private static Image sideImage;
    private static Image backdropImage;
    private static Image bottomImage;

    /**
     * Precomputed so that the side image sits flush with the right edge of the 240-pixel width and
     * the bottom image sits flush with the bottom of the 320-pixel height.
     */
    private static int sideImageX;
    private static int bottomImageY;
    /**
     * Vertical step used to repeat tileImage down the screen in drawBackground.
     */
    private static int tileHeight;


    /**
     * Cell index shown in the left and right digit slots, or -1 to draw nothing in that slot.
     */
    public static int leftDigit = -1;
    public static int rightDigit = -1;
    public static BitmapFont textRenderer;
    /**
     * Only when both hasSave and hasProgress are true does the campaign resume from saveData
     * instead of starting fresh.
     */
    public static boolean hasSave = false;
    public static boolean bonusMode = false;
    public static boolean hasProgress = false;
    /**
     * Seven ints persisted in the NP.SETUP record: 0 is the current level's id from the level
     * table, 1 and 2 are passed to the bonus game (2 also picks its high-score table), 3 is
     * keysHeld, 4 is the next level index, 5 is hitCount and 6 is lives.
     */
    public static int[] saveData;
    public static MidiPlayer animationThread;
    /**
     * Reset to false before each level; the cutscene plays only if this is true again when the
     * level ends with state 104.
     */
    public static boolean levelCleared = false;

    public MainCanvas() {
        System.err.println("Freemem before: " + Runtime.getRuntime().freeMemory());
        initScreen();
        setFrameRate(15);
        // Entries 0 to 5 of the "common" archive are images and entry 6 is the font. The archive's
        // buffers are dropped as soon as all seven have been read.
        ResourceArchive archive = new ResourceArchive("common");
        this.digitImage = archive.getImage(0);
        // For example, a strip 140 pixels wide gives cells 20 pixels wide.
        this.digitWidth = this.digitImage.getWidth() / 7;
        this.digitHeight = this.digitImage.getHeight();
        // Both slots start hidden until a screen sets them with setDigitSlot.
        leftDigit = -1;
        rightDigit = -1;
        tileHeight = (tileImage = archive.getImage(1)).getHeight();
        topOverlay = archive.getImage(2);
        sideImage = archive.getImage(3);
        sideImageX = 240 - sideImage.getWidth();
        backdropImage = archive.getImage(4);
        bottomImage = archive.getImage(5);
        bottomImageY = 320 - bottomImage.getHeight();
        textRenderer = BitmapFont.loadFont(archive, 6);
        archive.release();
        // The archive buffers are collected before the player thread is started. releaseResources
        // asks that thread to stop again.
        System.gc();
        (animationThread = new MidiPlayer()).start();
        saveData = null;
        // Seven ints are read in slot order. If the record is missing or any read throws, saveData
        // ends up null and the zero defaults below apply, so a partly read record is discarded as
        // a whole.
        if (RecordStorage.hasRecords("NP.SETUP")) {
            try {
                DataInputStream stream = new DataInputStream(RecordStorage.loadStream("NP.SETUP"));
                saveData = new int[7];

                for (int slot = 0; slot < 7; ++slot) {
                    saveData[slot] = stream.readInt();
                }
            } catch (Exception e) {
                saveData = null;
            }

            if (saveData != null && saveData.length < 7) {
                saveData = null;
            }
        }

        // Fresh state sets every slot to 0, so hasProgress becomes false and the campaign starts
        // at level 0 with the defaults set in run().
        if (saveData == null) {
            (saveData = new int[7])[0] = 0;
            saveData[2] = 0;
            saveData[1] = 0;
            saveData[3] = 0;
            saveData[4] = 0;
            saveData[6] = 0;
            saveData[5] = 0;
        }

        // True only when a saved next-level index above 0 exists. Slot 4 drops back to 0 after a
        // game over or after the last level is cleared.
        hasProgress = saveData[4] > 0;
        System.gc();
        System.err.println("Freemem after: " + Runtime.getRuntime().freeMemory());
    }

    /**
     * Serializes the seven slots in index order, the same order the constructor reads them, into
     * the NP.SETUP record. A write failure is ignored, and hasProgress is recomputed from slot 4
     * either way.
     */
    public static final void saveSetup() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);

        try {
            for (int slot = 0; slot < 7; ++slot) {
                stream.writeInt(saveData[slot]);
            }

            RecordStorage.saveStore("NP.SETUP", buffer);
        } catch (Exception e) {
        }

        System.gc();
        hasProgress = saveData[4] > 0;
    }

    /**
     * Only the alert's dismiss command is handled. It tears down the shared resources and ends the
     * midlet, which is the only way out once run() has failed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == Alert.DISMISS_COMMAND) {
            this.releaseResources();
            Eggz.midlet.destroyApp(false);
        }

    }

    /**
     * Must run after the constructor, because textRenderer and animationThread are dereferenced.
     * Afterwards drawBackground, drawDigits and runSelectMenu can no longer be used, since their
     * images and font are null.
     */
    private void releaseResources() {
        this.digitImage = null;
        tileImage = null;
        topOverlay = null;
        sideImage = null;
        backdropImage = null;
        bottomImage = null;
        textRenderer.release();
        textRenderer = null;
        animationThread.requestStop();
        animationThread = null;
        System.gc();
    }

    /**
     * Passing -1 hides the chosen slot; any other value is used as a cell index by drawDigits.
     */
    public static void setDigitSlot(int digit, boolean left) {
        if (left) {
            leftDigit = digit;
            return;
        }

        rightDigit = digit;
    }

    /**
     * Clips to one cell at x 8 or 204 and y 279, then shifts the strip left by digit × digitWidth
     * so the wanted cell falls inside the clip. With digitWidth 20 and leftDigit 2, the strip is
     * drawn at x -32, which exposes strip pixels 40 to 59. The clip is left narrowed afterwards.
     */
    public final void drawDigits() {
        if (leftDigit != -1) {
            graphics.setClip(8, 279, digitWidth, digitHeight);
            graphics.drawImage(digitImage, 8 - leftDigit * digitWidth, 279, 0);
        }

        if (rightDigit != -1) {
            graphics.setClip(204, 279, digitWidth, digitHeight);
            graphics.drawImage(digitImage, 204 - rightDigit * digitWidth, 279, 0);
        }

    }

    /**
     * Repaints the full screen. Tiles come first and cover all 320 rows, then the backdrop, top
     * overlay, bottom image and side image follow in that order, so later images cover earlier
     * ones where they overlap. The clip is reset first because drawDigits leaves it narrowed to
     * one cell.
     */
    public final void drawBackground() {
        graphics.setClip(0, 0, 240, 320);

        for (int y = 0; y < 320; y += tileHeight) {
            graphics.drawImage(tileImage, 0, y, 0);
        }

        graphics.drawImage(backdropImage, 0, 0, 0);
        graphics.drawImage(topOverlay, 0, 0, 0);
        graphics.drawImage(bottomImage, 0, bottomImageY, 0);
        graphics.drawImage(sideImage, sideImageX, 0, 0);
    }

    /**
     * Shows the given font-index lines centered and waits for a key in acceptMask, returning true
     * only when bit 8192 is among the pressed states. With confirmOnly, only bit 8192 ends the
     * menu and the right digit slot is hidden. Otherwise bit 16384 also ends it and returns false.
     * The digit slots show 0 and 1 during the menu and get back their previous values on exit.
     */
    public final boolean runSelectMenu(int[][] lines, boolean confirmOnly) {
        int acceptMask = 8192 + (confirmOnly ? 0 : 16384);
        boolean confirmed = false;
        // Lines are two font heights apart. The block is centered between the bottom of the
        // backdrop and y 279, where the digits sit. Example: a backdrop 100 high, a font 10 high
        // and 3 lines give spacing 20 and startY = 100 + (279 - 100 - 60 + 10) / 2 = 164.
        int lineSpacing = textRenderer.getMaxHeight() << 1;
        int startY = backdropImage.getHeight() + (279 - backdropImage.getHeight() - lines.length * lineSpacing + textRenderer.getMaxHeight()) / 2;
        int savedLeft = leftDigit;
        int savedRight = rightDigit;
        setDigitSlot(0, true);
        setDigitSlot(confirmOnly ? -1 : 1, false);
        boolean done = false;
        waitForKey(false);
        beginFrame();

        do {
            endFrame();
            int keyStates;
            // The key test comes before drawing, so the frame that accepts the choice is not drawn
            // again.
            if (((keyStates = getKeyStates()) & acceptMask) != 0) {
                confirmed = (keyStates & 8192) != 0;
                done = true;
            }

            // Drawing happens only on frames where isFrameLate() is true, while the key test above
            // runs on every frame.
            if (!done && isFrameLate()) {
                drawBackground();

                for (int line = 0; line < lines.length; ++line) {
                    // Each line is centered on its own measured width within the 240-pixel screen.
                    int x = (240 - textRenderer.measureWidth(lines[line])) / 2;
                    textRenderer.drawIndices(graphics, x, startY + line * lineSpacing, lines[line]);
                }

                drawDigits();
                flushGraphics();
            }

            waitForNextFrame();
        } while (!done);

        // Restores the slots that the caller had set before the menu replaced them.
        setDigitSlot(savedLeft, true);
        setDigitSlot(savedRight, false);
        beginFrame();
        waitForKey(false);
        return confirmed;
    }

    /**
     * Drives the application until the main menu loop ends with choice 4, then releases the shared
     * resources and destroys the midlet. Any Throwable diverts to the error alert.
     */
    public final void run() {
        try {
            TextTable textTable = TextTable.load("/text.uts");
            // String 100 of the text table is mapped to font indices and wrapped to 200 pixels.
            // The table is cleared right after, because only this prompt is needed here. The
            // answer sets Eggz.sound to 1 for yes and to 0 otherwise.
            int[][] soundPrompt = textRenderer.wrapLines(textRenderer.mapText(textTable.getString(100)), 200, true);
            textTable.clear();
            Eggz.sound = (byte) (this.runSelectMenu(soundPrompt, false) ? 1 : 0);
            System.gc();
            TitleScreen.showSplash = true;
            MainCanvas canvas = this;
            // Splash: the full screen is filled with one color, the logo is centered on it, and
            // the frame is held for 3 seconds. An interrupted sleep only shortens the wait.
            Image logo = loadImage("/rmelogo.png");
            canvas.graphics.setClip(0, 0, 240, 320);
            canvas.graphics.setColor(16711422);
            canvas.graphics.fillRect(0, 0, 240, 320);
            canvas.graphics.drawImage(logo, (240 - logo.getWidth()) / 2, (320 - logo.getHeight()) / 2, 0);
            canvas.flushGraphics();
            System.gc();

            try {
                Thread.sleep(3000L);
            } catch (Exception e) {
            }

            // Holds the bonus game's hitCount for its high-score check.
            int score = 0;

            int choice;
            // Each pass builds a TitleScreen, takes its choice and releases it before anything
            // else loads. The loop ends only when choice is 4, which either the menu or a game
            // that ends in state 103 can set.
            do {
                System.err.println("MainMenu");
                new TitleScreen();
                choice = TitleScreen.runMainMenu();
                TitleScreen.releaseResources();
                System.gc();
                // Only choice 0 starts play here. Any other value repeats the menu unless it is 4.
                if (choice == 0) {
                    if (bonusMode) {
                        // saveData[1] and saveData[2] + 2 supply the first two constructor
                        // arguments. saveData[2] also picks high-score table 0 when it is 0 and
                        // table 1 otherwise.
                        new Game(saveData[1], saveData[2] + 2, 2, 1, 25, false);
                        Game.startClassic();
                        Game.run();
                        // State 103 ends the application, but only after the high-score check
                        // below.
                        if (Game.screenState == 103) {
                            choice = 4;
                        }

                        score = Game.hitCount;
                        Game.release();
                        int table;
                        // findRank returns -1 when the score does not place. Otherwise the name is
                        // entered, and TitleScreen is given the table and enterName's result so
                        // those high scores can be shown next.
                        if (HighScoreScreen.findRank(table = saveData[2] == 0 ? 0 : 1, score, false) != -1) {
                            new HighScoreScreen(table, score);
                            TitleScreen.lastItemIndex = HighScoreScreen.enterName();
                            HighScoreScreen.release();
                            System.gc();
                            TitleScreen.lastMenuIndex = table;
                            TitleScreen.showHighScores = true;
                        } else {
                            TitleScreen.showHighScores = false;
                            TitleScreen.lastMenuIndex = -1;
                            TitleScreen.lastItemIndex = -1;
                        }
                    } else {
                        int level = 0;
                        // Resuming restores level, lives, hitCount and keysHeld from slots 4, 6, 5
                        // and 3. A fresh run starts at level 0 with 5 lives, no hits and no keys.
                        if (hasSave && hasProgress) {
                            level = saveData[4];
                            Game.lives = saveData[6];
                            Game.hitCount = saveData[5];
                            Game.keysHeld = saveData[3];
                        } else {
                            Game.lives = 5;
                            Game.hitCount = 0;
                            Game.keysHeld = 0;
                        }

                        // Each level occupies 13 consecutive entries of the table.
                        int[] levelTable = Tables.levelData;
                        boolean quit = false;

                        // Repeats while choice is 104, so every branch that should come back to
                        // the level menu sets 104. Menu result -1, a quit, state 102 and state 109
                        // all leave the loop.
                        do {
                            // Example: level 3 reads entries 39 to 51. Slot 0 gets the level id
                            // and is saved before the menu appears, so it is on record even if the
                            // player backs out from the menu.
                            int offset = level * 13;
                            saveData[0] = levelTable[offset];
                            saveSetup();
                            new MenuScreen(level + 1, Game.keysHeld);
                            int menuResult = MenuScreen.runMenu();
                            MenuScreen.release();
                            System.gc();
                            if (menuResult == 0) {
                                levelCleared = false;
                                // Entries 0 to 5 configure the Game, with entry 5 becoming true
                                // only when it equals 1. Entries 6 to 12 build its sequence.
                                // Game.run() returns when the level ends, and screenState gives
                                // the outcome.
                                new Game(levelTable[offset], levelTable[offset + 1], levelTable[offset + 2], levelTable[offset + 3], levelTable[offset + 4], levelTable[offset + 5] == 1);
                                Game.buildSequence(levelTable[offset + 6], levelTable[offset + 7], levelTable[offset + 8], levelTable[offset + 9], levelTable[offset + 10], levelTable[offset + 11], levelTable[offset + 12]);
                                Game.run();
                                choice = Game.screenState;
                                // The background and id are taken before Game.release() because
                                // the cutscene needs them after the game is freed.
                                Image levelBackground = Game.backgroundImage;
                                int levelId = levelTable[offset];
                                // Decided before the last-level check below turns 104 into 109, so
                                // clearing level 10 still gets its cutscene.
                                boolean showCutscene = (choice == 104 || choice == 109) && levelCleared;
                                if (choice == 104) {
                                    // There are 10 levels. Clearing the last sets the next level
                                    // to 0 and returns 109, a finished run, which leaves the level
                                    // loop for the credits.
                                    if (++level >= 10) {
                                        level = 0;
                                        choice = 109;
                                    }

                                    // After a clear, lives, hitCount and keysHeld carry into the
                                    // next level both through Game's statics and through slots 6,
                                    // 5 and 3.
                                    saveData[6] = Game.lives;
                                    saveData[5] = Game.hitCount;
                                    saveData[3] = Game.keysHeld;
                                    saveData[4] = level;
                                }

                                // State 102 zeroes the resume slots, so slot 4 falls to 0 and
                                // hasProgress becomes false at the next saveSetup().
                                if (choice == 102) {
                                    saveData[4] = 0;
                                    saveData[5] = 0;
                                    saveData[3] = 0;
                                    saveData[6] = 0;
                                }

                                // Saved after every level, whatever the outcome, before the game's
                                // memory is freed.
                                saveSetup();
                                Game.release();
                                System.gc();
                                // The cutscene runs in two loops. The mode animation runs until
                                // running is cleared, then a prompt loop blinks the message until
                                // a key or a timeout. The digit slots are set to show cell 0 on
                                // the left and nothing on the right during the prompt.
                                if (showCutscene) {
                                    new Cutscene(levelId, levelBackground, Game.hitCount);
                                    Cutscene.main.waitForKey(false);
                                    Cutscene.main.beginFrame();
                                    setDigitSlot(-1, false);
                                    setDigitSlot(0, true);
                                    boolean animationDone = false;

                                    do {
                                        // Five cutscene modes, chosen by Cutscene.mode. Each
                                        // moves a sprite by scrollX and clears running once it has
                                        // left the screen; the frame after that ends the loop.
                                        Cutscene.main.endFrame();
                                        boolean running = true;
                                        Cutscene.graphics.setClip(0, 0, 240, 320);
                                        Cutscene.graphics.drawImage(Cutscene.backgroundImage, 0, 0, 0);
                                        if (Cutscene.mode == 0) {
                                            Cutscene.tick();
                                            if (++Cutscene.cel > 3) {
                                                Cutscene.cel = 0;
                                            }

                                            // Mode 0: a strip walks right 6 pixels a frame through
                                            // four cells, cel 0 to 3, while clipped to one
                                            // cell.
                                            if ((Cutscene.scrollX += 6) > 240) {
                                                running = false;
                                            }

                                            // The catcher sheet and its overlay are drawn centered
                                            // at y 147 with Cutscene.phase as the cel, both before
                                            // the strip, so the walking sprite passes in front of
                                            // them.
                                            int centerX = (240 - Cutscene.catcherSheet.getWidth(0)) / 2;
                                            Cutscene.catcherSheet.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                            Cutscene.catcherOverlay.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                            Cutscene.graphics.setClip(Cutscene.scrollX, 210, Cutscene.frameWidth, Cutscene.frameHeight);
                                            Cutscene.graphics.drawImage(Cutscene.stripImage, Cutscene.scrollX - Cutscene.cel * Cutscene.frameWidth, 210, 0);
                                        } else if (Cutscene.mode == 1) {
                                            // Mode 1 advances the cel every second frame, cycling
                                            // 0 to 3, and moves the sprite 4 pixels a frame at y
                                            // 60. centerImage is drawn afterwards, so it covers
                                            // the sprite.
                                            if (++Cutscene.delay >= 2) {
                                                if (++Cutscene.cel > 3) {
                                                    Cutscene.cel = 0;
                                                }

                                                Cutscene.delay = 0;
                                            }

                                            if ((Cutscene.scrollX += 4) > 240) {
                                                running = false;
                                            }

                                            Cutscene.graphics.setClip(Cutscene.scrollX, 60, Cutscene.frameWidth, Cutscene.frameHeight);
                                            Cutscene.graphics.drawImage(Cutscene.stripImage, Cutscene.scrollX - Cutscene.cel * Cutscene.frameWidth, 60, 0);
                                            Cutscene.graphics.setClip(0, 0, 240, 320);
                                            int centerX = (240 - Cutscene.centerImage.getWidth()) / 2;
                                            Cutscene.graphics.drawImage(Cutscene.centerImage, centerX, 147, 0);
                                        } else if (Cutscene.mode == 2) {
                                            // Mode 2 is a small state machine in stage: 0
                                            // slide in to x >= 0, 1 play frames forward, 2 swing
                                            // back and forth for about 30 frames, 3 play back to
                                            // frame 0, 4 slide off left 10 pixels a frame.
                                            if (Cutscene.stage == 0) {
                                                // Net 3 pixels a frame: 2 are added to scrollX, then
                                                // 1 more in the assignment.
                                                if ((Cutscene.scrollX = (Cutscene.scrollX += 2) + 1) >= 0) {
                                                    ++Cutscene.stage;
                                                }
                                            } else if (Cutscene.stage == 1) {
                                                if (++Cutscene.delay >= 3) {
                                                    Cutscene.delay = 0;
                                                    // With 8 cels, cel reaches 7, the stage turns to 2
                                                    // and cel is stepped back to 6 with a downward step.
                                                    if (++Cutscene.cel >= Cutscene.stripSheet.getCelCount(0) - 1) {
                                                        ++Cutscene.stage;
                                                        Cutscene.step = -1;
                                                        --Cutscene.cel;
                                                    }
                                                }
                                            } else if (Cutscene.stage == 2) {
                                                // Every third frame the frame index steps by
                                                // step; at the last frame or frame 4 the step
                                                // flips and the move is undone, so the index stays
                                                // in range.
                                                if (Cutscene.delay % 3 == 0 && ((Cutscene.cel += Cutscene.step) >= Cutscene.stripSheet.getCelCount(0) - 1 || Cutscene.cel <= 4)) {
                                                    Cutscene.step = -Cutscene.step;
                                                    Cutscene.cel += Cutscene.step;
                                                }

                                                if (++Cutscene.delay > 30) {
                                                    ++Cutscene.stage;
                                                    Cutscene.delay = 0;
                                                }
                                            } else if (Cutscene.stage == 3) {
                                                // Plays back one cel every third frame; once cel
                                                // drops to 0, stage becomes 4.
                                                if (++Cutscene.delay >= 3) {
                                                    Cutscene.delay = 0;
                                                    if (--Cutscene.cel < 1) {
                                                        ++Cutscene.stage;
                                                    }
                                                }
                                            } else if (Cutscene.stage == 4) {
                                                // Ends once the sheet's full width has passed the
                                                // left edge.
                                                if ((Cutscene.scrollX -= 10) < -Cutscene.stripSheet.getWidth(0)) {
                                                    running = false;
                                                }
                                            }

                                            // Cel 0 is drawn first as a base, then the current cel
                                            // on top of it at the same spot, at y 30.
                                            Cutscene.stripSheet.draw(Cutscene.graphics, 0, 0, 0, Cutscene.scrollX, 30);
                                            Cutscene.stripSheet.draw(Cutscene.graphics, 0, 0, Cutscene.cel, Cutscene.scrollX, 30);
                                            Cutscene.graphics.setClip(0, 0, 240, 320);
                                            int centerX = (240 - Cutscene.centerImage.getWidth()) / 2;
                                            Cutscene.graphics.drawImage(Cutscene.centerImage, centerX, 147, 0);
                                        } else if (Cutscene.mode == 3) {
                                            // Mode 3 bobs the sprite: its y (spriteY) rises 6 per
                                            // frame, then falls 3 per frame, between 60 and 90,
                                            // and the cell flips at each turn.
                                            if ((Cutscene.spriteY += Cutscene.step) < 60 || Cutscene.spriteY > 90) {
                                                if ((Cutscene.cel = 1 - Cutscene.cel) == 0) {
                                                    Cutscene.step = -3;
                                                    Cutscene.spriteY = 90;
                                                } else {
                                                    Cutscene.step = 6;
                                                    Cutscene.spriteY = 60;
                                                }
                                            }

                                            // Moves right 5 pixels a frame. overlayImage is drawn
                                            // over the sprite, and centerImage is drawn last.
                                            if ((Cutscene.scrollX += 5) > 240) {
                                                running = false;
                                            }

                                            Cutscene.graphics.setClip(Cutscene.scrollX, Cutscene.spriteY, Cutscene.frameWidth, Cutscene.frameHeight);
                                            Cutscene.graphics.drawImage(Cutscene.stripImage, Cutscene.scrollX - Cutscene.cel * Cutscene.frameWidth, Cutscene.spriteY, 0);
                                            Cutscene.graphics.setClip(0, 0, 240, 320);
                                            Cutscene.graphics.drawImage(Cutscene.overlayImage, 0, 0, 0);
                                            int centerX = (240 - Cutscene.centerImage.getWidth()) / 2;
                                            Cutscene.graphics.drawImage(Cutscene.centerImage, centerX, 147, 0);
                                        } else if (Cutscene.mode == 4) {
                                            // Walk cycle: after each cel advance, cels 1 and 3
                                            // hold for 6 frames and the others for 2. When cel
                                            // passes 3, the sprite jumps 37 pixels right. Once
                                            // step reaches 2 the stage ends with cel left at 4;
                                            // otherwise the cycle restarts at cel 0.
                                            if (Cutscene.stage == 0) {
                                                if (Cutscene.delay > 0) {
                                                    --Cutscene.delay;
                                                } else {
                                                    if (++Cutscene.cel != 3 && Cutscene.cel != 1) {
                                                        Cutscene.delay = 2;
                                                    } else {
                                                        Cutscene.delay = 6;
                                                    }

                                                    if (Cutscene.cel > 3) {
                                                        Cutscene.scrollX += 37;
                                                        if (++Cutscene.step >= 2) {
                                                            ++Cutscene.stage;
                                                            Cutscene.delay = 0;
                                                        } else {
                                                            Cutscene.cel = 0;
                                                        }
                                                    }
                                                }
                                            }

                                            // Stage 1 advances one cel every 10 frames from cel 4
                                            // until cel 6. Stage 2 is a plain 4-frame hold.
                                            if (Cutscene.stage == 1 && ++Cutscene.delay >= 10) {
                                                Cutscene.delay = 0;
                                                if (++Cutscene.cel >= 6) {
                                                    ++Cutscene.stage;
                                                }
                                            }

                                            if (Cutscene.stage == 2 && ++Cutscene.delay >= 4) {
                                                ++Cutscene.stage;
                                                Cutscene.delay = 0;
                                            }

                                            // At the start of phase 4 the first two sheets are
                                            // freed and nextCatcherSheet takes catcherSheet's
                                            // place. That is why mode 4 skips catcherOverlay in
                                            // the clean-up and the draw below guards on stage < 4.
                                            if (Cutscene.stage == 3 && ++Cutscene.delay >= 8) {
                                                ++Cutscene.stage;
                                                Cutscene.delay = 0;
                                                Cutscene.cel = 0;
                                                Cutscene.catcherOverlay.release();
                                                Cutscene.catcherOverlay = null;
                                                Cutscene.catcherSheet.release();
                                                Cutscene.catcherSheet = null;
                                                Cutscene.catcherSheet = Cutscene.nextCatcherSheet;
                                                Cutscene.nextCatcherSheet = null;
                                            }

                                            // Same walk as stage 0, but with 3-frame holds on cels
                                            // 1 and 3 and no cycle limit: each 37-pixel jump
                                            // repeats until scrollX passes 240. The stage tests
                                            // are separate ifs, so the frame that enters stage 4
                                            // already advances cel from 0 to 1.
                                            if (Cutscene.stage == 4) {
                                                if (Cutscene.delay > 0) {
                                                    --Cutscene.delay;
                                                } else {
                                                    if (++Cutscene.cel != 3 && Cutscene.cel != 1) {
                                                        Cutscene.delay = 2;
                                                    } else {
                                                        Cutscene.delay = 3;
                                                    }

                                                    if (Cutscene.cel > 3) {
                                                        Cutscene.cel = 0;
                                                        if ((Cutscene.scrollX += 37) > 240) {
                                                            running = false;
                                                        }
                                                    }
                                                }
                                            }

                                            Cutscene.tick();
                                            // Stage 3 shows a plain fill in place of the sprites
                                            // for its 8 frames.
                                            if (Cutscene.stage == 3) {
                                                Cutscene.graphics.setClip(0, 0, 240, 320);
                                                Cutscene.graphics.setColor(16711422);
                                                Cutscene.graphics.fillRect(0, 0, 240, 320);
                                            } else {
                                                // From stage 4 on, catcherSheet is the sheet swapped
                                                // in above. The strip sprite is drawn last, at y
                                                // 205.
                                                int centerX = (240 - Cutscene.catcherSheet.getWidth(0)) / 2;
                                                Cutscene.catcherSheet.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                                if (Cutscene.stage < 4) {
                                                    Cutscene.catcherOverlay.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                                }

                                                Cutscene.stripSheet.draw(Cutscene.graphics, 0, 0, Cutscene.cel, Cutscene.scrollX, 205);
                                            }
                                        }

                                        Cutscene.main.flushGraphics();
                                        if (!running) {
                                            animationDone = true;
                                        }

                                        Cutscene.main.waitForNextFrame();
                                    } while (!animationDone);

                                    boolean promptDone = false;

                                    do {
                                        Cutscene.main.endFrame();
                                        Cutscene.tick();
                                        Cutscene.graphics.setClip(0, 0, 240, 320);
                                        Cutscene.graphics.drawImage(Cutscene.backgroundImage, 0, 0, 0);
                                        int centerX = (240 - Cutscene.catcherSheet.getWidth(0)) / 2;
                                        Cutscene.catcherSheet.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                        // Null in mode 4, which freed the overlay during its
                                        // animation.
                                        if (Cutscene.catcherOverlay != null) {
                                            Cutscene.catcherOverlay.draw(Cutscene.graphics, 0, 0, Cutscene.phase, centerX, 147);
                                        }

                                        // Blink the message text.
                                        if (Cutscene.tickCount % 20 > 10) {
                                            // Shown while tickCount mod 20 is 11 to 19. Lines
                                            // stack downward from y 60 at the font's maximum
                                            // height, each one centered.
                                            int lineY = 60;

                                            for (int line = 0; line < Cutscene.layout.length; ++line) {
                                                int lineX = (240 - Cutscene.renderer.measureWidth(Cutscene.layout[line])) / 2;
                                                Cutscene.renderer.drawIndices(Cutscene.graphics, lineX, lineY, Cutscene.layout[line]);
                                                lineY += Cutscene.renderer.getMaxHeight();
                                            }
                                        }

                                        Cutscene.main.drawDigits();
                                        Cutscene.main.flushGraphics();
                                        // tickCount rises only on frames with no key down, because
                                        // the || skips the increment once a key is seen. The
                                        // prompt closes on a key or when the count passes 150.
                                        if (Cutscene.main.getKeyStates() != 0 || ++Cutscene.tickCount > 150) {
                                            promptDone = true;
                                        }

                                        Cutscene.main.waitForNextFrame();
                                    } while (!promptDone);

                                    Cutscene.main.waitForKey(false);
                                    // Modes 0, 1 and 3 used the plain image stripImage, while 2 and
                                    // 4 used stripSheet, so each is freed by its own kind.
                                    if (Cutscene.mode == 0 || Cutscene.mode == 1 || Cutscene.mode == 3) {
                                        Cutscene.stripImage = null;
                                    } else if (Cutscene.mode == 2 || Cutscene.mode == 4) {
                                        Cutscene.stripSheet.release();
                                        Cutscene.stripSheet = null;
                                    }

                                    Cutscene.centerImage = null;
                                    Cutscene.layout = null;
                                    // catcherSheet is released in every mode; in mode 4 it is the
                                    // sheet that was swapped in at stage 4.
                                    Cutscene.catcherSheet.release();
                                    Cutscene.catcherSheet = null;
                                    // Mode 4 already released and nulled the overlay, so it is
                                    // skipped here.
                                    if (Cutscene.mode != 4) {
                                        Cutscene.catcherOverlay.release();
                                        Cutscene.catcherOverlay = null;
                                    }

                                    Cutscene.overlayImage = null;
                                    System.gc();
                                }

                                System.gc();
                                // State 103 means leaving the application: choice 4 also ends the
                                // main menu loop, and quit skips the campaign high-score check.
                                if (choice == 103) {
                                    choice = 4;
                                    quit = true;
                                }
                            } else if (menuResult == -1) {
                                choice = -1;
                                quit = true;
                            } else if (menuResult == 2 || menuResult == 4 || menuResult == 8) {
                                int previousOffset;
                                if ((previousOffset = offset - 13) < 0) {
                                    previousOffset += 13;
                                }

                                new Game(levelTable[previousOffset], levelTable[offset + 1], 3, 3, 15, true);
                                Game.startMode(menuResult);
                                Game.run();
                                int bonusState = Game.screenState;
                                // The bit is subtracted only when it is held, so other key bits
                                // are untouched. Example: keysHeld 6 with result 4 leaves 2.
                                if ((Game.keysHeld & menuResult) != 0) {
                                    Game.keysHeld -= menuResult;
                                }

                                saveData[3] = Game.keysHeld;
                                saveSetup();
                                if (bonusState == 103) {
                                    choice = 4;
                                    quit = true;
                                } else {
                                    // Sets 104 so the level loop shows the menu for the same level
                                    // again, since level is unchanged.
                                    choice = 104;
                                }

                                Game.release();
                                System.gc();
                            }
                        } while (choice == 104);

                        // State 109 rolls the credits. The text block scrolls up 2 pixels a frame
                        // until it has fully left the top, or until a key in mask 24832 is
                        // pressed. That mask includes bits 8192 and 16384, which runSelectMenu
                        // also uses.
                        if (choice == 109) {
                            new AboutScreen();
                            AboutScreen.main.waitForKey(false);
                            AboutScreen.main.beginFrame();
                            boolean done = false;
                            int lineCount = AboutScreen.lines.length;

                            do {
                                AboutScreen.main.endFrame();
                                AboutScreen.scrollY -= 2;
                                if ((AboutScreen.main.getKeyStates() & 24832) != 0) {
                                    done = true;
                                }

                                if (AboutScreen.scrollY < -AboutScreen.blockHeight) {
                                    done = true;
                                }

                                // Only lines overlapping the 320-pixel screen are drawn. lineY
                                // still steps by lineHeight for every line, drawn or not, so the
                                // positions stay aligned.
                                if (AboutScreen.main.isFrameLate() && !done) {
                                    AboutScreen.main.drawBackground();
                                    int lineY = AboutScreen.scrollY;

                                    for (int line = 0; line < lineCount; ++line) {
                                        if (lineY > -AboutScreen.lineHeight && lineY < 320) {
                                            AboutScreen.renderer.drawIndices(AboutScreen.graphics, AboutScreen.lineX[line], lineY, AboutScreen.lines[line]);
                                        }

                                        lineY += AboutScreen.lineHeight;
                                    }

                                    AboutScreen.main.flushGraphics();
                                }

                                AboutScreen.main.waitForNextFrame();
                            } while (!done);

                            AboutScreen.main.waitForKey(false);
                            // AboutScreen's static references are cleared so its text and renderer
                            // can be collected.
                            AboutScreen.main = null;
                            AboutScreen.graphics = null;
                            AboutScreen.renderer = null;
                            AboutScreen.lines = null;
                            AboutScreen.lineX = null;
                            System.gc();
                            System.gc();
                        }

                        // The campaign score goes to table 2 on every exit except a quit,
                        // including after a game over and after the credits.
                        if (!quit && HighScoreScreen.findRank(2, Game.hitCount, false) != -1) {
                            new HighScoreScreen(2, Game.hitCount);
                            TitleScreen.lastItemIndex = HighScoreScreen.enterName();
                            HighScoreScreen.release();
                            System.gc();
                            TitleScreen.lastMenuIndex = 2;
                            TitleScreen.showHighScores = true;
                        } else {
                            TitleScreen.showHighScores = false;
                            TitleScreen.lastMenuIndex = -1;
                            TitleScreen.lastItemIndex = -1;
                        }
                    }
                }
            } while (choice != 4);

            this.releaseResources();
            Eggz.midlet.destroyApp(false);
        } catch (Throwable e) {
            e.printStackTrace();
            Alert alert;
            (alert = new Alert("Error", "Class: " + e.getClass().getName() + "\nMsg: " + e.getMessage() + "\nTotalMem: " + Runtime.getRuntime().totalMemory() + "\nFreeMem: " + Runtime.getRuntime().freeMemory(), null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            Eggz.display.setCurrent(alert);
        }

    }
}
