package app.rtc.base;

import android.content.Context;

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
 * The two-person camera call of a room (cinema, music room, workbench): one peer connection with
 * the camera and microphone, reporting to its listener with itself as the source.
 */
public class PeerClient extends PeerSession {
    private final Config config;
    private final Listener listener;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean hardwareEnabled;
    private boolean connected;
    private boolean dataChannelEnabled;
    private List<PeerConnection.IceServer> iceServers;

    public interface Listener {
        void onPeerConnected(PeerClient client);

        void onPeerDisconnected(PeerClient client);

        void onConnectFailed(PeerClient client, String error);

        void onLocalSdp(PeerClient client, SessionDescription sdp, boolean isOffer);

        void onLocalIceCandidate(PeerClient client, IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onStatsDelivered(RTCStatsReport report);

        /** Media was switched on (true) or off. */
        void onMediaStateChanged(boolean enable);

        void onSignalingState(int memberCount, int roomState, int rtcType);

        /** The connection dropped after it had been up. */
        void onConnectionLost();

        void onData(byte[] data);

        /** Asked when the connection is built: true for a screen capture source. */
        boolean isScreenShare();
    }

    /** The camera call's settings: the screen-share client's own (rtc.RtcClient.VideoQualityConfig). */
    public static class Config extends rtc.RtcClient.VideoQualityConfig {
        public Config(boolean videoCallEnabled, boolean loopback, boolean tracing, boolean screencast, int videoWidth,
                      int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                      boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                      String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                      boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                      boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                      Object dataChannelParameters) {
            super(videoCallEnabled, loopback, tracing, screencast, videoWidth, videoHeight, videoFps, videoMaxBitrate,
                    videoCodec, videoCodecHwAcceleration, videoFlexfecEnabled, audioStartBitrate, audioCodec,
                    noAudioProcessing, aecDump, saveInputAudioToFile, useOpenSLES, disableBuiltInAEC, disableBuiltInAGC,
                    disableBuiltInNS, disableWebRtcAGCAndHPF, enableRtcEventLog, dataChannelParameters);
        }
    }

    public PeerClient(Context context, EglBase eglBase, Config config, Listener listener) {
        super(context, null, null);
        this.config = config;
        this.listener = listener;
        videoWidth = config.videoWidth;
        videoHeight = config.videoHeight;
        videoFps = config.videoFps;
    }

    /** Whether the connection built next carries the camera. */
    @Override
    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /** Whether the connection built next carries the microphone. */
    @Override
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setHardwareEnabled(boolean enabled) {
        hardwareEnabled = enabled;
    }

    public void setFactoryOptions(PeerConnectionFactory.Options options) {
        createFactory(options);
    }

    /** Whether the connection gets a data channel and whether it may only use the relay. */
    public void setTransportOptions(boolean dataChannel, boolean relayOnly) {
        dataChannelEnabled = dataChannel;
        setRelayOnly(relayOnly);
    }

    /** role 1 offers, 2 answers; frelay above 0 forces the relay (TURN) path. */
    public void setupConnection(boolean loopback, int callType, int role, String token, long peerId, int frelay, String turnServer) {
        isInitiator = role == 1;
        if (frelay > 0) setRelayOnly(true);
    }

    /** Builds the connection: the camera (unless video is off) and the microphone, remote video to the sinks. */
    public void attachSource(VideoSink remoteSink, List<VideoSink> sinks, VideoCapturer capturer, List<PeerConnection.IceServer> servers) {
        remoteSinks.clear();
        if (remoteSink != null) remoteSinks.add(remoteSink);
        videoCapturer = config.videoCallEnabled && videoEnabled ? capturer : null;
        iceServers = servers;
        buildPeerConnection(servers, audioEnabled, dataChannelEnabled ? new DataChannel.Init() : null, "camera", null);
    }

    public void startOffer() {
        createOffer();
    }

    public void startStatsPolling(int periodMs) {
        startStats(periodMs);
    }

    /** Sends the camera and microphone again. */
    public void enableMediaPeer() {
        super.setAudioEnabled(true);
        super.setVideoEnabled(true);
        startVideoCapture();
        executor.execute(() -> listener.onMediaStateChanged(true));
    }

    /** Stops sending camera and microphone. */
    public void disableMediaPeer() {
        stopVideoCapture();
        super.setAudioEnabled(false);
        super.setVideoEnabled(false);
        executor.execute(() -> listener.onMediaStateChanged(false));
    }

    /** Starts the connection over with the same servers (new ICE), offering again on the offering side. */
    public void restartIceCandidates() {
        buildPeerConnection(iceServers, audioEnabled, dataChannelEnabled ? new DataChannel.Init() : null, "camera", null);
        if (isInitiator) createOffer();
    }

    public void addIceCandidate(IceCandidate candidate) {
        addRemoteIceCandidate(candidate);
    }

    public void setBitrate(int kbps) {
        setMaxBitrate(MediaStreamTrack.VIDEO_TRACK_KIND, kbps);
    }

    public void dispose() {
        close();
    }

    @Override
    protected void onLocalSdp(SessionDescription sdp) {
        listener.onLocalSdp(this, sdp, sdp.type == SessionDescription.Type.OFFER);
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
        listener.onConnectFailed(this, description);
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
            listener.onPeerConnected(this);
        } else if (state == PeerConnection.PeerConnectionState.DISCONNECTED && connected) {
            connected = false;
            listener.onPeerDisconnected(this);
            listener.onConnectionLost();
        }
    }

    @Override
    protected void onStats(RTCStatsReport report) {
        listener.onStatsDelivered(report);
    }

    @Override
    protected void onChannelMessage(byte[] data, boolean binary) {
        listener.onData(data);
    }

    @Override
    protected void onClosed() {
        listener.onPeerConnectionClosed();
    }
}
