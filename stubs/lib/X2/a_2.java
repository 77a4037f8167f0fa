// Replacement for the media player library's metadata list (obfuscated name kept): the entries decoded from one sample.
package X2;

import java.util.Arrays;
import java.util.List;

public final class a_2 {
    /** One metadata entry. */
    public interface b_2 {
    }

    private final b_2[] entries;

    public a_2(b_2[] entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public b_2 get(int index) {
        return entries[index];
    }

    public List<b_2> asList() {
        return Arrays.asList(entries);
    }
}
