import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen state holding mode-specific images and sprites together with a
 * wrapped message text that includes the score when one is given.
 */
public final class GameScreen2
{
    static MainCanvas game;
    static Graphics graphics;
    static BitmapFont textLayout;
    static Image backgroundImage;

    static Image spriteA;
    static Image spriteB;
    static Image spriteC;
    static Sprite sheetA;
    static Sprite sheetB;
    static Sprite sheetC;
    static Sprite sheetD;

    static int mode;
    static int phase;
    static int halfWidth;
    static int phaseTimerA;
    static int phaseTimerB;
    private static int countdown;

    static int frameHeight;
    static int tickCount;
    static int timer;
    static int phaseTimerC;
    static int phaseTimerD;
    static int scrollX;

    static int[][] layout;

    public GameScreen2(int gameMode, Image bgImg, int score)
    {
        game = Eggz.main;
        graphics = game.graphics;
        textLayout = MainCanvas.textRenderer;
        backgroundImage = bgImg;

        ResourceArchive resArchive = new ResourceArchive("game");
        sheetB = new Sprite(resArchive, 31, 30);
        // Image and data ids come from paired mode-indexed tables, so gameMode must be 0..4.
        sheetC = new Sprite(resArchive, Tables.frameYB[gameMode], Tables.frameXB[gameMode]);

        phase = 0;
        countdown = tickCount = 0;
        mode = gameMode;
        if (mode == 0)
        {
            spriteA = resArchive.getImage(0x57);
            // The image is treated as a strip of four frames; scrollX starts one frame width off
            // the left edge.
            halfWidth = spriteA.getWidth() / 4;
            frameHeight = spriteA.getHeight();
            scrollX = -halfWidth;
            phaseTimerA = 0;
        }
        else if (mode == 1)
        {
            spriteA = resArchive.getImage(0x58);
            spriteB = resArchive.getImage(0x59);
            halfWidth = spriteA.getWidth() / 4;
            frameHeight = spriteA.getHeight();
            scrollX = -halfWidth;
            phaseTimerA = phaseTimerC = 0;
        }
        else if (mode == 2)
        {
            sheetA = new Sprite(resArchive, 0x5a, 0x5b);
            spriteB = resArchive.getImage(0x5c);
            // An odd width still gives an even offset, e.g. width 45 gives -46.
            scrollX = -sheetA.getValueA(0);
            // round down to an even offset
            for (; scrollX % 2 != 0; scrollX--);
            phaseTimerA = phaseTimerC = 0;
        }
        else if (mode == 3)
        {
            spriteC = resArchive.getImage(0x5d);
            spriteA = resArchive.getImage(0x5e);
            spriteB = resArchive.getImage(0x5f);
            // Mode 3 uses a two-frame strip, so it divides by 2, not 4.
            halfWidth = spriteA.getWidth() / 2;
            frameHeight = spriteA.getHeight();
            scrollX = -halfWidth;
            timer = 90;
            phaseTimerD = -3;
            phaseTimerA = 0;
        }
        else if (mode == 4)
        {
            sheetD = new Sprite(resArchive, 0x1d, 0x1c);
            sheetA = new Sprite(resArchive, 0x60, 0x61);
            scrollX = -0x2d;
            phaseTimerB = phaseTimerA = phaseTimerD = 0;
        }
        resArchive.release();
        System.gc();

        TextTable msgTbl;
        String sMsg = (msgTbl = TextTable.load("/text.uts")).getString(41);
        // -1 means no score, so only the base message is shown.
        if (score != -1)
            sMsg = sMsg.concat("\r\n\r\n").concat(msgTbl.getString(94)).concat("\r\n\r\n").concat(Integer.toString(score)).concat("\r\n\r\n").concat(msgTbl.getString(95));

        // Wraps to 200 pixels; the text goes through mapText first so wrapping measures the glyphs
        // it will draw.
        layout = textLayout.wrapLines(textLayout.mapText(sMsg), 200, true);
        msgTbl.clear();
        System.gc();
    } // end GameScreen2 constructor

    static final void tick()
    {
        // Counts toward the next phase switch: phase 0 lasts 15 to 59 ticks if random(n) returns
        // 0..n-1, and phase 1 always lasts 5.
        countdown--;
        if (countdown < 1)
        {
            if (phase == 0)
                countdown = 15 + game.randomInt(45);
            else
                countdown = 5;
            phase = 1 - phase;
        }
    }

} // end class GameScreen2
