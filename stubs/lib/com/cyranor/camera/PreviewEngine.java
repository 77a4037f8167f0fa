// Stand-in for the camera SDK's PreviewEngine (no camera here): collects the preview settings into CameraParam;
// startPreview opens the SDK's preview screen (CameraActivity), which reports its recording to the capture listener.
package com.cyranor.camera;

import android.app.Activity;
import android.content.Intent;

import beauty.BeautyParams;

import com.cyranor.camera.camera.CameraParam;
import com.cyranor.camera.model.AspectRatio;

import java.lang.ref.WeakReference;

public final class PreviewEngine {
    private final WeakReference<Activity> activity;
    private final CameraParam param = CameraParam.getInstance();

    private PreviewEngine(Activity activity) {
        this.activity = new WeakReference<>(activity);
        param.reset();
    }

    public static PreviewEngine from(Activity activity) {
        return new PreviewEngine(activity);
    }

    public PreviewEngine setCameraRatio(AspectRatio ratio) {
        param.aspectRatio = ratio;
        return this;
    }

    public PreviewEngine showFacePoints(boolean show) {
        param.drawFacePoints = show;
        return this;
    }

    public PreviewEngine showFps(boolean show) {
        param.showFps = show;
        return this;
    }

    public PreviewEngine backCamera(boolean back) {
        param.backCamera = back;
        return this;
    }

    public PreviewEngine setIsWebRtcSetParam(boolean webRtc) {
        param.isWebRtcSetParam = webRtc;
        return this;
    }

    public PreviewEngine setPreviewCaptureListener(CameraParam.OnPreviewCaptureListener listener) {
        param.captureListener = listener;
        return this;
    }

    public PreviewEngine setOnSetBeautyParams(String filterName, float firstLevel, float secondLevel, BeautyParams beauty) {
        param.filterFolderName = filterName;
        param.filterFirstLevel = firstLevel;
        param.filterSecondLevel = secondLevel;
        param.setBeauty(beauty);
        return this;
    }

    public PreviewEngine setOnSetBeautyParamListener(CameraParam.OnSetBeautyParam listener) {
        param.beautyParamListener = listener;
        return this;
    }

    public void startPreview() {
        activity.get().startActivity(new Intent(activity.get(), CameraActivity.class));
    }
}
