/*
 * Captures the device screen for WebRTC through MediaProjection. The projection is mirrored into a
 * virtual display whose output surface wraps the SurfaceTextureHelper texture, so each screen
 * frame reaches onFrame, which passes it on to the CapturerObserver. Most state sits in static
 * fields that the capturer and its nested foreground service share. initialize stores the helper,
 * observer and projection manager, startCapture records the size and starts the service, and the
 * service's start action obtains the projection, creates the display and begins listening. While a
 * check applies, onFrame also downsizes sampled frames on the GL thread and uploads them as
 * bitmaps, reporting failures through FrameUploadCallback.
 */
package com.elnovio.im.videocall;

import logging.Logger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.elnovio.basic.LoverApplication;
import com.elnovio.im.service.VoiceCallService;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;

import java.nio.ByteBuffer;

import app.call2.SynchChargeManager;

import org.webrtc.CapturerObserver;
import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;

import app.util.ToastUtils;
import util.UiUtils;

/**
 * Android mediaProjection API is used for the screen capturer.
 */
public class RtcScreenCapturerAndroid implements VideoCapturer, VideoSink {
    /**
     * Static so the nested service, which holds no capturer reference, can reach the observer; set
     * by initialize.
     */
    private static CapturerObserver capturerObserver;
    private static SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Used only by uploadFrame, which resets and rebuilds it on every call.
     */
    private final Matrix transformMatrix = new Matrix();
    private static Intent mediaProjectionIntent;
    private static MediaProjectionManager mediaProjectionManager;
    /**
     * Null until the service's start action obtains it, and set back to null by stopCapture;
     * getMediaProjection exposes it.
     */
    private static transient MediaProjection mediaProjection;
    private static MediaProjection.Callback projectionCallback;
    /**
     * Last constructed capturer; startCaptureListening registers it as the helper's frame sink.
     */
    private static RtcScreenCapturerAndroid instance;
    /**
     * Once true, initialize, startCapture, stopCapture and changeCaptureFormat all throw through
     * checkNotDisposed.
     */
    private boolean disposed;
    /**
     * Written by startCapture and changeCaptureFormat, read by createVirtualDisplay for both the
     * texture size and the display size.
     */
    private static int captureWidth;
    private static int captureHeight;
    private static VirtualDisplay virtualDisplay;


