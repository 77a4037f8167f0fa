/*
 * Serialises a Record into bytes in the order RecordDecoder reads them, reusing one internal byte
 * stream across calls. Each encode resets that stream first, so the returned array holds only the
 * current record.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordEncoder {

    private final ByteArrayOutputStream out;
    private final DataOutputStream buffer;

    public RecordEncoder() {
        out = new ByteArrayOutputStream(512);
        buffer = new DataOutputStream(out);
    }

    private static void writeString(DataOutputStream buffer, String s) throws IOException {
        // writeBytes keeps only the low byte of each char, so only characters up to 0xFF
        // round-trip unchanged.
        buffer.writeBytes(s);
        buffer.writeByte('\0');
    }

    // writes the low 32 bits, big-endian
    private static void writeInt(DataOutputStream buffer, long value) throws IOException {
        int three = (int) (value >>> 24) & 0xff;
        int two = (int) (value >>> 16) & 0xff;
        int one = (int) (value >>> 8) & 0xff;
        int zero = (int) value & 0xff;

        buffer.writeByte(three);
        buffer.writeByte(two);
        buffer.writeByte(one);
        buffer.writeByte(zero);
    }

    public byte[] encode(Record record) {
        out.reset();

        try {
            writeString(buffer, record.kind);
            // A null name is written as an empty string, so the decoder reads it back as "".
            String name = record.name == null ? "" : record.name;
            writeString(buffer, name);
            writeInt(buffer, record.seq);
            writeInt(buffer, record.dur);
            buffer.write(record.data);

            buffer.flush();

            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
