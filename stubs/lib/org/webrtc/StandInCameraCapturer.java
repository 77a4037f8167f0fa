// Stand-in camera capturer behind Camera1/Camera2Enumerator (no camera here): reports start, stop and switch; delivers no frames.
package org.webrtc;

import android.content.Context;

class StandInCameraCapturer implements CameraVideoCapturer {
    private final String[] names;
    private String current;
    private final CameraEventsHandler events;
    private CapturerObserver observer;
    private boolean capturing;

    StandInCameraCapturer(String[] names, String deviceName, CameraEventsHandler events) {
        this.names = names;
        this.current = deviceName;
        this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (events != null) events.onCameraOpening(current);
        capturing = true;
        if (observer != null) observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (observer != null) observer.onCapturerStopped();
        if (events != null) events.onCameraClosed();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        int i = java.util.Arrays.asList(names).indexOf(current);
        switchCamera(handler, names[(i + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler, String cameraName) {
        current = cameraName;
        if (handler != null) handler.onCameraSwitchDone(cameraName.contains("front"));
    }
}
