package com.elnovio.synchshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.elnovio.im.chat.ChatConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.call.AudioCaptureManager;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.VideoLog;
import source.CallEventListener;
import source.CallEvents;

/**
 * One screen-share peer connection (rtcType 1) to one user. The sharer sends the captured screen
 * and its microphone, the watcher receives them. The host side creates the offer; the other side
 * answers. Local SDP and ICE go out through the listener, which signals them.
 */
public class SSSourceController implements CallEvents {

    private static final int RTC_TYPE = 1;
    private static boolean factoryInitialized;

    private final Activity activity;
    private final boolean share;
    private final boolean host;
    private final long peerId;
    private boolean exchanging;
    private final CallEventListener listener;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private EglBase eglBase;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoTrack remoteVideoTrack;
    private ScreenCapturerAndroid capturer;
    private SurfaceTextureHelper textureHelper;
    private Intent captureIntent;
    private SurfaceViewRenderer renderer;
    private Timer statsTimer;
    private boolean connected;
    private boolean disposed;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    public SSSourceController(Activity activity, boolean share, boolean host, long peerId, boolean exchange, CallEventListener listener) {
        this.activity = activity;
        this.share = share;
        this.host = host;
        this.peerId = peerId;
        this.exchanging = exchange;
        this.listener = listener;
    }

    public void setExchanging(boolean exchanging) {
        this.exchanging = exchanging;
    }

