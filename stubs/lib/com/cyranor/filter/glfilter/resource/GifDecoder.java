// Replacement for the filter SDK's GifDecoder: decodes a GIF stream into full frames (LZW, local/global palettes,
// transparency and the disposal methods), plain Java over android.graphics.Bitmap.
package com.cyranor.filter.glfilter.resource;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private byte[] data;
    private int pos;

    /** Reads the whole stream; returns 0 when it decoded, 1 on a format error. */
    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            data = bos.toByteArray();
            is.close();
            decode();
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : 0;
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private void decode() throws IOException {
        pos = 0;
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') throw new IOException("not a GIF");
        pos = 6;
        int width = u16(), height = u16();
        int packed = u8();
        int bgIndex = u8();
        u8();
        int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int[] previous = null;
        int delay = 0, dispose = 0, transparent = -1;
        while (pos < data.length) {
            int code = u8();
            if (code == 0x21) {
                int label = u8();
                if (label == 0xF9) {
                    u8();
                    int p = u8();
                    dispose = (p >> 2) & 7;
                    delay = u16() * 10;
                    transparent = (p & 1) != 0 ? u8() : -1;
                    if ((p & 1) == 0) u8();
                    u8();
                } else {
                    skipBlocks();
                }
            } else if (code == 0x2C) {
                int ix = u16(), iy = u16(), iw = u16(), ih = u16();
                int ip = u8();
                int[] table = (ip & 0x80) != 0 ? colorTable(2 << (ip & 7)) : globalTable;
                boolean interlaced = (ip & 0x40) != 0;
                if (table == null) throw new IOException("no colour table");
                if (dispose == 3) previous = canvas.clone();
                byte[] pixels = lzw(iw * ih);
                for (int row = 0; row < ih; row++) {
                    int y = iy + (interlaced ? interlacedRow(row, ih) : row);
                    if (y >= height) continue;
                    for (int col = 0; col < iw; col++) {
                        int x = ix + col;
                        if (x >= width) continue;
                        int index = pixels[row * iw + col] & 0xff;
                        if (index == transparent || index >= table.length) continue;
                        canvas[y * width + x] = table[index];
                    }
                }
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (dispose == 2) {
                    int bg = transparent >= 0 || globalTable == null || bgIndex >= globalTable.length ? 0 : globalTable[bgIndex];
                    for (int y = iy; y < Math.min(iy + ih, height); y++)
                        for (int x = ix; x < Math.min(ix + iw, width); x++) canvas[y * width + x] = bg;
                } else if (dispose == 3 && previous != null) {
                    canvas = previous;
                }
                delay = 0;
                dispose = 0;
                transparent = -1;
            } else if (code == 0x3B) {
                break;
            } else {
                throw new IOException("bad block " + code);
            }
        }
    }

    private static int interlacedRow(int row, int height) {
        int[] starts = {0, 4, 2, 1}, steps = {8, 8, 4, 2};
        int r = row;
        for (int pass = 0; pass < 4; pass++) {
            int count = (height - starts[pass] + steps[pass] - 1) / steps[pass];
            if (r < count) return starts[pass] + r * steps[pass];
            r -= count;
        }
        return row;
    }

    private int[] colorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = u8()) > 0) pos += size;
    }

    private byte[] lzw(int npix) {
        int minCodeSize = u8();
        ByteArrayOutputStream sub = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            sub.write(data, pos, Math.min(size, data.length - pos));
            pos += size;
        }
        byte[] in = sub.toByteArray();
        byte[] out = new byte[npix];
        int clear = 1 << minCodeSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2, old = -1, first = 0;
        for (int c = 0; c < clear; c++) suffix[c] = (byte) c;
        int bits = 0, datum = 0, bi = 0, op = 0;
        while (op < npix) {
            while (bits < codeSize && bi < in.length) {
                datum |= (in[bi++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < codeSize) break;
            int code = datum & mask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                mask = (1 << codeSize) - 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                out[op++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in0 = code, sp = 0;
            if (code >= avail) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (avail < 4096) {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                if ((avail & mask) == 0 && avail < 4096) {
                    codeSize++;
                    mask = (1 << codeSize) - 1;
                }
            }
            old = in0;
            while (sp > 0 && op < npix) out[op++] = stack[--sp];
        }
        return out;
    }
}
