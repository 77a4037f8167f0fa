package app.codec;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * One timed metadata record carried in a media stream: its kind, name, sequence number, duration
 * and payload (written by RecordEncoder, read by RecordDecoder).
 */
public final class Record implements Metadata.Entry {
    public final String kind;
    public final String name;
    public final long seq;
    public final long dur;
    public final byte[] data;

    public Record(String kind, String name, long seq, long dur, byte[] data) {
        this.kind = kind;
        this.name = name;
        this.seq = seq;
        this.dur = dur;
        this.data = data;
    }
}
