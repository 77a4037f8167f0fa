// Stand-in for WebRTC's RtpSender (plain Java): a track and its send parameters.
package org.webrtc;

import java.util.ArrayList;
import java.util.UUID;

public class RtpSender {
    private final String id = UUID.randomUUID().toString();
    private MediaStreamTrack track;
    private RtpParameters parameters;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        ArrayList<RtpParameters.Encoding> encodings = new ArrayList<>();
        encodings.add(new RtpParameters.Encoding());
        parameters = new RtpParameters(id, encodings);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public RtpParameters getParameters() {
        return parameters.copy();
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters.copy();
        return true;
    }

    public void dispose() {
        track = null;
    }
}
