/*
 * Builds and runs a menu. The first option is always present, and options 1–3 appear only when
 * their Tables.keyBits flag is set in availableFlags. runMenu loops until the player chooses. It
 * returns the chosen option's flag (0 for the first), or -1 when the help list shown by
 * runSelectMenu returns true. The constructor must run before runMenu, and release clears the
 * static references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private static MainCanvas main;
    private static Graphics graphics;
    private static BitmapFont renderer;

    private static Image titleImage;
    private static Image cursorSheet;

    private static int titleX;
    private static int titleY;
    private static int titleHeight;
    private static int cursorFrameWidth;
    private static int cursorFrameHeight;
    private static int lineHeight;
    private static int cursorOffsetY;

    private static int[][] optionLines;
    private static int[] optionX;
    private static int[] optionWidths;
    private static int[] optionFlags;
    private static int optionCount;
    private static int selected;
    private static int[] header;
    private static int[] hint;
    private static int headerX;
    private static int headerY;
    private static int hintX;
    private static int hintY;

    private static int frame = 0;

    private static int[][] helpLines;

    public MenuScreen(int modeIndex, int availableFlags) {
        main = Eggz.main;
        graphics = MenuScreen.main.graphics;
        renderer = MainCanvas.textRenderer;
        lineHeight = renderer.getMaxHeight();

        optionCount = 1;
        // One option is always present; each set flag in the first three Tables.keyBits adds one
        // more.
        for(int i = 0; i < 3; i++) {
            if((availableFlags & Tables.keyBits[i]) != 0) {
                optionCount++;
            }
        }

        optionLines = new int[optionCount][];
        optionX = new int[optionCount];
        optionWidths = new int[optionCount];
        optionFlags = new int[optionCount];

        TextTable text = TextTable.load("/text.uts");
        // The header is string 85 followed by the mode number.
        header = renderer.mapText(text.getString(85).concat(" ").concat(Integer.toString(modeIndex)));
        hint = renderer.mapText(text.getString(84));

        int slot = 0;
        for(int i = 0; i < 4; i++) {
            // Available options are packed into consecutive slots, and optionFlags records which
            // flag each slot stands for. With keyBits[0] and keyBits[2] set, the slots hold
            // strings 80, 81 and 83 with flags 0, keyBits[0] and keyBits[2].
            if(i == 0 || (availableFlags & Tables.keyBits[i - 1]) != 0) {
                optionLines[slot] = renderer.mapText(text.getString(80 + i));
                optionWidths[slot] = renderer.measureWidth(optionLines[slot]);
                optionX[slot] = (240 - optionWidths[slot]) / 2;
                optionFlags[slot] = i == 0 ? 0 : Tables.keyBits[i - 1];
                slot++;
            }
        }

        helpLines = renderer.wrapLines(renderer.mapText(text.getString(53)), 200, true);
        text.clear();
        System.gc();

        // The row count sets how tall the block is for vertical centring. For example, 3 options
        // give 9 rows; with lineHeight 16 and a 60-high title, titleY = (320 - 60 - 16*12) / 2 =
        // 34.
        int rows = optionCount > 1 ? optionCount + 3 + 3 : 2;

        ResourceArchive archive = new ResourceArchive("game");
        titleImage = archive.getImage(9);
        titleHeight = titleImage.getHeight();
        titleX = (240 - titleImage.getWidth()) / 2;
        titleY = (320 - titleHeight - lineHeight * (rows + 3)) / 2;

        cursorSheet = archive.getImage(49);
        // The cursor sheet holds 8 animation frames across and 3 rows; drawing at markerY with a
        // one-frame clip shows only the top row.
        cursorFrameWidth = cursorSheet.getWidth() / 8;
        cursorFrameHeight = cursorSheet.getHeight() / 3;

        headerX = (240 - renderer.measureWidth(header)) / 2;
        headerY = titleY + (titleHeight - lineHeight) / 2;
        hintX = (240 - renderer.measureWidth(hint)) / 2;
        // This puts the hint in the five-line gap left after the first option.
        hintY = titleY + titleHeight + 5 * lineHeight;
        // This centres the cursor frame vertically on a text line.
        cursorOffsetY = (lineHeight - cursorFrameHeight) / 2;

        archive.release();
        System.gc();
        MainCanvas.setDigitSlot(0, true);
        MainCanvas.setDigitSlot(1, false);
    }

    public static final void release() {
        main = null;
        graphics = null;
        renderer = null;
        hint = null;
        header = null;
        helpLines = null;
        optionLines = null;
        optionX = null;
        optionWidths = null;
        optionFlags = null;
        titleImage = null;
        cursorSheet = null;
        System.gc();
    }

    public static final int runMenu() {
        main.waitForKey(false);
        selected = 0;
        int action = -1;
        boolean done = false;
        main.beginFrame();
        int lastKeys = 0;
        do {
            main.endFrame();
            int keys = main.getKeyStates();
            if(keys != lastKeys) {
                if((keys & 2) != 0 && selected > 0) {
                    selected--;
                }
                if((keys & 64) != 0 && selected < optionCount - 1) {
                    selected++;
                }
                // Either bit in 8448 (8192 or 256) confirms the selection.
                if((keys & 8448) != 0) {
                    action = optionFlags[selected];
                    done = true;
                }
                // Help is shown through runSelectMenu. Only a true result ends the menu, and it
                // returns -1.
                if((keys & 16384) != 0 && main.runSelectMenu(helpLines, false)) {
                    action = -1;
                    done = true;
                }
                lastKeys = keys;
            }
            // The frame counter cycles 0–15 and drives both cursor animations at half speed.
            frame += 1;
            if(frame >= 16) {
                frame -= 16;
            }
            if(main.isFrameLate() && !done) {
                main.drawBackground();
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(titleImage, titleX, titleY, 0);
                renderer.drawIndices(graphics, headerX, headerY, header);

                int y = titleY + titleHeight + lineHeight;
                for(int i = 0; i < optionCount; i++) {
                    renderer.drawIndices(graphics, optionX[i], y, optionLines[i]);
                    if(i == selected) {
                        // The left marker sits two frame widths before the text and the right one
                        // a frame width after it, leaving a one-frame gap on each side.
                        int markerLeft = optionX[i] - (cursorFrameWidth << 1);
                        int markerRight = optionX[i] + optionWidths[i] + cursorFrameWidth;
                        int markerY = y + cursorOffsetY;
                        int leftFrame = frame / 2;
                        // The right marker runs in reverse. At frame 0 it is (15/2)+1 = 8, which
                        // wraps to 0; at frame 5 the left is 2 and the right is 6; at frame 15 the
                        // left is 7 and the right is 1.
                        int rightFrame = (15 - frame) / 2;
                        rightFrame += 1;
                        if(rightFrame >= 8) {
                            rightFrame -= 8;
                        }

                        graphics.setClip(markerLeft, markerY, cursorFrameWidth, cursorFrameHeight);
                        // The whole sheet is shifted left so that only the chosen column shows
                        // through the clip.
                        graphics.drawImage(cursorSheet, markerLeft - leftFrame * cursorFrameWidth, markerY, 0);
                        graphics.setClip(markerRight, markerY, cursorFrameWidth, cursorFrameHeight);
                        graphics.drawImage(cursorSheet, markerRight - rightFrame * cursorFrameWidth, markerY, 0);
                    }

                    // The first option is followed by five extra blank lines, which separate it
                    // from the others and hold the hint.
                    if(i == 0) {
                        y += lineHeight * 5;
                    }
                    y += lineHeight;
                }

                if(optionCount > 1) {
                    renderer.drawIndices(graphics, hintX, hintY, hint);
                }
                main.drawDigits();
                main.flushGraphics();
            }
            main.waitForNextFrame();
        } while(!done);
        main.beginFrame();
        main.waitForKey(false);
        return action;
    }
}
