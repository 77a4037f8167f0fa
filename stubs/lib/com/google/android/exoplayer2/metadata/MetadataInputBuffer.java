// Stand-in for ExoPlayer 2's metadata input buffer: one sample's bytes (here given to the constructor; the player fills the real one).
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

public class MetadataInputBuffer {
    public ByteBuffer data;
    public long timeUs;

    public MetadataInputBuffer(ByteBuffer data) {
        this.data = data;
    }
}
