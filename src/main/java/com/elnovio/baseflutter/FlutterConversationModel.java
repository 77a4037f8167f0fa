/*
 * Holds one conversation row as sent to Flutter. fastjson serialises it into the JSON carried by
 * the chat channel, using each field's @JSONField name as the key. FlutterBasicManager fills it
 * from a stored conversation and places it in the "list" of each update.
 */
package com.elnovio.baseflutter;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 功能描述：传给Flutter层的会话列表项
 */
public class FlutterConversationModel {

    /**
     * The keys are the wire names Dart reads. isTop, isTroop and unReadCount go out as "top",
     * "troop" and "unread", so renaming a Java field does not change the JSON.
     */
    @JSONField(name = "id")
    private long id;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "icon")
    private String icon;
    @JSONField(name = "digest")
    private String digest;
    @JSONField(name = "draft")
    private String draft;
    @JSONField(name = "top")
    private int isTop;
    //是否是群组 (0单聊 1群组)
    @JSONField(name = "troop")
    private int isTroop;
    /**
     * Holds an already formatted display string, not a timestamp.
     */
    @JSONField(name = "time")
    private String time;
    @JSONField(name = "unread")
    private int unReadCount;
    /**
     * Stays at 0 when the model is built from a room conversation.
     */
    @JSONField(name = "anchor_type")
    private int anchor_type;

    public int getAnchor_type() {
        return anchor_type;
    }

    public void setAnchor_type(int anchor_type) {
        this.anchor_type = anchor_type;
    }

    public String getDigest() {
        return digest;
    }

    public String getDraft() {
        return draft;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getIsTroop() {
        return isTroop;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setIsTroop(int isTroop) {
        this.isTroop = isTroop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
