// Stand-in for WebRTC's VideoCodecInfo (plain Java): a codec name.
package org.webrtc;

public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }
}
