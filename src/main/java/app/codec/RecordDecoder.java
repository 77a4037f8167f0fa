package app.codec;

import X2.d_2;
import X2.g_2;

import java.nio.ByteBuffer;
import java.util.Arrays;

import x3.s_2;

public final class RecordDecoder extends g_2 {

    /**
     * Wraps the single decoded record in a one-element result.
     */
    @Override
    protected X2.a_2 b(d_2 inBuf,
                                                     ByteBuffer out) {
        s_2 buffer = new s_2(out.array(), out.limit());
        Record record = readRecord(buffer);

        X2.a_2.b_2 el = record;

        return new X2.a_2(new X2.a_2.b_2[]{el});
    }


    /**
     * Reads fields in the order RecordEncoder.encode writes them: kind, name, seq, dur, then
     * payload.
     */
    public Record readRecord(s_2 reader) {
        String kind = (String) x3.a_2.e(reader.u());
        String name = (String) x3.a_2.e(reader.u());
        long seq = reader.C();
        long dur = reader.C();
        // the rest of the buffer is the payload
        byte[] data = Arrays.copyOfRange(reader.c(), reader.d(), reader.e());

        return new Record(kind, name, seq, dur, data);
    }

}
