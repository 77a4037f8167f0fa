// Replacement for the media player library's metadata input buffer (obfuscated name kept): one sample's bytes.
package X2;

import java.nio.ByteBuffer;

public class d_2 {
    public ByteBuffer data;
    public long timeUs;

    public d_2(ByteBuffer data) {
        this.data = data;
    }
}
