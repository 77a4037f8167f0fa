/*
 * Runs a multi-peer WebRTC call. It checks audio permissions and sets up renderers, one
 * PeerConnectionFactory, the local audio track and optional camera capture, then keeps one
 * CinemaRoomHelper per remote uid in peerConnections and routes signaling, media and data-channel
 * traffic to them. Almost all WebRTC work is queued on a single-thread executor, so factory
 * creation, capture start and audio track creation run strictly in the order
 * checkPermissionsAndStart submits them. Per-peer events return through PeerObserver or
 * ReconnectObserver, and device errors through the audio error handlers, to the three listeners
 * held here. disposeAll closes every peer, releases renderers and queues the final teardown before
 * shutting the executor down.
 */
package app.rtc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.projection.MediaProjection;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import logging.Logger;

import sync.SendWindow;

import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

import app.video.SynchStats;

import server.ServerRegion;

import com.elnovio.basic.DebugLogger;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RtcCallManager {
	/**
	 * Checked by checkPermissionsAndStart; a single ungranted entry stops the whole setup.
	 */
	private static final String[] AUDIO_PERMISSIONS = new String[] { 
		"android.permission.MODIFY_AUDIO_SETTINGS",
        "android.permission.RECORD_AUDIO",
        "android.permission.INTERNET"
    };
	private static int PERMISSION_REQUEST_CODE = 1001;

	private static String[] STORAGE_PERMISSIONS = new String[] {
		"android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.CAMERA"
	};

	private static String[] CAMERA_PERMISSIONS = new String[] { 
		"android.permission.CAMERA",
		"android.permission.MODIFY_AUDIO_SETTINGS",
		"android.permission.RECORD_AUDIO",
		"android.permission.CAPTURE_VIDEO_OUTPUT"
	};

	/**
	 * Device and factory failures; every call to these methods in this code is posted to the UI
	 * thread first.
	 */
	public interface CallStateListener {
		void onFactoryError();

		void onAudioRecordError();

		void onAudioError();

		void onVideoCaptureError();
	}

	/**
	 * Per-peer traffic and errors, called by the observers directly with no thread switch, so
	 * implementations run on whatever thread raises the connection event. byStats is true only for
	 * stats errors.
	 */
	public interface CallMessageListener {
		void onSignalingMessage(String message);

		void onBinaryMessage(long peerId, byte[] data);

		void onRemoteAudioState(long peerId, boolean status);

		void onPeerError(long peerId, boolean byStats, String description);

		void onPeerConnected(long peerId);
	}

	/**
	 * Single worker for WebRTC calls. Tasks run one at a time in submission order, which is what
	 * lets later tasks assume the factory and tracks already exist. After disposeAll shuts it
	 * down, further execute calls are rejected with RejectedExecutionException.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private boolean videoEnabled;
	private boolean audioEnabled = true;
	private MediaConstraints audioConstraints;

	/**
	 * Written on the executor and read from caller threads in addPeerConnection and reconnectPeer,
	 * hence volatile. It is null until the queued factory task has run and again after teardown.
	 */
	private volatile PeerConnectionFactory peerConnectionFactory;
	private MediaConstraints sdpConstraints;
	private VideoCapturer videoCapturer = null;
	private long roomId;
	private int mediaMode;
	/**
	 * Built once in initializeCall; initConstraints, the factory task and every peer read codec,
	 * audio-processing and bitrate choices from it, so it must exist before any of them run.
	 */
	volatile CinemaRoomHelper.PeerConnectionParams mediaOptions;
	private long connectStartTime = 0;
	private boolean useScreenCapture = false;
	private int videoFps = 20;
	private Intent mediaProjectionIntent = null;
	private int screenCaptureResult;
	private VideoSource videoSource;
	private boolean videoCaptureStopped;
	
	private Activity activity;
	private Context context;
	private boolean useIsac;
	/**
	 * Lets only the first reportCallError lead to disposeAll; it is reset each time a factory is
	 * created.
	 */
	private boolean errorReported;
	private EglBase eglBase;
	private SurfaceTextureHelper surfaceTextureHelper;
	/**
	 * Created on the executor and shared by every peer through the observers' getLocalAudioTrack;
	 * it stays null until createAudioTrack's task succeeds.
	 */
	volatile AudioTrack localAudioTrack;
	private volatile AudioSource audioSource;
	/**
	 * Start as the clamped display size from checkPermissionsAndStart, are copied into
	 * mediaOptions, and are overwritten by initConstraints when capture is enabled.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Carries the local camera track's frames to localRenderer, the target set in
	 * checkPermissionsAndStart; each remote peer gets its own separate proxy.
	 */
	private VideoSinkProxy remoteVideoProxy = new VideoSinkProxy();
	/**
	 * uid (boxed Long) to CinemaRoomHelper, one entry per remote peer; adding or reconnecting an
	 * existing uid closes and replaces its entry.
	 */
	volatile Hashtable peerConnections = new Hashtable();
	VideoTrack localVideoTrack;
	/**
	 * Last requested mute state. It is reapplied to the local track whenever a peer is added or
	 * reconnected, and setRemoteDescription reuses it when it rebuilds a peer.
	 */
	private boolean audioMuted = true;
	/**
	 * Renderers currently assigned, keyed by uid; each came out of remoteRenderers and goes back
	 * there on release.
	 */
	private Hashtable pendingRenderers = new Hashtable();
	/**
	 * Pool of free renderers for remote peers. acquireRenderer takes from the front and
	 * releaseRenderer appends, so a freed renderer is handed out last.
	 */
	private ArrayList remoteRenderers;
	private SurfaceViewRenderer localRenderer;
	SignalingListener eventListener;
	CallMessageListener messageListener;
	private RecordedAudio audioSamplesRecorder;
	private CountDownTimer timeoutTimer;
	private int mediaServerType = 0;
	private int bizType = 0;
	/**
	 * Connection settings per uid saved by addPeerConnection so reconnectPeer can rebuild the same
	 * peer later.
	 */
	public Hashtable participantInfos = new Hashtable();
	CallStateListener stateListener;
	private SignalingListener.PeerInfo peerConfig;

	/**
	 * Forwards frames to a swappable sink. Both methods share the object lock, so once setTarget
	 * has returned no frame reaches the previous sink. Frames that arrive with no target are
	 * logged and dropped.
	 */
	public static class VideoSinkProxy implements VideoSink {
		private VideoSink target;

		@Override
		public synchronized void onFrame(VideoFrame frame) {
			if (this.target == null) {
				Logging.d("sloth, ->>MutilManager", "Dropping frame in proxy because target is null.");
			} else {
				this.target.onFrame(frame);
			}
		}

		public synchronized void setTarget(VideoSink target) {
			this.target = target;
		}
	}

	/**
	 * Everything starts here: bizType is read from SynchStats and checkPermissionsAndStart runs
	 * synchronously. The listeners and renderers passed in must therefore be ready before
	 * construction. A missing permission shows a Toast, which Android only allows on a thread with
	 * a Looper.
	 */
	public RtcCallManager(
			Activity activity, 
			Context context, 
			SignalingListener sharedEventListener, 
			SurfaceViewRenderer localRender, 
			ArrayList remoteRenderers, 
			boolean videoCallEnabled,
			long roomId, 
			int mediaMode, 
			int mediaServerType, 
			CallMessageListener messageListener,
			 CallStateListener stateListener) {
		this.activity = activity;
		this.context = context;
		this.localRenderer = localRender;
		this.remoteRenderers = remoteRenderers;
		this.eventListener = sharedEventListener;
		this.videoEnabled = videoCallEnabled;
		this.roomId = roomId;
		this.mediaMode = mediaMode;
		this.mediaServerType = mediaServerType;
		this.messageListener = messageListener;
		this.stateListener = stateListener;
		this.bizType = SynchStats.getAudioRtcScore();
		this.checkPermissionsAndStart();
	}

	/**
	 * Fixed to true, so the Camera2 texture check always passes and Camera1 is built in texture
	 * mode.
	 */
	private boolean isTextureCaptureSupported() {
		return true;
	}

	/**
	 * Runs on the executor, behind the factory task. With no factory it returns quietly without
	 * notifying anyone. If the source or track comes back null, or creation throws, onAudioError
	 * is posted to the UI thread. The track starts enabled according to audioEnabled, and
	 * setAudioMute later toggles it.
	 */
	private void createAudioTrack() {
		this.executor.execute(() -> {
            try {
				if (RtcCallManager.this.peerConnectionFactory == null) {
					return;
				}

				RtcCallManager.this.audioSource = RtcCallManager.this.peerConnectionFactory.createAudioSource(RtcCallManager.this.audioConstraints);
				if (RtcCallManager.this.audioSource != null) {
					RtcCallManager.this.localAudioTrack = RtcCallManager.this.peerConnectionFactory.createAudioTrack("ARDAMSa0", RtcCallManager.this.audioSource);
					if (RtcCallManager.this.localAudioTrack != null) {
						RtcCallManager.this.localAudioTrack.setEnabled(RtcCallManager.this.audioEnabled);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 音频源或音频轨道创建失败
			UiUtils.runOnUiThread(() -> {
				Logger.log("sloth, ->>MutilManager, createAudioTrack Error audioSource: " + RtcCallManager.this.audioSource + " localAudioTrack: " + RtcCallManager.this.localAudioTrack);
				if (RtcCallManager.this.stateListener != null) {
					RtcCallManager.this.stateListener.onAudioError();
				}
			});
        });
	}

	/**
	 * Makes two passes over the enumerator's devices: the first front-facing camera whose capturer
	 * can be created wins, otherwise the first other camera. The result is null when no device
	 * yields a capturer, including an empty device list. Example: devices listed back then front
	 * give the front capturer even though it comes second.
	 */
	private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
		String[] deviceNames = enumerator.getDeviceNames();
		Logging.d("sloth, ->>MutilManager", "Looking for front facing cameras.");
		String[] captureDeviceName = deviceNames;
		int captureDevice = deviceNames.length;

		int cameraName;
		CameraVideoCapturer capturer;
		for (cameraName = 0; cameraName < captureDevice; ++cameraName) {
			String deviceName = captureDeviceName[cameraName];
			if (enumerator.isFrontFacing(deviceName)) {
				Logging.d("sloth, ->>MutilManager", "Creating front facing camera capturer.");
				capturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler) null);
				if (capturer != null) {
					return capturer;
				}
			}
		}

		Logging.d("sloth, ->>MutilManager", "Looking for other cameras.");
		captureDevice = deviceNames.length;

		for (cameraName = 0; cameraName < captureDevice; ++cameraName) {
			String deviceName = deviceNames[cameraName];
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d("sloth, ->>MutilManager", "Creating other camera capturer.");
				capturer = enumerator.createCapturer(deviceName, (CameraVideoCapturer.CameraEventsHandler) null);
				if (capturer != null) {
					return capturer;
				}
			}
		}

		return null;
	}

	/**
	 * Must run after the capturer is created, because isVideoCaptureEnabled needs a non-null
	 * capturer. With no capturer the capture size keeps its earlier value and offers do not ask
	 * for video.
	 */
	private void initConstraints() {
		int videoWidth = 0;
		int videoHeight = 0;
		int fps = 0;
		if (this.isVideoCaptureEnabled()) {
			videoWidth = this.mediaOptions.videoWidth;
			videoHeight = this.mediaOptions.videoHeight;
			fps = this.mediaOptions.videoFps;
			// Unset resolution falls back to 1280x720, unset frame rate to 24.
			this.videoWidth = videoWidth != 0 && videoHeight != 0 ? videoWidth : 1280;
			this.videoHeight = videoWidth != 0 && videoHeight != 0 ? videoHeight : 720;
			this.videoFps = fps != 0 ? fps : 24;
			Logging.d("sloth, ->>MutilManager", "Capturing format: " + this.videoWidth + "x" + this.videoHeight + "@" + this.videoFps);
		}

		this.audioConstraints = new MediaConstraints();
		// Read when createAudioTrack builds the audio source, so these switches only affect
		// sources created after this point.
		if (this.mediaOptions.noAudioProcessing) {
			Log.d("sloth, ->>MutilManager", "Disabling audio processing");
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
		}

		this.sdpConstraints = new MediaConstraints();
		this.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		// Peers are asked for video only when this side actually captures video.
		this.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(this.isVideoCaptureEnabled())));
	}

	/**
	 * Runs on the executor inside recreatePeerConnectionFactory. The input-audio recorder is made
	 * before the audio device module because the module's builder takes it as its samples
	 * callback; when saving is off, or OpenSL ES is requested, none is created. With hardware
	 * acceleration the codec factories use eglBase's context, so eglBase must already exist, as
	 * checkPermissionsAndStart ensures.
	 */
	private void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
		this.errorReported = false;
		this.useIsac = this.mediaOptions.audioCodec != null && this.mediaOptions.audioCodec.equals("ISAC");
		if (this.mediaOptions.saveInputAudioToFile) {
			if (!this.mediaOptions.useOpenSles) {
				Log.d("sloth, ->>MutilManager", "Enable recording of microphone input audio to file");
				this.audioSamplesRecorder = new RecordedAudio(this.executor);
			} else {
				Log.e("sloth, ->>MutilManager", "Recording of input audio is not supported for OpenSL ES");
			}
		}

		AudioDeviceModule adm = this.createAudioDeviceModule();
		if (options != null) {
			Log.d("sloth, ->>MutilManager", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
		}

		EglBase egl = this.eglBase;
		boolean enableIntelVp8Encoder = true;
		// H.264 High profile is enabled only when the configured codec string is exactly "H264
		// High".
		boolean enableH264HighProfile = "H264 High".equals(this.mediaOptions.videoCodec);
		VideoEncoderFactory defaultVideoEncoderFactory = null;
		VideoDecoderFactory defaultVideoDecoderFactory = null;
		if (this.mediaOptions.hardwareCodecAcceleration) {
			defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(egl.getEglBaseContext(), enableIntelVp8Encoder, enableH264HighProfile);
			defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(egl.getEglBaseContext());
		} else {
			defaultVideoEncoderFactory = new SoftwareVideoEncoderFactory();

			defaultVideoDecoderFactory = new SoftwareVideoDecoderFactory();

		}
		PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
				.setOptions(options)
				.setAudioDeviceModule(adm)
				.setVideoEncoderFactory(defaultVideoEncoderFactory)
				.setVideoDecoderFactory(defaultVideoDecoderFactory);

		this.peerConnectionFactory = builder.createPeerConnectionFactory();
		Log.d("sloth, ->>MutilManager", "Peer connection factory created. factory: " + this.peerConnectionFactory);
		// Released only after createPeerConnectionFactory has consumed it; moving this above the
		// build would hand the builder a released module.
		adm.release();
	}

	/**
	 * Requires screenCaptureResult to equal Activity.RESULT_OK (-1); any other value reports a
	 * call error, which disposes the whole call. Revoking the projection later also goes through
	 * reportCallError.
	 */
	private VideoCapturer createScreenCapturer() {
		if (this.screenCaptureResult != -1) {
			this.reportCallError("User didn't give permission to capture the screen.");
			return null;
		} else {
			return new ScreenCapturerAndroid(this.mediaProjectionIntent, new MediaProjection.Callback() {
				@Override
				public void onStop() {
					RtcCallManager.this.reportCallError("User revoked permission to capture the screen.");
				}
			});
		}
	}

	/**
	 * Picks a source in fixed precedence: a video file named by the launching intent's extra, then
	 * screen capture, then Camera2 when the device supports it, else Camera1. Every failure goes
	 * through reportCallError and returns null, so initConstraints later sees capture as disabled.
	 */
	private VideoCapturer createVideoCapturer() {
		String videoFileAsCamera = this.activity.getIntent().getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
		Object videoCapturer;
		if (videoFileAsCamera != null) {
			try {
				videoCapturer = new FileVideoCapturer(videoFileAsCamera);
			} catch (IOException e) {
				this.reportCallError("Failed to open video file for emulated camera");
				return null;
			} catch (Exception e) {
				this.reportCallError("Failed to open video file for emulated camera");
				return null;
			}
		} else if (this.useScreenCapture) {
			return this.createScreenCapturer();
		} else if (this.isCamera2Supported()) {
			if (!this.isTextureCaptureSupported()) {
				this.reportCallError("Camera2 only supports capturing to texture. ");
				return null;
			}

			Logging.d("sloth, ->>MutilManager", "Creating capturer using camera2 API.");
			videoCapturer = this.createCameraCapturer((CameraEnumerator) (new Camera2Enumerator(this.context)));
		} else {
			Logging.d("sloth, ->>MutilManager", "Creating capturer using camera1 API.");
			videoCapturer = this.createCameraCapturer((CameraEnumerator) (new Camera1Enumerator(this.isTextureCaptureSupported())));
		}

		if (videoCapturer == null) {
			this.reportCallError("Failed to open camera");
			return null;
		} else {
			return (VideoCapturer) videoCapturer;
		}
	}

	/**
	 * Logs and tears the whole call down through disposeAll; it is reached only via
	 * reportCallError, whose flag limits it to once per factory.
	 */
	private void reportCriticalError(String errorMessage) {
		Log.e("sloth, ->>MutilManager", "Critical error: " + errorMessage);
		this.disposeAll();
	}

	/**
	 * Real metrics include the areas taken by system bars, giving the full panel size in pixels.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this.activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getRealMetrics(outMetrics);
		return outMetrics;
	}

	/**
	 * Each trial ends in a slash so entries concatenate directly. With both flags on, the result
	 * is FlexFEC's two entries, then IntelVP8, then MinimizeResamplingOnMobile. With both off, it
	 * is just the IntelVP8 entry.
	 */
	private static String buildFieldTrials(CinemaRoomHelper.PeerConnectionParams peerConnectionParameters) {
		String fieldTrials = "";
		if (peerConnectionParameters.videoFlexFecEnabled) {
			fieldTrials = fieldTrials + "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
			Log.d("sloth, ->>MutilManager", "Enable FlexFEC field trial.");
		}

		fieldTrials = fieldTrials + "WebRTC-IntelVP8/Enabled/";
		if (peerConnectionParameters.disableWebRtcGainControl) {
			fieldTrials = fieldTrials + "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
			Log.d("sloth, ->>MutilManager", "Disable WebRTC AGC field trial.");
		}

		return fieldTrials;
	}

	/**
	 * Moves the first free renderer into pendingRenderers under uid; null when none is free. This
	 * is synchronized with releaseRenderer so the two lists stay consistent.
	 */
	private synchronized SurfaceViewRenderer acquireRenderer(long uid) {
		SurfaceViewRenderer sink = null;
		if (!this.remoteRenderers.isEmpty()) {
			// Taking index 0 hands renderers out in the order the caller listed them.
			sink = (SurfaceViewRenderer) this.remoteRenderers.remove(0);
			this.pendingRenderers.put(Long.valueOf(uid), sink);
		}
		return sink;
	}

	/**
	 * Returns uid's renderer to the end of the free pool. A uid with no assigned renderer is
	 * ignored, so a second call for the same uid does nothing.
	 */
	private synchronized void releaseRenderer(long uid) {
		if (this.pendingRenderers.containsKey(Long.valueOf(uid))) {
			this.remoteRenderers.add((SurfaceViewRenderer) this.pendingRenderers.get(Long.valueOf(uid)));
			this.pendingRenderers.remove(Long.valueOf(uid));
		}

	}

	/**
	 * Builds mediaOptions from fixed values, the current capture size and fps, and the launching
	 * intent's boolean extras, all defaulting to false. Order matters here. The capturer must
	 * exist before initConstraints, and the two executor tasks queued at the end run WebRTC global
	 * initialization before the factory is built.
	 */
	private void initializeCall() {
		Intent intent = this.activity.getIntent();

		CinemaRoomHelper.VideoCaptureParams videoCaptureParams = new CinemaRoomHelper.VideoCaptureParams(
				true,
				-1,
				-1,
				"raw",
				false,
				-1
		);
		this.mediaOptions = new CinemaRoomHelper.PeerConnectionParams(
				videoEnabled,
				false,
				false,
				videoWidth,
				videoHeight,
				videoFps,
				800,
				"VP8",
				true,
				false,
				12,
				"OPUS",
				intent.getBooleanExtra("com.elnovio.im.NOAUDIOPROCESSING", false),
				intent.getBooleanExtra("org.appspot.apprtc.AECDUMP", false),
				intent.getBooleanExtra("org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE", false),
				intent.getBooleanExtra("com.elnovio.im.OPENSLES", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false),
				intent.getBooleanExtra("org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL", false),
				intent.getBooleanExtra("org.appspot.apprtc.ENABLE_RTCEVENTLOG", false),
				videoCaptureParams
		);

		this.peerConfig = new SignalingListener.PeerInfo(this.roomId, this.videoEnabled);
		if (this.videoEnabled) {
			this.videoCapturer = this.createVideoCapturer();
		}

		this.initConstraints();

		String fieldTrials = buildFieldTrials(this.mediaOptions);
		Log.d("sloth, ->>MutilManager", "Initialize WebRTC. Field trials: " + fieldTrials);
		this.executor.execute(() -> {
			PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RtcCallManager.this.context).setFieldTrials(fieldTrials).setEnableInternalTracer(true).createInitializationOptions());
		});
		this.recreatePeerConnectionFactory(new PeerConnectionFactory.Options());
	}

	/**
	 * True only when video was requested and a capturer was actually created.
	 */
	private boolean isVideoCaptureEnabled() {
		return this.mediaOptions.videoCallEnabled && this.videoCapturer != null;
	}

	/**
	 * Posts to the UI thread, where the errorReported check lets only the first error reach
	 * reportCriticalError; later errors are dropped until a new factory resets the flag.
	 */
	private void reportCallError(final String errorMessage) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!RtcCallManager.this.errorReported) {
					RtcCallManager.this.errorReported = true;
					RtcCallManager.this.reportCriticalError(errorMessage);
				}

			}
		});
	}

	private boolean isCamera2Supported() {
		return Camera2Enumerator.isSupported(this.context);
	}

	/**
	 * Builds and registers a connection to uid using the current factory. Before the factory task
	 * has finished it does nothing except, for an initiator, log a debug event. An existing
	 * connection for uid is closed and replaced, and its renderer returns to the pool first, so
	 * the replacement can be given a renderer again. Only the initiator creates an offer here.
	 */
	public void addPeerConnection(long uid, boolean isInitiator, boolean muted, int forceRelay, String serverUrl, String roomToken) {
		if (this.peerConnectionFactory == null) {
			if (isInitiator) {
				DebugLogger.logEvent("synch_remote_sdp_initiator_null");
			}
		} else {

			this.audioMuted = muted;
			if (this.peerConnections.containsKey(uid)) {
				this.removePeerConnection(uid);
			}

			CinemaRoomHelper peerConnectionClient = new CinemaRoomHelper(
					this.context,
					this.peerConnectionFactory,
					this.mediaOptions,
					new PeerObserver(this, uid, isInitiator),
					this.executor,
					this.videoEnabled
			);
			List videoSinks = new ArrayList<>();
			if (this.videoEnabled) {
				RtcCallManager.VideoSinkProxy proxy = new RtcCallManager.VideoSinkProxy();
				// When no renderer is free the proxy keeps a null target, and this peer's frames
				// are dropped.
				VideoSink sink = this.acquireRenderer(uid);
				Logger.log("sloth, ---------->>addOnePeerConnection sink:  " + sink);
				proxy.setTarget(sink);
				videoSinks.add(proxy);
			}

			List iceServers = new LinkedList<>();
			String stunServer = ChatConfig.getStunServerFromUrl(serverUrl);
			String turnServer = ChatConfig.getTurnServerFromUrl(serverUrl);
			// Role 1 marks the initiator and 2 the other side.
			int channelRole = isInitiator ? 1 : 2;
			// forceRelay is collapsed to a 0/1 flag here, so 3 becomes 1 and -1 becomes 0, while
			// storeParticipantInfo keeps the raw value.
			peerConnectionClient.configure(
					false,
					ServerRegion.getRegion(this.mediaServerType),
					channelRole,
					roomToken,
					uid,
					forceRelay <= 0 ? 0 : 1,
					turnServer
			);
			Logger.log("sloth  多人语音使用服务器的中继地址 forceRelay： " + forceRelay + "  turn服务器地址: " + turnServer);
			// The STUN and TURN entries are both derived from serverUrl and use the same
			// credentials.
			iceServers.add(
					new PeerConnection.IceServer(
							stunServer,
							ChatConfig.TURN_SERVER_NAME,
							ChatConfig.TURN_SERVER_PSW,
							PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
					)
			);
			iceServers.add(
					new PeerConnection.IceServer(
							turnServer,
							ChatConfig.TURN_SERVER_NAME,
							ChatConfig.TURN_SERVER_PSW,
							PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
					)
			);
			SignalingListener.SdpBundle bundle = new SignalingListener.SdpBundle(iceServers, isInitiator, null, null);

			peerConnectionClient.createPeerConnection(videoSinks, bundle, this.sdpConstraints);

			this.peerConnections.put(uid, peerConnectionClient);
			//存储连麦用户当前的服务器地址
			this.storeParticipantInfo(uid, forceRelay, serverUrl, roomToken);
			// Reapplies the stored mute state to the one shared local track; muting belongs to
			// that track, not to this peer.
			this.setAudioMute(audioMuted);

			if (isInitiator) {
				peerConnectionClient.createOffer();
			}
			this.connectStartTime = System.currentTimeMillis();
		}

	}

	/**
	 * Does nothing when there are no peers. A copy of the current peers is iterated later on the
	 * executor, and each client's failure is logged and skipped.
	 */
	public void setVideoBitrate(final int kbps) {
		if (this.peerConnections != null && !this.peerConnections.isEmpty()) {
			// Copying first keeps the later iteration unaffected by peers added or removed before
			// the task runs.
			final Collection clients = new ArrayList(this.peerConnections.values());
			this.executor.execute(() -> {
                Iterator clientIterator = clients.iterator();

                while(clientIterator.hasNext()) {
                    CinemaRoomHelper client = (CinemaRoomHelper)clientIterator.next();
                    if (client != null) {
                        try {
                            client.setVideoBitrate(kbps);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
		}

	}

	/**
	 * Builds the Java audio device module with this manager's record and playback error handlers
	 * and the optional samples recorder. Hardware echo cancellation and noise suppression stay on
	 * unless the intent disabled them. The preferred input device from AppRTCAudioManager is
	 * applied when there is one; a failure there is printed and the module is still returned.
	 */
	AudioDeviceModule createAudioDeviceModule() {
		if (!this.mediaOptions.useOpenSles) {
			Log.w("sloth, ->>MutilManager", "External OpenSLES ADM not implemented yet.");
		}

		AudioRecordErrorHandler audioRecordErrorHandler = new AudioRecordErrorHandler(this);
		AudioTrackErrorHandler audioTrackErrorHandler = new AudioTrackErrorHandler(this);
		AudioDeviceInfo audioInDevice = AppRTCAudioManager.getInstance().getPreferredInputDevice();
		JavaAudioDeviceModule module = JavaAudioDeviceModule.builder(this.context)
				.setSamplesReadyCallback(this.audioSamplesRecorder)
				.setUseHardwareAcousticEchoCanceler(!this.mediaOptions.disableBuiltInAec)
				.setUseHardwareNoiseSuppressor(!this.mediaOptions.disableBuiltInNs)
				.setAudioRecordErrorCallback(audioRecordErrorHandler)
				.setAudioTrackErrorCallback(audioTrackErrorHandler)
				.createAudioDeviceModule();

		if (audioInDevice != null) {
			try {
				module.setPreferredInputDevice(audioInDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return module;
	}

	/**
	 * Queued on the executor, so it runs after any earlier tasks, and the old factory is disposed
	 * before the new one is built. If building leaves the field null, onFactoryError is posted to
	 * the UI thread. Peers created from the old factory are not touched here.
	 */
	public void recreatePeerConnectionFactory(final PeerConnectionFactory.Options options) {
        this.executor.execute(() -> {
            if (RtcCallManager.this.peerConnectionFactory != null) {
                try {
					RtcCallManager.this.peerConnectionFactory.dispose();
					RtcCallManager.this.peerConnectionFactory = null;
                } catch (Exception e) {
					e.printStackTrace();
				}
            }

            RtcCallManager.this.createPeerConnectionFactory(options);
			if (RtcCallManager.this.peerConnectionFactory == null) {
            	UiUtils.runOnUiThread(() -> {
					if (RtcCallManager.this.stateListener != null) {
						RtcCallManager.this.stateListener.onFactoryError();
					}
				});
			}
        });
	}


	/**
	 * Runs on the executor, after the factory task. A null capturer reports onVideoCaptureError; a
	 * missing factory returns without reporting. Capture uses videoWidth, videoHeight and videoFps
	 * as they stand when the task runs, and the resulting track feeds remoteVideoProxy and so
	 * localRenderer. A null helper, source or track, or any exception, ends in
	 * onVideoCaptureError.
	 */
	public void startVideoCapture(final VideoCapturer videoCapturer) {
		this.executor.execute(() -> {
			if (peerConnectionFactory == null || videoCapturer == null) {
				if (videoCapturer == null) {
					UiUtils.runOnUiThread(() -> {
						if (stateListener != null) {
							stateListener.onVideoCaptureError();
						}
					});
				}
				return;
			}

			surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
			videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
			if (surfaceTextureHelper != null && videoSource != null) {
				try {
					videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
					videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
					localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
					if (localVideoTrack != null) {
						localVideoTrack.setEnabled(true);
						localVideoTrack.addSink(remoteVideoProxy);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			UiUtils.runOnUiThread(() -> {
				if (stateListener != null) {
					stateListener.onVideoCaptureError();
				}
			});
		});
	}

	/**
	 * Runs in two stages. On the caller's thread, every peer is closed and all renderers are
	 * released. On the executor, after any work already queued, the audio source, capturer, video
	 * source, texture helper, timer, EGL context, factory and tracer are torn down. Each step
	 * catches its own exceptions so one failure does not stop the rest.
	 */
	public void disposeAll() {
		try {
			if (!this.peerConnections.isEmpty()) {
				Iterator connectionIterator = this.peerConnections.values().iterator();

				while (connectionIterator.hasNext()) {
					CinemaRoomHelper c = (CinemaRoomHelper) connectionIterator.next();
					if (c != null) {
						c.close();
					}
				}
			}
		} catch (Exception e) {
			VideoLog.error("\u591a\u4eba\u8bed\u97f3 disconnect" + e.toString());
		}

		try {
			if (localRenderer != null) {
				localRenderer.release();
				localRenderer = null;
			}

			if (this.remoteRenderers != null) {
				Iterator localRendererIterator = remoteRenderers.iterator();

				SurfaceViewRenderer s;
				while (localRendererIterator.hasNext()) {
					s = (SurfaceViewRenderer) localRendererIterator.next();
					s.release();
				}

				this.remoteRenderers.clear();
				this.remoteRenderers = null;
			}

			if (!this.pendingRenderers.isEmpty()) {
				Iterator pendingRenderIterator = this.pendingRenderers.values().iterator();

				while (pendingRenderIterator.hasNext()) {
					SurfaceViewRenderer s = (SurfaceViewRenderer) pendingRenderIterator.next();
					s.release();
				}

				this.pendingRenderers.clear();
				this.pendingRenderers = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A repeat call stops here, because the executor is already shut down and would reject the
		// task.
		if (this.executor.isShutdown()) {
			return;
		}
		this.executor.execute(() -> {
            try {
				Logger.logFormat("sloth, disconnect----------MutilManager is disconnect webrtc, time: %s", System.currentTimeMillis());
				// The AEC dump is stopped before the factory is disposed further down.
				if (RtcCallManager.this.peerConnectionFactory != null && RtcCallManager.this.mediaOptions.aecDump) {
					RtcCallManager.this.peerConnectionFactory.stopAecDump();
				}
				Log.d("sloth, ->>MutilManager", "Closing audio source.");
				if (RtcCallManager.this.audioSource != null) {
					RtcCallManager.this.audioSource.dispose();
					RtcCallManager.this.audioSource = null;
					Logger.log("sloth, disconnect----------MutilManager  audioSource.dispose");
				}

				Log.d("sloth, ->>MutilManager", "Stopping capture.");
				if (RtcCallManager.this.videoCapturer != null) {
					try {
						RtcCallManager.this.videoCapturer.stopCapture();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					RtcCallManager.this.videoCaptureStopped = true;
					RtcCallManager.this.videoCapturer.dispose();
					RtcCallManager.this.videoCapturer = null;
				}

				Log.d("sloth, ->>MutilManager", "Closing video source.");
				if (RtcCallManager.this.videoSource != null) {
					RtcCallManager.this.videoSource.dispose();
					RtcCallManager.this.videoSource = null;
				}

				if (surfaceTextureHelper != null) {
					try {
						surfaceTextureHelper.dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
					surfaceTextureHelper = null;
				}

				if (RtcCallManager.this.timeoutTimer != null) {
					try {
						RtcCallManager.this.timeoutTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					RtcCallManager.this.timeoutTimer = null;
				}

				RtcCallManager.this.remoteVideoProxy = null;
				try {
					RtcCallManager.this.eglBase.release();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d("sloth, ->>MutilManager", "Closing peer connection factory.");
				if (RtcCallManager.this.peerConnectionFactory != null) {
					try {
						RtcCallManager.this.peerConnectionFactory.dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
					RtcCallManager.this.peerConnectionFactory = null;
				}

				try {
					PeerConnectionFactory.stopInternalTracingCapture();
					PeerConnectionFactory.shutdownInternalTracer();
				} catch (Exception e) {
					e.printStackTrace();
				}

				VideoCallManager.clearEndCall();
            } catch (Exception e) {
            	e.printStackTrace();
			}
        });
		// Lets the queued teardown finish but accepts no new tasks; nothing here waits for that
		// teardown to complete.
		this.executor.shutdown();
	}

	/**
	 * Synchronized, and a uid with no entry is a no-op. The client is removed from the table
	 * before it is closed, and with video on its renderer goes back to the pool. Errors are
	 * printed and swallowed.
	 */
	public synchronized void removePeerConnection(long uid) {
		if (this.peerConnections != null) {
			if (!this.peerConnections.containsKey(uid)) {
				return;
			}

			try {
				CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.remove(uid);
				if (c != null) {
					c.close();
				}

				if (this.videoEnabled) {
					this.releaseRenderer(uid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A member's call ended (signal 103): its connection and renderer are released.
	 */
	public void updateMember(long uid) {
		removePeerConnection(uid);
	}

	/**
	 * Returns -1 when there are no connections, the uid is unknown or has a null client, or the
	 * lookup throws; otherwise it returns the client's own count.
	 */
	public long getBufferedAmount(long uid) {
		try {
			if (this.peerConnections == null) {
				return -1;
			}

			if (!this.peerConnections.containsKey(uid)) {
				return -1;
			}

			CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.get(uid);
			return c == null ? -1 : c.getBufferedAmount();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The value SynchStats.getAudioRtcScore returned at construction; it is not refreshed
	 * afterwards.
	 */
	public int getBizType() {
		return this.bizType;
	}

	/**
	 * Returns null for a uid that was never stored.
	 */
	public ParticipantInfo getParticipantInfo(long uid) {
		return this.participantInfos != null && this.participantInfos.containsKey(uid) ? (ParticipantInfo) this.participantInfos.get(uid) : null;
	}

	public boolean hasPeerConnection(long uid) {
		return this.peerConnections.containsKey(uid);
	}

	/**
	 * Stops with a toast at the first missing audio permission, leaving nothing initialized.
	 * Otherwise it derives the capture size from the real display and creates the EGL context that
	 * renderers, codecs and capture share. With video on it prepares the renderers, then queues
	 * factory creation, video capture and the audio track, in that order, on the executor.
	 */
	public void checkPermissionsAndStart() {
		boolean hasPermission = true;
		String[] requiredPermissions = AUDIO_PERMISSIONS;
		int permissionCount = requiredPermissions.length;

		for (int index = 0; index < permissionCount; ++index) {
			String permissionCheck = requiredPermissions[index];
			if (this.context.checkCallingOrSelfPermission(permissionCheck) != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
				break;
			}
		}

		if (!hasPermission) {

			Toast.makeText(this.context, R.string.audio_permission_denied, Toast.LENGTH_LONG).show();
			return;
		}


		DisplayMetrics displayMetrics = this.getDisplayMetrics();
		this.videoWidth = displayMetrics.widthPixels;
		this.videoHeight = displayMetrics.heightPixels;
		// A zero dimension falls back to portrait 720x1280.
		if (this.videoWidth == 0 || this.videoHeight == 0) {
			this.videoWidth = 720;
			this.videoHeight = 1280;
		}

		float displayRatio = (float) this.videoHeight / (float) this.videoWidth;
		// 将较长边限制在1920以内，保持宽高比
		if (this.videoWidth > 1920 || this.videoHeight > 1920) {
			// Example: a 1200x2400 display has ratio 2.0 and becomes 960x1920, while 2400x1200 has
			// ratio 0.5 and becomes 1920x960. A square larger than 1920 takes the else branch and
			// becomes 1920x1920.
			if (displayRatio > 1.0F) {
				this.videoHeight = 1920;
				this.videoWidth = (int) ((float) 1920 / displayRatio);
			} else {
				this.videoWidth = 1920;
				this.videoHeight = (int) ((float) 1920 * displayRatio);
			}
		}

		// Must exist before the renderers are initialized, before initializeCall hands its context
		// to hardware codec factories, and before startVideoCapture creates its texture helper.
		this.eglBase = EglBase.create();
		if (this.videoEnabled) {
			this.localRenderer.init(this.eglBase.getEglBaseContext(), (RendererCommon.RendererEvents) null);
			this.localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
			this.localRenderer.setEnableHardwareScaler(false);
			// Local camera frames reach localRenderer through this proxy once capture starts.
			this.remoteVideoProxy.setTarget(this.localRenderer);

			this.localRenderer.setMirror(true);

			Iterator localRendererIterator = this.remoteRenderers.iterator();

			while (localRendererIterator.hasNext()) {
				SurfaceViewRenderer s = (SurfaceViewRenderer) localRendererIterator.next();
				// Remote renderers share the same EGL context as the local one.
				s.init(this.eglBase.getEglBaseContext(), (RendererCommon.RendererEvents) null);
				s.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
				s.setEnableHardwareScaler(false);
				s.setMirror(true);

			}
			if (this.useScreenCapture) {
				UiUtils.runOnUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						ScreenShareController.getInstance().requestScreenCapture();
					}
				}, 300L);
			}
		}

		// Queues global initialization and factory creation; the capture and audio-track tasks
		// queued below run after them and see the new factory.
		this.initializeCall();
		if (this.videoEnabled) {
			this.startVideoCapture(this.videoCapturer);
		}

		this.createAudioTrack();
	}

	/**
	 * The settings one peer was connected with. forceRelay is stored as passed to
	 * addPeerConnection, not as the 0/1 flag given to configure.
	 */
	public static class ParticipantInfo {
		public int forceRelay;
		public String serverUrl;
		public String roomToken;

		public ParticipantInfo(int forceRelay, String serverUrl, String roomToken) {
			this.forceRelay = forceRelay;
			this.serverUrl = serverUrl;
			this.roomToken = roomToken;
		}
	}

	/**
	 * Runs on the executor. When uid has no connection, one is rebuilt through reconnectPeer as
	 * the non-initiator, with the current mute state and the stored server settings, so a
	 * description arriving for a closed or unknown peer still gets a connection. If none can be
	 * built because there is no factory, the description is dropped with a debug event.
	 */
	public void setRemoteDescription(final long uid, final SessionDescription sdp) {

        this.executor.execute(() -> {
            if (!peerConnections.containsKey(uid) || peerConnections.get(uid) == null) {
                // 已经关闭当前用户连接对象，这里创建一个
                reconnectPeer(uid, false, audioMuted);
            }
            CinemaRoomHelper client = (CinemaRoomHelper) peerConnections.get(uid);
            if (client == null) {
                DebugLogger.logEvent("synch_remote_sdp_client_null");
            } else {
                client.setRemoteDescription(sdp);
                if (!client.isRemoteDescriptionSet()) {
                    client.flushPendingCandidates();
                }
            }
        });
	}

	/**
	 * Candidates for a uid with no connection are dropped, not queued.
	 */
	public void addRemoteIceCandidate(final long uid, final IceCandidate candidate) {
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				if (RtcCallManager.this.peerConnections.containsKey(uid)) {
					CinemaRoomHelper client = (CinemaRoomHelper) RtcCallManager.this.peerConnections.get(uid);
					if (client != null) {
						client.addIceCandidate(candidate);
					}
				}
			}
		});
	}

	/**
	 * Returns false when there are no connections, when StringUtils.hasBytes rejects the data, for
	 * an unknown uid or null client, or on an exception. Otherwise it returns the client's
	 * sendBinary result, with behavior passed through unchanged.
	 */
	public boolean sendBinaryData(byte[] binaryData, long uid, SendWindow behavior) {
		try {
			if (this.peerConnections == null) {
				return false;
			}

			if (!StringUtils.hasBytes(binaryData)) {
				return false;
			}

			if (!this.peerConnections.containsKey(uid)) {
				return false;
			}
			CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.get(uid);
			return c == null ? false : c.sendBinary(binaryData, behavior);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends to each uid in list order. A uid with no client ends the loop with false, so for [1,
	 * 2, 3] with 2 missing only 1 receives. A send error on one connection is printed and the loop
	 * continues. A connection skipped for backlog still counts as success, and an empty list
	 * returns true.
	 */
	public boolean broadcastData(List uids, byte[] rawData) {
		try {
			if (this.peerConnections == null) {
				return false;
			}

			long uid;
			for (Iterator uidIterator = uids.iterator(); uidIterator.hasNext(); ) {
				Long uidItem = (Long) uidIterator.next();
				uid = uidItem.longValue();

				try {
					CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.get(uid);
					if (c == null) {
						return false;
					}

					// 发送缓冲超过256KB时跳过该连接
					if (c.getBufferedAmount() > 262144L) {
						continue;
					}
					c.sendRaw(rawData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Shares the object lock with removePeerConnection, so a send cannot overlap a removal. It
	 * returns false in the same cases as sendBinaryData, with StringUtils.isNotEmpty as the
	 * content check.
	 */
	public synchronized boolean sendTextMessage(String data, long uid) {
		try {
			if (this.peerConnections == null) {
				return false;
			}

			if (!StringUtils.isNotEmpty(data)) {
				return false;
			}

			if (!this.peerConnections.containsKey(uid)) {
				return false;
			}
			CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.get(uid);
			return c == null ? false : c.sendText(data, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The &= does not short-circuit, so every listed peer is still sent to after one send fails,
	 * and the result is true only if all succeeded. A uid with no client returns false at once,
	 * leaving later uids unsent. An empty list returns true.
	 */
	public boolean sendTextToPeers(List uids, String data) {
		try {
			if (this.peerConnections == null) {
				return false;
			}

			boolean success = true;
			Iterator iterator = uids.iterator();
			while (iterator.hasNext()) {
				Long uidItem = (Long) iterator.next();
				long uid = uidItem.longValue();
				CinemaRoomHelper c = (CinemaRoomHelper) this.peerConnections.get(uid);
				if (c == null) {
					return false;
				}

				success &= c.sendText(data, true);
			}

			return success;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The microphone's level from the room's slider, 0 to 100; 50 is the track's own gain.
	 */
	public void setMicVolume(final int volume) {
		this.executor.execute(() -> {
			if (localAudioTrack != null) {
				// The division is in double: 75 gives 1.5, 0 gives 0.0 and 100 gives 2.0.
				localAudioTrack.setVolume(volume / 50.0);
			}
		});
	}

	/**
	 * true mutes by disabling the shared local track that every peer uses. The new state is
	 * recorded on the executor, so audioMuted changes only when the task runs. If the track does
	 * not exist yet, only audioMuted is updated.
	 */
	public void setAudioMute(final boolean enable) {
		Logger.log("sloth, setAudioMute 设置静音: " + enable + " localAudioTrack: " + this.localAudioTrack);
        this.executor.execute(() -> {
            try {
                audioMuted = enable;
                if (localAudioTrack != null) {
                    Logger.log("sloth, localAudioTrack mute: " + enable + " localAudioTrack: " + localAudioTrack);
					localAudioTrack.setEnabled(!enable);
                }

            } catch (Exception e) {
				e.printStackTrace();
			}
        });
	}

	public void setRemoteAudioEnabled(final boolean enable) {
		// Walks the live table of connections rather than a copy; one client's exception is
		// printed and the remaining clients are still updated.
		this.executor.execute(() -> {
            if (RtcCallManager.this.peerConnections != null) {
                Iterator clientIterator = RtcCallManager.this.peerConnections.values().iterator();

                while(clientIterator.hasNext()) {
                    CinemaRoomHelper client = (CinemaRoomHelper)clientIterator.next();

                    try {
						Logger.log("sloth, setRemoteAudioEnabled enable: " + enable + " client: " + client);
                        if (client != null) {
                            client.setRemoteAudio(enable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
	}
	/**
	 * Overwrites any earlier entry for uid.
	 */
	public void  storeParticipantInfo(long uid, int forceRelay, String serverUrl, String roomToken) {

		if (this.participantInfos != null) {
			this.participantInfos.put(uid, new RtcCallManager.ParticipantInfo(forceRelay, serverUrl, roomToken));
		}
	}



	/**
	 * 被动重连同用户的链接
	 */
	public void reconnectPeer(long peerId, boolean isInitiator, boolean muted) {
		// Same factory guard as addPeerConnection: with no factory nothing is built.
		if (this.peerConnectionFactory == null) {
			if (isInitiator) {
				DebugLogger.logEvent("synch_remote_sdp_initiator_null");
			}
		} else {
			this.audioMuted = muted;
			if (this.peerConnections.containsKey(peerId)) {
				this.removePeerConnection(peerId);
			}

			// Events from this connection go through ReconnectObserver instead of PeerObserver.
			CinemaRoomHelper peerConnectionClient = new CinemaRoomHelper(
					this.context,
					this.peerConnectionFactory,
					this.mediaOptions,
					new ReconnectObserver(this, peerId, isInitiator),
					this.executor,
					this.videoEnabled
			);
			List videoSinks = new ArrayList<>();
			if (this.videoEnabled) {
				RtcCallManager.VideoSinkProxy proxy = new RtcCallManager.VideoSinkProxy();
				VideoSink sink = this.acquireRenderer(peerId);
				Logger.log("sloth, ---------->>addOnePeerConnection sink:  " + sink);
				proxy.setTarget(sink);
				videoSinks.add(proxy);
			}

			// Without a stored entry, the peer is configured with forceRelay 0 and an empty server
			// URL and token.
			int forceRelay = 0;
			String serverUrl = "";
			String roomToken = "";
			if (this.participantInfos != null && this.participantInfos.containsKey(peerId)) {
				ParticipantInfo info = (ParticipantInfo) this.participantInfos.get(peerId);
				forceRelay = info.forceRelay;
				serverUrl = info.serverUrl;
				roomToken = info.roomToken;
			}

			String stunServer = ChatConfig.getStunServerFromUrl(serverUrl);
			String turnServer = ChatConfig.getTurnServerFromUrl(serverUrl);
			int channelRole = isInitiator ? 1 : 2;
			// Unlike addPeerConnection, the stored forceRelay reaches configure unchanged, so 3
			// stays 3, and nothing is written back into participantInfos.
			peerConnectionClient.configure(
					false,
					ServerRegion.getRegion(this.mediaServerType),
					channelRole,
					roomToken,
					peerId,
					forceRelay,
					turnServer
			);
			Logger.log("sloth  多人语音，被动添加地址/重连逻辑，使用服务器的中继地址 frelay： " + forceRelay + "  turn服务器地址: " + turnServer);
			List iceServers = new LinkedList<>();
			iceServers.add(
					new PeerConnection.IceServer(
							stunServer,
							ChatConfig.TURN_SERVER_NAME,
							ChatConfig.TURN_SERVER_PSW,
							PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
					)
			);
			iceServers.add(
					new PeerConnection.IceServer(
							turnServer,
							ChatConfig.TURN_SERVER_NAME,
							ChatConfig.TURN_SERVER_PSW,
							PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE
					)
			);
			SignalingListener.SdpBundle bundle = new SignalingListener.SdpBundle(iceServers, isInitiator, null, null);

			peerConnectionClient.createPeerConnection(videoSinks, bundle, this.sdpConstraints);

			this.peerConnections.put(peerId, peerConnectionClient);
			this.setAudioMute(audioMuted);

			if (isInitiator) {
				peerConnectionClient.createOffer();
			}
			this.connectStartTime = System.currentTimeMillis();
		}
	}
}
