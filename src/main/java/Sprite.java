import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet with frame data loaded from the resource archive.
 * Each cel holds six values:
 *   [0] width  of the sub-image
 *   [1] height of the sub-image
 *   [2] x offset added to the draw position
 *   [3] y offset added to the draw position
 *   [4] x position within the source sprite sheet
 *   [5] y position within the source sprite sheet
 */
public final class Sprite
{
    private Image image;
    private short[][][][] frames;  // [frameGroup][frameId][cel][value]
    private short[] widths;  // one for each frameGroup
    private short[] heights;  // one for each frameGroup
    private short groupCount; // number of frame groups

    public Sprite(ResourceArchive resArchive, int imageId, int dataId)
    {
        try
        {
            java.io.DataInputStream stream = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(resArchive.readEntry(dataId))
            );
            // Data is a big-endian stream: group count, then per group two values, frame count,
            // cel count, and six unsigned shorts per cel. Values above 32767 turn negative on the
            // short cast.
            groupCount = (short)stream.readUnsignedShort();

            frames = new short[groupCount][][][];
            widths = new short[groupCount];
            heights = new short[groupCount];

            for (int i = 0; i < groupCount; i++)
            {
                widths[i] = (short)stream.readUnsignedShort();
                heights[i] = (short)stream.readUnsignedShort();

                int j = stream.readUnsignedShort();        // frames in this group
                int k = stream.readUnsignedShort();        // cels per frame

                // Example: 4 frames of 2 cels reads 4*2*6 = 48 shorts for the group.
                frames[i] = new short[j][k][6];           // 6 values per cel

                for (int l = 0; l < j; l++)               // for frames
                    for (int i1 = 0; i1 < k; i1++)       // for cels
                        for (int j1 = 0; j1 < 6; j1++)    // for each value
                            frames[i][l][i1][j1] = (short)stream.readUnsignedShort();
            }

            image = resArchive.getImage(imageId);

            System.gc();
        }
        catch (java.lang.Exception e)
        {
        }
    } // end sprite constructor


    public final void release()
    {
        image = null;
        frames = null;
        widths = null;
        heights = null;
    }



    public final int getCelCount(int frameGroup)
    {
        try
        {
            // Always reads group 0 whatever frameGroup is passed, as do the two getters below and
            // draw().
            return frames[0][0].length;
        }
        catch (java.lang.Exception e)
        {
            return 0;
        }
    }

    public final int getWidth(int frameGroup)
    {
        try
        {
            return widths[0];
        }
        catch (java.lang.Exception e)
        {
            return 0;
        }
    }

    public final int getHeight(int frameGroup)
    {
        try
        {
            return heights[0];
        }
        catch (java.lang.Exception e)
        {
            return 0;
        }
    }


    public final void draw(Graphics graphics, int mode, int frame, int cel, int offsetX, int offsetY)
    {
        try
        {
            short[] anchor = frames[0][frame][cel];
            offsetX = offsetX + anchor[2];
            offsetY = offsetY + anchor[3];
            // The clip limits drawing to one cel's rectangle; the whole sheet is then shifted so
            // the cel's source origin lands at the offset point. The clip is left in place for the
            // caller.
            graphics.setClip(offsetX, offsetY, anchor[0], anchor[1]);
            graphics.drawImage(image, offsetX - anchor[4], offsetY - anchor[5], 0);
        }
        catch (java.lang.Exception _e)
        {
        }
    }
} // end class Sprite
