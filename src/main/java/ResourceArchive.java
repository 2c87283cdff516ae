/*
 * Loads resources packed into numbered chunk files described by an index file. The constructor
 * reads name.idx: a buffer size, an entry count, then for each entry a chunk number, an offset and
 * a length, kept as triples in index. loadChunk keeps one chunk in the shared data buffer and
 * reloads only when an entry lives in another chunk. readEntry copies an entry's bytes out, and
 * getImage decodes them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceArchive {

    private String baseName;
    private int dataSize = 0;
    private byte[] data;
    private int loadedChunk = -1;
    private int count = 0;
    private int[] index;

    public ResourceArchive(String name) {
        DataInputStream stream = null;
        try {
            this.baseName = name;
            stream = new DataInputStream(this.getClass().getResourceAsStream("/" + this.baseName + ".idx"));
            this.dataSize = stream.readUnsignedShort();
            this.data = new byte[this.dataSize];
            this.count = stream.readUnsignedShort();
            this.index = new int[this.count * 3];

            for (int entry = 0; entry < this.count; ++entry) {
                this.index[entry * 3] = stream.readUnsignedByte();
                this.index[entry * 3 + 1] = stream.readUnsignedShort();
                this.index[entry * 3 + 2] = stream.readUnsignedShort();
            }

            System.gc();
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

    }

    public final void release() {
        this.data = null;
        this.index = null;
    }

    /**
     * Returns the chunk number now held in data, -1 if the load failed, or -2 for an entry outside
     * 0 to count-1. The number is zero-padded to three digits, so chunk 7 of "common" comes from
     * /common.007, whose leading unsigned short gives the byte count to copy.
     */
    public final int loadChunk(int entry) {


        String suffix;
        if (entry >= 0 && entry < this.count) {
            if (this.loadedChunk != this.index[entry * 3]) {
                this.loadedChunk = this.index[entry * 3];

                for (suffix = Integer.toString(this.loadedChunk); suffix.length() < 3; suffix = "0".concat(suffix)) {
                }

                DataInputStream stream = null;
                try {
                    stream = new DataInputStream(this.getClass().getResourceAsStream("/" + this.baseName + "." + suffix));
                    int length = stream.readUnsignedShort();
                    stream.readFully(this.data, 0, length);
                } catch (Exception e) {
                    this.loadedChunk = -1;
                } finally {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }

            return this.loadedChunk;
        } else {
            return -2;
        }
    }

    public final byte[] readEntry(int entry) {
        this.loadChunk(entry);
        if (this.loadedChunk < 0) {
            return null;
        } else {
            int length;
            byte[] bytes;
            // A zero length gives null, as does a failed chunk load.
            if ((length = this.index[entry * 3 + 2]) > 0) {
                bytes = new byte[length];
                int offset = this.index[entry * 3 + 1];

                for (int i = 0; i < length; ++i) {
                    bytes[i] = this.data[offset + i];
                }

                return bytes;
            } else {
                return null;
            }
        }
    }

    /**
     * Any failure, including a null entry, yields a 1×1 image instead of an exception.
     */
    public final Image getImage(int entry) {
        Image image;
        try {
            byte[] bytes = this.readEntry(entry);
            int target = entry;
            ResourceArchive archive = this;
            int length = -1;
            if (target > -1 && target < archive.count) {
                length = archive.index[target * 3 + 2];
            }

            image = Image.createImage(bytes, 0, length);
        } catch (Throwable e) {
            image = Image.createImage(1, 1);
        }

        System.gc();
        return image;
    }
}
