// Stand-in for the camera SDK's face-landmark tracker (no face engine here): finds no face and reports each
// tracking pass as finished at once, so frames keep flowing.
package com.cyranor.camera.utils;

import android.content.Context;

public final class FaceDetectionTrackerVideoCall {
    public interface FaceTrackerCallback {
        void onTrackingFinish();
    }

    private static final FaceDetectionTrackerVideoCall INSTANCE = new FaceDetectionTrackerVideoCall();

    private FaceTrackerCallback callback;
    private boolean frontCamera;
    private boolean initialized;

    public static FaceDetectionTrackerVideoCall getInstance() {
        return INSTANCE;
    }

    public FaceDetectionTrackerVideoCall initTracker() {
        initialized = true;
        return this;
    }

    public FaceDetectionTrackerVideoCall setTrackerCallback(FaceTrackerCallback callback) {
        this.callback = callback;
        return this;
    }

    public FaceDetectionTrackerVideoCall createKitInstance(Context context) {
        return this;
    }

    public FaceDetectionTrackerVideoCall setFrontCamera(boolean front) {
        frontCamera = front;
        return this;
    }

    public FaceDetectionTrackerVideoCall detectScreenRotate(Context context) {
        return this;
    }

    /** Tracks one NV21/I420 image: no face engine, so it only reports the pass as finished. */
    public void trackFace(byte[] data, int width, int height, int rotation, float showRatio, FaceTrackerCallback cb) {
        FaceTrackerCallback target = cb != null ? cb : callback;
        if (initialized && target != null) target.onTrackingFinish();
    }

    public void destroyTracker() {
        initialized = false;
        callback = null;
    }
}
