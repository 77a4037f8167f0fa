package app.rtc.base;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One WebRTC peer connection in the AppRTC manner, shared by the app's call wrappers (the 1:1
 * voice call's PeerConnectionClient, the multi-party CinemaRoomHelper, the screen-share RtcClient
 * and the cinema PeerClient). Every WebRTC call runs on one executor. The offer/answer exchange,
 * the queue of remote candidates that arrive before the remote description, tracks, the data
 * channel and stats live here; each wrapper turns the hooks into its own listener's callbacks.
 */
public abstract class PeerSession {
    private static final String TAG = "PeerSession";
    private static boolean factoryInitialized;

    protected final Context context;
    protected final ExecutorService executor;
    private final boolean ownFactory;
    private final boolean ownExecutor;
    protected PeerConnectionFactory factory;
    protected PeerConnection peerConnection;
    protected DataChannel dataChannel;
    protected AudioSource audioSource;
    protected AudioTrack localAudioTrack;
    protected VideoSource videoSource;
    protected VideoTrack localVideoTrack;
    protected VideoTrack remoteVideoTrack;
    protected VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    protected final List<VideoSink> remoteSinks = new ArrayList<>();
    protected final MediaConstraints sdpConstraints = new MediaConstraints();
    protected boolean isInitiator;
    protected boolean relayOnly;
    protected boolean isError;
    protected SessionDescription localSdp;
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    private volatile boolean remoteDescriptionSet;
    private Timer statsTimer;
    private PeerConnection.RTCConfiguration rtcConfig;
    protected int videoWidth = 640, videoHeight = 480, videoFps = 30;
    private final SdpObserver sdpObserver = new SessionSdpObserver();

    /** factory null: the session makes (and disposes) its own; executor null: its own single thread. */
    protected PeerSession(Context context, PeerConnectionFactory sharedFactory, ExecutorService executor) {
        this.context = context;
        this.factory = sharedFactory;
        this.ownFactory = sharedFactory == null;
        this.ownExecutor = executor == null;
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
    }

    // ---- hooks ----

    protected abstract void onLocalSdp(SessionDescription sdp);

    protected abstract void onLocalCandidate(IceCandidate candidate);

    protected abstract void onPeerError(String description);

    protected void onCandidatesRemoved(IceCandidate[] candidates) {
    }

    protected void onIceState(PeerConnection.IceConnectionState state) {
    }

    protected void onConnectionState(PeerConnection.PeerConnectionState state) {
    }

    protected void onChannelMessage(byte[] data, boolean binary) {
    }

    protected void onStats(RTCStatsReport report) {
    }

    protected void onClosed() {
    }

    // ---- factory and connection ----

