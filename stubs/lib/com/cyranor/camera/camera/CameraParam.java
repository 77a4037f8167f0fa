// Stand-in for the camera SDK's CameraParam (no camera here): the preview settings that PreviewEngine collects.
package com.cyranor.camera.camera;

import beauty.BeautyParams;

import com.cyranor.camera.model.AspectRatio;

public class CameraParam {
    public interface OnSetBeautyParam {
        void onSetting(CameraParam cameraParam);
    }

    /** Called with each capture: path, duration in seconds and media type (1 a video). */
    public interface OnPreviewCaptureListener {
        void onMediaSelectedListener(String path, long duration, int type);
    }

    private static final CameraParam INSTANCE = new CameraParam();

    public AspectRatio aspectRatio = AspectRatio.RATIO_16_9;
    public boolean drawFacePoints;
    public boolean showFps;
    public boolean backCamera;
    public boolean isWebRtcSetParam;
    public String filterFolderName;
    public float filterFirstLevel, filterSecondLevel;
    public OnPreviewCaptureListener captureListener;
    public OnSetBeautyParam beautyParamListener;
    private BeautyParams beauty;

    public static CameraParam getInstance() {
        return INSTANCE;
    }

    public BeautyParams getBeauty() {
        return beauty;
    }

    public void setBeauty(BeautyParams beauty) {
        this.beauty = beauty;
    }

    public void reset() {
        aspectRatio = AspectRatio.RATIO_16_9;
        drawFacePoints = showFps = backCamera = isWebRtcSetParam = false;
        filterFolderName = null;
        filterFirstLevel = filterSecondLevel = 0;
        captureListener = null;
        beautyParamListener = null;
        beauty = null;
    }
}