    /**
     * Sizes the helper texture to the capture size, then creates a virtual display whose Surface
     * wraps that texture, so screen content is drawn straight into it. Does nothing while the
     * helper or the projection is unset. Any exception from the projection is logged and shown as
     * a toast on the UI thread. A caller replacing a display must release the old one first, as
     * changeCaptureFormat does.
     */
    public static void createVirtualDisplay() {
        try {
            if (surfaceTextureHelper != null && mediaProjection != null) {
                surfaceTextureHelper.setTextureSize(captureWidth, captureHeight);
                virtualDisplay = mediaProjection.createVirtualDisplay("WebRTC_ScreenCapture", captureWidth, captureHeight, DisplayMetrics.DENSITY_400,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, new Surface(surfaceTextureHelper.getSurfaceTexture()), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.runOnUiThread(() -> {
                ToastUtils.showText("屏幕录制权限已失效，请尝试重新申请");
            });
        }
    }


    /**
     * Foreground service that owns the projection session: the start action obtains the
     * MediaProjection from the stored result intent, and the stop action cancels the notification
     * and stops the service. It reads and writes the capturer's static fields directly.
     */
    public static class ScreenRecordService extends Service {
        private int notificationId = 128755;

        /**
         * Promotes the service to the foreground with an ongoing-share notification on the
         * "synch_remind" channel. On Android Q and later it passes the media-projection service
         * type, which the platform expects for screen capture. Every failure is only logged.
         */
        private void showNotification() {
            try {
                Intent notificationIntent = new Intent(this, ScreenRecordService.class);
                PendingIntent pendingIntent = null;
                // From Android S a PendingIntent must state its mutability, so the flag is passed
                // only there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                }
                Notification.Builder builder = new Notification.Builder(getContext(), "synch_remind").setAutoCancel(true)
                        .setContentTitle("同屏分享中").setContentText("分享屏幕时，请注意隐私保护")
                        .setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_notification)
                        .setWhen(System.currentTimeMillis()).setOngoing(false);
                Notification mNotification = builder.build();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(notificationId, mNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        startForeground(notificationId, mNotification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns a binder with no methods; callers control the service only through start
         * intents.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.e("mango", "mango....onCreate.... showNotificationChannel" + " 1");
            // onCreate runs before onStartCommand, so the service is already in the foreground
            // when the start action requests the projection.
            showNotification();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.e("mango", "mango....onStartCommand.... getMediaProjection" + " 2");
            if (intent != null) {
                if ("ScreenRecordService:Start".equals(intent.getAction())) {
                    // Start is ignored unless initialize has stored the manager, helper and
                    // observer. The order matters: the projection must exist before
                    // createVirtualDisplay can use it, and the callback is registered on the
                    // helper's thread before listening begins.
                    if (mediaProjectionManager != null && surfaceTextureHelper != null && capturerObserver != null) {
                        // RESULT_OK is passed together with the result intent stored by the
                        // constructor.
                        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, mediaProjectionIntent);
                        mediaProjection.registerCallback(projectionCallback, surfaceTextureHelper.getHandler());
                        createVirtualDisplay();
                        startCaptureListening();
                    }
                } else if ("ScreenRecordService:Stop".equals(intent.getAction())) {
                    try {
                        // The notification uses the same id as startForeground, so this removes it
                        // before the service stops.
                        NotificationManager nm = (NotificationManager) getContext().getSystemService(
                                android.content.Context.NOTIFICATION_SERVICE);
                        nm.cancel(notificationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                }
            }
            // The service is not recreated after its process is killed.
            return START_NOT_STICKY;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
        }


        public class LocalBinder extends Binder {
        }
    }

    public static MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    private long frameCount;

    public static RtcScreenCapturerAndroid getInstance() {
        return instance;
    }

    /**
     * Constructs a new Screen Capturer instance from the media projection result intent and callback.
     */
    public RtcScreenCapturerAndroid(
            Intent mediaProjectionIntent, MediaProjection.Callback mediaProjectionCallback) {
        // Both go into static fields, so a newer capturer replaces the intent and callback the
        // service uses.
        this.mediaProjectionIntent = mediaProjectionIntent;
        this.projectionCallback = mediaProjectionCallback;
        instance = this;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    /**
     * Prefers the current activity and falls back to the application when no activity is current.
     */
    private static Context getContext() {
        final Activity mActivity = SessionManager.getInstance().getCurrentActivity();
        if (mActivity != null) {
            return mActivity;
        } else {
            return LoverApplication.getInstance();
        }
    }

    /**
     * Reports a successful start to the observer, then registers the current instance as sink so
     * frames reach onFrame. Exceptions from startListening are logged only.
     */
    public static void startCaptureListening() {
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
        if (surfaceTextureHelper != null) {
            try {
                surfaceTextureHelper.startListening(RtcScreenCapturerAndroid.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Capture actually begins later, in the service's start action; startForegroundService
     * requires the service to call startForeground, which onCreate does.
     */
    private void startProjectionService() {
        try {
            Intent intent = new Intent(getContext(), ScreenRecordService.class).setAction("ScreenRecordService:Start");
            getContext().startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new size. If a display already exists, it is released and recreated on the helper
     * thread, blocking until that is done. Before capture starts, only the size is stored, and the
     * display created later uses it.
     */
    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        checkNotDisposed();
        captureWidth = width;
        captureHeight = height;
        if (virtualDisplay != null && surfaceTextureHelper != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
                virtualDisplay.release();
                createVirtualDisplay();
            });
        }
    }

    /**
     * Sets the flag and queues the release of the upload GL objects on the helper thread; after
     * this every method that calls checkNotDisposed throws.
     */
    @Override
    public synchronized void dispose() {
        disposed = true;
        if (surfaceTextureHelper != null) {
            // These GL objects belong to the helper's EGL context, so their release is posted to
            // its thread rather than run here.
            surfaceTextureHelper.getHandler().post(() -> {
                frameBuffer.release();
                frameDrawer.release();
                rectDrawer.release();
            });
        }
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper,
                                        Context applicationContext, CapturerObserver capturerObserver) {
        checkNotDisposed();
        // The observer is checked before the helper, so a null observer throws before anything is
        // stored.
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        }
        this.capturerObserver = capturerObserver;

        if (surfaceTextureHelper == null) {
            throw new RuntimeException("surfaceTextureHelper not set.");
        }
        this.surfaceTextureHelper = surfaceTextureHelper;

        mediaProjectionManager = (MediaProjectionManager) applicationContext.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

    /**
     * Each frame is forwarded to the observer first. A sample is uploaded only when all of these
     * hold: the call is not charged, a check is required for userId, more than readTimeout ms have
     * passed since the last upload, and fewer than minFrameRate uploads have been made. Any
     * exception from uploadFrame, including GL errors, is caught here.
     */
    @Override
    public void onFrame(VideoFrame frame) {
        frameCount++;
        if (capturerObserver != null) {
            capturerObserver.onFrameCaptured(frame);
        }
        if (!SynchChargeManager.isCallCharged && CallSecurityUtil.isSecurityCheckRequired(userId) && System.currentTimeMillis() - lastUploadTime > CallSecurityUtil.readTimeout && uploadCount < CallSecurityUtil.minFrameRate) {
            try {
                // Time and count are updated before the upload, so a failing upload still uses up
                // its slot and interval.
                lastUploadTime = System.currentTimeMillis();
                uploadCount++;
                uploadFrame(frame, uploadCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private FrameUploadCallback frameUploadCallback;
    /**
     * Zero until setUploadTarget runs; passed to the check as the other party's id.
     */
    private long userId;

    public void setUploadTarget(long userId, FrameUploadCallback callback) {
        this.frameUploadCallback = callback;
        this.userId = userId;
    }

    /**
     * Only incremented, so one capturer uploads at most minFrameRate frames.
     */
    private int uploadCount = 0;
    /**
     * Starts at construction time, so the first upload waits readTimeout after the capturer is
     * created.
     */
    private long lastUploadTime = System.currentTimeMillis();

    /**
     * Called from onFrame on the helper thread, whose EGL context is current, so the GL calls
     * below work on that context.
     */
    public void uploadFrame(VideoFrame videoFrame, final int frameIndex) {
        // Flips vertically about the centre. glReadPixels returns the bottom row first, so drawing
        // the frame flipped leaves the Bitmap upright.
        transformMatrix.reset();
        transformMatrix.preTranslate(0.5f, 0.5f);
        transformMatrix.preScale(1f, -1f); // flip vertically
        transformMatrix.preTranslate(-0.5f, -0.5f);

        // This 320x320 size is used only when the frame reports a non-positive dimension.
        int width = 320;
        int height = 320;
        int shortSide = 300;


        // The short side becomes 300 and the long side keeps the aspect ratio, rounded up to an
        // even value. Example: 1920x1080 gives 1920/1080*300 = 533.3, truncated to 533 and bumped
        // to 534, so 534x300. A 1080x2400 portrait frame gives 666x300 the other way round, so
        // 300x666.
        if (videoFrame.getRotatedWidth() > 0 && videoFrame.getRotatedHeight() > 0) {
            if (videoFrame.getRotatedWidth() > videoFrame.getRotatedHeight()) {
                width = (int) ((float) videoFrame.getRotatedWidth() / videoFrame.getRotatedHeight() * shortSide);
                if (width % 2 == 1) {
                    width++;
                }
                height = shortSide;
            } else {
                height = (int) ((float) videoFrame.getRotatedHeight() / videoFrame.getRotatedWidth() * shortSide);
                if (height % 2 == 1) {
                    height++;
                }
                width = shortSide;
            }
        }
        Log.d("mango", "RtcScreenCapturerAndroid onFrame video  saveImgBitmap width: " + width + " height: " + height);

        // Draws the frame, scaled to the target size, into an offscreen RGBA texture instead of
        // the screen.
        frameBuffer.setSize(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId(), 0);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameDrawer.drawFrame(videoFrame, rectDrawer, transformMatrix, 0, 0, width, height);

        // 4 bytes per RGBA pixel, for example 534*300*4 = 640800 bytes; glReadPixels needs a
        // direct buffer.
        ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(width * height * 4);


        GLES20.glViewport(0, 0, width, height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bitmapBuffer);
        // Restores the default framebuffer so later drawing on this context is not redirected.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Throws on a pending GL error; onFrame catches it and that sample is dropped.
        GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");
        // ARGB_8888 stores bytes in RGBA order, matching the GL_RGBA read, so the pixels copy
        // without conversion.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(bitmapBuffer);

        // Only a failed check reaches the caller, as the frame index; a passing check is just
        // logged.
        CallSecurityUtil.uploadBitmapForCheck(bmp, SessionManager.getInstance().getCurrentUserId(), userId, 1, new CallSecurityUtil.CheckResultListener() {
            @Override
            public void onCheckResult(boolean success) {
                if (!success) {
                    if (frameUploadCallback != null) {
                        frameUploadCallback.onFrameFailed(frameIndex);
                    }
                } else {
                    Logger.log("mango.screen..uploadBitmapCheck...img is ok!");
                }
            }
        });

    }


    /**
     * Created with the capturer but used only on the helper's GL thread; dispose releases them
     * there.
     */
    private final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    private GlRectDrawer rectDrawer = new GlRectDrawer();

    public interface FrameUploadCallback {
        void onFrameFailed(int index);
    }


    /**
     * Records the size and starts the service only; projection, display and listening follow
     * asynchronously in the service's start action.
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        checkNotDisposed();
        captureWidth = width;
        captureHeight = height;
        startProjectionService();
    }

    /**
     * Teardown runs on the helper thread and blocks until done. Listening stops first so no frame
     * arrives during release, then the display is released, then the projection's callback is
     * unregistered before it stops. The service is then told to stop and the voice call is ended,
     * even when no helper was set.
     */
    @Override
    public synchronized void stopCapture() {
        checkNotDisposed();
        if (surfaceTextureHelper != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
                surfaceTextureHelper.stopListening();
                if (capturerObserver != null) {
                    capturerObserver.onCapturerStopped();
                }
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (mediaProjection != null) {
                    mediaProjection.unregisterCallback(projectionCallback);
                    mediaProjection.stop();
                    mediaProjection = null;
                }
            });
        }
        stopProjectionService();

        VoiceCallService.stopCall(ScreenShareController.getInstance().getActivity());
    }

    public void stopProjectionService() {
        try {
            getContext().startService(new Intent(getContext(), ScreenRecordService.class).setAction("ScreenRecordService:Stop"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
