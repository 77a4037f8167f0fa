// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Parameters {
        final SparseBooleanArray rendererDisabled;
        final SparseArray<Map<TrackGroupArray, SelectionOverride>> overrides;

        Parameters(SparseBooleanArray rendererDisabled, SparseArray<Map<TrackGroupArray, SelectionOverride>> overrides) {
            this.rendererDisabled = rendererDisabled;
            this.overrides = overrides;
        }

        public final boolean getRendererDisabled(int rendererIndex) {
            return rendererDisabled.get(rendererIndex);
        }

        public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> map = overrides.get(rendererIndex);
            return map == null ? null : map.get(groups);
        }
    }

    public static final class ParametersBuilder {
        private final SparseBooleanArray rendererDisabled = new SparseBooleanArray();
        private final SparseArray<Map<TrackGroupArray, SelectionOverride>> overrides = new SparseArray<>();

        public ParametersBuilder() {
        }

        public ParametersBuilder(Context context) {
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            rendererDisabled.put(rendererIndex, disabled);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> map = overrides.get(rendererIndex);
            if (map == null) {
                map = new HashMap<>();
                overrides.put(rendererIndex, map);
            }
            map.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            SparseBooleanArray disabled = rendererDisabled.clone();
            SparseArray<Map<TrackGroupArray, SelectionOverride>> copy = new SparseArray<>();
            for (int i = 0; i < overrides.size(); i++) {
                copy.put(overrides.keyAt(i), new HashMap<>(overrides.valueAt(i)));
            }
            return new Parameters(disabled, copy);
        }
    }

    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        // No media is decoded here, so the renderers are known and no track is.
        int[] types = {2, 1, 3, 5};
        TrackGroupArray[] groups = new TrackGroupArray[types.length];
        int[][][] support = new int[types.length][0][0];
        for (int i = 0; i < types.length; i++) {
            groups[i] = new TrackGroupArray();
        }
        currentMappedTrackInfo = new MappedTrackInfo(types, groups, support);
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }
}