    /** Makes this session's own factory (no-op with a shared one). Runs on the executor. */
    protected void createFactory(PeerConnectionFactory.Options options) {
        executor.execute(() -> {
            if (!ownFactory || factory != null) return;
            synchronized (PeerSession.class) {
                if (!factoryInitialized) {
                    PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                            .setEnableInternalTracer(false).createInitializationOptions());
                    factoryInitialized = true;
                }
            }
            factory = PeerConnectionFactory.builder().setOptions(options)
                    .setAudioDeviceModule(JavaAudioDeviceModule.builder(context).createAudioDeviceModule())
                    .createPeerConnectionFactory();
        });
    }

    /**
     * Builds the connection (closing any earlier one) with the given servers, a local audio track
     * unless sharedTracks supplies tracks, a camera track when a capturer is set, and a data
     * channel when dcInit is set.
     */
    protected void buildPeerConnection(final List<PeerConnection.IceServer> iceServers, final boolean audio,
                                       final DataChannel.Init dcInit, final String dcLabel,
                                       final List<MediaStreamTrack> sharedTracks) {
        executor.execute(() -> {
            if (factory == null) {
                reportError("PeerConnectionFactory is not created");
                return;
            }
            closeConnection();
            isError = false;
            localSdp = null;
            remoteDescriptionSet = false;
            queuedRemoteCandidates = new ArrayList<>();
            PeerConnection.RTCConfiguration config = rtcConfig = new PeerConnection.RTCConfiguration(
                    iceServers == null ? new ArrayList<>() : iceServers);
            config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            config.iceTransportsType = relayOnly ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
            peerConnection = factory.createPeerConnection(config, new SessionObserver());
            if (peerConnection == null) {
                reportError("Failed to create the peer connection");
                return;
            }
            List<String> streamIds = Collections.singletonList("ARDAMS");
            if (sharedTracks != null) {
                for (MediaStreamTrack t : sharedTracks) if (t != null) peerConnection.addTrack(t, streamIds);
            } else if (audio) {
                audioSource = factory.createAudioSource(new MediaConstraints());
                localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
                peerConnection.addTrack(localAudioTrack, streamIds);
            }
            if (sharedTracks == null && videoCapturer != null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", null);
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                peerConnection.addTrack(localVideoTrack, streamIds);
            }
            if (dcInit != null) {
                dataChannel = peerConnection.createDataChannel(dcLabel, dcInit);
                dataChannel.registerObserver(new ChannelObserver(dataChannel));
            }
        });
    }

    /** Switches relay-only ICE on or off for the connection built next (and the current one). */
    protected void setRelayOnly(final boolean relay) {
        relayOnly = relay;
        executor.execute(() -> {
            if (peerConnection == null || rtcConfig == null) return;
            rtcConfig.iceTransportsType = relay ? PeerConnection.IceTransportsType.RELAY : PeerConnection.IceTransportsType.ALL;
            peerConnection.setConfiguration(rtcConfig);
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpConstraints);
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpConstraints);
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection == null || isError || sdp == null) return;
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription s) {
                }

                @Override
                public void onSetSuccess() {
                    executor.execute(() -> {
                        remoteDescriptionSet = true;
                        remoteDescriptionApplied(sdp);
                    });
                }

                @Override
                public void onCreateFailure(String error) {
                }

                @Override
                public void onSetFailure(String error) {
                    reportError("setRemoteDescription: " + error);
                }
            }, sdp);
        });
    }

    /** After a remote offer an answer is made; queued candidates are added either way. */
    protected void remoteDescriptionApplied(SessionDescription sdp) {
        if (sdp.type == SessionDescription.Type.OFFER) createAnswer();
        drainQueuedCandidates();
    }

    /** True once the remote description has been applied to the connection. */
    public boolean isRemoteDescriptionSet() {
        return remoteDescriptionSet;
    }

    /** Candidates that arrive before the remote description wait in a queue. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null || isError || candidate == null) return;
            if (queuedRemoteCandidates != null && !remoteDescriptionSet) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    public void drainQueuedCandidates() {
        executor.execute(() -> {
            if (peerConnection == null || queuedRemoteCandidates == null || !remoteDescriptionSet) return;
            for (IceCandidate c : queuedRemoteCandidates) peerConnection.addIceCandidate(c);
            queuedRemoteCandidates = null;
        });
    }

    // ---- media controls ----

    protected void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            if (localAudioTrack != null) localAudioTrack.setEnabled(enable);
        });
    }

    protected void setVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            if (localVideoTrack != null) localVideoTrack.setEnabled(enable);
            if (remoteVideoTrack != null) remoteVideoTrack.setEnabled(enable);
        });
    }

    /** Caps the senders of the kind (all senders when kind is null) at kbps. */
    protected void setMaxBitrate(final String kind, final int kbps) {
        executor.execute(() -> {
            if (peerConnection == null) return;
            for (RtpSender sender : peerConnection.getSenders()) {
                if (sender.track() == null || (kind != null && !kind.equals(sender.track().kind()))) continue;
                RtpParameters parameters = sender.getParameters();
                for (RtpParameters.Encoding e : parameters.encodings) e.maxBitrateBps = kbps <= 0 ? null : kbps * 1000;
                sender.setParameters(parameters);
            }
        });
    }

    protected void stopVideoCapture() {
        executor.execute(() -> {
            if (videoCapturer == null) return;
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    protected void startVideoCapture() {
        executor.execute(() -> {
            if (videoCapturer != null && videoSource != null) videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
        });
    }

    /** Sends through the data channel; false when there is no open channel. */
    protected boolean sendData(byte[] data, boolean binary) {
        DataChannel dc = dataChannel;
        if (dc == null || dc.state() != DataChannel.State.OPEN || data == null) return false;
        return dc.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
    }

    public long getBufferedAmount() {
        DataChannel dc = dataChannel;
        return dc == null ? 0 : dc.bufferedAmount();
    }

    // ---- stats ----

    protected synchronized void startStats(int periodMs) {
        stopStats();
        statsTimer = new Timer("peer-stats", true);
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(() -> {
                    if (peerConnection != null && !isError) peerConnection.getStats(PeerSession.this::onStats);
                });
            }
        }, 0, Math.max(periodMs, 100));
    }

    protected synchronized void stopStats() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    // ---- teardown ----

    private void closeConnection() {
        if (dataChannel != null) {
            dataChannel.dispose();
            dataChannel = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null && videoSource != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        localAudioTrack = null;
        localVideoTrack = null;
        remoteVideoTrack = null;
    }

    /** Closes the connection (and the own factory and executor); safe to call twice. */
    public void close() {
        stopStats();
        try {
            executor.execute(() -> {
                closeConnection();
                if (ownFactory && factory != null) {
                    factory.dispose();
                    factory = null;
                }
                onClosed();
                if (ownExecutor) executor.shutdown();
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            Log.d(TAG, "already closed");
        }
    }

    protected void reportError(final String description) {
        Log.e(TAG, "Peer connection error: " + description);
        executor.execute(() -> {
            if (!isError) {
                isError = true;
                onPeerError(description);
            }
        });
    }

    private class SessionSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) peerConnection.setLocalDescription(sdpObserver, sdp);
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError || localSdp == null) return;
                SessionDescription current = peerConnection.getLocalDescription();
                if (current != null && current.type == localSdp.type) {
                    SessionDescription sdp = localSdp;
                    onLocalSdp(sdp);
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    private class SessionObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                if (newState == PeerConnection.IceConnectionState.FAILED) reportError("ICE connection failed.");
                onIceState(newState);
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                if (newState == PeerConnection.PeerConnectionState.FAILED) reportError("DTLS connection failed.");
                onConnectionState(newState);
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            executor.execute(() -> onLocalCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            executor.execute(() -> onCandidatesRemoved(candidates));
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dc) {
            executor.execute(() -> {
                if (dataChannel == null) dataChannel = dc;
            });
            dc.registerObserver(new ChannelObserver(dc));
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                executor.execute(() -> {
                    remoteVideoTrack = (VideoTrack) track;
                    for (VideoSink sink : remoteSinks) remoteVideoTrack.addSink(sink);
                });
            }
        }
    }

    private class ChannelObserver implements DataChannel.Observer {
        private final DataChannel channel;

        ChannelObserver(DataChannel channel) {
            this.channel = channel;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            Log.d(TAG, "Data channel " + channel.label() + " state: " + channel.state());
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            executor.execute(() -> onChannelMessage(bytes, buffer.binary));
        }
    }
}
