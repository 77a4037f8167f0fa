package com.elnovio.synchshare.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovio.synchshare.SSSourceController;

import java.util.LinkedHashMap;
import java.util.Map;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import app.util.VideoLog;
import source.CallEventListener;

/**
 * Multi-member screen share: one peer connection (SSSourceController) per member of the room,
 * keyed by user id. The owner's connection carries the shared screen that the renderer shows.
 */
public class ScreenShareMultiManager {

    private static ScreenShareMultiManager instance;

    private final Map<Long, SSSourceController> peers = new LinkedHashMap<>();
    private long ownerId;
    private Intent captureIntent;
    private SurfaceViewRenderer renderer;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private boolean lightEnabled = true;

    public static synchronized ScreenShareMultiManager getInstance() {
        if (instance == null) {
            instance = new ScreenShareMultiManager();
        }
        return instance;
    }

    public synchronized void start(Activity activity, long ownerId) {
        VideoLog.debug("SSMM manager start owner:" + ownerId);
        this.ownerId = ownerId;
    }

    /**
     * Replaces any connection to userId. The host side of a pair creates the offer.
     */
    public synchronized void connectPeer(long userId, Activity activity, boolean share, boolean host, boolean doubleRtc, boolean audioOnly, CallEventListener listener) {
        removePeer(userId, false);
        SSSourceController peer = new SSSourceController(activity, share, host, userId, false, listener);
        peers.put(userId, peer);
        if (captureIntent != null) peer.setCaptureIntent(captureIntent);
        peer.connect(!audioOnly, doubleRtc);
        peer.setMuted(true, audioEnabled);
        peer.setMuted(false, videoEnabled);
        peer.setLightEnabled(lightEnabled);
        if (userId == ownerId && renderer != null) peer.setRenderer(renderer);
    }

    public synchronized boolean hasPeer(long userId) {
        return peers.containsKey(userId);
    }

    public synchronized void setRemoteOffer(SessionDescription sdp, int rtcType, long userId) {
        SSSourceController peer = peers.get(userId);
        if (peer != null) peer.setRemoteDescription(sdp, true, rtcType);
    }

    public synchronized void setRemoteAnswer(SessionDescription sdp, int rtcType, long userId) {
        SSSourceController peer = peers.get(userId);
        if (peer != null) peer.setRemoteDescription(sdp, false, rtcType);
    }

    public synchronized void addCandidate(IceCandidate candidate, int rtcType, long userId) {
        SSSourceController peer = peers.get(userId);
        if (peer != null) peer.addCandidate(candidate, rtcType);
    }

    /**
     * Closes the connection to userId; left tells whether the member left the room.
     */
    public synchronized void removePeer(long userId, boolean left) {
        SSSourceController peer = peers.remove(userId);
        if (peer != null) {
            VideoLog.debug("SSMM removePeer " + userId + " left:" + left);
            peer.close(left ? 1 : 0);
        }
    }

    public synchronized long[] getPeerIds() {
        long[] ids = new long[peers.size()];
        int i = 0;
        for (Long id : peers.keySet()) ids[i++] = id;
        return ids;
    }

    public synchronized void stopAll() {
        for (SSSourceController peer : peers.values()) peer.close(0);
        peers.clear();
        captureIntent = null;
        renderer = null;
        ownerId = 0;
        audioEnabled = true;
        videoEnabled = true;
        lightEnabled = true;
    }

    public synchronized void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
        SSSourceController owner = peers.get(ownerId);
        if (owner != null && renderer != null) owner.setRenderer(renderer);
    }

    /**
     * audio true: the microphone, else the video; enabled is the new state, for every member.
     */
    public synchronized void setMuted(boolean audio, boolean enabled) {
        if (audio) audioEnabled = enabled;
        else videoEnabled = enabled;
        for (SSSourceController peer : peers.values()) peer.setMuted(audio, enabled);
    }

    /**
     * Turns the microphone towards one member off (muted true) or on.
     */
    public synchronized void setMute(long userId, boolean muted) {
        SSSourceController peer = peers.get(userId);
        if (peer != null) peer.setMuted(true, !muted);
    }

    public synchronized void setLightEnabled(boolean enabled) {
        lightEnabled = enabled;
        for (SSSourceController peer : peers.values()) peer.setLightEnabled(enabled);
    }

    public synchronized void setCaptureIntent(Intent data) {
        captureIntent = data;
        for (SSSourceController peer : peers.values()) peer.setCaptureIntent(data);
    }

    public synchronized void startCapture(Context context) {
        for (SSSourceController peer : peers.values()) peer.startCapture(context);
    }

    public synchronized void stopScreen(long userId) {
        SSSourceController peer = peers.get(userId);
        if (peer != null) peer.stopScreen();
    }
}
