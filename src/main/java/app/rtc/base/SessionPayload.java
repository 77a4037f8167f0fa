package app.rtc.base;

import java.util.List;

/**
 * What a one-to-one call's peer connection is built from: the ICE servers and whether this side
 * creates the offer (the same shape as SignalingListener.SdpBundle).
 */
public class SessionPayload extends SignalingListener.SdpBundle {
    public SessionPayload(List items, boolean isPrimary, Object offerSdp, Object iceCandidates) {
        super(items, isPrimary, offerSdp, iceCandidates);
    }
}
