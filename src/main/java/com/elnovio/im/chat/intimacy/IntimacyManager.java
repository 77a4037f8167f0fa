package com.elnovio.im.chat.intimacy;

/**
 * Intimacy between two users grows through levels; the percent shown is how far the value is
 * through its current level.
 */
public final class IntimacyManager {
    /** Values where the levels start. */
    static final long[] LEVELS = {0, 100, 500, 2000, 10000, 50000};

    private IntimacyManager() {
    }

    public static long calculatePercent(long value) {
        if (value <= 0) {
            return 0;
        }
        for (int i = 1; i < LEVELS.length; i++) {
            if (value < LEVELS[i]) {
                return (value - LEVELS[i - 1]) * 100 / (LEVELS[i] - LEVELS[i - 1]);
            }
        }
        return 100;
    }
}
