// Stand-in for WebRTC's GlTextureFrameBuffer (plain Java): keeps the size and hands out ids; no GL objects.
package org.webrtc;

public class GlTextureFrameBuffer {
    private static int nextId = 1;
    private final int pixelFormat;
    private int frameBufferId, textureId, width, height;

    public GlTextureFrameBuffer(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public synchronized void setSize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid size: " + width + "x" + height);
        if (frameBufferId == 0) {
            synchronized (GlTextureFrameBuffer.class) {
                frameBufferId = nextId++;
                textureId = nextId++;
            }
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getFrameBufferId() { return frameBufferId; }
    public int getTextureId() { return textureId; }

    public void release() {
        frameBufferId = 0;
        textureId = 0;
        width = height = 0;
    }
}
