// Replacement of a player library's DVB subtitle parser (not served): ETSI EN 300 743 segments to bitmap cues.
package dvb;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DvbDecoderCore {
    private static final int PAGE_COMPOSITION = 0x10;
    private static final int REGION_COMPOSITION = 0x11;
    private static final int CLUT_DEFINITION = 0x12;
    private static final int OBJECT_DATA = 0x13;
    private static final int DISPLAY_DEFINITION = 0x14;

    private static final byte[] MAP_2_TO_4 = {0x00, 0x07, 0x08, 0x0F};
    private static final byte[] MAP_2_TO_8 = {0x00, 0x77, (byte) 0x88, (byte) 0xFF};
    private static final byte[] MAP_4_TO_8 = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

    private final int pageId;
    private final int ancillaryPageId;
    private final SparseArray<Region> regions = new SparseArray<>();
    private final SparseArray<int[][]> cluts = new SparseArray<>();
    private final SparseArray<ObjectData> objects = new SparseArray<>();
    private final SparseArray<int[][]> ancillaryCluts = new SparseArray<>();
    private final SparseArray<ObjectData> ancillaryObjects = new SparseArray<>();
    /** region id → {x, y} on the page. */
    private final SparseArray<int[]> pageRegions = new SparseArray<>();
    private int pageVersion = -1;
    private int displayWidth = 720;
    private int displayHeight = 576;
    private int windowX;
    private int windowY;

    DvbDecoderCore(int pageId, int ancillaryPageId) {
        this.pageId = pageId;
        this.ancillaryPageId = ancillaryPageId;
    }

    void reset() {
        regions.clear();
        cluts.clear();
        objects.clear();
        ancillaryCluts.clear();
        ancillaryObjects.clear();
        pageRegions.clear();
        pageVersion = -1;
        displayWidth = 720;
        displayHeight = 576;
        windowX = 0;
        windowY = 0;
    }

    /** Reads the segments of one display set and draws its page: one cue per region shown. */
    List<Cue> decode(byte[] data, int size) {
        Bits bits = new Bits(data, size);
        while (bits.left() >= 48 && bits.read(8) == 0x0F) {
            readSegment(bits);
        }
        if (pageVersion < 0) {
            return Collections.emptyList();
        }
        List<Cue> cues = new ArrayList<>();
        for (int i = 0; i < pageRegions.size(); i++) {
            Region region = regions.get(pageRegions.keyAt(i));
            if (region == null) {
                continue;
            }
            int[] at = pageRegions.valueAt(i);
            Bitmap bitmap = draw(region);
            cues.add(new Cue(bitmap, (float) (windowX + at[0]) / displayWidth, (float) (windowY + at[1]) / displayHeight,
                    (float) region.width / displayWidth, (float) region.height / displayHeight));
        }
        return cues;
    }

    private void readSegment(Bits bits) {
        int type = bits.read(8);
        int page = bits.read(16);
        int length = bits.read(16);
        int end = bits.bytePosition() + length;
        if (length * 8 > bits.left()) {
            bits.skipTo(bits.limit());
            return;
        }
        boolean main = page == pageId;
        boolean ancillary = page == ancillaryPageId && !main;
        if (main || ancillary) {
            switch (type) {
                case DISPLAY_DEFINITION:
                    if (main) {
                        readDisplayDefinition(bits);
                    }
                    break;
                case PAGE_COMPOSITION:
                    if (main) {
                        readPageComposition(bits, end);
                    }
                    break;
                case REGION_COMPOSITION:
                    if (main) {
                        readRegionComposition(bits, end);
                    }
                    break;
                case CLUT_DEFINITION:
                    readClut(bits, end, main ? cluts : ancillaryCluts);
                    break;
                case OBJECT_DATA:
                    readObject(bits, main ? objects : ancillaryObjects);
                    break;
                default:
                    break;
            }
        }
        bits.skipTo(end);
    }

    private void readDisplayDefinition(Bits bits) {
        bits.read(4);
        boolean window = bits.read(1) == 1;
        bits.read(3);
        displayWidth = bits.read(16) + 1;
        displayHeight = bits.read(16) + 1;
        if (window) {
            windowX = bits.read(16);
            bits.read(16);
            windowY = bits.read(16);
            bits.read(16);
        } else {
            windowX = 0;
            windowY = 0;
        }
    }

    private void readPageComposition(Bits bits, int end) {
        bits.read(8); // time-out
        int version = bits.read(4);
        int state = bits.read(2);
        bits.read(2);
        if (state != 0) {
            // acquisition point or mode change: the page starts over
            regions.clear();
            cluts.clear();
            objects.clear();
        } else if (version == pageVersion) {
            return;
        }
        pageVersion = version;
        pageRegions.clear();
        while (bits.bytePosition() + 6 <= end) {
            int id = bits.read(8);
            bits.read(8);
            int x = bits.read(16);
            int y = bits.read(16);
            pageRegions.put(id, new int[]{x, y});
        }
    }

    private void readRegionComposition(Bits bits, int end) {
        Region region = new Region();
        region.id = bits.read(8);
        bits.read(4); // version
        region.fill = bits.read(1) == 1;
        bits.read(3);
        region.width = bits.read(16);
        region.height = bits.read(16);
        bits.read(3); // level of compatibility
        region.depth = bits.read(3);
        bits.read(2);
        region.clutId = bits.read(8);
        region.pixel8 = bits.read(8);
        region.pixel4 = bits.read(4);
        region.pixel2 = bits.read(2);
        bits.read(2);
        while (bits.bytePosition() + 6 <= end) {
            int[] object = new int[3];
            object[0] = bits.read(16);
            int kind = bits.read(2);
            bits.read(2); // provider
            object[1] = bits.read(12);
            bits.read(4);
            object[2] = bits.read(12);
            if (kind == 1 || kind == 2) {
                bits.read(16); // foreground and background of character objects
            }
            region.objects.add(object);
        }
        regions.put(region.id, region);
    }

    private void readClut(Bits bits, int end, SparseArray<int[][]> into) {
        int id = bits.read(8);
        bits.read(8); // version
        int[][] clut = into.get(id);
        if (clut == null) {
            clut = new int[][]{defaultClut2(), defaultClut4(), defaultClut8()};
            into.put(id, clut);
        }
        while (bits.bytePosition() + 2 <= end) {
            int entry = bits.read(8);
            int flags = bits.read(8);
            int y;
            int cr;
            int cb;
            int t;
            if ((flags & 1) != 0) {
                y = bits.read(8);
                cr = bits.read(8);
                cb = bits.read(8);
                t = bits.read(8);
            } else {
                y = bits.read(6) << 2;
                cr = bits.read(4) << 4;
                cb = bits.read(4) << 4;
                t = bits.read(2) << 6;
            }
            int color = y == 0 ? 0 : argb(255 - t, y, cb, cr);
            if ((flags & 0x80) != 0 && entry < 4) {
                clut[0][entry] = color;
            }
            if ((flags & 0x40) != 0 && entry < 16) {
                clut[1][entry] = color;
            }
            if ((flags & 0x20) != 0) {
                clut[2][entry & 0xFF] = color;
            }
        }
    }

    private void readObject(Bits bits, SparseArray<ObjectData> into) {
        ObjectData object = new ObjectData();
        int id = bits.read(16);
        bits.read(4); // version
        int coding = bits.read(2);
        object.nonModifying = bits.read(1) == 1;
        bits.read(1);
        if (coding != 0) {
            return; // character strings are not drawn
        }
        int topLength = bits.read(16);
        int bottomLength = bits.read(16);
        object.top = bits.bytes(topLength);
        object.bottom = bottomLength > 0 ? bits.bytes(bottomLength) : object.top;
        into.put(id, object);
    }

    private Bitmap draw(Region region) {
        int[] pixels = new int[Math.max(1, region.width * region.height)];
        int[][] clut = cluts.get(region.clutId);
        if (clut == null) {
            clut = ancillaryCluts.get(region.clutId);
        }
        if (clut == null) {
            clut = new int[][]{defaultClut2(), defaultClut4(), defaultClut8()};
        }
        int[] table = region.depth == 3 ? clut[2] : region.depth == 2 ? clut[1] : clut[0];
        if (region.fill) {
            int fill = region.depth == 3 ? table[region.pixel8] : region.depth == 2 ? table[region.pixel4] : table[region.pixel2];
            java.util.Arrays.fill(pixels, fill);
        }
        for (int[] placed : region.objects) {
            ObjectData object = objects.get(placed[0]);
            if (object == null) {
                object = ancillaryObjects.get(placed[0]);
            }
            if (object == null) {
                continue;
            }
            Canvas canvas = new Canvas(pixels, region.width, region.height, table, region.depth, object.nonModifying);
            paintField(object.top, canvas, placed[1], placed[2]);
            paintField(object.bottom, canvas, placed[1], placed[2] + 1);
        }
        return Bitmap.createBitmap(pixels, Math.max(1, region.width), Math.max(1, region.height), Bitmap.Config.ARGB_8888);
    }

    /** One field of an object: pixel code strings, map tables and line ends; the field's lines are every second line. */
    private static void paintField(byte[] data, Canvas canvas, int x0, int y0) {
        Bits bits = new Bits(data, data.length);
        byte[] map2to4 = MAP_2_TO_4;
        byte[] map2to8 = MAP_2_TO_8;
        byte[] map4to8 = MAP_4_TO_8;
        int x = x0;
        int y = y0;
        while (bits.left() >= 8) {
            int type = bits.read(8);
            switch (type) {
                case 0x10:
                    x = paint2Bit(bits, canvas, canvas.depth == 2 ? map2to4 : canvas.depth == 3 ? map2to8 : null, x, y);
                    bits.align();
                    break;
                case 0x11:
                    x = paint4Bit(bits, canvas, canvas.depth == 3 ? map4to8 : null, x, y);
                    bits.align();
                    break;
                case 0x12:
                    x = paint8Bit(bits, canvas, x, y);
                    break;
                case 0x20:
                    map2to4 = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        map2to4[i] = (byte) bits.read(4);
                    }
                    break;
                case 0x21:
                    map2to8 = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        map2to8[i] = (byte) bits.read(8);
                    }
                    break;
                case 0x22:
                    map4to8 = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        map4to8[i] = (byte) bits.read(8);
                    }
                    break;
                case 0xF0:
                    x = x0;
                    y += 2;
                    break;
                default:
                    break;
            }
        }
    }

    private static int paint2Bit(Bits bits, Canvas canvas, byte[] map, int x, int y) {
        while (true) {
            int run = 0;
            int code = 0;
            int peek = bits.read(2);
            if (peek != 0) {
                run = 1;
                code = peek;
            } else if (bits.read(1) == 1) {
                run = 3 + bits.read(3);
                code = bits.read(2);
            } else if (bits.read(1) == 1) {
                run = 1;
            } else {
                switch (bits.read(2)) {
                    case 0:
                        return x;
                    case 1:
                        run = 2;
                        break;
                    case 2:
                        run = 12 + bits.read(4);
                        code = bits.read(2);
                        break;
                    default:
                        run = 29 + bits.read(8);
                        code = bits.read(2);
                        break;
                }
            }
            x = canvas.run(x, y, run, map == null ? code : map[code] & 0xFF);
        }
    }

    private static int paint4Bit(Bits bits, Canvas canvas, byte[] map, int x, int y) {
        while (true) {
            int run = 0;
            int code = 0;
            int peek = bits.read(4);
            if (peek != 0) {
                run = 1;
                code = peek;
            } else if (bits.read(1) == 0) {
                peek = bits.read(3);
                if (peek == 0) {
                    return x;
                }
                run = peek + 2;
            } else if (bits.read(1) == 0) {
                run = 4 + bits.read(2);
                code = bits.read(4);
            } else {
                switch (bits.read(2)) {
                    case 0:
                        run = 1;
                        break;
                    case 1:
                        run = 2;
                        break;
                    case 2:
                        run = 9 + bits.read(4);
                        code = bits.read(4);
                        break;
                    default:
                        run = 25 + bits.read(8);
                        code = bits.read(4);
                        break;
                }
            }
            x = canvas.run(x, y, run, map == null ? code : map[code] & 0xFF);
        }
    }

    private static int paint8Bit(Bits bits, Canvas canvas, int x, int y) {
        while (true) {
            int run;
            int code = 0;
            int peek = bits.read(8);
            if (peek != 0) {
                run = 1;
                code = peek;
            } else if (bits.read(1) == 0) {
                run = bits.read(7);
                if (run == 0) {
                    return x;
                }
            } else {
                run = bits.read(7);
                code = bits.read(8);
            }
            x = canvas.run(x, y, run, code);
        }
    }

    /** ARGB from Y, Cb, Cr (ITU-R BT.601, studio range as the standard gives it). */
    private static int argb(int a, int y, int cb, int cr) {
        int r = clamp((int) (y + 1.40200 * (cr - 128)));
        int g = clamp((int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128)));
        int b = clamp((int) (y + 1.77200 * (cb - 128)));
        return (clamp(a) << 24) | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private static int color(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** The standard's default 2-bit table: transparent, white, black, grey. */
    private static int[] defaultClut2() {
        return new int[]{0, color(255, 255, 255, 255), color(255, 0, 0, 0), color(255, 127, 127, 127)};
    }

    /** The standard's default 4-bit table: 0 transparent, 1-7 full colours, 8-15 half intensity. */
    private static int[] defaultClut4() {
        int[] clut = new int[16];
        for (int i = 1; i < 16; i++) {
            int level = (i & 8) == 0 ? 255 : 127;
            clut[i] = color(255, (i & 1) != 0 ? level : 0, (i & 2) != 0 ? level : 0, (i & 4) != 0 ? level : 0);
        }
        return clut;
    }

    /** The standard's default 8-bit table: 0 transparent, 1-7 translucent primaries, then four ranges of mixed levels. */
    private static int[] defaultClut8() {
        int[] clut = new int[256];
        for (int i = 1; i < 256; i++) {
            if (i < 8) {
                clut[i] = color(63, (i & 1) != 0 ? 255 : 0, (i & 2) != 0 ? 255 : 0, (i & 4) != 0 ? 255 : 0);
                continue;
            }
            int r = ((i & 1) != 0 ? 85 : 0) + ((i & 0x10) != 0 ? 170 : 0);
            int g = ((i & 2) != 0 ? 85 : 0) + ((i & 0x20) != 0 ? 170 : 0);
            int b = ((i & 4) != 0 ? 85 : 0) + ((i & 0x40) != 0 ? 170 : 0);
            switch (i & 0x88) {
                case 0x00:
                    clut[i] = color(255, r, g, b);
                    break;
                case 0x08:
                    clut[i] = color(127, r, g, b);
                    break;
                case 0x80:
                    clut[i] = color(255, 127 + r / 2, 127 + g / 2, 127 + b / 2);
                    break;
                default:
                    clut[i] = color(255, r / 2, g / 2, b / 2);
                    break;
            }
        }
        return clut;
    }

    private static final class Region {
        int id;
        boolean fill;
        int width;
        int height;
        int depth;
        int clutId;
        int pixel8;
        int pixel4;
        int pixel2;
        /** {object id, x, y} within the region. */
        final List<int[]> objects = new ArrayList<>();
    }

    private static final class ObjectData {
        boolean nonModifying;
        byte[] top;
        byte[] bottom;
    }

    /** A region's pixels being painted through its colour table. */
    private static final class Canvas {
        final int[] pixels;
        final int width;
        final int height;
        final int[] table;
        final int depth;
        final boolean nonModifying;

        Canvas(int[] pixels, int width, int height, int[] table, int depth, boolean nonModifying) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.table = table;
            this.depth = depth;
            this.nonModifying = nonModifying;
        }

        /** Paints run pixels of one code from x on line y; returns the x after them. */
        int run(int x, int y, int run, int code) {
            boolean paint = !(nonModifying && code == 1) && y >= 0 && y < height;
            for (int i = 0; i < run; i++, x++) {
                if (paint && x >= 0 && x < width && code < table.length) {
                    pixels[y * width + x] = table[code];
                }
            }
            return x;
        }
    }

    /** Big-endian bit reader over the first size bytes of data. */
    private static final class Bits {
        private final byte[] data;
        private final int limit;
        private int bit;

        Bits(byte[] data, int size) {
            this.data = data;
            this.limit = Math.min(size, data.length);
        }

        int left() {
            return limit * 8 - bit;
        }

        int limit() {
            return limit;
        }

        int bytePosition() {
            return bit / 8;
        }

        void skipTo(int bytePosition) {
            bit = Math.min(limit, bytePosition) * 8;
        }

        void align() {
            bit = (bit + 7) / 8 * 8;
        }

        byte[] bytes(int count) {
            align();
            int from = bit / 8;
            int to = Math.min(limit, from + count);
            bit = to * 8;
            return java.util.Arrays.copyOfRange(data, from, to);
        }

        /** The next n bits (n ≤ 24); 0 past the end. */
        int read(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                int b = 0;
                if (bit < limit * 8) {
                    b = (data[bit / 8] >> (7 - bit % 8)) & 1;
                }
                bit++;
                value = (value << 1) | b;
            }
            return value;
        }
    }
}
