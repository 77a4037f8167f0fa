// Stand-in for WebRTC's EglBase (plain Java): an EGL context handle with nothing behind it.
package org.webrtc;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    public static final int[] CONFIG_PLAIN = new int[0];
    public static final int[] CONFIG_RGBA = new int[0];
    public static final int[] CONFIG_PIXEL_BUFFER = new int[0];

    private final Context context = () -> 0L;
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void createDummyPbufferSurface() {
    }

    public void createPbufferSurface(int width, int height) {
    }

    public void makeCurrent() {
    }

    public void detachCurrent() {
    }

    public void swapBuffers() {
    }

    public boolean hasSurface() {
        return !released;
    }

    public void releaseSurface() {
    }

    public void release() {
        released = true;
    }
}
