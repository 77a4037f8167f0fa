// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    public static final class MappedTrackInfo {
        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] trackSupport;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups, int[][][] trackSupport) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
            this.trackSupport = trackSupport;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return trackSupport[rendererIndex][groupIndex][trackIndex];
        }

        /** 0 when the group cannot adapt (one track, or tracks that are not all handled). */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            int[] support = trackSupport[rendererIndex][groupIndex];
            if (support.length < 2) {
                return 0;
            }
            for (int s : support) {
                if (s != 4 && !includeCapabilitiesExceededTracks) {
                    return 0;
                }
            }
            return 16;
        }
    }

    protected MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }
}
