// Stand-in for WebRTC's SurfaceViewRenderer (plain view): keeps its settings and reports frame sizes; draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror, initialized, firstFrame;
    private int frameWidth, frameHeight, frameRotation;
    private long framesReceived;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, null);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        events = rendererEvents;
        initialized = true;
        firstFrame = false;
        frameWidth = frameHeight = frameRotation = 0;
    }

    public void release() {
        initialized = false;
        events = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setScalingType(RendererCommon.ScalingType matchOrientation, RendererCommon.ScalingType mismatchOrientation) {
        this.scalingType = matchOrientation;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setFpsReduction(float fps) {
    }

    public void disableFpsReduction() {
    }

    public void pauseVideo() {
    }

    public void clearImage() {
    }

    public long getFramesReceived() {
        return framesReceived;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        framesReceived++;
        RendererCommon.RendererEvents e = events;
        if (!firstFrame) {
            firstFrame = true;
            if (e != null) e.onFirstFrameRendered();
        }
        int w = frame.getBuffer().getWidth(), h = frame.getBuffer().getHeight(), r = frame.getRotation();
        if (w != frameWidth || h != frameHeight || r != frameRotation) {
            frameWidth = w;
            frameHeight = h;
            frameRotation = r;
            if (e != null) e.onFrameResolutionChanged(w, h, r);
        }
    }
}
