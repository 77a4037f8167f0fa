package com.elnovio.room.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A saved web page of the cinema's network video panel: its title, address and when it was saved. Two entries are
 * the same when their addresses are.
 */
public class UrlFavorModel implements Serializable {
    private String name;
    private String url;
    private long time;

    public UrlFavorModel() {
    }

    public UrlFavorModel(String name, String url) {
        this.name = name;
        this.url = url;
        this.time = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** When it was saved (ms). */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UrlFavorModel && Objects.equals(url, ((UrlFavorModel) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
