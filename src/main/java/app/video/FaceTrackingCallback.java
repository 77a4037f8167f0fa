/*
 * Carries one retained frame and its processor from the face tracker back to drawing. When
 * tracking finishes, it posts a PostDrawRunnable to the processor's SurfaceTextureHelper handler,
 * so drawing and releasing the frame happen on that handler's thread.
 */
package app.video;

import com.cyranor.camera.utils.FaceDetectionTrackerVideoCall;

import org.webrtc.VideoFrame;

class FaceTrackingCallback  implements FaceDetectionTrackerVideoCall.FaceTrackerCallback {
    final FaceFilterVideoProcessor  processor;
    final VideoFrame frame;
    FaceTrackingCallback(FaceFilterVideoProcessor processor, VideoFrame frame) {
        this.processor = processor;
        this.frame = frame;
    }

    @Override
    public void onTrackingFinish() {
        processor.surfaceTextureHelper.getHandler().post(new PostDrawRunnable(this));
    }

}
