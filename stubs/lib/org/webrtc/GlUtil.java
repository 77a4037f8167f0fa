// Stand-in for WebRTC's GlUtil (plain Java): no GL here, so no GL error is ever pending.
package org.webrtc;

public class GlUtil {
    public static class GlOutOfMemoryException extends RuntimeException {
        public GlOutOfMemoryException(String msg) {
            super(msg);
        }
    }

    public static void checkNoGLES2Error(String msg) {
    }
}
