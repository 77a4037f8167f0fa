package rtc;

import android.content.Context;

import app.rtc.base.PeerSession;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.List;

/**
 * The camera channel of a screen-share call: one peer connection with the front camera's video
 * and microphone audio, reporting to its listener with itself as the source.
 */
public class RtcClient extends PeerSession {
    private final VideoQualityConfig config;
    private final RtcClientListener listener;
    private boolean audioEnabled = true;
    private boolean dataChannelEnabled;
    private boolean loopback;
    private boolean diagnosticRecording;
    private boolean connected;

    public interface RtcClientListener {
        void onLocalDescription(RtcClient client, SessionDescription sdp, boolean isDesktop);

        void onLocalIceCandidate(RtcClient client, IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onConnected(RtcClient client);

        void onDisconnected(RtcClient client);

        void onPeerConnectionClosed();

        void onPeerError(RtcClient client, String error);

        void onStatsDelivered(RTCStatsReport report);

        void onDataReceived(byte[] data);

        /** Asked when the connection is built: true leaves the camera out. */
        boolean isAudioOnly();

        void onCameraError(int cameraCount);

        void onFrameStats(int frameCount, int pps, int rank);

        void onVideoPauseChanged(boolean isPause);
    }

    public static class VideoQualityConfig {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean screencast;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final Object dataChannelParameters;

        public VideoQualityConfig(boolean videoCallEnabled, boolean loopback, boolean tracing, boolean screencast,
                                  int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                  boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                  String audioCodec, boolean noAudioProcessing, boolean aecDump,
                                  boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC,
                                  boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                                  boolean enableRtcEventLog, Object dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.screencast = screencast;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public RtcClient(Context context, EglBase eglBase, VideoQualityConfig config, RtcClientListener listener) {
        super(context, null, null);
        this.config = config;
        this.listener = listener;
        videoWidth = config.videoWidth;
        videoHeight = config.videoHeight;
        videoFps = config.videoFps;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        createFactory(options);
    }

    public void setAudioLoopback(boolean loopback) {
        this.loopback = loopback;
    }

    public void setDiagnosticRecording(boolean enabled) {
        this.diagnosticRecording = enabled;
    }

    /** Whether the connection carries microphone audio and a data channel. */
    public void setStreamsEnabled(boolean audio, boolean dataChannel) {
        this.audioEnabled = audio;
        this.dataChannelEnabled = dataChannel;
    }

    public void createPeerConnection(VideoSink localSink, List sinks, VideoCapturer capturer, List iceServers) {
        remoteSinks.clear();
        if (sinks != null) for (Object s : sinks) remoteSinks.add((VideoSink) s);
        videoCapturer = config.videoCallEnabled && !listener.isAudioOnly() ? capturer : null;
        @SuppressWarnings("unchecked") List<PeerConnection.IceServer> servers = iceServers;
        buildPeerConnection(servers, audioEnabled, dataChannelEnabled ? new DataChannel.Init() : null, "camera", null);
    }

    public void enableStatsEvents(int periodMs) {
        startStats(periodMs);
    }

    public void stopVideoSource() {
        stopVideoCapture();
    }

    public void startVideoSource() {
        startVideoCapture();
    }

    public void setVideoMaxBitrate(int kbps) {
        setMaxBitrate(MediaStreamTrack.VIDEO_TRACK_KIND, kbps);
    }

    /** Ends the call on this side: closes the connection and reports the disconnect. */
    public void disconnect() {
        close();
        listener.onDisconnected(this);
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp) {
        listener.onLocalDescription(this, sdp, false);
    }

    @Override
    protected void onLocalCandidate(IceCandidate candidate) {
        listener.onLocalIceCandidate(this, candidate);
    }

    @Override
    protected void onCandidatesRemoved(IceCandidate[] candidates) {
        listener.onIceCandidatesRemoved(candidates);
    }

    @Override
    protected void onPeerError(String description) {
        listener.onPeerError(this, description);
    }

    @Override
    protected void onIceState(PeerConnection.IceConnectionState state) {
        if (state == PeerConnection.IceConnectionState.CONNECTED) listener.onIceConnected();
        else if (state == PeerConnection.IceConnectionState.DISCONNECTED) listener.onIceDisconnected();
    }

    @Override
    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
        if (state == PeerConnection.PeerConnectionState.CONNECTED && !connected) {
            connected = true;
            listener.onConnected(this);
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED && connected) {
            connected = false;
            listener.onDisconnected(this);
        }
    }

    @Override
    protected void onStats(RTCStatsReport report) {
        listener.onStatsDelivered(report);
    }

    @Override
    protected void onChannelMessage(byte[] data, boolean binary) {
        listener.onDataReceived(data);
    }

    @Override
    protected void onClosed() {
        listener.onPeerConnectionClosed();
    }
}
