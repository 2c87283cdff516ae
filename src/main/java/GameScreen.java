/*
 * Runs a fixed 240 by 320 full-screen GameCanvas that turns key events into its own bitmask, paces
 * a game loop to a frame rate and offers helpers for sleeping, image loading, random numbers and
 * string replacement. keyPressed ORs bits into keyMask and keyReleased clears it, so getKeyStates
 * reports keys pressed since the last release of any key. A loop calls beginFrame once, then
 * endFrame and waitForNextFrame each frame: endFrame adds one period of debt and waitForNextFrame
 * sleeps off what remains.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
    public boolean paused = false;
    /**
     * Raised by hideNotify, lowered by showNotify and reset to 0 by initScreen.
     */
    private int hideDepth;
    public Graphics graphics;
    private boolean softLeftHeld;
    private boolean softRightHeld;
    private boolean fireHeld;
    private boolean hashHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private int keyMask = 0;
    public boolean useDigitKeys = false;
    public int lastKeyCode = 0;
    private Random random;
    private int frameRate;
    private int framePeriod;
    private long lastFrameTime;
    private int frameDebt;
    private boolean frameStarted = false;

    public GameScreen() {
        // false keeps key events flowing to keyPressed and keyReleased; rate 20 gives a 50 ms
        // frame period.
        super(false);
        this.random = new Random(System.currentTimeMillis());
        this.setFrameRate(20);
    }

    public final void initScreen() {
        this.setFullScreenMode(true);

        try {
            Thread.sleep(500L);
        } catch (Throwable e) {
        }

        this.graphics = this.getGraphics();
        this.repaint();
        this.graphics.setClip(0, 0, 240, 320);
        this.repaint();
        this.hideDepth = 0;
    }

    public int getKeyStates() {
        return this.keyMask;
    }

    /**
     * Bits 2, 4, 32, 64 and 256 match the GameCanvas UP, LEFT, RIGHT, DOWN and FIRE pressed flags,
     * and codes 48 to 57, 42 and 35 are the standard digit, star and pound keys. The held booleans
     * reflect only the latest key, while keyMask bits accumulate across presses.
     */
    public void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;
        this.softLeftHeld = keyCode == -6;
        this.softRightHeld = keyCode == -7;
        this.fireHeld = keyCode == -8;
        this.hashHeld = keyCode == 35;
        this.leftHeld = this.softLeftHeld;
        this.rightHeld = this.softRightHeld;

        try {
            if (keyCode == -3) {
                this.keyMask |= 4;
            }

            if (keyCode == -4) {
                this.keyMask |= 32;
            }

            if (keyCode == -1) {
                this.keyMask |= 2;
            }

            if (keyCode == -2) {
                this.keyMask |= 64;
            }

            if (keyCode == -5) {
                this.keyMask |= 256;
            }
        } catch (Exception e) {
        }

        // With useDigitKeys set, every digit, star and pound key sets only 32768, and keys 2, 4,
        // 5, 6 and 8 no longer act as direction and fire keys.
        if (this.useDigitKeys) {
            if (keyCode == 49 || keyCode == 50 || keyCode == 51 || keyCode == 52 || keyCode == 53 || keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57 || keyCode == 48 || keyCode == 42 || keyCode == 35) {
                this.keyMask |= 32768;
            }
        } else {
            if (keyCode == 52) {
                this.keyMask |= 4;
            }

            if (keyCode == 54) {
                this.keyMask |= 32;
            }

            if (keyCode == 50) {
                this.keyMask |= 2;
            }

            if (keyCode == 56) {
                this.keyMask |= 64;
            }

            if (keyCode == 53) {
                this.keyMask |= 256;
            }
        }

        if (keyCode == 35) {
            this.keyMask |= 65536;
        }

        if (keyCode == 42) {
            this.keyMask |= 131072;
        }

        if (this.leftHeld) {
            this.keyMask |= 8192;
        }

        if (this.rightHeld) {
            this.keyMask |= 16384;
        }

    }

    /**
     * Any release clears all bits and flags, even while other keys stay down.
     */
    public void keyReleased(int keyCode) {
        this.softLeftHeld = false;
        this.softRightHeld = false;
        this.fireHeld = false;
        this.hashHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        this.keyMask = 0;
    }

    public int getWidth() {
        return 240;
    }

    public int getHeight() {
        return 320;
    }

    public void showNotify() {
        this.paused = false;
        --this.hideDepth;
    }

    public void hideNotify() {
        this.paused = true;
        ++this.hideDepth;
    }

    // Blocks until no key is held any more
    public final void waitForKey(boolean flag) {
        // Polls every 10 ms and returns after the next release, since keyReleased clears the mask
        // and the flags together.
        int keyStates;
        do {
            keyStates = this.getKeyStates();
            if (this.softLeftHeld || this.softRightHeld || this.fireHeld || this.hashHeld) {
                keyStates = 1;
            }

            try {
                Thread.sleep(10L);
            } catch (Throwable e) {
            }
        } while (keyStates != 0);

    }

    public static void sleepTick() {
        try {
            Thread.sleep(10L);
        } catch (Throwable e) {
        }
    }

    /**
     * Never returns null: any failure yields a blank 1 by 1 image.
     */
    public static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Throwable e) {
            image = Image.createImage(1, 1);
        }

        System.gc();
        return image;
    }

    public final int randomInt(int bound) {
        int value;
        // The result lies in 0..|bound|-1, or is 0 when bound is 0. Example: nextInt -17 with
        // bound 5 gives -2, returned as 2.
        if ((value = bound != 0 ? this.random.nextInt() % bound : 0) < 0) {
            value = -value;
        }

        return value;
    }

    public final void beginFrame() {
        this.lastFrameTime = System.currentTimeMillis();
        this.frameDebt = 0;
        this.frameStarted = false;
    }

    public final void setFrameRate(int rate) {
        this.frameRate = rate;
        // rate must not be 0; 30 gives a period of 33 ms.
        this.framePeriod = 1000 / this.frameRate;
        this.frameDebt = 0;
        this.frameStarted = false;
    }

    public final void endFrame() {
        long now = System.currentTimeMillis();
        this.lastFrameTime = now;
        this.frameDebt += this.framePeriod;
        this.frameStarted = true;
    }

    public final boolean isFrameLate() {
        return this.frameDebt > 0;
    }

    /**
     * Subtracts the time since endFrame from the debt and sleeps the rest. Example: with period
     * 50, a call 12 ms after endFrame sleeps 38; waking 2 ms late leaves -2, so the next endFrame
     * makes the debt 48. A frame already over time only yields and resets the debt to 0, so
     * lateness is not carried forward.
     */
    public final void waitForNextFrame() {
        if (this.frameStarted) {
            this.frameStarted = false;
            this.frameDebt = (int) (this.frameDebt - (System.currentTimeMillis() - this.lastFrameTime));

            try {
                if (this.frameDebt > 0) {
                    long sleepStart = System.currentTimeMillis();
                    Thread.sleep(this.frameDebt);
                    this.frameDebt = (int) (this.frameDebt - (System.currentTimeMillis() - sleepStart));
                } else {
                    Thread.yield();
                    this.frameDebt = 0;
                }
            } catch (Exception e) {
            }

        }
    }

    public static final String replaceAll(String text, String target, String replacement) {
        String result = text;
        int index = 0;
        // Each pass searches on from the end of the last replacement, so a replacement that
        // contains the target is not searched again. An empty target replaces nothing.
        if (text != null && result.length() > 0 && target.length() > 0) {
            do {
                boolean replaced = false;
                if ((index = result.indexOf(target, index)) > -1) {
                    replaced = true;
                    // Example: replaceAll("aXb", "X", "XX") gives "aXXb", with index moving to 3,
                    // where no further match exists.
                    result = result.substring(0, index).concat(replacement).concat(result.substring(index + target.length()));
                    index += replacement.length();
                }

                if (!replaced) {
                    break;
                }
            } while (true);

            System.gc();
        }

        return result;
    }
}
