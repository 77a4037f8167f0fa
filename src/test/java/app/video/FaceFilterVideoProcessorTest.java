package app.video;

import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The beauty filter of a video call: a camera frame is drawn after tracking while it is still the camera's frame, then handed back. */
@RunWith(RobolectricTestRunner.class)
public class FaceFilterVideoProcessorTest {
    /** A camera texture: the capturer holds one reference and takes the texture back when none is left. */
    static class CameraTexture implements VideoFrame.TextureBuffer {
        final AtomicInteger refs = new AtomicInteger(1);
        volatile int refsWhenDrawn = -1;

        public Type getType() { return Type.OES; }
        public int getTextureId() { refsWhenDrawn = refs.get(); return 7; }
        public Matrix getTransformMatrix() { return new Matrix(); }
        public int getWidth() { return 4; }
        public int getHeight() { return 4; }
        public VideoFrame.I420Buffer toI420() { return JavaI420Buffer.allocate(4, 4); }
        public void retain() { refs.incrementAndGet(); }
        public void release() { refs.decrementAndGet(); }
        public VideoFrame.Buffer cropAndScale(int x, int y, int w, int h, int sw, int sh) { return this; }
    }

    @Test
    public void aCameraFrameIsStillHeldWhenItIsDrawnAndHandedBackAfter() throws Exception {
        SurfaceTextureHelper helper = SurfaceTextureHelper.create("camera", null);
        FaceFilterVideoProcessor processor = new FaceFilterVideoProcessor(RuntimeEnvironment.getApplication(), helper);
        CountDownLatch sent = new CountDownLatch(1);
        processor.setSink(frame -> sent.countDown());
        // the draw thread is busy until the capturer has passed the frame on and dropped its own reference
        CountDownLatch captured = new CountDownLatch(1);
        helper.getHandler().post(() -> {
            try {
                captured.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        CameraTexture texture = new CameraTexture();
        VideoFrame frame = new VideoFrame(texture, 0, 1L);
        processor.onFrameCaptured(frame);
        frame.release();
        captured.countDown();
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertEquals(1, texture.refsWhenDrawn);
        assertEquals(0, texture.refs.get());
        helper.dispose();
    }
}
