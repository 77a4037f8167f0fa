// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2.text;

public final class Cue {
    public static final Cue EMPTY = new Cue("");
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
