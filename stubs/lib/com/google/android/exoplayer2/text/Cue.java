// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames.
package com.google.android.exoplayer2.text;

import android.graphics.Bitmap;

public final class Cue {
    public static final Cue EMPTY = new Cue("");
    public final CharSequence text;
    public final Bitmap bitmap;
    /** Left edge, top edge, width and height of a bitmap cue, as fractions of the display. */
    public final float position;
    public final float line;
    public final float size;
    public final float bitmapHeight;

    public Cue(CharSequence text) {
        this.text = text;
        this.bitmap = null;
        this.position = 0;
        this.line = 0;
        this.size = 0;
        this.bitmapHeight = 0;
    }

    public Cue(Bitmap bitmap, float position, float line, float size, float bitmapHeight) {
        this.text = null;
        this.bitmap = bitmap;
        this.position = position;
        this.line = line;
        this.size = size;
        this.bitmapHeight = bitmapHeight;
    }
}
