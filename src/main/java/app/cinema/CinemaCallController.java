/*
 * Runs a two-party WebRTC video call for one room, with all signaling tagged rtcType 3. The
 * PeerClient is built lazily: the initiator builds it in start and sends an offer, and the other
 * side builds it when the first remote description arrives and answers. Local descriptions and
 * candidates go out through the CallSignalListener, and remote ones are fed into the PeerClient.
 * Camera and remote frames pass through proxy sinks, so renderers can be attached after the
 * connection is set up. Failures, renegotiation and release tear down the client, the EGL context
 * and the renderers.
 */
package app.cinema;

import app.rtc.base.PeerClient;
import app.rtc.base.RtcCallManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnovio.im.chat.ChatConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.call.CallSignalListener;
import app.call.CallEvents;

import app.util.StringUtils;
import app.util.VideoLog;
import util.UiUtils;

import logging.Logger;

public class CinemaCallController implements CallEvents, PeerClient.Listener {
    private static final String TAG = "SSSourceController";

    private CallSignalListener callListener;
    private Context context;
    private long roomId;
    private boolean initiator;
    private VideoCapturer capturer;
    private SurfaceViewRenderer localRenderer, remoteRenderer;
    private EglBase eglBase;
    private PeerClient peerClient;
    /**
     * Set on the first connection failure so that teardown and onCallEnded run once; nothing
     * resets it.
     */
    private boolean closed;
    /**
     * Placed in sinks by the constructor and pointed at the local renderer later by
     * setLocalRenderer.
     */
    private ProxyVideoSink localSinkProxy = new ProxyVideoSink();
    private List<VideoSink> sinks = new ArrayList<>();
    /**
     * Handed to the PeerClient for remote frames; setRemoteRenderer points it at the renderer.
     */
    private final ProxyVideoSink remoteSinkProxy = new ProxyVideoSink();
    /**
     * Default capture size and bitrate; bitrateKbps is reapplied after each local description.
     */
    private int frameWidth = 480, frameHeight = 640, bitrateKbps = 800;
    private boolean videoEnabled = true;
    private RtcCallManager.ParticipantInfo relayConfig;

    public CinemaCallController(Context context, boolean initiator, long roomId, CallSignalListener callListener) {
        this.context = context;
        this.roomId = roomId;
        this.initiator = initiator;
        this.callListener = callListener;
        sinks.add(localSinkProxy);
        // Uses Camera2 where the device supports it, otherwise Camera1 with capture to texture.
        if (Camera2Enumerator.isSupported(context)) {
            capturer = pickCamera(new Camera2Enumerator(context));
        } else {
            capturer = pickCamera(new Camera1Enumerator(true));
        }
    }

