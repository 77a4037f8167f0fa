// Stand-in for the OPPO/HeyTap push app message (minified name).
package x4;

public class a_2 {
    public String title = "";
    public String content = "";

    @Override
    public String toString() {
        return "AppMessage{title=" + title + ", content=" + content + "}";
    }
}
