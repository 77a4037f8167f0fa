// Stand-in for ExoPlayer 2's parsable byte array: a read cursor over bytes.
package com.google.android.exoplayer2.util;

import java.nio.charset.StandardCharsets;

public final class ParsableByteArray {
    private final byte[] data;
    private int position;
    private final int limit;

    public ParsableByteArray(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** The bytes behind the cursor. */
    public byte[] getData() {
        return data;
    }

    /** The read position. */
    public int getPosition() {
        return position;
    }

    /** The end of readable data. */
    public int limit() {
        return limit;
    }

    /** Reads a zero-terminated string (UTF-8); null at the end of the data. */
    public String readNullTerminatedString() {
        if (position >= limit) return null;
        int end = position;
        while (end < limit && data[end] != 0) end++;
        String s = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end < limit ? end + 1 : end;
        return s;
    }

    /** Reads a big-endian unsigned 32-bit value. */
    public long readUnsignedInt() {
        long v = ((data[position] & 0xffL) << 24) | ((data[position + 1] & 0xffL) << 16)
                | ((data[position + 2] & 0xffL) << 8) | (data[position + 3] & 0xffL);
        position += 4;
        return v;
    }
}
