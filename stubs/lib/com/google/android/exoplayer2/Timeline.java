// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2;

public class Timeline {
    public static final class Window {
        public long durationMs = C.TIME_UNSET;

        public long getDurationMs() {
            return durationMs;
        }
    }

    private final long[] durations;

    public Timeline(long[] durations) {
        this.durations = durations;
    }

    public int getWindowCount() {
        return durations.length;
    }

    public Window getWindow(int index, Window window) {
        window.durationMs = durations[index];
        return window;
    }
}
