// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int FORMAT_HANDLED = 4;

    private C() {
    }
}
