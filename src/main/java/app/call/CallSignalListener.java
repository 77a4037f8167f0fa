package app.call;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What a two-party room call (app.cinema.CinemaCallController) hands to its room: the local SDP
 * and candidates to signal to the peer, the round-trip time, and the call's start and end.
 * peerId is the other member; rtcType 3 is the camera call.
 */
public interface CallSignalListener {
    void sendSdp(SessionDescription sdp, int rtcType, long peerId, boolean isOffer, boolean fromRemote);

    void sendCandidate(IceCandidate candidate, int rtcType, long peerId, boolean isOffer);

    void onRttUpdated(double rtt);

    void onCallConnected(long peerId, boolean hasAudio, boolean hasVideo);

    void onCallEnded(long peerId, boolean hasAudio, boolean hasVideo);
}
