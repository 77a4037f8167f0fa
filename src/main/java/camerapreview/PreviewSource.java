/*
 * Extends CaptureSource with queries for recording and capturing state, the current frame
 * timestamp, and the preview size for a given SurfaceTexture.
 */
package camerapreview;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

import capture.CaptureSource;

public interface PreviewSource extends CaptureSource {
    boolean isRecording();

    boolean isCapturing();

    long getFrameTimestamp();

    Point getPreviewSize(SurfaceTexture surfaceTexture);
}
