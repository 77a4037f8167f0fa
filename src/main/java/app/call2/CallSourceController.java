/*
 * Runs one side of a WebRTC video call: it opens a camera only for the caller, builds an RtcClient
 * on connect or when a remote description arrives first, and passes SDP and ICE candidates to and
 * from a CallEventListener under role 3. Remote video goes through a proxy sink that is created
 * before any renderer exists and is pointed at the SurfaceViewRenderer once setRenderer runs. The
 * peerClient, eglBase and disconnected fields are shared state. setRenderer needs the eglBase that
 * createPeerClient makes, so connect or setRemoteDescription must come first. Once connected,
 * stats are polled and round-trip times are forwarded to the listener.
 */
package app.call2;

import rtc.RtcClient;
import rtc.RtcClient.RtcClientListener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnovio.im.chat.ChatConfig;
import com.elnovio.synchshare.ScreenShareController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

import source.CallEventListener;
import source.CallEvents;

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

public class CallSourceController implements RtcClientListener, CallEvents {

    private static final String TAG = "SSSourceController";

    private SurfaceViewRenderer remoteRenderer;
    private RtcClient peerClient;
    /**
     * Set only by reportErrorOnce and never cleared here; it blocks later error reports, stops
     * stats scheduling and makes isReady return false.
     */
    private boolean disconnected;

    /**
     * The proxy goes into the sink list in the constructor, so the peer connection can be built
     * with a stable sink before any renderer exists. setRenderer only retargets it later.
     */
    private final SinkProxy sinkProxy = new SinkProxy();
    /**
     * Holds only the proxy and is passed to createPeerConnection as the list of remote video
     * sinks.
     */
    private final List sinks = new ArrayList();

    /**
     * Stays null for the callee, and also for the caller when no camera could be opened.
     */
    private VideoCapturer videoCapturer;
    private int videoHeight = 480;
    private int videoWidth = 640;

    private  Context context;
    private  long callId;
    private  boolean isCaller;
    private  CallEventListener callEvents;
    private  EglBase eglBase;

    /**
     * Used in the quality config and applied again through setVideoMaxBitrate after every local
     * description.
     */
    private int maxBitrate = 800;


    public CallSourceController(Context context, boolean isCaller, long callId, CallEventListener callEvent){
        this.context = context;
        this.callId = callId;
        this.isCaller = isCaller;
        this.callEvents = callEvent;

        sinks.add(sinkProxy);
        // Only the caller captures video; the callee passes a null capturer to the peer
        // connection.
        if (isCaller){
            // Prefer the Camera2 API where the device supports it.
            if (Camera2Enumerator.isSupported(this.context)) {
                videoCapturer = createCapturer(new Camera2Enumerator(this.context));
            }else{
                videoCapturer = createCapturer(new Camera1Enumerator(true));
            }
        }
    }



