package app.common;

import java.util.Arrays;

/** equals and hashCode over several fields, nulls allowed. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
