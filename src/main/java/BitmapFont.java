/*
 * Loads a bitmap font from a binary stream into a glyph atlas image plus per-character rectangles,
 * then turns strings into arrays of glyph indices that the measuring, wrapping and drawing methods
 * share. mapText produces those arrays, measureWidth sums them in pixels, wrapLines splits them
 * into lines no wider than a given width, and drawIndices blits each glyph by clipping to its
 * rectangle. Negative entries are markers: -1 is a space gap, -13 forces a line break in
 * wrapLines, and -100 fills unused wrap buffer cells so that measuring and trimming skip them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Pixel advance for each -1 entry; no charSpacing is added after a space, either when
     * measuring or when drawing.
     */
    private int spaceWidth;
    private int maxHeight;
    private int charCount;
    private int minWidth;
    private String charset;
    // Four values per character: atlas x, atlas y, width, height
    private int[] glyphRects;
    private Image atlas;
    private int charSpacing = 1;
    /**
     * Index array for "...", built at load time; it holds -1 entries if the charset has no '.'.
     */
    private int[] ellipsisIndices;

    protected BitmapFont() {
    }

    /**
     * Reads, in order: an unsigned byte space width, an unsigned short character count, a UTF
     * charset whose length must equal that count, four unsigned shorts per character, an unsigned
     * short image size and that many image bytes. Any exception or mismatch, including a short
     * read of the image bytes, returns null rather than a partial font.
     */
    private static BitmapFont parseFont(DataInputStream stream) {
        BitmapFont font = new BitmapFont();

        try {
            font.spaceWidth = stream.readUnsignedByte();
            font.charCount = stream.readUnsignedShort();
            font.charset = stream.readUTF();
            if (font.charset.length() != font.charCount) {
                throw new Throwable();
            }

            font.glyphRects = new int[font.charCount << 2];
            font.maxHeight = 0;
            font.minWidth = 255;

            int rectValues = font.charCount << 2;
            for (int i = 0; i < rectValues; ++i) {
                font.glyphRects[i] = stream.readUnsignedShort();
                // Position 2 of each group of four is the width and position 3 the height, so one
                // pass finds the narrowest width and the tallest height.
                if (i % 4 == 2 && font.minWidth > font.glyphRects[i]) {
                    font.minWidth = font.glyphRects[i];
                }

                if (i % 4 == 3 && font.maxHeight < font.glyphRects[i]) {
                    font.maxHeight = font.glyphRects[i];
                }
            }

            int imageSize;
            byte[] imageData = new byte[imageSize = stream.readUnsignedShort()];
            if (stream.read(imageData) != imageSize) {
                throw new Throwable();
            }

            font.atlas = Image.createImage(imageData, 0, imageSize);
            font.ellipsisIndices = font.mapText("...");
        } catch (Throwable e) {
            font = null;
        }

        return font;
    }

    /**
     * Parses the bytes of archive entry 6 as a font and returns null when parsing fails.
     */
    public static final BitmapFont loadFont(ResourceArchive archive, int ignored) {
        DataInputStream stream;
        BitmapFont font = parseFont(stream = new DataInputStream(new ByteArrayInputStream(archive.readEntry(6))));
        System.gc();
        return font;
    }

    /**
     * After this call, mapping, measuring or drawing reaches null fields and throws.
     */
    public final void release() {
        this.charset = null;
        this.glyphRects = null;
        this.atlas = null;
        this.ellipsisIndices = null;
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    // Maps each character to its glyph index; '\r' becomes -13, '\n' becomes -10, unknown characters -1
    public final int[] mapText(String text) {
        int index = 0;
        int length;
        // An empty string gives null rather than an empty array; measureWidth, wrapLines and
        // drawIndices all accept null.
        if ((length = text.length()) < 1) {
            return null;
        } else {
            int[] indices = new int[length];

            for (int i = 0; i < length; ++i) {
                if (text.charAt(i) == '\r') {
                    indices[i] = -13;
                } else if (text.charAt(i) == '\n') {
                    indices[i] = -10;
                } else {
                    // indexOf returns the first match, so a character listed twice in the charset
                    // always maps to its first glyph, and a missing character yields -1, which
                    // later code treats as a space.
                    index = this.charset.indexOf(text.charAt(i));
                    indices[i] = index;
                }
            }

            return indices;
        }
    }

    /**
     * Adds charSpacing only between glyphs and subtracts one spaceWidth when the last counted
     * entry is a space; -10, -13 and -100 add nothing. Example with space 3 and spacing 1: glyphs
     * of width 5 and 4 around a space give 5+3+4+1 = 13, and a 5-wide glyph followed by a space
     * gives 5+3-3 = 5. Only one trailing space is removed even when several trail.
     */
    public final int measureWidth(int[] indices) {
        if (indices != null && indices.length >= 1) {
            boolean endsWithSpace = false;
            int length = indices.length;
            int width = 0;
            int glyphCount = 0;

            for (int i = 0; i < length; ++i) {
                if (indices[i] > -1) {
                    width += this.glyphRects[(indices[i] << 2) + 2];
                    ++glyphCount;
                    endsWithSpace = false;
                } else if (indices[i] == -1) {
                    width += this.spaceWidth;
                    endsWithSpace = true;
                }
            }

            if (glyphCount > 1) {
                width += this.charSpacing * (glyphCount - 1);
            }

            if (endsWithSpace) {
                width -= this.spaceWidth;
            }

            return width;
        } else {
            return 0;
        }
    }

    // Length up to and including the last glyph, dropping trailing non-glyph entries
    private static int trimmedLength(int[] indices) {
        if (indices != null && indices.length >= 1) {
            int length = indices.length;
            if (indices[length - 1] > -1) {
                return length;
            }

            // Scanning backward, the loop stops at the last glyph and returns its position plus
            // one; an array with no glyph gives 0. An all-glyph array returns early above.
            while (--length > -1 && indices[length] < 0) {
            }

            return length + 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first min(count, source.length) entries, or null when either is below 1, so a
     * line with no glyph becomes a null element in the result of wrapLines.
     */
    private static int[] copyPrefix(int[] source, int count) {
        int length;
        if (source.length >= 1 && count >= 1) {
            int[] copy = new int[length = source.length > count ? count : source.length];
            System.arraycopy(source, 0, copy, 0, length);
            return copy;
        } else {
            return null;
        }
    }

    /**
     * -100 is ignored by measureWidth and counts as a non-glyph in trimmedLength, so stale cells
     * past lineLength never affect width or trimming.
     */
    private static void clearBuffer(int[] buffer) {
        if (buffer.length < 1) {
            return;
        }

        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = -100;
        }
    }

    /**
     * wordLength counts glyphs since the last space and wordCount counts words begun after a space
     * on the current line, so an overflow can move the whole current word down; a first word wider
     * than maxWidth is split between glyphs instead. -10 entries match no branch and are dropped.
     */
    public final int[][] wrapLines(int[] indices, int maxWidth, boolean flag) {
        if (indices != null && indices.length >= 1) {
            int length;
            int[] line = new int[length = indices.length];
            int lineLength = 0;
            clearBuffer(line);
            Vector lines = new Vector();
            int pos = 0;
            int wordLength = 0;
            int wordCount = 0;
            boolean afterSpace = false;

            do {
                if (indices[pos] == -13) {
                    lines.addElement(copyPrefix(line, trimmedLength(line)));
                    clearBuffer(line);
                    lineLength = 0;
                    wordLength = 0;
                    wordCount = 0;
                } else if (indices[pos] == -1) {
                    afterSpace = true;
                    wordLength = 0;
                    // The line closes before a space that would overflow it, and a space is stored
                    // only when the line already has content, so no line starts with a space.
                    if (measureWidth(line) + this.spaceWidth + this.charSpacing > maxWidth) {
                        lines.addElement(copyPrefix(line, trimmedLength(line)));
                        clearBuffer(line);
                        lineLength = 0;
                        wordLength = 0;
                        wordCount = 0;
                    }

                    if (lineLength > 0) {
                        line[lineLength++] = -1;
                    }
                } else if (indices[pos] > -1) {
                    int width = measureWidth(line) + this.charSpacing + this.glyphRects[(indices[pos] << 2) + 2];
                    if (width > maxWidth) {
                        if (wordCount > 0) {
                            // Break before the current word and restart it on the next line
                            int keep = lineLength - wordLength;
                            // Rewinding pos makes the append below take the word's first glyph,
                            // and the loop rereads the rest. Example: buffer a b -1 c d with
                            // wordLength 2 gives keep 3, the trim drops the space, a b is emitted
                            // and c starts the new line; afterSpace is now false, so an overlong
                            // restarted word is split.
                            pos -= wordLength;
                            lines.addElement(copyPrefix(line, trimmedLength(copyPrefix(line, keep))));
                        } else {
                            lines.addElement(copyPrefix(line, trimmedLength(line)));
                        }

                        clearBuffer(line);
                        lineLength = 0;
                        wordLength = 0;
                        wordCount = 0;
                    }

                    line[lineLength++] = indices[pos];
                    ++wordLength;
                    if (afterSpace) {
                        ++wordCount;
                        afterSpace = false;
                    }
                }
            } while (++pos < length);

            // trimmedLength is positive whenever the buffer holds a glyph.
            if (lineLength > 0 && trimmedLength(line) > 0) {
                // Copying up to lineLength drops the -100 tail, and the trim then removes any
                // trailing space.
                lines.addElement(copyPrefix(line, trimmedLength(copyPrefix(line, lineLength))));
            }

            int[][] result = new int[lines.size()][];

            for (int i = 0; i < lines.size(); ++i) {
                result[i] = (int[]) lines.elementAt(i);
            }

            lines.removeAllElements();
            System.gc();
            return result;
        } else {
            return null;
        }
    }

    /**
     * Shifts the whole atlas by the glyph's atlas position and clips to the glyph's size at the
     * pen, so only that cell shows. The pen moves by width plus charSpacing per glyph and by
     * spaceWidth per -1; other negatives draw nothing, and the clip stays on the last glyph drawn.
     */
    public final void drawIndices(Graphics g, int x, int y, int[] indices) {
        if (indices != null && indices.length >= 1 && g != null) {
            int drawX = x;
            int drawY = y;
            int length = indices.length;

            for (int i = 0; i < length; ++i) {
                if (indices[i] < 0) {
                    if (indices[i] == -1) {
                        drawX += this.spaceWidth;
                    }
                } else {
                    int rect = indices[i] << 2;
                    g.setClip(drawX, drawY, this.glyphRects[rect + 2], this.glyphRects[rect + 3]);
                    g.drawImage(this.atlas, drawX - this.glyphRects[rect], drawY - this.glyphRects[rect + 1], 0);
                    drawX += this.glyphRects[rect + 2] + this.charSpacing;
                }
            }

        }
    }

    /**
     * Uses the same clip-and-shift blit for one glyph without advancing; glyph must lie in
     * 0..charCount-1 or the rectangle lookup throws.
     */
    public final void drawGlyph(Graphics g, int x, int y, int glyph) {
        int drawX = x;
        int drawY = y;
        int rect = glyph << 2;
        g.setClip(x, y, this.glyphRects[rect + 2], this.glyphRects[rect + 3]);
        g.drawImage(this.atlas, drawX - this.glyphRects[rect], drawY - this.glyphRects[rect + 1], 0);
    }
}