    private void createPeerConnection() {
        if (peerConnection != null) return;
        disposed = false;
        eglBase = EglBase.create();
        if (!factoryInitialized) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext()).createInitializationOptions());
            factoryInitialized = true;
        }
        factory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).createPeerConnectionFactory();
        // STUN and TURN come from the relay the peer's answer named, as for the camera channel.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        String relay = ScreenShareController.getInstance().roomTitle;
        iceServers.add(new PeerConnection.IceServer(ChatConfig.getStunServerFromUrl(relay), ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW));
        iceServers.add(new PeerConnection.IceServer(ChatConfig.getTurnServerFromUrl(relay), ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW));
        peerConnection = factory.createPeerConnection(iceServers, new Observer());
        if (share) {
            MediaStream stream = factory.createLocalMediaStream("ss_screen");
            videoSource = factory.createVideoSource(true);
            localVideoTrack = factory.createVideoTrack("ss_screen_video", videoSource);
            localAudioTrack = factory.createAudioTrack("ss_screen_audio", factory.createAudioSource(new MediaConstraints()));
            localVideoTrack.setEnabled(videoEnabled);
            localAudioTrack.setEnabled(audioEnabled);
            stream.addTrack(localVideoTrack);
            stream.addTrack(localAudioTrack);
            peerConnection.addStream(stream);
        }
    }

    @Override
    public void connect(boolean audio, boolean video) {
        VideoLog.debug("SSSourceController connect share:" + share + " host:" + host + " peer:" + peerId);
        createPeerConnection();
        if (host && peerConnection != null) {
            // a watcher has no tracks of its own: its offer asks for the sharer's screen and sound
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", Boolean.toString(!share)));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(!share)));
            peerConnection.createOffer(new LocalSdpObserver(true), constraints);
        }
    }

    @Override
    public void setRemoteDescription(SessionDescription sdp, boolean isOffer, int rtcType) {
        if (rtcType == 3) return;
        // An offer may come before connect(); the connection is then made here to take it.
        createPeerConnection();
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                if (isOffer && peerConnection != null) {
                    peerConnection.createAnswer(new LocalSdpObserver(false), new MediaConstraints());
                }
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                fail(error);
            }
        }, sdp);
    }

    @Override
    public void addCandidate(IceCandidate candidate, int rtcType) {
        if (rtcType == 3) return;
        if (peerConnection == null) {
            VideoLog.error("SSSourceController addCandidate before the connection");
            return;
        }
        peerConnection.addIceCandidate(candidate);
    }

    @Override
    public void setRenderer(SurfaceViewRenderer renderer) {
        if (renderer == null) return;
        if (this.renderer != renderer) {
            if (this.renderer != null && remoteVideoTrack != null) remoteVideoTrack.removeSink(this.renderer);
            if (eglBase == null) eglBase = EglBase.create();
            renderer.init(eglBase.getEglBaseContext(), null);
            renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            renderer.setEnableHardwareScaler(false);
            this.renderer = renderer;
        }
        if (remoteVideoTrack != null) remoteVideoTrack.addSink(renderer);
    }

    @Override
    public boolean isReady() {
        return peerConnection != null && !disposed;
    }

    @Override
    public void setCaptureIntent(Intent data) {
        this.captureIntent = data;
    }

    /**
     * Starts the screen capturer into the local video track; from Android 10 the played audio is
     * captured through the same projection.
     */
    @Override
    public void startCapture(Context context) {
        if (!share || captureIntent == null || videoSource == null) return;
        if (capturer == null) {
            capturer = new ScreenCapturerAndroid(captureIntent, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    VideoLog.debug("SSSourceController projection stopped");
                }
            });
            textureHelper = SurfaceTextureHelper.create("ss_capture", eglBase.getEglBaseContext());
            capturer.initialize(textureHelper, context, videoSource.getCapturerObserver());
        }
        capturer.startCapture(ScreenUtil.width, ScreenUtil.height, 15);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AudioCaptureManager.startCapture(captureIntent);
        }
    }

    @Override
    public void stopScreen() {
        if (capturer != null) {
            try {
                capturer.stopCapture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLightEnabled(boolean enabled) {
        if (localVideoTrack != null) localVideoTrack.setEnabled(enabled && videoEnabled);
    }

    @Override
    public void setMicVolume(int volume) {
        if (localAudioTrack != null) localAudioTrack.setVolume(volume / 100.0);
    }

    @Override
    public void setMuted(boolean audio, boolean enabled) {
        if (audio) {
            audioEnabled = enabled;
            if (localAudioTrack != null) localAudioTrack.setEnabled(enabled);
        } else {
            videoEnabled = enabled;
            if (localVideoTrack != null) localVideoTrack.setEnabled(enabled);
        }
    }

    @Override
    public void dispose() {
        disposed = true;
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        stopScreen();
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        remoteVideoTrack = null;
        localVideoTrack = null;
        localAudioTrack = null;
        if (videoSource != null) videoSource.dispose();
        videoSource = null;
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        connected = false;
    }

    @Override
    public void close(int reason) {
        VideoLog.debug("SSSourceController close reason:" + reason);
        dispose();
    }

    private void fail(String error) {
        VideoLog.error("SSSourceController error " + error);
        if (!disposed) listener.onSourceError(peerId, true, false);
    }

    private void startStats() {
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PeerConnection pc = peerConnection;
                if (pc == null) return;
                pc.getStats(report -> {
                    for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                        if (!entry.getKey().contains("RTCIceCandidatePair")) continue;
                        double rtt = StringUtils.parseDoubleFromObject(entry.getValue().getMembers().get("currentRoundTripTime"), 0.0);
                        if (rtt != 0.0) listener.onAudioLevel(rtt);
                    }
                });
            }
        }, 2000, 2000);
    }

    private class LocalSdpObserver implements SdpObserver {
        private final boolean offer;

        LocalSdpObserver(boolean offer) {
            this.offer = offer;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            PeerConnection pc = peerConnection;
            if (pc == null) return;
            pc.setLocalDescription(this, sdp);
            listener.onLocalSdp(sdp, RTC_TYPE, peerId, offer, exchanging);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            fail(error);
        }

        @Override
        public void onSetFailure(String error) {
            fail(error);
        }
    }

    private class Observer implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            VideoLog.debug("SSSourceController ice " + newState + " peer:" + peerId);
            if (newState == PeerConnection.IceConnectionState.CONNECTED && !connected) {
                connected = true;
                listener.onConnected(peerId, exchanging, false);
                startStats();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                fail("ice failed");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            listener.onLocalCandidate(candidate, RTC_TYPE, peerId, exchanging);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
            if (stream.videoTracks.isEmpty()) return;
            remoteVideoTrack = stream.videoTracks.get(0);
            if (renderer != null) remoteVideoTrack.addSink(renderer);
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            remoteVideoTrack = null;
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }
}
