/*
 * Holds the persisted fields of a task as a serializable bean that fastjson maps to and from the
 * JSON keys named in each @JSONField annotation. The fields are package-private, so Meta in the
 * same package assigns them directly in its constructors. Every method is a plain getter or setter
 * with no checks.
 */
package com.elnovio.tasklist.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class JsonMeta implements Serializable {
    @JSONField(name = "mediaType")
    int mediaType;
    /**
     * The Java field is pathString but the JSON key is "paths"; its text is a JSON array of path
     * strings, which Meta.getFilePaths parses into a list.
     */
    @JSONField(name = "paths")
    String pathString;
    @JSONField(name = "state")
    int state;
    @JSONField(name = "uuid")
    String uuid;
    @JSONField(name = "uploadType")
    int uploadType;
    @JSONField(name = "uploadTime")
    long uploadTime;
    @JSONField(name = "totalFileSize")
    long totalFileSize;
    @JSONField(name = "priority")
    int priority;
    /**
     * Stored exactly as given by setProgress; nothing here clamps it to a range.
     */
    @JSONField(name = "progress")
    int progress;//进度

    public int getMediaType() {
        return mediaType;
    }

    public String getPathString() {
        return pathString;
    }

    public int getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public long getUploadTime() {
        return uploadTime;
    }
    public int getUploadType() {
        return uploadType;
    }//上传类型

    public String getUuid() {
        return uuid;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPathString(String pathString) {
        this.pathString = pathString;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
