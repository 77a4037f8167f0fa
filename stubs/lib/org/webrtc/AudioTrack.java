// Stand-in for WebRTC's AudioTrack (plain Java): keeps the enabled flag and volume; plays nothing.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private double volume = 1.0;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    double getVolume() {
        return volume;
    }
}
