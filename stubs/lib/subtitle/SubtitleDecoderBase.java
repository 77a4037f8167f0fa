// Replacement of a player library's subtitle decoder base (not served): a named decoder of one sample at a time.
package subtitle;

import text.CueProvider;

public abstract class SubtitleDecoderBase {
    private final String name;

    protected SubtitleDecoderBase(String name) {
        this.name = name;
    }

    /** Decodes size bytes of data; reset drops what earlier samples left behind. */
    protected abstract CueProvider decode(byte[] data, int size, boolean reset);
}
