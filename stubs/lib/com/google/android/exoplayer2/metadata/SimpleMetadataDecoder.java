// Stand-in for ExoPlayer 2's simple metadata decoder: hands the sample's array-backed buffer to the subclass.
package com.google.android.exoplayer2.metadata;

import java.nio.ByteBuffer;

public abstract class SimpleMetadataDecoder {
    /** Decodes one sample; null when its buffer has no array behind it. */
    public final Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        if (buffer == null || !buffer.hasArray() || buffer.position() != 0 || buffer.arrayOffset() != 0) return null;
        return decode(inputBuffer, buffer);
    }

    protected abstract Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer);
}
