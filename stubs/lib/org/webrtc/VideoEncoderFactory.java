// Stand-in for WebRTC's VideoEncoderFactory interface (plain Java): lists codec names only.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
