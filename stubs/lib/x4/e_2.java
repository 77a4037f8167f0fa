// Stand-in for the OPPO/HeyTap push transparent data message (minified name).
package x4;

public class e_2 {
    public String content = "";

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}
