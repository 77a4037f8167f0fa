package source;

import android.content.Context;
import android.content.Intent;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Requests from the screen-share controller to one media source (the shared screen or the camera
 * channel): connect, the remote SDP and ICE, rendering, capture and teardown.
 */
public interface CallEvents {
    void connect(boolean audio, boolean video);

    void setRemoteDescription(SessionDescription sdp, boolean isOffer, int rtcType);

    void addCandidate(IceCandidate candidate, int rtcType);

    void setRenderer(SurfaceViewRenderer renderer);

    void dispose();

    void close(int reason);

    boolean isReady();

    void setCaptureIntent(Intent data);

    void startCapture(Context context);

    void stopScreen();

    void setLightEnabled(boolean enabled);

    void setMicVolume(int volume);

    /** audio true: the microphone track, else the video track; enabled is the new state. */
    void setMuted(boolean audio, boolean enabled);
}
