package app.rtc.base;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Where the multi-party engine hands each peer's local SDP and ICE candidates, for the room's own
 * signalling to deliver.
 */
public interface SignalingListener {
    void onOffer(long peerId, SessionDescription sdp);

    void onAnswer(long peerId, SessionDescription sdp);

    void onIceCandidate(long peerId, IceCandidate candidate);

    /** The room a call belongs to and whether it carries video. */
    class PeerInfo {
        public final long roomId;
        public final boolean videoEnabled;

        public PeerInfo(long roomId, boolean videoEnabled) {
            this.roomId = roomId;
            this.videoEnabled = videoEnabled;
        }
    }

    /** What one peer connection is built from: the ICE servers and whether this side offers. */
    class SdpBundle {
        public List<PeerConnection.IceServer> items;
        public final boolean isPrimary;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        @SuppressWarnings("unchecked")
        public SdpBundle(List items, boolean isPrimary, Object offerSdp, Object iceCandidates) {
            this.items = items;
            this.isPrimary = isPrimary;
            this.offerSdp = (SessionDescription) offerSdp;
            this.iceCandidates = (List<IceCandidate>) iceCandidates;
        }
    }
}
