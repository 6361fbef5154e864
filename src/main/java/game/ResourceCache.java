/*
 * Loads a packed animation and data index from the d.x resource once, then on demand reloads only
 * the blocks and images that callers have flagged, and draws animated objects from the loaded
 * tables. load builds the group, sequence, frame, part and sprite tables plus a table of slot
 * offsets; markGroup and the other mark methods set inUse flags. reloadResources drops unflagged
 * blocks, reads missing flagged ones from r.x by offset, then decodes flagged images, recolouring
 * PNG palettes first when colour data is present. drawObject and getFrameCount resolve a record
 * through the shared Board lookup into a group and item, then walk sequence, frameStarts, parts
 * and spriteRects. waitFrame counts progress steps against progressTotal and repaints, but only
 * after startAnimation has enabled it.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceCache {

    private static ResourceCache instance = null;

    
    /**
     * Per group, the positions in sequence where each item's frames begin; an item runs up to the
     * position nextOffset returns.
     */
    private short[][] groupItems;
    /**
     * Each entry is an index into frameStarts, so one sequence entry is one animation frame.
     */
    private short[]   sequence;
    /**
     * First index into parts for each frame; a frame runs to the next start, or to the part count
     * for the last frame.
     */
    private short[]   frameStarts;
    /**
     * Triples of sprite index, x offset and y offset, one per drawn part.
     */
    private short[]   parts;
    /**
     * Five shorts per sprite: image index, source x, source y, width and height, as drawGroup and
     * markGroup read them.
     */
    private short[]   spriteRects;
    /**
     * Pairs per group: a flag or transform value, then the group whose items are used instead.
     */
    private short[]   groupLinks;
    private Image[]   images;

    /**
     * Per image, two colour arrays passed to applyPalette as source and replacement colours;
     * nulled once applied.
     */
    private int   [][][] rawImageData;
    private long  [] crcTable;
    private Object[][][][] objectBlocks;
    private short[][][] objectExtras;

    private byte  [] byteTableA;
    private byte  [] byteTableB;

    private short[][][] shortBlocks;
    private String[][] strings;

    /**
     * Start of each slot in the r.x stream, counted from the end of its leading int.
     */
    private int [] offsets;
    /**
     * Set by the mark methods and cleared by the release methods and clearUsage; reloadResources
     * keeps or loads only flagged slots.
     */
    private boolean[] inUse;
    /**
     * markGroup moves 0 to 1 and 2 to 3; a value above 2 makes reloadResources also load the image
     * at its own index.
     */
    private byte[] loadState;

    
    /**
     * Steps taken by waitFrame since startAnimation; compared with progressTotal to end the
     * animation.
     */
    public int frameCounter;
    /**
     * Expected number of waitFrame steps for the current reload, counted up front by
     * reloadResources.
     */
    public int progressTotal;
    private boolean progressLocked;
    /**
     * Pause in milliseconds after each progress repaint.
     */
    public int sleepMillis;
    private boolean animating;

   
    /**
     * Shared scratch object: getFrameCount and drawObject reset its value and slot to -1, call
     * applyTable, then read them as group and item.
     */
    private Board lookup = new Board();

   
    /**
     * Per image, an index into images and rawImageData to load into; -9999 means none.
     */
    private short[] imageSlots;

    /**
     * Defaults are a 10 ms pause per progress repaint and a progress total of one step.
     */
    private ResourceCache() {
        this.sleepMillis    = 10;
        this.progressTotal  = 1;
        this.progressLocked = false;
    }

    /**
     * Creates the single cache on first call; later calls return the same object.
     */
    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    
    /**
     * Reads the index stream in a fixed order, each count and value through readCompactShort
     * except the slot offsets, and must run before any other method because every table is sized
     * here. An IOException ends reading silently and leaves the later tables unset.
     */
    public final void load() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(
                   GameCanvas.getInstance().midlet.getClass().getResourceAsStream("d.x"));

            // The leading int is read and discarded.
            in.readInt();

            short groupCount = readCompactShort(in);
            groupItems  = new short[groupCount][];
            groupLinks  = new short[groupCount * 2];
            for (int g = 0; g < groupCount; g++) {
                // A non-zero first value makes markGroup walk the group named by the second value
                // instead.
                groupLinks[g * 2]     = readCompactShort(in);
                groupLinks[g * 2 + 1] = readCompactShort(in);
                short itemCount = readCompactShort(in);
                groupItems[g] = new short[itemCount];
                for (int k = 0; k < itemCount; k++) {
                    groupItems[g][k] = readCompactShort(in);
                }
            }

            short seqCount = readCompactShort(in);
            sequence = new short[seqCount];
            for (int k = 0; k < seqCount; k++) {
                sequence[k] = readCompactShort(in);
            }

            short startCount = readCompactShort(in);
            frameStarts = new short[startCount];
            // Only startCount minus one values follow in the stream; the first frame always starts
            // at part 0.
            frameStarts[0] = 0;
            for (int k = 1; k < startCount; k++) {
                frameStarts[k] = readCompactShort(in);
            }

            short partCount = readCompactShort(in);
            parts = new short[partCount * 3];
            for (int p = 0; p < partCount; p++) {
                parts[p * 3]     = readCompactShort(in);
                // Offsets are stored biased by 64, so a stored 70 becomes +6 and a stored 60
                // becomes -4.
                parts[p * 3 + 1] = (short)(readCompactShort(in) - 64);
                parts[p * 3 + 2] = (short)(readCompactShort(in) - 64);
            }

            short spriteCount = readCompactShort(in);
            spriteRects = new short[spriteCount * 5];
            for (int s = 0; s < spriteCount; s++) {
                spriteRects[s * 5]     = readCompactShort(in);
                spriteRects[s * 5 + 1] = readCompactShort(in);
                spriteRects[s * 5 + 2] = readCompactShort(in);
                spriteRects[s * 5 + 3] = readCompactShort(in);
                spriteRects[s * 5 + 4] = readCompactShort(in);
            }

            short tblASize = readCompactShort(in);
            byteTableA = new byte[tblASize];
            for (int i = 0; i < tblASize; i++) {
                // Only the low eight bits of each value are kept.
                byteTableA[i] = (byte)readCompactShort(in);
            }

            short tblBSize = readCompactShort(in);
            byteTableB = new byte[tblBSize];
            for (int j = 0; j < tblBSize; j++) {
                byteTableB[j] = (byte)readCompactShort(in);
            }

            short imgCount = readCompactShort(in);
            images         = new Image[imgCount];
            rawImageData   = new int[imgCount][][];
            imageSlots     = new short[imgCount];
            loadState      = new byte[imgCount];
            for (int i = 0; i < imgCount; i++) {
                images[i]        = null;
                rawImageData[i]  = null;
                // -9999 marks an image with no target slot; reloadResources then loads it straight
                // from its PNG.
                imageSlots[i]    = -9999;
                loadState[i]     = 0;
            }

            // Built here so applyPalette can rewrite palette CRCs during later reloads.
            buildCrcTable();

            short objBlocks = readCompactShort(in);
            objectBlocks = new Object[objBlocks][][][];
            objectExtras = new short[objBlocks][][];
            for (int i = 0; i < objBlocks; i++) {
                objectBlocks[i] = null;
            }

            short shortBlockCount = readCompactShort(in);
            shortBlocks = new short[shortBlockCount][][];
            for (int i = 0; i < shortBlockCount; i++) {
                shortBlocks[i] = null;
            }

            short stringBlocks = readCompactShort(in);
            strings = new String[stringBlocks][];
            for (int i = 0; i < stringBlocks; i++) {
                strings[i] = null;
            }

            // offsets and inUse share one index space laid out as images, then object blocks, then
            // short blocks, then strings; the mark and release methods add the preceding counts to
            // reach their section.
            int totalSlots = imgCount + objBlocks + shortBlockCount + stringBlocks;
            offsets = new int[totalSlots];
            inUse   = new boolean[totalSlots];
            for (int i = 0; i < totalSlots; i++) {
                // Each slot's offset is a plain four-byte int, not a compact short.
                offsets[i] = in.readInt();
                inUse[i]   = false;
            }

        } catch (IOException ioEx) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                    System.gc();
                }
            } catch (Exception ignored) {
            }
        }
    }

    
    /**
     * Returns the sequence position where item itemIdx of a group ends: the next item's start,
     * else the first start of a later non-empty group, else the sequence end.
     */
    private int nextOffset(int groupIdx, int itemIdx) {
        if (itemIdx < groupItems[groupIdx].length - 1) {
            return groupItems[groupIdx][itemIdx + 1];
        }
        for (int g = groupIdx + 1; g < groupItems.length; g++) {
            if (groupItems[g].length > 0) {
                return groupItems[g][0];
            }
        }
        return sequence.length;
    }

    /**
     * For the last frame the end is the part count, parts.length / 3, since no next start exists.
     */
    private int frameEnd(int startIdx) {
        if (startIdx == frameStarts.length - 1) {
            return parts.length / 3;
        }
        return frameStarts[startIdx + 1];
    }

   
    /**
     * Flags every image that any frame of the group's items draws, so the next reloadResources
     * loads it.
     */
    public final void markGroup(int groupIdx) {
        // A non-zero link flag swaps in the linked group before walking; links {1, 4} make group 4
        // the one walked.
        if (groupLinks[groupIdx * 2] != 0) {
            groupIdx = groupLinks[groupIdx * 2 + 1];
        }

        for (int i = 0; i < groupItems[groupIdx].length; i++) {
            for (int seqPos = groupItems[groupIdx][i]; seqPos < nextOffset(groupIdx, i); seqPos++) {
                short startIdx = sequence[seqPos];
                for (int p = frameStarts[startIdx]; p < frameEnd(startIdx); p++) {
                    // The part's sprite index picks a five-short rect whose first value is the
                    // image index, which is also that image's inUse slot.
                    short imgIdx = spriteRects[parts[p * 3] * 5];
                    inUse[imgIdx] = true;

                    // Moves 0 to 1 and 2 to 3; values 1 and 3 stay as they are, so marking twice
                    // changes nothing more.
                    if      (loadState[imgIdx] == 2) loadState[imgIdx] = 3;
                    else if (loadState[imgIdx] == 0) loadState[imgIdx] = 1;
                }
            }
        }
    }

    /**
     * Object-block flags follow the image flags; with 5 images, object 2 is inUse[7].
     */
    public final void markObjectUsed(int objIdx) {
        inUse[images.length + objIdx] = true;
    }

    /**
     * With 5 images and 3 object blocks, short block 2 is inUse[10].
     */
    public final void markShortUsed(int slotIdx) {
        inUse[images.length + objectBlocks.length + slotIdx] = true;
    }

    
    
    /**
     * Clearing inUse too keeps the next reloadResources from reading this block back in.
     */
    public final void releaseShortBlock(int slotIdx) {
        shortBlocks[slotIdx] = null;
        inUse[images.length + objectBlocks.length + slotIdx] = false;
    }

    public final void markStringUsed(int slotIdx) {
        inUse[images.length + objectBlocks.length + shortBlocks.length + slotIdx] = true;
    }

    /**
     * Drops the strings now and clears the flag so the next reload does not read them back.
     */
    public final void releaseString(int slotIdx) {
        strings[slotIdx] = null;
        inUse[images.length + objectBlocks.length + shortBlocks.length + slotIdx] = false;
    }

    /**
     * Each returns null until reloadResources has loaded that block while it was flagged.
     */
    public final Object[][][] getObjectBlock(int idx) { return objectBlocks[idx]; }
    public final short[][]    getShortBlock(int idx)  { return shortBlocks[idx]; }
    public final String[]     getStrings(int idx)     { return strings[idx]; }

    
    /**
     * Frees what is not flagged, then loads flagged data: object blocks, short blocks and strings
     * from r.x, then images from numbered PNGs, calling waitFrame after each load so the progress
     * display advances.
     */
    public final void reloadResources() {
        int nextIdx = 0;

        // Two flagged images and one missing flagged object block give 1 + 3 + 2 + 1 = 7, less 1
        // below = 6, matching 3 setup calls, 1 block call and 2 image calls to waitFrame when
        // every load succeeds.
        if (!progressLocked) {
            progressTotal = 1;
        }
        // Three steps for the waitFrame calls made before the first block is read.
        progressTotal += 3;

        for (int i = 0; i < images.length; i++) {
            // Every image is dropped, so each flagged image is decoded again in the final loop.
            images[i]         = null;
            imageSlots[i]     = -9999;
            if (inUse[nextIdx]) progressTotal++;
            nextIdx++;
        }

        for (int i = 0; i < objectBlocks.length; i++) {
            if (!inUse[nextIdx]) {
                objectBlocks[i] = null;
                objectExtras[i] = null;
            } else if (objectBlocks[i] == null) {
                progressTotal++;
            }
            nextIdx++;
        }

        for (int i = 0; i < shortBlocks.length; i++) {
            if (!inUse[nextIdx]) {
                shortBlocks[i] = null;
            } else if (shortBlocks[i] == null) {
                progressTotal++;
            }
            nextIdx++;
        }

        for (int i = 0; i < strings.length; i++) {
            if (!inUse[nextIdx]) {
                strings[i] = null;
            } else if (strings[i] == null) {
                progressTotal++;
            }
            nextIdx++;
        }

        // Collects the dropped data before new blocks are allocated.
        System.gc();

        if (progressTotal > 1) progressTotal--;

        DataInputStream in = null;
        int seekPos = 0;
        waitFrame();

        try {
            in = new DataInputStream(
                   GameCanvas.getInstance().midlet.getClass().getResourceAsStream("r.x"));
            in.readInt();

            waitFrame();
            // seekPos tracks where the stream now stands, in the same units as offsets.
            in.skipBytes(offsets[0]);
            seekPos = offsets[0];
            waitFrame();

            // Slots after the images: object blocks, short blocks, then strings
            int slot = images.length;

            for (int i = 0; i < objectBlocks.length; i++) {
                if (objectBlocks[i] == null && inUse[slot]) {
                    // Skips over unflagged or already loaded slots between the last block read and
                    // this one.
                    if (offsets[slot] != seekPos) {
                        in.skipBytes(offsets[slot] - seekPos);
                    }

                    short objSize = readCompactShort(in);
                    short rows    = readCompactShort(in);
                    short cols    = readCompactShort(in);
                    // Each block is objSize layers of rows by cols cells.
                    objectBlocks[i] = new Object[objSize][rows][cols];

                    for (int a = 0; a < objSize; a++) {
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                // Stored values are table index plus one, so 0 leaves the cell
                                // null and 1 selects table 0.
                                int tableIdx = readCompactShort(in) - 1;
                                if (tableIdx < 0) {
                                    objectBlocks[i][a][r][c] = null;
                                } else {
                                    Object record = Board.create(tableIdx);
                                    short fieldCount = readCompactShort(in);
                                    for (int f = 0; f < fieldCount; f++) {
                                        short fieldVal = readCompactShort(in);
                                        // A value of 127 skips setField for that field.
                                        if (fieldVal != 127) {
                                            lookup.setField(tableIdx, record, f, fieldVal);
                                        }
                                    }
                                    objectBlocks[i][a][r][c] = record;
                                }
                            }
                        }
                    }

                    short extraCount = readCompactShort(in);
                    // Two length-prefixed short arrays are read per extra count, so 3 extras give
                    // 6 arrays.
                    objectExtras[i] = new short[extraCount * 2][];
                    for (int k = 0; k < objectExtras[i].length; k++) {
                        short len = readCompactShort(in);
                        objectExtras[i][k] = new short[len];
                        for (int j = 0; j < len; j++) {
                            objectExtras[i][k][j] = readCompactShort(in);
                        }
                    }

                    // After a block the stream is taken to sit at the next slot's offset; the last
                    // slot has no next offset and keeps the old seekPos.
                    if (slot < offsets.length - 1) {
                        seekPos = offsets[slot + 1];
                    }
                    waitFrame();
                }
                slot++;
            }

            for (int i = 0; i < shortBlocks.length; i++) {
                if (shortBlocks[i] == null && inUse[slot]) {
                    if (offsets[slot] != seekPos) {
                        in.skipBytes(offsets[slot] - seekPos);
                    }

                    short dim1 = readCompactShort(in);
                    short dim2 = readCompactShort(in);
                    shortBlocks[i] = new short[dim1][dim2];
                    for (int r = 0; r < dim1; r++) {
                        for (int c = 0; c < dim2; c++) {
                            shortBlocks[i][r][c] = readCompactShort(in);
                        }
                    }

                    if (slot < offsets.length - 1) {
                        seekPos = offsets[slot + 1];
                    }
                    waitFrame();
                }
                slot++;
            }

            for (int i = 0; i < strings.length; i++) {
                if (strings[i] == null && inUse[slot]) {
                    if (offsets[slot] != seekPos) {
                        in.skipBytes(offsets[slot] - seekPos);
                    }

                    short strCount = readCompactShort(in);
                    strings[i] = new String[strCount];
                    for (int k = 0; k < strCount; k++) {
                        // Each string is in DataInput's modified UTF-8 form with its two-byte
                        // length prefix.
                        strings[i][k] = in.readUTF();
                    }

                    if (slot < offsets.length - 1) {
                        seekPos = offsets[slot + 1];
                    }
                    waitFrame();
                }
                slot++;
            }

        } catch (IOException ioEx) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }

        // Image i is loaded only when flagged and not yet present; its file is /10.png for image
        // 0, /11.png for image 1, and so on.
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null || !inUse[i]) continue;

            try {
                // When a target slot holds colour data, the PNG bytes are recoloured and the
                // result is stored in that slot rather than in i.
                if (imageSlots[i] > -9999 && rawImageData[imageSlots[i]] != null) {
                    DataInputStream imgIn = null;
                    ByteArrayOutputStream buf = null;
                    try {
                        imgIn = new DataInputStream(
                               GameCanvas.getInstance().midlet.getClass().getResourceAsStream("/" + (10 + i) + ".png"));
                        buf = new ByteArrayOutputStream();
                        int b;
                        while ((b = imgIn.read()) != -1) {
                            buf.write(b);
                        }
                        byte[] imgData = buf.toByteArray();

                        applyPalette(imgData, rawImageData[imageSlots[i]][0], rawImageData[imageSlots[i]][1]);
                        images[imageSlots[i]] = Image.createImage(imgData, 0, imgData.length);
                        rawImageData[imageSlots[i]] = null;
                        // A loadState above 2 also loads the unmodified PNG into slot i itself.
                        if (loadState[i] > 2) {
                            images[i] = Image.createImage("/" + (10 + i) + ".png");
                        }
                    } catch (Exception ignored) {
                    } finally {
                        try { if (imgIn != null) imgIn.close(); } catch (Exception ignored) { }
                        try { if (buf != null) buf.close(); } catch (Exception ignored) { }
                    }
                } else if (rawImageData[i] != null) {
                    DataInputStream imgIn = new DataInputStream(
                            GameCanvas.getInstance().midlet.getClass().getResourceAsStream("/" + (10 + i) + ".png"));
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    int b;
                    while ((b = imgIn.read()) != -1) {
                        buf.write(b);
                    }
                    byte[] imgData = buf.toByteArray();

                    applyPalette(imgData, rawImageData[i][0], rawImageData[i][1]);
                    images[i] = Image.createImage(imgData, 0, imgData.length);
                    rawImageData[i] = null;
                } else if (imageSlots[i] == -9999) {
                    images[i] = Image.createImage("/" + (10 + i) + ".png");
                }

                // Collects garbage once used heap passes 500 KB, that is 512,000 bytes.
                if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > 500 * 1024) {
                    System.gc();
                }
                waitFrame();
            } catch (IOException ioEx) {
            }
        }

        // Resets the canvas's three action states, so input recorded during loading is dropped.
        GameCanvas.getInstance().pressedAction = GameCanvas.ACTION_RELEASED;
        GameCanvas.getInstance().releasedAction = GameCanvas.ACTION_RELEASED;
        GameCanvas.getInstance().heldAction = GameCanvas.ACTION_RELEASED;
    }

    
    /**
     * Unflags every slot; a reload right after this frees all blocks and loads no images until
     * marks are set again.
     */
    public final void clearUsage() {
        for (int i = 0; i < inUse.length; i++) {
            inUse[i] = false;
        }
    }

    // One byte, or two when the first byte is negative
    private static short readCompactShort(DataInputStream din) throws IOException {
        // The first byte is read as signed; a non-negative value is the whole result (0..127), so
        // 127 fits one byte and is used as the "leave field unset" marker in reloadResources.
        short val = din.readByte();
        // Bytes 0x81 0x02 give 1 << 8 | 2 = 258, while bytes 0xFF 0xFE keep the sign and give -2.
        // Bit 0x40 of the first byte decides: clear gives 0..16383, set gives -16384..-1.
        if (val < 0) {
            if ((val & 0x40) == 0) {
                val = (short)(val & 0x7F);
            }
            val = (short)(val << 8 | (din.readByte() & 0xFF));
        }
        return val;
    }

    
    // Replaces matching colours in the PNG palette chunk and rewrites its CRC
    private void applyPalette(byte[] imgBytes, int[] srcColors, int[] dstColors) {
        // Starts after the eight-byte PNG signature; each chunk is length, type, data and CRC, so
        // the next chunk is chunkLen + 12 bytes on.
        int pos       = 8;
        int chunkLen  = 0;
        for (; pos < imgBytes.length; pos += chunkLen + 12) {
            chunkLen = GameCanvas.readInt(imgBytes, pos);
            int chunkType = GameCanvas.readInt(imgBytes, pos + 4);
            if (chunkType == 0x504C5445) { // "PLTE"
                break;
            }
        }
        // Moves past the PLTE length and type to its first three-byte RGB entry.
        pos += 8;
        byte[] pixel = new byte[4];
        for (int i = 0; i < chunkLen / 3; i++) {
            // The entry is packed behind a zero byte and read as an int to compare with srcColors.
            pixel[0] = 0;
            pixel[1] = imgBytes[pos];
            pixel[2] = imgBytes[pos + 1];
            pixel[3] = imgBytes[pos + 2];
            int rgb = GameCanvas.readInt(pixel, 0);
            for (int k = 0; k < srcColors.length; k++) {
                // The first matching source colour wins; the low three bytes of its replacement
                // are written back.
                if (srcColors[k] != rgb) continue;
                GameCanvas.writeInt(dstColors[k], pixel, 0);
                imgBytes[pos]     = pixel[1];
                imgBytes[pos + 1] = pixel[2];
                imgBytes[pos + 2] = pixel[3];
                break;
            }
            pos += 3;
        }
        // pos now sits on the CRC field; the CRC covers the four type bytes plus the chunkLen data
        // bytes, as PNG requires.
        int crc = crc32(imgBytes, pos - chunkLen - 4, chunkLen + 4);
        GameCanvas.writeInt(crc, imgBytes, pos);
    }

    private int crc32(byte[] data, int offset, int length) {
        // Table-driven CRC-32 with an all-ones start and a final inversion, the form PNG uses;
        // held in a long so >> never brings in sign bits.
        long crc = 0xFFFFFFFFL;
        for (int i = 0; i < length; i++) {
            crc = crcTable[(int)((crc ^ data[offset + i]) & 0xFF)] ^ (crc >> 8);
        }
        return (int)(crc ^ 0xFFFFFFFFL);
    }

    private void buildCrcTable() {
        crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            // Reflected CRC-32 table with polynomial 0xEDB88320; the value stored after the eighth
            // step is the one kept.
            long c = i;
            for (int k = 0; k < 8; k++) {
                if ((c & 1L) == 1L) {
                    c = 0xEDB88320L ^ (c >> 1);
                } else {
                    c >>= 1;
                }
                crcTable[i] = c;
            }
        }
    }

    /**
     * A record that sets neither value nor slot yields 0 frames.
     */
    public final int getFrameCount(int tableIdx, Object record) {
        lookup.value = -1;
        lookup.slot  = -1;
        lookup.applyTable(tableIdx, record);
        return countFrames(lookup.value, lookup.slot);
    }

    private int countFrames(int groupIdx, int itemIdx) {
        int count = 0;
        if (groupIdx >= 0 && itemIdx >= 0) {
            if (groupItems[groupIdx].length == 0) {
                groupIdx = groupLinks[groupIdx * 2 + 1];
            }
            // The count is the number of sequence entries (frames) in the item; countFrames returns
            // 0 when either index is negative.
            count = nextOffset(groupIdx, itemIdx) - groupItems[groupIdx][itemIdx];
        }
        return count;
    }

    /**
     * Same lookup as getFrameCount; a record that sets neither value nor slot draws nothing.
     */
    public final void drawObject(Graphics g, int tableIdx, Object record, int frame, int x, int y) {
        lookup.value = -1;
        lookup.slot  = -1;
        lookup.applyTable(tableIdx, record);
        drawGroup(g, lookup.value, lookup.slot, frame, x, y);
    }

    private void drawGroup(Graphics g, int groupIdx, int itemIdx, int frameIdx, int rootX, int rootY) {
        if (groupIdx < 0 || itemIdx < 0) return;
        int transform = 0;

        try {
            // An empty group borrows the linked group's items and takes the link's first value as
            // the transform.
            if (groupItems[groupIdx].length == 0) {
                transform = groupLinks[groupIdx * 2];
                groupIdx  = groupLinks[groupIdx * 2 + 1];
            }

            int count = countFrames(groupIdx, itemIdx);
            // The frame index wraps: with 3 frames, frame 5 draws entry 2. A count of zero throws
            // ArithmeticException, which the catch prints.
            short startIdx = sequence[groupItems[groupIdx][itemIdx] + frameIdx % count];

            int endIdx = parts.length / 3;
            if (startIdx < frameStarts.length - 1) {
                endIdx = frameStarts[startIdx + 1];
            }

            for (int p = frameStarts[startIdx]; p < endIdx; p++) {
                short ptIdx   = parts[p * 3];
                int offX   = parts[p * 3 + 1] + rootX;
                int offY   = parts[p * 3 + 2] + rootY;

                int imgIdx = spriteRects[ptIdx * 5];
                int srcX = spriteRects[ptIdx * 5 + 1];
                int srcY = spriteRects[ptIdx * 5 + 2];
                int imgW = spriteRects[ptIdx * 5 + 3];
                int imgH = spriteRects[ptIdx * 5 + 4];

                // Transform 1 mirrors x: offset 5, width 10 and root 100 put the part at 85..95
                // instead of 105..115, mirrored about the root. Transform 2 does the same for y,
                // and 3 does both.
                switch (transform) {
                    case 1:
                        offX = -parts[p * 3 + 1] - imgW + rootX;
                        break;
                    case 2:
                        offY = -parts[p * 3 + 2] - imgH + rootY;
                        break;
                    case 3:
                        offX = -parts[p * 3 + 1] - imgW + rootX;
                        offY = -parts[p * 3 + 2] - imgH + rootY;
                        break;
                }

                TextUtil.drawTransformedImage(g, images[imgIdx], offX, offY, srcX, srcY, imgW, imgH, transform);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    
    // Progress Bar
    private void waitFrame() {
        // Does nothing until startAnimation; stops counting once frameCounter reaches
        // progressTotal.
        if (!animating) return;

        frameCounter++;
        if (frameCounter == progressTotal) {
            animating    = false;
            progressLocked = false;
        }
        // Above ten steps, repaints only every progressTotal / 10 steps; a total of 35 repaints at
        // steps 3, 6 and so on up to 33.
        if (progressTotal > 10 && frameCounter % (progressTotal / 10) != 0) {
            return;
        }

        GameCanvas.getInstance().repaint();
        try {
            Thread.sleep(sleepMillis);
        } catch (Throwable ignored) {}
        // Spins until the canvas clears painting, so the repaint is finished before loading continues.
        while (GameCanvas.getInstance().painting) {}
    }

    /**
     * Must precede reloadResources for waitFrame to count steps and repaint.
     */
    public final void startAnimation() {
        frameCounter   = 0;
        animating      = true;
        progressLocked = false;
    }
}
