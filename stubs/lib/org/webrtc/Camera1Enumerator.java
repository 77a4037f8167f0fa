// Stand-in for WebRTC's Camera1Enumerator (no camera here): one front and one back device whose capturers deliver no frames.
package org.webrtc;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] NAMES = {"Camera 1, Facing front", "Camera 0, Facing back"};

    public Camera1Enumerator() {
        this(true);
    }

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName != null && deviceName.contains("back");
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(1280, 720, 15, 30),
                new CameraEnumerationAndroid.CaptureFormat(640, 480, 15, 30),
                new CameraEnumerationAndroid.CaptureFormat(320, 240, 15, 30));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(NAMES).contains(deviceName) ? new StandInCameraCapturer(NAMES, deviceName, eventsHandler) : null;
    }
}
