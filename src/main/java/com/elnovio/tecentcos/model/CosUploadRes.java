package com.elnovio.tecentcos.model;

import java.io.Serializable;

/** The result of a finished COS upload: the address the file can be fetched from. */
public class CosUploadRes implements Serializable {
    private String url;

    public CosUploadRes() {
    }

    public CosUploadRes(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