    /**
     * Makes two passes: the first front-facing camera that yields a capturer wins, then any other
     * camera. Returns null when none can be opened, and in that case switchCamera does nothing.
     */
    private VideoCapturer pickCamera(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Lets frames flow before a renderer exists: until a target is set, frames are dropped, and
     * the synchronized methods keep a target swap from racing a frame delivery.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Exceptions are logged rather than thrown; an exception skips the remaining steps inside the
     * try.
     */
    private void releaseAll() {
        try {
            if (eglBase != null) {
                eglBase.release();
            }
            eglBase = null;
            if (peerClient != null) {
                peerClient.dispose();
                peerClient = null;
            }
            if (localRenderer != null) {
                localRenderer.release();
                localRenderer = null;
            }
            if (remoteRenderer != null) {
                remoteRenderer.release();
                remoteRenderer = null;
            }
        } catch (Exception e) {
            VideoLog.info("SSSourceControllerwombat Exception thread id: " + Thread.currentThread().getId() + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Unlike releaseAll alone, this also tells the listener that the call ended.
     */
    private void disconnectWithError(String message) {
        Log.e(TAG, "disconnectWithErrorMessage " + message);
        releaseAll();
        callListener.onCallEnded(roomId, false, false);
    }

    private void createPeerClient() {
        // A new EGL context is made for each client; the renderers are initialised with its
        // context, so they must be attached after this runs.
        eglBase = EglBase.create();
        String videoCodec = "VP8";
        int audioStartBitrate = 10;
        String audioCodec = "OPUS";
        PeerClient.Config peerConfig = new PeerClient.Config(true, false, false, false, frameWidth, frameHeight, 26, bitrateKbps, videoCodec, true, false, audioStartBitrate, audioCodec, false, false, false, false, false, false, false, false, false, null);
        peerClient = new PeerClient(context, eglBase, peerConfig, this);
        peerClient.setVideoEnabled(videoEnabled);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerClient.setFactoryOptions(options);
        peerClient.setAudioEnabled(true);
        peerClient.setHardwareEnabled(true);
        peerClient.setTransportOptions(false, false);
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        String turnServer = "";
        int frelay = 0;
        // relayConfig, if setRelayConfig ran beforehand, supplies the force-relay value and the
        // server URL. The STUN and TURN addresses are both derived from that one URL and use the
        // same credentials.
        if (relayConfig != null) {
            frelay = relayConfig.forceRelay;
            turnServer = relayConfig.serverUrl;
        }
        String stunSever = ChatConfig.getStunServerFromUrl(turnServer);
        turnServer = ChatConfig.getTurnServerFromUrl(turnServer);
        Logger.info("wombat 影视厅双人视频使用的中继 frelay: " + frelay + "  turn: " + turnServer);
        iceServers.add(new PeerConnection.IceServer(stunSever, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(turnServer, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        // Passes 1 as the role for the initiator and 2 for the answering side.
        peerClient.setupConnection(false, 4, !initiator ? 2 : 1, "", roomId, frelay, turnServer);
        peerClient.attachSource(remoteSinkProxy, sinks, capturer, iceServers);
        // Only the initiator offers; the other side waits for onRemoteSdp.
        if (initiator) {
            peerClient.startOffer();
        }
    }

    /**
     * A failure after the first is ignored, because closed is already set.
     */
    private void reportErrorOnce(String message) {
        if (!closed) {
            closed = true;
            disconnectWithError(message);
        }
    }

    private void scheduleConnectionCheck() {
        // Stats polling starts on the main thread with an interval argument of 1000;
        // onStatsDelivered then turns each report into RTT updates.
        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A connection reported after a failure or release starts no polling.
                if (peerClient == null || closed) {
                    Log.w(TAG, "Call is connected in closed or error state");
                    return;
                }
                peerClient.startStatsPolling(1000);
            }
        });
    }

    /** The caller's side makes the connection and its offer; the other side waits for it. */
    public void start(boolean forceIce, boolean forceInBand) {
        // Only the initiator builds the client here, and a repeated call is ignored once a client
        // exists.
        if (initiator && peerClient == null) {
            createPeerClient();
        }
    }

    /** Front and back camera, when the capturer can switch. */
    public void switchCamera() {
        if (capturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) capturer).switchCamera(null);
        }
    }

    public void enableMedia() {
        if (peerClient != null) {
            peerClient.enableMediaPeer();
        }
    }

    public void disableMedia() {
        if (peerClient != null) {
            peerClient.disableMediaPeer();
        }
    }

    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        if (remoteRenderer != null) {
            // eglBase must be non-null here, so this must follow createPeerClient.
            remoteRenderer.init(eglBase.getEglBaseContext(), null);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteRenderer.setEnableHardwareScaler(false /* enabled */);
            remoteRenderer.setMirror(true);
            this.remoteRenderer = remoteRenderer;
            remoteSinkProxy.setTarget(this.remoteRenderer);
        }
    }

    public void setRelayConfig(RtcCallManager.ParticipantInfo relayConfig) {
        this.relayConfig = relayConfig;
    }

    public void restartIce() {
        // Requires a live client; calling it before the client exists or after release throws.
        peerClient.restartIceCandidates();
    }

    @Override
    public void onContextReady(Context context) {

    }

    @Override
    public void onPeerConnected(PeerClient client) {
        callListener.onCallConnected(roomId, false, false);
        scheduleConnectionCheck();
    }

    @Override
    public void onRemoteSdp(SessionDescription sessionDescription, boolean isOwner, int rtcType) {
        VideoLog.info("SSSourceController onRemoteSDP rtcType:" + rtcType + "  isOffer:" + isOwner);
        // Descriptions of any other rtc type are ignored.
        if (rtcType != 3) return;
        // For an incoming offer, the answering side has no client yet, so it builds one, sets the
        // offer and answers because isOwner is true. An initiator receiving the answer (isOwner
        // false) only sets it.
        if (peerClient == null) {
            createPeerClient();
        }
        peerClient.setRemoteDescription(sessionDescription);
        if (isOwner) {
            peerClient.createAnswer();
        }
    }

    @Override
    public void sendIceCandidate(IceCandidate iceCandidate, int rtcType) {
        // Adds a remote candidate; one arriving before any client exists ends the call instead of
        // being buffered.
        if (rtcType != 3) return;
        if (peerClient == null) {
            VideoLog.info("SSSourceController onCandidate normalClient == null");
            callListener.onCallEnded(roomId, false, false);
            return;
        }
        peerClient.addIceCandidate(iceCandidate);
    }

    @Override
    public void setLocalRenderer(SurfaceViewRenderer renderer) {
        if (renderer != null) {
            // Same precondition as setRemoteRenderer: the peer client must already exist.
            renderer.init(eglBase.getEglBaseContext(), null);
            renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            renderer.setEnableHardwareScaler(false /* enabled */);
            renderer.setMirror(true);
            localRenderer = renderer;
            localSinkProxy.setTarget(localRenderer);
        }
    }

    @Override
    public void release() {
        // The EGL context is released only together with the client.
        if (peerClient != null) {
            peerClient.dispose();
            peerClient = null;
            if (eglBase != null) {
                eglBase.release();
            }
            eglBase = null;
        }
        if (localRenderer != null) {
            localRenderer.release();
            localRenderer = null;
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
            remoteRenderer = null;
        }
    }

    @Override
    public void onPeerConnectionClosed() {
        VideoLog.info("SSSourceControllerwombat----onPeerConnectionClosed");
    }

    @Override
    public void onPeerDisconnected(PeerClient client) {
        VideoLog.info("SSSourceControllerwombat----onDisconnected");
    }

    @Override
    public void onConnectFailed(PeerClient client, String error) {
        reportErrorOnce(error);
    }

    @Override
    public void onLocalSdp(PeerClient client, SessionDescription sdp, boolean isOffer) {
        // After each local description is sent, the 800 kbps default bitrate is applied again.
        callListener.sendSdp(sdp, 3, roomId, isOffer, false);
        if (peerClient != null) {
            peerClient.setBitrate(bitrateKbps);
        }
    }

    @Override
    public void onLocalIceCandidate(PeerClient client, IceCandidate candidate) {
        callListener.sendCandidate(candidate, 3, roomId, false);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onIceConnected() {
        VideoLog.info("SSSourceControlleronIceConnected");
    }

    @Override
    public void onIceDisconnected() {
        VideoLog.info("SSSourceControlleronIceDisconnected");
    }

    @Override
    public void onRenegotiate(boolean forceIce, boolean forceInBand) {
        // Renegotiation rebuilds from scratch: the old client and EGL context are discarded and a
        // new client is created, which sends a fresh offer if this side is the initiator.
        if (peerClient != null) {
            peerClient.dispose();
            peerClient = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        createPeerClient();
    }

    @Override
    public void onMediaStateChanged(boolean enable) {
        if (enable) {
            enableMedia();
        } else {
            disableMedia();
        }
    }

    @Override
    public void onVideoStateChanged(boolean isVideo, boolean isScreen) {
    }

    @Override
    public void onSignalingState(int memberCount, int roomState, int rtcType) {

    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
        Map<String, RTCStats> stats = rtcStatsReport.getStatsMap();
        // Scans every stats entry whose id contains "RTCIceCandidatePair" and reports its
        // currentRoundTripTime. Missing or unparseable values default to 0 and are skipped, and
        // several pairs produce several callbacks.
        for (Iterator<String> it = stats.keySet().iterator(); it.hasNext(); ) {
            final String key = it.next();
            if (key.contains("RTCIceCandidatePair")) {
                double rtt = StringUtils.parseDoubleFromObject(stats.get(key).getMembers().get("currentRoundTripTime"), 0);
                if (rtt != 0 && callListener != null) {
                    callListener.onRttUpdated(rtt);
                }
            }
        }
    }

    @Override
    public void onReleaseRequested(int reason) {
        // Releases resources without calling onCallEnded, unlike a connection failure.
        releaseAll();
    }

    @Override
    public void onIntent(Intent intent) {
    }

    @Override
    public void onConnectionLost() {
        releaseAll();
    }

    @Override
    public void onData(byte[] data) {

    }

    @Override
    public boolean isScreenShare() {
        // Always false: this controller carries camera video.
        return false;
    }
}
