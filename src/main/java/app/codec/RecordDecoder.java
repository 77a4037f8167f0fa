/*
 * Decodes one metadata sample into a single Record entry, reading the layout that RecordEncoder
 * writes: kind and name as zero-terminated strings, then seq and dur as unsigned 32-bit big-endian
 * values, then the payload.
 */
package app.codec;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;

import java.nio.ByteBuffer;
import java.util.Arrays;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

public final class RecordDecoder extends SimpleMetadataDecoder {

    @Override
    protected Metadata decode(MetadataInputBuffer inBuf,
                                                     ByteBuffer data) {
        // Wraps the backing array only up to the limit, so any bytes past the limit are ignored.
        ParsableByteArray buffer = new ParsableByteArray(data.array(), data.limit());
        Record record = readRecord(buffer);

        return new Metadata(new Metadata.Entry[]{record});
    }


    public Record readRecord(ParsableByteArray reader) {
        // checkNotNull throws when no bytes remain for the string, so a truncated sample fails
        // here.
        String kind = Assertions.checkNotNull(reader.readNullTerminatedString());
        String name = Assertions.checkNotNull(reader.readNullTerminatedString());
        long seq = reader.readUnsignedInt();
        long dur = reader.readUnsignedInt();
        // the rest of the buffer is the payload
        byte[] data = Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());

        return new Record(kind, name, seq, dur, data);
    }

}
