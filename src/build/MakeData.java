// MakeData: writes the game's resource files from the readable text in src/main/data.
// The build (pom.xml) runs it with the JDK's single-file source launcher:
//
//   java src/build/MakeData.java <dataDir> <outDir>
//       reads sprites.txt, levels.txt, tables.txt and strings.txt from dataDir and writes into outDir:
//       d.x (the sprite tables, counts and slot offsets ResourceCache.load() reads),
//       r.x (levels, short tables and strings, read by ResourceCache.reloadResources()),
//       10.png .. 14.png and font_a.png (flat-colour placeholders) and 0.mid .. 2.mid (silent).
//   java src/build/MakeData.java --jad <template.jad> <out.jad> [jar]
//       writes the JAD: the template plus MIDlet-Jar-URL (the jar's name, cells.jar without a jar)
//       and MIDlet-Jar-Size (the jar's size, 0 without a jar).
//
// Numbers in d.x and r.x are "compact shorts" as ResourceCache.readCompactShort decodes them:
// 0..127 one byte; 128..16383 two bytes, 0x80 | (v >> 8) then v & 0xFF; -16384..-1 two bytes,
// (v >> 8) & 0xFF (bits 7 and 6 set) then v & 0xFF.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MakeData {

    /**
     * GROUPS * ITEMS = 1872 items. The largest first-entry index, 1871, still fits a two-byte
     * compact short.
     */
    static final int GROUPS = 104, ITEMS = 18;   // sprite groups 0..103, items 0..17 in each
    static final int IMAGES = 5;                  // /10.png .. /14.png
    static final int[] IMAGE_COLOURS = {0xFFFFFF, 0x99EE99, 0xFF9933, 0xFFEE44, 0x99CCFF};
    static final int MIDIS = 3;                   // 0.mid .. 2.mid: menu, board, high score

    public static void main(String[] args) throws IOException {
        // "--jad" is tested first, so its three- or four-argument form is never read as dataDir
        // and outDir. Arguments after the jar are ignored.
        if (args.length >= 3 && args[0].equals("--jad")) {
            writeJad(Paths.get(args[1]), Paths.get(args[2]), args.length > 3 ? Paths.get(args[3]) : null);
        } else if (args.length == 2) {
            writeData(Paths.get(args[0]), Paths.get(args[1]));
        } else {
            System.err.println("usage: MakeData <dataDir> <outDir> | MakeData --jad <template> <out.jad> [jar]");
            System.exit(2);
        }
    }

    // ---- JAD ----

    static void writeJad(Path template, Path out, Path jar) throws IOException {
        // A jar path that does not exist is treated like no jar, so the JAD can be written before
        // the jar is built.
        boolean hasJar = jar != null && Files.exists(jar);
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(template, StandardCharsets.UTF_8)) {
            // Template lines are trimmed and blank ones dropped. The two MIDlet-Jar lines are
            // always appended after them.
            if (!line.trim().isEmpty()) sb.append(line.trim()).append('\n');
        }
        sb.append("MIDlet-Jar-URL: ").append(hasJar ? jar.getFileName() : "cells.jar").append('\n');
        sb.append("MIDlet-Jar-Size: ").append(hasJar ? Files.size(jar) : 0).append('\n');
        // toAbsolutePath keeps getParent non-null for a bare name such as out.jad.
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- d.x, r.x and the binary placeholders ----

    static void writeData(Path dataDir, Path outDir) throws IOException {
        Files.createDirectories(outDir);

        // r.x: one block per slot, in slot order (object blocks, short blocks, string blocks).
        // Positions are counted from just after r.x's leading int.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(body);
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < IMAGES; i++) offsets.add(0);   // images have no data in r.x

        List<List<String>> levels = readLevels(dataDir.resolve("levels.txt"));
        for (List<String> grid : levels) {
            // The offset is taken before writing, so it points at the block's first byte.
            offsets.add(r.size());
            writeLevel(r, grid);
        }
        List<List<int[]>> tables = readBlocks(dataDir.resolve("tables.txt"), MakeData::parseInts);
        for (List<int[]> rows : tables) {
            offsets.add(r.size());
            // A header with no rows under it fails here, since the width comes from the first row.
            compact(r, rows.size());
            compact(r, rows.get(0).length);
            for (int[] row : rows) {
                if (row.length != rows.get(0).length) throw new IOException("tables.txt: ragged block");
                for (int v : row) compact(r, v);
            }
        }
        List<List<String>> strings = readBlocks(dataDir.resolve("strings.txt"), MakeData::parseQuoted);
        for (List<String> block : strings) {
            offsets.add(r.size());
            compact(r, block.size());
            // writeUTF writes a two-byte length and then modified UTF-8, so a string over 65535
            // encoded bytes throws.
            for (String s : block) r.writeUTF(s);
        }
        // Every level, table and string block is encoded in memory before r.x is opened, so an
        // error in those files stops the run before r.x is touched.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(outDir.resolve("r.x").toFile()))) {
            out.writeInt(0);
            body.writeTo(out);
        }

        // d.x
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(outDir.resolve("d.x").toFile()))) {
            d.writeInt(0);
            writeSprites(d, dataDir.resolve("sprites.txt"));
            compact(d, 0);                  // byte table A: empty
            compact(d, 0);                  // byte table B: empty
            // ResourceCache.load() reads these fields in this order. The four counts from here on
            // add up to offsets.size(), the number of ints that follow. A new kind of slot
            // therefore needs both a count and its offsets.
            compact(d, IMAGES);
            compact(d, levels.size());      // object blocks
            compact(d, tables.size());      // short blocks
            compact(d, strings.size());     // string blocks
            for (int off : offsets) d.writeInt(off);
        }

        for (int i = 0; i < IMAGES; i++) writePng(outDir.resolve((10 + i) + ".png"), 16, 16, IMAGE_COLOURS[i]);
        writePng(outDir.resolve("font_a.png"), 760, 12, 0xCCCCCC);
        for (int i = 0; i < MIDIS; i++) writeMidi(outDir.resolve(i + ".mid"));
    }

    // Sprite groups: every (group, item) is one frame of one part. The default part is image 0's
    // 4x4 rect at (0, 0); sprites.txt overrides single items. The rect is centred on the draw point.
    static void writeSprites(DataOutputStream d, Path file) throws IOException {
        // A group above 103 or an item above 17 throws ArrayIndexOutOfBoundsException. A later
        // line for the same item replaces an earlier one.
        int[][][] itemRect = new int[GROUPS][ITEMS][];
        for (int[] a : readLines(file, MakeData::parseSprite)) {
            itemRect[a[0]][a[1]] = new int[] {a[2], a[3], a[4], a[5], a[6]};
        }
        // Identical rects share one part, numbered in order of first use. Example: with no
        // overrides there is one rect, and every sequence entry is 0.
        List<String> rects = new ArrayList<>();    // distinct "image x y w h"
        int[] seq = new int[GROUPS * ITEMS];       // per item: its part (= its start entry)
        for (int g = 0; g < GROUPS; g++) {
            for (int k = 0; k < ITEMS; k++) {
                int[] rc = itemRect[g][k] != null ? itemRect[g][k] : new int[] {0, 0, 0, 4, 4};
                String key = rc[0] + " " + rc[1] + " " + rc[2] + " " + rc[3] + " " + rc[4];
                if (!rects.contains(key)) rects.add(key);
                seq[g * ITEMS + k] = rects.indexOf(key);
            }
        }
        compact(d, GROUPS);
        for (int g = 0; g < GROUPS; g++) {
            compact(d, 0);                          // link flag
            compact(d, 0);                          // linked group
            compact(d, ITEMS);
            for (int k = 0; k < ITEMS; k++) compact(d, g * ITEMS + k);   // item's first sequence entry
        }
        compact(d, seq.length);                     // sequence: one frame per item
        for (int s : seq) compact(d, s);
        // One part per rect, and one start entry per part: start entry i begins at part i.
        compact(d, rects.size());                   // start entries; entry 0 (= 0) is not stored
        for (int i = 1; i < rects.size(); i++) compact(d, i);
        compact(d, rects.size());                   // parts: rect, x offset + 64, y offset + 64
        for (int i = 0; i < rects.size(); i++) {
            int[] rc = parseInts(rects.get(i));
            compact(d, i);
            // Example: a 4-pixel side gives -2 + 64 = 62, and a 16-pixel side gives 56.
            compact(d, -rc[3] / 2 + 64);
            compact(d, -rc[4] / 2 + 64);
        }
        compact(d, rects.size());                   // sprite rects: image x y w h
        for (String rect : rects) for (int v : parseInts(rect)) compact(d, v);
    }

    static int[] parseSprite(String line) {
        String[] lr = line.split(":");
        // A line without ':' throws. A '#' after the rect ends it, as in parseInts.
        int[] gi = parseInts(lr[0]), rc = parseInts(lr[1]);
        if (gi.length != 2 || rc.length != 5) throw new IllegalArgumentException("sprites.txt: " + line);
        return new int[] {gi[0], gi[1], rc[0], rc[1], rc[2], rc[3], rc[4]};
    }

    // A level: layers, columns, rows, then for each layer, column, row a Coord record
    // (compact(table 0 + 1), field count 2, column, row) or 0 for none; then extraCount 0.
    // Untyped grids ('x' tiles) have one layer; typed grids a second whose row field is the type.
    static void writeLevel(DataOutputStream r, List<String> grid) throws IOException {
        // An empty level block (a header with no rows) fails on grid.get(0).
        int rows = grid.size(), cols = grid.get(0).length();
        boolean typed = false;
        for (String line : grid) {
            if (line.length() != cols) throw new IOException("levels.txt: rows differ in width: " + line);
            for (char ch : line.toCharArray()) {
                if ("01234abc".indexOf(ch) >= 0) typed = true;
                else if (ch != 'x' && ch != '.') throw new IOException("levels.txt: bad tile '" + ch + "'");
            }
        }
        compact(r, typed ? 2 : 1);
        compact(r, cols);
        compact(r, rows);
        // Records go layer by layer, then column by column, then row by row. This matches the
        // [column][row] indexing BoardScreen uses for each layer.
        for (int layer = 0; layer < (typed ? 2 : 1); layer++) {
            for (int c = 0; c < cols; c++) {
                for (int row = 0; row < rows; row++) {
                    char ch = grid.get(row).charAt(c);
                    if (ch == '.') { compact(r, 0); continue; }
                    compact(r, 1);                   // Coord: table 0, stored + 1
                    compact(r, 2);                   // two fields: column, row
                    compact(r, c);
                    // Layer 0 stores the row itself. Layer 1 stores the tile type in the same
                    // field, and BoardScreen reads it back through Coord.row.
                    compact(r, layer == 0 ? row : cellType(ch));
                }
            }
        }
        compact(r, 0);                               // extraCount
    }

    static int cellType(char ch) {
        // A typed '0' still gets a Coord in layer 0, but its type is 0, which the board never
        // draws or fires.
        return ch >= '0' && ch <= '4' ? ch - '0' : 13 + (ch - 'a');   // a, b, c = 13, 14, 15
    }

    // levels.txt: "level N" then the grid's rows; '#' starts a comment line.
    static List<List<String>> readLevels(Path file) throws IOException {
        return readBlocks(file, "level", s -> s);
    }

    static <T> List<List<T>> readBlocks(Path file, java.util.function.Function<String, T> parse) throws IOException {
        return readBlocks(file, "block", parse);
    }

    // A file of numbered blocks: a header "<word> N" (N counting from 0), then one entry a line.
    // Lines starting with '#' are comments; blank lines are skipped.
    static <T> List<List<T>> readBlocks(Path file, String word, java.util.function.Function<String, T> parse)
            throws IOException {
        List<List<T>> blocks = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith(word + " ")) {
                // Headers must run 0, 1, 2 with no gap or repeat. A number that does not parse
                // throws NumberFormatException.
                if (Integer.parseInt(t.substring(word.length() + 1).trim()) != blocks.size())
                    throw new IOException(file + ": blocks out of order at " + t);
                blocks.add(new ArrayList<>());
            } else {
                // An entry before the first header throws, because there is no block to add it to.
                blocks.get(blocks.size() - 1).add(parse.apply(t));
            }
        }
        return blocks;
    }

    static <T> List<T> readLines(Path file, java.util.function.Function<String, T> parse) throws IOException {
        List<T> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) out.add(parse.apply(t));
        }
        return out;
    }

    // Integers separated by spaces; a '#' ends the line's numbers (a trailing comment).
    static int[] parseInts(String s) {
        // A line with nothing before the '#' yields one empty field and throws
        // NumberFormatException.
        String[] parts = s.split("#")[0].trim().split("\\s+");
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) v[i] = Integer.parseInt(parts[i]);
        return v;
    }

    // A string entry is written in double quotes, so empty strings and trailing spaces show.
    static String parseQuoted(String s) {
        if (s.length() < 2 || s.charAt(0) != '"' || s.charAt(s.length() - 1) != '"')
            throw new IllegalArgumentException("strings.txt: not quoted: " + s);
        // Only the outer quotes are removed. Quotes inside are kept, and no escapes are read.
        return s.substring(1, s.length() - 1);
    }

    static void compact(DataOutputStream out, int v) throws IOException {
        if (v >= 0 && v <= 127) {
            out.writeByte(v);
        } else if (v >= 128 && v <= 16383) {
            // Example: 300 (0x12C) becomes 0x81 0x2C. Negative values: -1 becomes 0xFF 0xFF, and
            // -16384 becomes 0xC0 0x00.
            out.writeByte(0x80 | (v >> 8));
            out.writeByte(v & 0xFF);
        } else if (v >= -16384 && v < 0) {
            out.writeByte((v >> 8) & 0xFF);
            out.writeByte(v & 0xFF);
        } else {
            throw new IOException("value out of compact range: " + v);
        }
    }

    // ---- PNG: 8-bit indexed colour, one palette entry, every pixel index 0 ----

    static void writePng(Path file, int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(w);
        ih.writeInt(h);
        // Compression, filter and interlace methods are all 0.
        ih.write(new byte[] {8, 3, 0, 0, 0});      // bit depth 8, colour type 3 (palette)
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        // Example: a 16x16 image is 16 * 17 = 272 raw bytes, and font_a.png is 12 * 761 = 9132.
        byte[] raw = new byte[h * (w + 1)];        // each row: filter byte 0, then w zero indices
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        Files.write(file, png.toByteArray());
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        // The PNG CRC covers the chunk type and data but not the length.
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        // getValue returns the CRC in the low 32 bits of a long, and the cast keeps exactly those.
        out.writeInt((int) crc.getValue());
    }

    // ---- MIDI: format 0, one track: a tempo, then a quarter note's rest, then end of track ----

    static void writeMidi(Path file) throws IOException {
        byte[] track = {
            0x00, (byte) 0xFF, 0x51, 0x03, 0x07, (byte) 0xA1, 0x20,   // tempo 500000 us a quarter
            0x60, (byte) 0xFF, 0x2F, 0x00                             // 96 ticks later: end of track
        };
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);                         // format 0
        out.writeShort(1);                         // one track
        out.writeShort(96);                        // ticks a quarter note
        out.writeBytes("MTrk");
        out.writeInt(track.length);
        out.write(track);
        Files.write(file, b.toByteArray());
    }
}
