package com.elnovio.videoplayer.newexoplayer;

/**
 * One selectable video bitrate: kbps for the label, groupIndex and trackIndex for the track
 * selector override.
 */
public class ExoBitrateConfig {
    public final int kbps;
    public final int groupIndex;
    public final int trackIndex;

    public ExoBitrateConfig(int kbps, int groupIndex, int trackIndex) {
        this.kbps = kbps;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    @Override
    public String toString() {
        return kbps + "kbps";
    }
}
