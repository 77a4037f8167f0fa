package app.yuv;

import android.opengl.GLES20;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Frame conversions of the beauty video processor: I420 planes to one NV21 array (what the face
 * tracker reads), and the drawn RGBA frame read back into an I420 buffer.
 */
public class YuvProcessor {
    private byte[] nv21;
    private ByteBuffer rgba;

    /** Packs the three planes (with their strides) into an NV21 array of width x height. */
    public byte[] process(ByteBuffer y, int strideY, ByteBuffer u, int strideU, ByteBuffer v, int strideV, int width, int height) {
        int ySize = width * height;
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        int size = ySize + 2 * cw * ch;
        if (nv21 == null || nv21.length != size) nv21 = new byte[size];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) nv21[row * width + col] = y.get(row * strideY + col);
        }
        int out = ySize;
        for (int row = 0; row < ch; row++) {
            for (int col = 0; col < cw; col++) {
                nv21[out++] = v.get(row * strideV + col);
                nv21[out++] = u.get(row * strideU + col);
            }
        }
        return nv21;
    }

    /** Reads the current framebuffer (format, width x height) and converts it to I420 (BT.601). */
    public VideoFrame.I420Buffer createBuffer(int format, int width, int height, int strideY, int strideU, int strideV) {
        int bytes = width * height * 4;
        if (rgba == null || rgba.capacity() != bytes) rgba = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
        rgba.clear();
        GLES20.glReadPixels(0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, rgba);
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        ByteBuffer dy = ByteBuffer.allocateDirect(strideY * height);
        ByteBuffer du = ByteBuffer.allocateDirect(strideU * ch);
        ByteBuffer dv = ByteBuffer.allocateDirect(strideV * ch);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int i = (row * width + col) * 4;
                int r = rgba.get(i) & 0xff, g = rgba.get(i + 1) & 0xff, b = rgba.get(i + 2) & 0xff;
                dy.put(row * strideY + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (row % 2 == 0 && col % 2 == 0) {
                    du.put(row / 2 * strideU + col / 2, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    dv.put(row / 2 * strideV + col / 2, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return JavaI420Buffer.wrap(width, height, dy, strideY, du, strideU, dv, strideV, null);
    }

    public void release() {
        nv21 = null;
        rgba = null;
    }
}
