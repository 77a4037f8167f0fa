// Replacement for the media player library's simple metadata decoder (obfuscated name kept): hands the sample's
// array-backed buffer to the subclass.
package X2;

import java.nio.ByteBuffer;

public abstract class g_2 {
    /** Decodes one sample; null when its buffer has no array behind it. */
    public final a_2 a(d_2 inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        if (buffer == null || !buffer.hasArray() || buffer.position() != 0 || buffer.arrayOffset() != 0) return null;
        return b(inputBuffer, buffer);
    }

    protected abstract a_2 b(d_2 inputBuffer, ByteBuffer buffer);
}
