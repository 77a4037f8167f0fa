/*
 * Runs on the processor's handler thread after tracking finishes. It draws the retained frame,
 * builds an I420 buffer of the rotated size through yuvProcessor, and sends it to the sink with
 * rotation 0. It then releases both frames, which balances the retain in onFrameCaptured.
 */
package app.video;

import org.webrtc.VideoFrame;

import ownerId.BeautyFilterController;

class PostDrawRunnable implements Runnable {
    final FaceTrackingCallback callback;
    PostDrawRunnable(FaceTrackingCallback callback) {
        this.callback = callback;

    }

    @Override
    public void run() {
        callback.processor.drawFrame(callback.frame);
        // The stride is rounded up to a multiple of 8 on the next line; for example, a width of
        // 362 gives 368, while 360 stays 360.
        int stride = callback.frame.getRotatedWidth();
        // 行宽按 8 对齐
        stride = (stride + 7) / 8 * 8;

        VideoFrame.I420Buffer drawI420Buffer = callback.processor.yuvProcessor.createBuffer(BeautyFilterController.FORMAT,
                callback.frame.getRotatedWidth(), callback.frame.getRotatedHeight(),
                stride, stride, stride);
        VideoFrame videoFrame = new VideoFrame(drawI420Buffer, 0, callback.frame.getTimestampNs());
        if (callback.processor.sink != null) {
            callback.processor.sink.onFrame(videoFrame);
        }
        videoFrame.release();
        callback.frame.release();

    }
}
