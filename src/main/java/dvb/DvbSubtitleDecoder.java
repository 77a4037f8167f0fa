/*
 * Decodes DVB subtitle data into cues. It wraps a core decoder that is set up once from a page id
 * and an ancillary page id, read as two ints from the first initialization entry.
 */
package dvb;

import java.util.List;

import parsing.ByteArrayReader;
import subtitle.SubtitleDecoderBase;
import text.CueProvider;

public final class DvbSubtitleDecoder extends SubtitleDecoderBase {
    private final DvbDecoderCore decoder;

    public DvbSubtitleDecoder(List initializationData) {
        super("DvbDecoder");
        // The first initialization entry holds the two page ids.
        ByteArrayReader subData = new ByteArrayReader((byte[]) initializationData.get(0));
        int pageId = subData.readNextInt();
        int ancillaryPageId = subData.readNextInt();
        decoder = new DvbDecoderCore(pageId, ancillaryPageId);
    }

    @Override
    protected CueProvider decode(byte[] data, int size, boolean reset) {
        // Reset drops state built from earlier buffers before this one is decoded.
        if (reset) {
            decoder.reset();
        }
        return new DvbSubtitle(decoder.decode(data, size));
    }

}
