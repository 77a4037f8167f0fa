package app.util;

/**
 * Reuses one StringBuilder per thread for building short strings.
 */
public class StringBuilderPool {

    private final ThreadLocal<StringBuilder> builders = new ThreadLocal<>();

    public StringBuilder obtain(int maxCapacity) {
        StringBuilder builder = builders.get();
        if (builder == null || builder.capacity() > maxCapacity) {
            builder = new StringBuilder(Math.min(16, maxCapacity));
            builders.set(builder);
        }
        builder.setLength(0);
        return builder;
    }

    public String toStringAndRecycle(StringBuilder builder) {
        String s = builder.toString();
        builder.setLength(0);
        return s;
    }
}
