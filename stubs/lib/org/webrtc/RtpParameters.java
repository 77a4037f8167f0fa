// Stand-in for WebRTC's RtpParameters (plain Java): the encodings whose bitrate limits the app sets.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Double scaleResolutionDownBy;
        public Long ssrc;
    }

    public final String transactionId;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.encodings = encodings;
    }

    RtpParameters copy() {
        List<Encoding> list = new ArrayList<>();
        for (Encoding e : encodings) {
            Encoding c = new Encoding();
            c.rid = e.rid;
            c.active = e.active;
            c.maxBitrateBps = e.maxBitrateBps;
            c.minBitrateBps = e.minBitrateBps;
            c.maxFramerate = e.maxFramerate;
            c.scaleResolutionDownBy = e.scaleResolutionDownBy;
            c.ssrc = e.ssrc;
            list.add(c);
        }
        return new RtpParameters(transactionId, list);
    }
}
