// Stand-in for WebRTC's VideoFrameDrawer (plain Java): hands the frame's size to the drawer; no GL upload.
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer) {
        drawFrame(frame, drawer, null);
    }

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix) {
        drawFrame(frame, drawer, additionalRenderMatrix, 0, 0, frame.getRotatedWidth(), frame.getRotatedHeight());
    }

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
                          int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (buffer instanceof VideoFrame.TextureBuffer) {
            VideoFrame.TextureBuffer tb = (VideoFrame.TextureBuffer) buffer;
            if (tb.getType() == VideoFrame.TextureBuffer.Type.OES)
                drawer.drawOes(tb.getTextureId(), identity, frame.getRotatedWidth(), frame.getRotatedHeight(), viewportX, viewportY, viewportWidth, viewportHeight);
            else
                drawer.drawRgb(tb.getTextureId(), identity, frame.getRotatedWidth(), frame.getRotatedHeight(), viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
            drawer.drawYuv(new int[3], identity, frame.getRotatedWidth(), frame.getRotatedHeight(), viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public VideoFrame.Buffer prepareBufferForViewportSize(VideoFrame.Buffer buffer, int width, int height) {
        buffer.retain();
        return buffer;
    }

    public void release() {
    }
}
