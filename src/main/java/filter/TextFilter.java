package filter;

/**
 * Cleans a chat line before it is sent: no control characters, no line breaks at either end, no
 * runs of blank lines.
 */
public class TextFilter {

    private static final TextFilter INSTANCE = new TextFilter();

    public static TextFilter getInstance() {
        return INSTANCE;
    }

    public String filter(String text) {
        if (text == null) {
            return "";
        }
        String s = text.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "");
        s = s.replaceAll("\\n{3,}", "\n\n");
        return s.trim();
    }
}
