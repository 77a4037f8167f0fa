// Stand-in for WebRTC's VideoDecoderFactory interface (plain Java): lists codec names only.
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
