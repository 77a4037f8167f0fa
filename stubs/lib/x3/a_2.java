// Replacement for the media player library's assertions (obfuscated name kept).
package x3;

public final class a_2 {
    /** Returns the reference, or throws when it is null. */
    public static <T> T e(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
