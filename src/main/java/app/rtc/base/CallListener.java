package app.rtc.base;

import com.elnovio.im.table.SlothMsg;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * What the one-to-one call signalling (IM message type 7019) reports to the call: the remote
 * side's answer, SDP and ICE, cancel and hang-up.
 */
public interface CallListener {
    /** 106: the caller cancelled. */
    void onCancel();

    void onCallRinging();

    /** 100: the remote offer. */
    void onRemoteSdp(SessionDescription sdp, int callSession, boolean newPeer);

    /** 101: the remote answer. */
    void onRemoteSessionDescription(SessionDescription sdp, int callSession, boolean newPeer);

    /** 102 */
    void onRemoteIceCandidate(IceCandidate iceCandidate, int candidateSession, boolean newPeer);

    /** The IM connection dropped during the call. */
    void onNetworkLost();

    /** 105/107: value true when the callee accepted. */
    void onMute(boolean value, boolean flag);

    /** 103 */
    void onHangUp(SlothMsg message);

    /** A signal the call cannot go on with, with the text to show. */
    void onToast(String text);
}
