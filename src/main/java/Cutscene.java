/*
 * Sets up the shared state for one cutscene screen and runs a two-phase timer. The constructor
 * copies the canvas, its Graphics and the text renderer into static fields. It loads two catcher
 * sprites plus the images or sprites chosen by gameMode 0 to 4 from the "game" archive, sets the
 * starting scroll and animation values, then builds and wraps the on-screen message. Every field
 * is static, so each new Cutscene replaces the previous state, and a field the chosen mode does
 * not assign keeps what an earlier construction left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state holding mode-specific images and sprites together with a
 * wrapped message text that includes the score when one is given.
 */
public final class Cutscene
{
    static MainCanvas main;
    static Graphics graphics;
    static BitmapFont renderer;
    static Image backgroundImage;

    static Image stripImage;
    static Image centerImage;
    static Image overlayImage;
    static Sprite stripSheet;
    static Sprite catcherSheet;
    static Sprite catcherOverlay;
    static Sprite nextCatcherSheet;

    static int mode;
    static int phase;
    static int frameWidth;
    static int cel;
    static int stage;
    private static int countdown;

    static int frameHeight;
    static int tickCount;
    static int spriteY;
    static int delay;
    static int step;
    static int scrollX;

    static int[][] layout;

    public Cutscene(int gameMode, Image bgImg, int score)
    {
        main = Eggz.main;
        graphics = main.graphics;
        renderer = MainCanvas.textRenderer;
        backgroundImage = bgImg;

        ResourceArchive resArchive = new ResourceArchive("game");
        catcherSheet = new Sprite(resArchive, 31, 30);
        catcherOverlay = new Sprite(resArchive, Tables.blinkOverlayImageIds[gameMode], Tables.blinkOverlayDataIds[gameMode]);

        phase = 0;
        countdown = tickCount = 0;
        mode = gameMode;
        if (mode == 0)
        {
            stripImage = resArchive.getImage(0x57);
            // Treats the strip as four equal-width frames, e.g. a 160-pixel strip gives frameWidth
            // 40 and scrollX -40.
            frameWidth = stripImage.getWidth() / 4;
            frameHeight = stripImage.getHeight();
            scrollX = -frameWidth;
            cel = 0;
        }
        else if (mode == 1)
        {
            stripImage = resArchive.getImage(0x58);
            centerImage = resArchive.getImage(0x59);
            frameWidth = stripImage.getWidth() / 4;
            frameHeight = stripImage.getHeight();
            scrollX = -frameWidth;
            cel = delay = 0;
        }
        else if (mode == 2)
        {
            stripSheet = new Sprite(resArchive, 0x5a, 0x5b);
            centerImage = resArchive.getImage(0x5c);
            // The loop lowers the offset until it is even, e.g. width 45 gives -45; since -45 % 2
            // is -1 in Java, it steps once to -46.
            scrollX = -stripSheet.getWidth(0);
            // round down to an even offset
            for (; scrollX % 2 != 0; scrollX--);
            cel = delay = 0;
        }
        else if (mode == 3)
        {
            overlayImage = resArchive.getImage(0x5d);
            stripImage = resArchive.getImage(0x5e);
            centerImage = resArchive.getImage(0x5f);
            // Halves rather than quarters the width, so this strip holds two frames.
            frameWidth = stripImage.getWidth() / 2;
            frameHeight = stripImage.getHeight();
            scrollX = -frameWidth;
            spriteY = 90;
            step = -3;
            cel = 0;
        }
        else if (mode == 4)
        {
            nextCatcherSheet = new Sprite(resArchive, 0x1d, 0x1c);
            stripSheet = new Sprite(resArchive, 0x60, 0x61);
            scrollX = -0x2d;
            stage = cel = step = 0;
        }
        // Released only after the images are fetched and every Sprite has read its frame data from
        // this archive.
        resArchive.release();
        System.gc();

        TextTable msgTbl;
        String sMsg = (msgTbl = TextTable.load("/text.uts")).getString(41);
        // -1 means no score; score 120 appends message 94, 120 and message 95, each after a blank
        // line made of two CRLF pairs.
        if (score != -1)
            sMsg = sMsg.concat("\r\n\r\n").concat(msgTbl.getString(94)).concat("\r\n\r\n").concat(Integer.toString(score)).concat("\r\n\r\n").concat(msgTbl.getString(95));

        layout = renderer.wrapLines(renderer.mapText(sMsg), 200, true);
        msgTbl.clear();
        System.gc();
    } // end Cutscene constructor

    static final void tick()
    {
        countdown--;
        if (countdown < 1)
        {
            // Both start at 0, so the first tick switches to phase 1 for 15 + main.randomInt(45)
            // ticks; leaving phase 1 arms 5, so phase 0 lasts five ticks.
            if (phase == 0)
                countdown = 15 + main.randomInt(45);
            else
                countdown = 5;
            phase = 1 - phase;
        }
    }

} // end class Cutscene
