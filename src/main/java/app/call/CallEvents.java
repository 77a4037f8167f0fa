package app.call;

import android.content.Context;
import android.content.Intent;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Requests from a room to its camera-call controller (the room-side naming of source.CallEvents):
 * start, the remote SDP and ICE, rendering and teardown.
 */
public interface CallEvents {
    void onContextReady(Context context);

    /** (Re)builds the connection. */
    void onRenegotiate(boolean forceIce, boolean forceInBand);

    void onRemoteSdp(SessionDescription sdp, boolean isOwner, int rtcType);

    void sendIceCandidate(IceCandidate candidate, int rtcType);

    void setLocalRenderer(SurfaceViewRenderer renderer);

    void release();

    void onReleaseRequested(int reason);

    void onIntent(Intent intent);

    void onVideoStateChanged(boolean isVideo, boolean isScreen);

    void onStateChanged(int state);
}
