package app.codec;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** A timed record written by RecordEncoder reads back the same through RecordDecoder. */
public class RecordCodecTest {
    @Test
    public void recordSurvivesEncodeAndDecode() {
        byte[] payload = {1, 2, 3, (byte) 0xff};
        byte[] bytes = new RecordEncoder().encode(new Record("subtitle", "", 3_000_000_000L, 2500, payload));
        Metadata list = new RecordDecoder().decode(new MetadataInputBuffer(ByteBuffer.wrap(bytes)));
        Record r = (Record) list.get(0);
        assertEquals("subtitle", r.kind);
        assertEquals("", r.name);
        assertEquals(3_000_000_000L, r.seq);
        assertEquals(2500, r.dur);
        assertArrayEquals(payload, r.data);
    }
}
