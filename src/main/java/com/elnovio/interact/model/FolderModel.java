package com.elnovio.interact.model;

import java.io.Serializable;

/** A folder of the user's space: its id, name, item count and creation time (ms). */
public class FolderModel implements Serializable {

    private String id;
    private String name;
    private int count;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
