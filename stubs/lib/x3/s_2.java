// Replacement for the media player library's parsable byte array (obfuscated name kept): a read cursor over bytes.
package x3;

import java.nio.charset.StandardCharsets;

public final class s_2 {
    private final byte[] data;
    private int position;
    private final int limit;

    public s_2(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** The bytes behind the cursor. */
    public byte[] c() {
        return data;
    }

    /** The read position. */
    public int d() {
        return position;
    }

    /** The end of readable data. */
    public int e() {
        return limit;
    }

    /** Reads a zero-terminated string (UTF-8); null at the end of the data. */
    public String u() {
        if (position >= limit) return null;
        int end = position;
        while (end < limit && data[end] != 0) end++;
        String s = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end < limit ? end + 1 : end;
        return s;
    }

    /** Reads a big-endian unsigned 32-bit value. */
    public long C() {
        long v = ((data[position] & 0xffL) << 24) | ((data[position + 1] & 0xffL) << 16)
                | ((data[position + 2] & 0xffL) << 8) | (data[position + 3] & 0xffL);
        position += 4;
        return v;
    }
}
