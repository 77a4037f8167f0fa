package com.elnovio.data;

/**
 * A video tag or type from the server: classify 1 is a main tag, 2 a sub tag.
 */
public class VideoTag {

    private long id;
    private String name;
    private int classify;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }
}
