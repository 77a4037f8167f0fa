// Stand-in for WebRTC's VideoSink interface (plain Java).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
