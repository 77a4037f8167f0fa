package constants;

/**
 * Result codes the app's screens answer with.
 */
public final class ResultCodes {
    /** A choice was made (the picked group file goes back). */
    public static final int OK = 100;

    private ResultCodes() {
    }
}
