// Stand-in for WebRTC's PeerConnection (plain Java, no media): writes SDP offers and answers, gathers ICE candidates
// from the configured servers for the app's own signalling, and reports connected once both descriptions and remote
// candidates are in. Two connections of one process whose descriptions name each other are linked, so data channels carry messages;
// a send that no linked peer takes (one in another process) reports failure.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum CandidateNetworkPolicy { ALL, LOW_COST }

    public enum KeyType { RSA, ECDSA }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this(uri, username, password, TlsCertPolicy.TLS_CERT_POLICY_SECURE);
        }

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.uri = uri;
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "", password = "";
            private TlsCertPolicy policy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy policy) {
                this.policy = policy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password, policy);
            }
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "] [" + tlsCertPolicy + "]";
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public CandidateNetworkPolicy candidateNetworkPolicy = CandidateNetworkPolicy.ALL;
        public int audioJitterBufferMaxPackets = 50;
        public boolean audioJitterBufferFastAccelerate;
        public int iceConnectionReceivingTimeout = -1;
        public int iceBackupCandidatePairPingInterval = -1;
        public KeyType keyType = KeyType.ECDSA;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public int iceCandidatePoolSize;
        public boolean enableDtlsSrtp = true;
        public boolean enableCpuOveruseDetection = true;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static final Map<String, PeerConnection> BY_UFRAG = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static final AtomicLong SESSION_IDS = new AtomicLong(System.currentTimeMillis());

    private final ScheduledExecutorService executor;
    private final Observer observer;
    private RTCConfiguration config;
    private final String localUfrag = token(8);
    private final String localPwd = token(24);
    private final int hostPort = 40000 + RANDOM.nextInt(20000);
    private final long sessionId = SESSION_IDS.incrementAndGet();
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private final Map<String, DataChannel> channels = new LinkedHashMap<>();
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription, remoteDescription;
    private String remoteUfrag;
    private volatile PeerConnection linked;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private long localSetAtMs, remoteSetAtMs;
    private final AtomicLong bytesSent = new AtomicLong(), bytesReceived = new AtomicLong();
    private int nextChannelId;

    PeerConnection(ScheduledExecutorService executor, RTCConfiguration config, Observer observer) {
        this.executor = executor;
        this.config = config;
        this.observer = observer;
        BY_UFRAG.put(localUfrag, this);
    }

    private static String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private void post(Runnable r) {
        if (!executor.isShutdown()) executor.execute(r);
    }

    // ---- descriptions ----

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("PeerConnection is closed.");
                return;
            }
            boolean audio = hasSender(MediaStreamTrack.AUDIO_TRACK_KIND) || "true".equals(get(constraints, "OfferToReceiveAudio"));
            boolean video = hasSender(MediaStreamTrack.VIDEO_TRACK_KIND) || "true".equals(get(constraints, "OfferToReceiveVideo"));
            List<String> kinds = new ArrayList<>();
            if (audio) kinds.add("audio");
            if (video) kinds.add("video");
            if (!channels.isEmpty()) kinds.add("application");
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(kinds, "actpass")));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    buildSdp(mediaKinds(remoteDescription.description), "active")));
        });
    }

    private static String get(MediaConstraints constraints, String key) {
        return constraints == null ? null : constraints.get(key);
    }

    private boolean hasSender(String kind) {
        for (RtpSender s : senders) if (s.track() != null && kind.equals(s.track().kind())) return true;
        return false;
    }

    static List<String> mediaKinds(String sdp) {
        List<String> kinds = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) kinds.add(line.substring(2, line.indexOf(' ') > 0 ? line.indexOf(' ') : line.length()));
        }
        return kinds;
    }

    private static String attribute(String sdp, String name) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=" + name + ":")) return line.substring(name.length() + 3).trim();
        }
        return null;
    }

    private String buildSdp(List<String> kinds, String setup) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\nt=0 0\r\n");
        sb.append("a=group:BUNDLE");
        for (int i = 0; i < kinds.size(); i++) sb.append(' ').append(i);
        sb.append("\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            if (kind.equals("application")) {
                sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
            } else if (kind.equals("video")) {
                sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98 102\r\n");
            } else {
                sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0\r\n");
            }
            sb.append("c=IN IP4 0.0.0.0\r\n");
            sb.append("a=ice-ufrag:").append(localUfrag).append("\r\n");
            sb.append("a=ice-pwd:").append(localPwd).append("\r\n");
            sb.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
            sb.append("a=setup:").append(setup).append("\r\n");
            sb.append("a=mid:").append(i).append("\r\n");
            if (kind.equals("application")) {
                sb.append("a=sctp-port:5000\r\n");
            } else {
                sb.append("a=sendrecv\r\na=rtcp-mux\r\n");
                if (kind.equals("video")) {
                    sb.append("a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:102 H264/90000\r\n");
                } else {
                    sb.append("a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n");
                    sb.append("a=rtpmap:103 ISAC/16000\r\na=rtpmap:0 PCMU/8000\r\n");
                }
                sb.append("a=ssrc:").append((sessionId * 31 + i) & 0x7fffffff).append(" cname:").append(localUfrag).append("\r\n");
            }
        }
        return sb.toString();
    }

    private String fingerprint() {
        StringBuilder sb = new StringBuilder();
        long h = localUfrag.hashCode() * 0x9E3779B97F4A7C15L + sessionId;
        for (int i = 0; i < 32; i++) {
            if (i > 0) sb.append(':');
            h = h * 6364136223846793005L + 1442695040888963407L;
            sb.append(String.format("%02X", (int) (h >>> 56) & 0xff));
        }
        return sb.toString();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed.");
                return;
            }
            if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                return;
            }
            boolean firstLocal = localDescription == null;
            localDescription = sdp;
            localSetAtMs = System.currentTimeMillis();
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (firstLocal) gather();
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onSetFailure("PeerConnection is closed.");
                return;
            }
            String ufrag = sdp == null || sdp.description == null ? null : attribute(sdp.description, "ice-ufrag");
            // a description that asks for no media has no ICE parameters, and is taken as it is
            if (ufrag == null && (sdp == null || sdp.description == null || !mediaKinds(sdp.description).isEmpty())) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription: no ice-ufrag.");
                return;
            }
            boolean firstRemote = remoteDescription == null;
            remoteDescription = sdp;
            remoteUfrag = ufrag;
            remoteSetAtMs = System.currentTimeMillis();
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (firstRemote) announceRemoteTracks(sdp.description);
            for (String line : sdp.description.split("\r?\n")) {
                if (line.startsWith("a=candidate:")) remoteCandidates.add(new IceCandidate("0", 0, line.substring(2)));
            }
            maybeConnect();
        });
    }

    private void announceRemoteTracks(String sdp) {
        MediaStream stream = new MediaStream("remote-" + attribute(sdp, "ice-ufrag"));
        for (String kind : mediaKinds(sdp)) {
            MediaStreamTrack track;
            if (kind.equals("audio")) {
                AudioTrack t = new AudioTrack(UUID.randomUUID().toString());
                stream.addTrack(t);
                track = t;
            } else if (kind.equals("video")) {
                VideoTrack t = new VideoTrack(UUID.randomUUID().toString(), null);
                stream.addTrack(t);
                track = t;
            } else {
                continue;
            }
            RtpReceiver receiver = new RtpReceiver(track);
            receivers.add(receiver);
            observer.onAddTrack(receiver, new MediaStream[]{stream});
        }
        if (config.sdpSemantics == SdpSemantics.PLAN_B && !(stream.audioTracks.isEmpty() && stream.videoTracks.isEmpty()))
            observer.onAddStream(stream);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    private void setSignaling(SignalingState s) {
        if (signalingState == s) return;
        signalingState = s;
        observer.onSignalingChange(s);
    }

    // ---- ICE ----

    /** One host candidate, a server-reflexive one per STUN server and a relay one per TURN server (relay only when forced). */
    private void gather() {
        gatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(gatheringState);
        int priority = 2122260223;
        int foundation = 1;
        boolean relayOnly = config.iceTransportsType == IceTransportsType.RELAY;
        if (!relayOnly && config.iceTransportsType != IceTransportsType.NOHOST) {
            addLocal(foundation++, priority, "127.0.0.1", hostPort, "host", null);
        }
        if (config.iceServers != null) {
            for (IceServer server : config.iceServers) {
                String uri = server.uri == null ? "" : server.uri;
                String[] hostPort = hostAndPort(uri);
                if (hostPort == null) continue;
                if (uri.startsWith("stun") && !relayOnly) {
                    addLocal(foundation++, 1686052607, "127.0.0.1", this.hostPort + 1, "srflx", uri);
                } else if (uri.startsWith("turn")) {
                    addLocal(foundation++, 41885439, hostPort[0], Integer.parseInt(hostPort[1]) + 1, "relay", uri);
                }
            }
        }
        gatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(gatheringState);
    }

    private static String[] hostAndPort(String uri) {
        int colon = uri.indexOf(':');
        if (colon < 0) return null;
        String rest = uri.substring(colon + 1);
        int q = rest.indexOf('?');
        if (q >= 0) rest = rest.substring(0, q);
        if (rest.startsWith("//")) rest = rest.substring(2);
        if (rest.isEmpty()) return null;
        int c = rest.lastIndexOf(':');
        if (c < 0) return new String[]{rest, "3478"};
        String port = rest.substring(c + 1);
        if (!port.matches("\\d+")) return null;
        return new String[]{rest.substring(0, c), port};
    }

    private void addLocal(int foundation, int priority, String address, int port, String type, String serverUrl) {
        String line = "candidate:" + foundation + " 1 udp " + priority + " " + address + " " + port + " typ " + type
                + (type.equals("host") ? "" : " raddr 0.0.0.0 rport 0") + " generation 0 ufrag " + localUfrag;
        IceCandidate c = new IceCandidate("0", 0, line, serverUrl == null ? "" : serverUrl);
        localCandidates.add(c);
        observer.onIceCandidate(c);
    }

    /** Applied in order after any pending description; dropped there when no remote description is set. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (candidate == null || candidate.sdp == null || signalingState == SignalingState.CLOSED) return false;
        post(() -> {
            if (remoteDescription == null) return;
            remoteCandidates.add(candidate);
            maybeConnect();
        });
        return true;
    }

    public void addIceCandidate(IceCandidate candidate, AddIceObserver addObserver) {
        if (addIceCandidate(candidate)) addObserver.onAddSuccess();
        else addObserver.onAddFailure("The remote description was null");
    }

    public interface AddIceObserver {
        void onAddSuccess();

        void onAddFailure(String error);
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        post(() -> {
            for (IceCandidate c : candidates) remoteCandidates.remove(c);
        });
        return true;
    }

    private void maybeConnect() {
        if (iceState != IceConnectionState.NEW && iceState != IceConnectionState.DISCONNECTED) return;
        if (localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) return;
        setIce(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING);
        executor.schedule(() -> {
            if (iceState != IceConnectionState.CHECKING) return;
            if (localCandidates.isEmpty()) {
                setIce(IceConnectionState.FAILED, PeerConnectionState.FAILED);
                return;
            }
            PeerConnection other = remoteUfrag == null ? null : BY_UFRAG.get(remoteUfrag);
            if (other != null && other != this && localUfrag.equals(other.remoteUfrag)) {
                linked = other;
                other.linked = this;
            }
            setIce(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
            for (DataChannel ch : new ArrayList<>(channels.values())) ch.setState(DataChannel.State.OPEN);
        }, 50, TimeUnit.MILLISECONDS);
    }

    private void setIce(IceConnectionState ice, PeerConnectionState pc) {
        iceState = ice;
        observer.onIceConnectionChange(ice);
        observer.onStandardizedIceConnectionChange(ice);
        connectionState = pc;
        observer.onConnectionChange(pc);
    }

    /** The remote side closed: reported as a dropped connection. */
    private void remoteGone() {
        post(() -> {
            linked = null;
            if (iceState == IceConnectionState.CONNECTED) {
                setIce(IceConnectionState.DISCONNECTED, PeerConnectionState.DISCONNECTED);
                for (DataChannel ch : new ArrayList<>(channels.values())) ch.setState(DataChannel.State.CLOSED);
            }
        });
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceGatheringState iceGatheringState() {
        return gatheringState;
    }

    public boolean setConfiguration(RTCConfiguration config) {
        this.config = config;
        return true;
    }

    // ---- tracks ----

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        return senders.remove(sender);
    }

    public boolean addStream(MediaStream stream) {
        for (AudioTrack t : stream.audioTracks) addTrack(t);
        for (VideoTrack t : stream.videoTracks) addTrack(t);
        return true;
    }

    public void removeStream(MediaStream stream) {
        senders.removeIf(s -> stream.audioTracks.contains(s.track()) || stream.videoTracks.contains(s.track()));
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    public void setAudioPlayout(boolean playout) {
    }

    public void setAudioRecording(boolean recording) {
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    // ---- data channels ----

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel ch = new DataChannel(this, label, init != null && init.id >= 0 ? init.id : nextChannelId++);
        channels.put(label, ch);
        if (iceState == IceConnectionState.CONNECTED) post(() -> ch.setState(DataChannel.State.OPEN));
        return ch;
    }

    /** False when no linked peer takes the message (its peer runs in another process: nothing carries it there). */
    boolean deliver(String label, DataChannel.Buffer buffer) {
        bytesSent.addAndGet(buffer.data.remaining());
        PeerConnection other = linked;
        if (other == null) return false;
        other.receive(label, buffer);
        return true;
    }

    private void receive(String label, DataChannel.Buffer buffer) {
        post(() -> {
            bytesReceived.addAndGet(buffer.data.remaining());
            DataChannel ch = channels.get(label);
            if (ch == null) {
                ch = new DataChannel(this, label, nextChannelId++);
                channels.put(label, ch);
                observer.onDataChannel(ch);
                ch.setState(DataChannel.State.OPEN);
            }
            ch.receive(buffer);
        });
    }

    // ---- stats ----

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> map = new HashMap<>();
            Map<String, Object> transport = new HashMap<>();
            transport.put("bytesSent", bytesSent.get());
            transport.put("bytesReceived", bytesReceived.get());
            transport.put("dtlsState", iceState == IceConnectionState.CONNECTED ? "connected" : "new");
            map.put("RTCTransport_0_1", new RTCStats(now, "transport", "RTCTransport_0_1", transport));
            if (iceState == IceConnectionState.CONNECTED && !localCandidates.isEmpty() && !remoteCandidates.isEmpty()) {
                Map<String, Object> pair = new HashMap<>();
                pair.put("state", "succeeded");
                pair.put("nominated", true);
                pair.put("bytesSent", bytesSent.get());
                pair.put("bytesReceived", bytesReceived.get());
                // The one delay measured here: the signalling round trip between the local and the remote description.
                pair.put("currentRoundTripTime", Math.abs(remoteSetAtMs - localSetAtMs) / 1000.0);
                pair.put("localCandidateId", "RTCIceCandidate_local");
                pair.put("remoteCandidateId", "RTCIceCandidate_remote");
                map.put("RTCIceCandidatePair_" + localUfrag, new RTCStats(now, "candidate-pair", "RTCIceCandidatePair_" + localUfrag, pair));
                Map<String, Object> local = new HashMap<>();
                local.put("candidateType", candidateType(localCandidates.get(localCandidates.size() - 1).sdp));
                map.put("RTCIceCandidate_local", new RTCStats(now, "local-candidate", "RTCIceCandidate_local", local));
                Map<String, Object> remote = new HashMap<>();
                remote.put("candidateType", candidateType(remoteCandidates.get(0).sdp));
                map.put("RTCIceCandidate_remote", new RTCStats(now, "remote-candidate", "RTCIceCandidate_remote", remote));
            }
            callback.onStatsDelivered(new RTCStatsReport(now, map));
        });
    }

    private static String candidateType(String sdp) {
        int i = sdp.indexOf(" typ ");
        if (i < 0) return "host";
        String rest = sdp.substring(i + 5);
        int sp = rest.indexOf(' ');
        return sp < 0 ? rest : rest.substring(0, sp);
    }

    // ---- teardown ----

    public void close() {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) return;
            PeerConnection other = linked;
            linked = null;
            if (other != null) other.remoteGone();
            for (DataChannel ch : new ArrayList<>(channels.values())) ch.setState(DataChannel.State.CLOSED);
            iceState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
            signalingState = SignalingState.CLOSED;
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        BY_UFRAG.remove(localUfrag);
    }
}
