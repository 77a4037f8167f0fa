package com.elnovio.im.videocall;

import android.content.Context;

import app.rtc.base.CinemaRoomHelper;
import app.rtc.base.PeerSession;

import com.elnovio.im.audio.AacPlayer;
import app.rtc.base.SignalingListener;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.List;

/**
 * The peer connection of a one-to-one voice call (AppRTC style): Opus audio, an optional camera
 * track, and a "raw" data channel that carries the phone's shared playback audio (sync voice).
 */
public class PeerConnectionClient extends PeerSession {
    private static Context lastContext;
    private static PeerConnectionParams lastParams;
    private static PeerConnectionEvents lastEvents;

    private final PeerConnectionParams params;
    private final PeerConnectionEvents events;
    private long remoteUserId;
    private int role;
    private boolean connected;
    private String lastPairId;
    private long lastBytesReceived;
    private long lastStatsUs;

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected();

        void onDisconnected();

        void onError(String description);

        /** From the stats timer: the round-trip time in ms and the receive rate in kbps. */
        void onStatusChanged(int rttMs, int bandwidthKbps);
    }

    public static class PeerConnectionParams {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean captureToTexture;
        public final boolean noAudioProcessing;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean securityCheck;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean useOpenSLES;
        public final boolean aecDump;
        public final boolean enableRtcEventLog;
        public final CinemaRoomHelper.VideoCaptureParams dataChannelParameters;

        public PeerConnectionParams(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                    int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                    boolean captureToTexture, boolean noAudioProcessing, int audioStartBitrate,
                                    String audioCodec, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                    boolean securityCheck, boolean disableBuiltInNS, boolean enableLevelControl,
                                    boolean disableWebRtcAGCAndHPF, boolean useOpenSLES, boolean aecDump,
                                    boolean enableRtcEventLog, CinemaRoomHelper.VideoCaptureParams dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.captureToTexture = captureToTexture;
            this.noAudioProcessing = noAudioProcessing;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.securityCheck = securityCheck;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.useOpenSLES = useOpenSLES;
            this.aecDump = aecDump;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParams params, PeerConnectionEvents events) {
        super(context, null, null);
        this.params = params;
        this.events = events;
        videoWidth = params.videoWidth;
        videoHeight = params.videoHeight;
        videoFps = params.videoFps;
        lastContext = context;
        lastParams = params;
        lastEvents = events;
    }

    /** A new client for the same call as the last one built (its context, parameters and events). */
    public static PeerConnectionClient create() {
        return new PeerConnectionClient(lastContext, null, lastParams, lastEvents);
    }

    public void setFactoryOptions(PeerConnectionFactory.Options options) {
        createFactory(options);
    }

    /** Builds the connection from the payload's ICE servers; a camera track only for video calls. */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteRenders, VideoCapturer capturer,
                                     SignalingListener.SdpBundle payload) {
        connected = false;
        remoteSinks.clear();
        if (remoteRenders != null) remoteSinks.addAll(remoteRenders);
        videoCapturer = params.videoCallEnabled ? capturer : null;
        DataChannel.Init init = params.dataChannelParameters == null ? null : params.dataChannelParameters.toInit();
        isInitiator = payload != null && payload.isPrimary;
        buildPeerConnection(payload == null ? null : payload.items, true, init, "ApprtcDemo data", null);
    }

    /**
     * Call settings: role 1 offers, 2 answers; frelay above 0 forces the relay (TURN) path for the
     * connection (applied to the connection being built).
     */
    public void initPeerConnection(boolean loopback, int callType, int role, String token, long uid, int frelay, String turnServer) {
        this.role = role;
        this.remoteUserId = uid;
        setRelayOnly(frelay > 0);
    }

    public void startStatsTimer(boolean enable, int periodMs) {
        if (enable) startStats(periodMs);
        else stopStats();
    }

    public void setMicEnabled(boolean enable) {
        setAudioEnabled(enable);
    }

    public void setCameraEnabled(boolean enable) {
        setVideoEnabled(enable);
    }

    /** Caps every sender at kbps (0 lifts the cap). */
    public void setBitrate(int kbps) {
        setMaxBitrate(null, kbps);
    }

    /** Sends captured playback audio (PCM) over the data channel. */
    public void sendAudio(byte[] buffer) {
        if (buffer == null) return;
        final byte[] copy = buffer.clone();
        executor.execute(() -> sendData(copy, true));
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp) {
        if (events != null) events.onLocalDescription(sdp);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        if (events != null) events.onIceCandidate(candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        if (events != null) events.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onPeerError(String description) {
        if (events != null) events.onError(description);
    }

    @Override
    protected void onIceState(PeerConnection.IceConnectionState state) {
        if (events == null) return;
        if (state == PeerConnection.IceConnectionState.CONNECTED) events.onIceConnected();
        else if (state == PeerConnection.IceConnectionState.DISCONNECTED) events.onIceDisconnected();
    }

    @Override
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
        if (state == PeerConnection.PeerConnectionState.CONNECTED) {
            connected = true;
            if (events != null) events.onConnected();
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED) {
            connected = false;
            if (events != null) events.onDisconnected();
        }
    }

    /** The other side's shared playback audio: played as it arrives; while it arrives this side cannot share its own. */
    @Override
    protected void onChannelMessage(byte[] data, boolean binary) {
        if (!binary) return;
        app.call.AudioCaptureManager.lastAudioTime = System.currentTimeMillis();
        AacPlayer.getInstance().decode(data, 0, data.length);
    }

    @Override
    protected void onStats(RTCStatsReport report) {
        if (events == null) return;
        for (RTCStats stats : report.getStatsMap().values()) {
            if (!"candidate-pair".equals(stats.getType())) continue;
            if (!Boolean.TRUE.equals(stats.getMembers().get("nominated"))
                    || !"succeeded".equals(stats.getMembers().get("state"))) continue;
            Object rtt = stats.getMembers().get("currentRoundTripTime");
            Object received = stats.getMembers().get("bytesReceived");
            int rttMs = rtt instanceof Number ? (int) (((Number) rtt).doubleValue() * 1000) : 0;
            long bytes = received instanceof Number ? ((Number) received).longValue() : 0;
            long nowUs = (long) stats.getTimestampUs();
            int kbps = 0;
            if (stats.getId().equals(lastPairId) && nowUs > lastStatsUs && bytes >= lastBytesReceived) {
                kbps = (int) ((bytes - lastBytesReceived) * 8000 / (nowUs - lastStatsUs));
            }
            lastPairId = stats.getId();
            lastBytesReceived = bytes;
            lastStatsUs = nowUs;
            events.onStatusChanged(rttMs, kbps);
            break;
        }
    }
}
