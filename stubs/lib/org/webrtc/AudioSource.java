// Stand-in for WebRTC's AudioSource (plain Java): no capture, only the source state.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {
    }
}
