package com.elnovio.ffmpeg.model;

import java.io.Serializable;

/**
 * One item picked for the video editor: a local photo (a video is an EditorVideo). The thumbnail
 * path is what the pickers show; without one the item's own path stands for it.
 */
public class EditorPhoto implements Serializable {

    private String path;
    private String thumbPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath != null ? thumbPath : path;
    }

    public void setThumbnail(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
