package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Copies of collections to walk while the original may change. */
public final class SnapshotUtils {

    private SnapshotUtils() {
    }

    /** The elements in a new list, without the nulls a weak collection can hand out. */
    public static <T> List<T> snapshot(Collection<T> other) {
        List<T> result = new ArrayList<>(other.size());
        for (T item : other) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}
