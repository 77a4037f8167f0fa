package com.elnovio.room.model;

import java.io.Serializable;

/**
 * A recommended video site of the network video panel.
 */
public class RecommendUrl implements Serializable {
    private String name;
    private String url;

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
}
