package app.filter;

/**
 * One colour filter of the video-call beauty panel, by its folder name ("none" for no filter).
 */
public class FilterItem {
    public String name;

    public FilterItem(String name) {
        this.name = name;
    }
}
