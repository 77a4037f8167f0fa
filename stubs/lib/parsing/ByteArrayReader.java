// Replacement of a player library's byte reader (not served): reads big-endian values from a byte array in order.
package parsing;

public final class ByteArrayReader {
    private final byte[] data;
    private int position;

    public ByteArrayReader(byte[] data) {
        this.data = data;
    }

    /** The next two bytes as an unsigned big-endian number (the width of the DVB page ids it reads). */
    public int readNextInt() {
        int value = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
        position += 2;
        return value;
    }
}
