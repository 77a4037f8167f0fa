/*
 * Holds one material item that fastjson fills from the material response, which MateDataList
 * collects in lists of these. Each annotated field takes the response key named in its annotation,
 * and several keys land under a different Java name: picture becomes previewUrl, uploaded_url
 * becomes videoUrl, and type_id becomes typeId.
 */
package com.elnovio.resouce.model;

public class MateModel {
    @com.alibaba.fastjson.annotation.JSONField(name = "author")
    private String author;
    @com.alibaba.fastjson.annotation.JSONField(name = "business_id")
    private int businessId;
    /**
     * duration and time are stored as numbers exactly as the response gives them, with no unit
     * conversion.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "duration")
    private int duration;
    @com.alibaba.fastjson.annotation.JSONField(name = "id")
    private long id;
    /**
     * The only field here with no JSONField name; the getter and setter are the only code shown
     * that read or write it.
     */
    private String localPath;
    @com.alibaba.fastjson.annotation.JSONField(name = "name")
    private String name;
    @com.alibaba.fastjson.annotation.JSONField(name = "picture")
    private String previewUrl;
    @com.alibaba.fastjson.annotation.JSONField(name = "time")
    private long time;
    @com.alibaba.fastjson.annotation.JSONField(name = "type_id")
    private int typeId;
    @com.alibaba.fastjson.annotation.JSONField(name = "uploaded_url")
    private String videoUrl;

    public String getAuthor() {
        return this.author;
    }

    public int getBusinessId() {
        return this.businessId;
    }

    public int getDuration() {
        return this.duration;
    }

    public long getId() {
        return this.id;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getName() {
        return this.name;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public long getTime() {
        return this.time;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
