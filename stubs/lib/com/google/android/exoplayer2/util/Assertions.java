// Stand-in for ExoPlayer 2's assertions.
package com.google.android.exoplayer2.util;

public final class Assertions {
    /** Returns the reference, or throws when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