    /**
     * Makes two passes over the device names, front-facing cameras first, and returns the first
     * capturer the enumerator actually creates. For example, with devices [back, front] the first
     * pass returns the front camera, and the back one is tried only if that fails.
     */
    private VideoCapturer createCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Reached when there are no devices or every createCapturer call returned null.
        return null;
    }

    // Releases the peer client and the remote renderer.
    private void releaseResources() {
        try {
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }

        if (remoteRenderer != null) {
            remoteRenderer.release();
            remoteRenderer = null;
        }
        // The EGL context goes last because the renderer was initialised with it in setRenderer.
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }}catch (Exception e){
            VideoLog.e("SSSourceControllerheron Exception thread id: "+Thread.currentThread().getId()+e.toString());
            e.printStackTrace();
        }


    }


    /**
     * The message is only logged; the listener gets a generic source error after resources are
     * released.
     */
    private void disconnectWithError(String errorMessage) {
        Log.e(TAG,"disconnectWithErrorMessage "+errorMessage);
        releaseResources();

        callEvents.onSourceError(callId,false,false);
    }


    private void createPeerClient() {
        // A new EGL context is made for each client, and setRenderer later initialises the
        // renderer with it.
        eglBase = EglBase.create();
        // Height, width and bitrate come from the fields, with VP8 video and OPUS audio; the other
        // arguments are fixed.
        RtcClient.VideoQualityConfig videoQualityConfig = new RtcClient.VideoQualityConfig(true, false, false, false,
                videoHeight, videoWidth, 26, maxBitrate, "VP8", true, false, 10,
                "OPUS", false, false, false, false, false, false, false, false,
                false, null);

        peerClient = new RtcClient(context, eglBase, videoQualityConfig, this);

        peerClient.createPeerConnectionFactory(new PeerConnectionFactory.Options());
        peerClient.setAudioLoopback(false);

        peerClient.setDiagnosticRecording(true);

        peerClient.setStreamsEnabled(true, false);

        // The STUN entry goes in first, then the TURN entry; both addresses come from the current
        // room title and use the same credentials.
        List iceServers = new LinkedList();
        String stunServer = ChatConfig.getStunServerFromUrl(ScreenShareController.getInstance().roomTitle);
        String turnServer = ChatConfig.getTurnServerFromUrl(ScreenShareController.getInstance().roomTitle);
        iceServers.add(new PeerConnection.IceServer(stunServer, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        iceServers.add(new PeerConnection.IceServer(turnServer, ChatConfig.TURN_SERVER_NAME, ChatConfig.TURN_SERVER_PSW, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
        peerClient.createPeerConnection(null, sinks,videoCapturer,iceServers);
        // Only the caller sends an offer; the callee waits for setRemoteDescription, which creates
        // the answer.
        if (isCaller){
            peerClient.createOffer();
        }

    }

    // Disconnects on the first error only.
    private void reportErrorOnce(String msg) {
        if (!disconnected) {
            disconnected = true;
            disconnectWithError(msg);
        }
    }

    private void scheduleConnectionCheck() {
        // The state is checked when the runnable runs on the UI thread, because the call may have
        // closed or failed after it was posted.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient != null && !disconnected) {
                    long delayTime =  2000;
                    // Requests stats every 2000 ms; each report arrives in onStatsDelivered.
                    peerClient.enableStatsEvents((int) delayTime);
                } else {
                    Log.w(TAG, "Call is connected in closed or error state");
                }
            }
        });
    }

    public void pauseVideo(){
        if(peerClient!=null){
                peerClient.stopVideoSource();

        }

    }
    public void resumeVideo(){
        if(peerClient!=null){
            // A failure to restart the video source is printed and swallowed, so the caller is not
            // told.
            try {
                peerClient.startVideoSource();
            }catch (Exception e){
                e.printStackTrace();
            }


        }

    }
    public void stopCall(){
        // Only disconnects the client; objects are freed later by close, dispose or an error.
        if (peerClient != null) peerClient.disconnect();

    }


    @Override
    public void onLocalDescription(RtcClient rtcClient, SessionDescription sdp, boolean isDesktop) {
        // The local SDP is sent under role 3 with this call id, and the bitrate cap is applied
        // once the description exists.
        callEvents.onLocalSdp(sdp,3,callId,isDesktop,false);
        if (peerClient!=null){
            peerClient.setVideoMaxBitrate(maxBitrate);
        }

    }

    @Override
    public void addCandidate(IceCandidate iceCandidate,int role) {
        // Candidates for any other role belong to a different controller and are ignored.
        if (role!=3){
            return;
        }

        // A candidate that arrives before the client exists is dropped and reported; this path
        // does not set the disconnected flag.
        if (peerClient == null) {
            VideoLog.e("SSSourceController onCandidate normalClient == null");
            callEvents.onSourceError(callId,false,false);
            return;
        }

        peerClient.addRemoteIceCandidate(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
    }

    @Override
    public void onPeerConnectionClosed() {
        VideoLog.e("SSSourceControllerheron----onPeerConnectionClosed");
    }

    @Override
    public void startCapture(Context context) {

    }


    @Override
    public void onStatsDelivered(final RTCStatsReport report) {


        // Scans every stats entry whose id contains "RTCIceCandidatePair" and reads its
        // currentRoundTripTime, using 0.0 when it is absent or unparsable. Each non-zero value
        // causes one onAudioLevel call. For example, with two pairs reporting 0.05 and nothing,
        // there is a single call with 0.05.
        final Map<String, RTCStats> statsMap = report.getStatsMap();
        Object delayObj = null;
        double delayTime = 0;

        for (Object statsId:
                statsMap.keySet()) {
            if (((String) statsId).contains("RTCIceCandidatePair")){
                RTCStats stats = statsMap.get((String) statsId);
                delayObj = stats.getMembers().get("currentRoundTripTime");
                delayTime = StringUtils.parseDoubleFromObject(delayObj,0.0);

                if (delayTime!=0.0){
                    if (callEvents!=null){
                        callEvents.onAudioLevel(delayTime);
                    }
                }

            }


        }

    }


	@Override
	public void onIceConnected() {
	    VideoLog.e("SSSourceControlleronIceConnected");
	}


	@Override
	public void onIceDisconnected() {
        VideoLog.e("SSSourceControlleronIceDisconnected");
	}

    @Override
    public void setCaptureIntent(Intent intent) {

    }


    @Override
    public void onCameraError(int cameraCount) {
        // Frees everything but does not notify the listener or set the disconnected flag; isReady
        // still turns false because peerClient becomes null.
        releaseResources();
    }

    @Override
    public void onFrameStats(int frameCount, int pps, int rank) {
    }

    @Override
    public void close(int reason) {
        // The reason code is not used.
        releaseResources();
    }

    @Override
    public void onVideoPauseChanged(boolean isPause) {
        if (isPause){
            pauseVideo();
        }else{
            resumeVideo();
        }
    }

    @Override
    public void onDisconnected(final RtcClient rtcClient) {
        VideoLog.e("SSSourceControllerheron----onDisconnected");
    }


    @Override
    public void connect(final boolean audio, final boolean video) {
        // The audio and video flags are not used; a client is created only if none exists, so
        // repeated calls do nothing.
        if (peerClient == null) {
            createPeerClient();
        }
    }


    @Override
    public void setRenderer( SurfaceViewRenderer remoteRenderer) {
        // A null renderer is ignored. The renderer is initialised against the client's EGL
        // context, scaled with aspect fill and mirrored, and only then is the proxy pointed at it,
        // so frames start reaching it from that point.
        if (remoteRenderer != null){

            remoteRenderer.init(eglBase.getEglBaseContext(), null);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteRenderer.setEnableHardwareScaler(false);
            remoteRenderer.setMirror(true);
            this.remoteRenderer = remoteRenderer;
            sinkProxy.setTarget(remoteRenderer);
        }
    }

    @Override
    public void onPeerError(RtcClient rtcClient, final String error) {
        // Only the first peer error leads to teardown and a listener callback.
        reportErrorOnce(error);
    }

    @Override
    public void setMicVolume(int rtcType) {

    }

    /**
     * Unlike releaseResources, exceptions are not caught here.
     */
    @Override
    public void dispose() {
        // Closes through a local copy and clears the field.
        RtcClient localClient = peerClient;
        if (localClient != null) {
            localClient.close();
            peerClient = null;
        }

        if (remoteRenderer != null) {
            remoteRenderer.release();
            remoteRenderer = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    @Override
    public void setMuted(boolean isInConference, boolean paused) {

    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public void onLocalIceCandidate(RtcClient rtcClient, IceCandidate iceCandidate) {
        // Each local candidate is sent under the same role 3 that addCandidate accepts.
        callEvents.onLocalCandidate(iceCandidate,3,callId,false);

    }

    @Override
    public void setRemoteDescription(SessionDescription sdp, boolean hasVideo, int role) {
        VideoLog.e("SSSourceController onRemoteSDP rtcType:"+role+"  isOffer:"+hasVideo);
        // Descriptions for other roles are ignored, which matches the filter in addCandidate.
        if (role != 3) {
            return;
        }
        // The callee can get the remote offer before connect has run. In that case the
        // client is created here, so the description has somewhere to go.
        if (peerClient == null) {
            createPeerClient();
        }

        peerClient.setRemoteDescription(sdp);
        // The log labels hasVideo as isOffer; an answer is created only when it is true, after the
        // remote description has been set.
        if (hasVideo){
            peerClient.createAnswer();
        }
    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onConnected(RtcClient rtcClient) {
        // Notifies the listener first, then starts the periodic stats polling.
        callEvents.onConnected(callId,false,false);
        scheduleConnectionCheck();
    }

    @Override
    public boolean isReady() {
        // True between client creation and the first error or release.
        return peerClient != null && !disconnected;
    }

    @Override
    public void stopScreen() {
        // Only the local video source is paused; the connection stays open.
        pauseVideo();
    }

    @Override
    public void setLightEnabled(boolean enabled) {
    }

    public void startCamera() {
        resumeVideo();
    }

    public void switchCamera() {
        // Does nothing when there is no capturer, as for the callee; with a null handler, no
        // result callback is delivered.
        if (videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }
    }

    /**
     * Forwards decoded frames to whatever sink is current. Both methods are synchronized, so a
     * retarget from setRenderer and a frame delivery cannot overlap. Frames are dropped until a
     * renderer is attached.
     */
    private static class SinkProxy implements VideoSink {

        private VideoSink target;

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            VideoSink currentTarget = target;
            if (currentTarget == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }

            currentTarget.onFrame(frame);
        }
    }

}
