package source;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What a media source (screen or camera channel of a screen-share call) reports to its controller:
 * the local SDP and ICE to be signalled, the connection result and the measured delay.
 */
public interface CallEventListener {
    void onLocalSdp(SessionDescription localDescription, int rtcType, long userId, boolean isOffer, boolean isExchange);

    void onLocalCandidate(IceCandidate candidate, int rtcType, long userId, boolean isExchange);

    void onConnected(long userId, boolean isExchange, boolean videoInDouble);

    /** The round-trip time of the selected ICE pair, in seconds. */
    void onAudioLevel(double level);

    void onSourceError(long userId, boolean showError, boolean isRetry);
}
