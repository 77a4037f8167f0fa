package app.rtc.base;

import android.content.Context;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import sync.SendWindow;

/**
 * One peer of a multi-party room call (RtcCallManager keeps one per member): a connection on the
 * room's shared factory and executor, carrying the room's local tracks and a data channel for
 * text and binary messages.
 */
public class CinemaRoomHelper extends PeerSession {
    private final PeerConnectionParams params;
    private final PeerConnectionEvents events;
    private final boolean videoEnabled;
    private String region;
    private String token;
    private long uid;
    private int role;
    private boolean connected;

    public interface PeerConnectionEvents {
        void onPeerReady();

        void onPeerClosed();

        void onLocalDescription(SessionDescription sdp);

        /** Called when the connection fails (RtcCallManager reports a connection error). */
        void onPeerFailed(String description);

        void onDataReceived(byte[] binaryData);

        MediaStreamTrack getLocalAudioTrack();

        MediaStreamTrack getLocalVideoTrack();

        void onRemoteMuteChanged(boolean enabled);

        void onConnectionError(String description);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onSignalingMessage(String message);

        /** Called when the connection goes down, with the connection's UUID (RtcCallManager: disconnected). */
        void onChannelError(String errorDescription);

        /** Called when the connection comes up, with the connection's UUID (RtcCallManager: connected). */
        void onStatsError(String errorDescription);
    }

    /** The data channel's settings. */
    public static class VideoCaptureParams {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public VideoCaptureParams(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                  boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }

        /** The data channel's init from these settings. */
        public DataChannel.Init toInit() {
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = ordered;
            init.maxRetransmits = maxRetransmits;
            init.maxRetransmitTimeMs = maxRetransmitTimeMs;
            init.negotiated = negotiated;
            init.id = id;
            init.protocol = protocol;
            return init;
        }
    }

    public static class PeerConnectionParams {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoBitrate;
        public final String videoCodec;
        public final boolean hardwareCodecAcceleration;
        public final boolean videoFlexFecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSles;
        public final boolean disableBuiltInAec;
        public final boolean disableBuiltInAgc;
        public final boolean disableBuiltInNs;
        public final boolean disableWebRtcGainControl;
        public final boolean enableRtcEventLog;
        public final VideoCaptureParams dataChannelParameters;

        public PeerConnectionParams(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                    int videoHeight, int videoFps, int videoBitrate, String videoCodec,
                                    boolean hardwareCodecAcceleration, boolean videoFlexFecEnabled, int audioStartBitrate,
                                    String audioCodec, boolean noAudioProcessing, boolean aecDump,
                                    boolean saveInputAudioToFile, boolean useOpenSles, boolean disableBuiltInAec,
                                    boolean disableBuiltInAgc, boolean disableBuiltInNs, boolean disableWebRtcGainControl,
                                    boolean enableRtcEventLog, VideoCaptureParams dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoBitrate = videoBitrate;
            this.videoCodec = videoCodec;
            this.hardwareCodecAcceleration = hardwareCodecAcceleration;
            this.videoFlexFecEnabled = videoFlexFecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSles = useOpenSles;
            this.disableBuiltInAec = disableBuiltInAec;
            this.disableBuiltInAgc = disableBuiltInAgc;
            this.disableBuiltInNs = disableBuiltInNs;
            this.disableWebRtcGainControl = disableWebRtcGainControl;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public CinemaRoomHelper(Context context, PeerConnectionFactory factory, PeerConnectionParams params,
                            PeerConnectionEvents events, ExecutorService executor, boolean videoEnabled) {
        super(context, factory, executor);
        this.params = params;
        this.events = events;
        this.videoEnabled = videoEnabled;
    }

    /** role 1 offers, 2 answers; relay 1 forces the TURN path. */
    public void configure(boolean loopback, String region, int role, String token, long uid, int relay, String turnServer) {
        this.region = region;
        this.role = role;
        this.token = token;
        this.uid = uid;
        setRelayOnly(relay > 0);
    }

    /** Builds the connection with the room's local tracks; remote video goes to the sinks. */
    public void createPeerConnection(List sinks, SignalingListener.SdpBundle bundle, MediaConstraints constraints) {
        remoteSinks.clear();
        if (sinks != null) for (Object s : sinks) remoteSinks.add((VideoSink) s);
        if (constraints != null) {
            sdpConstraints.mandatory.clear();
            sdpConstraints.mandatory.addAll(constraints.mandatory);
        }
        isInitiator = bundle != null && bundle.isPrimary;
        List<MediaStreamTrack> tracks = new ArrayList<>();
        tracks.add(events.getLocalAudioTrack());
        if (videoEnabled) tracks.add(events.getLocalVideoTrack());
        VideoCaptureParams dc = params == null ? null : params.dataChannelParameters;
        DataChannel.Init init = dc != null ? dc.toInit() : new DataChannel.Init();
        buildPeerConnection(bundle == null ? null : bundle.items, false, init, "room", tracks);
        executor.execute(() -> {
            if (peerConnection != null) events.onPeerReady();
        });
    }

    public void setVideoBitrate(int kbps) {
        setMaxBitrate(MediaStreamTrack.VIDEO_TRACK_KIND, kbps);
    }

    public void setMaxBitrate(int kbps) {
        setMaxBitrate(MediaStreamTrack.VIDEO_TRACK_KIND, kbps);
    }

    public void flushPendingCandidates() {
        drainQueuedCandidates();
    }

    public void addIceCandidate(IceCandidate candidate) {
        addRemoteIceCandidate(candidate);
    }

    /** Sends binary data; what is sent is counted in the window until acknowledged. */
    public boolean sendBinary(byte[] data, SendWindow window) {
        boolean sent = sendData(data, true);
        if (sent && window != null) window.onSent(data.length);
        return sent;
    }

    public boolean sendRaw(byte[] data) {
        return sendData(data, true);
    }

    public boolean sendText(String text, boolean reliable) {
        return text != null && sendData(text.getBytes(StandardCharsets.UTF_8), false);
    }

    /** Plays or silences this peer's audio (its remote tracks). */
    public void setRemoteAudio(final boolean enable) {
        executor.execute(() -> {
            if (peerConnection == null) return;
            for (org.webrtc.RtpReceiver r : peerConnection.getReceivers()) {
                if (r.track() != null && MediaStreamTrack.AUDIO_TRACK_KIND.equals(r.track().kind())) r.track().setEnabled(enable);
            }
            events.onRemoteMuteChanged(enable);
        });
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp) {
        events.onLocalDescription(sdp);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        events.onIceCandidate(candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        events.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onPeerError(String description) {
        events.onConnectionError(description);
    }

    @Override
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
        if (state == PeerConnection.PeerConnectionState.CONNECTED && !connected) {
            connected = true;
            events.onStatsError(token);
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED && connected) {
            connected = false;
            events.onChannelError(token);
        }
    }

    @Override
    protected void onChannelMessage(byte[] data, boolean binary) {
        if (binary) events.onDataReceived(data);
        else events.onSignalingMessage(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    protected void onClosed() {
        events.onPeerClosed();
    }
}
