/*
 * Serializable gift record that fastjson fills from the gift list response, with snake_case JSON
 * keys mapped onto camelCase fields by @JSONField. Every field has a plain getter and setter
 * except the gift URL, whose getter passes the stored value through DomainReplacer, so callers
 * receive a host-rewritten address while the raw value stays stored.
 */
package com.elnovio.customview.gift.svga.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.room.model.RoomMemberModel;

import java.io.Serializable;

public class GiftDataModel implements Serializable {
    private String id;
    private String name;
    private String description;

    @JSONField(name = "gift_preview")
    private String giftPreview;

    @JSONField(name = "gift_url")
    private String giftUrl;

    private int type;
    private int price;
    private RoomMemberModel send_to;

    @JSONField(name = "play_num")
    private int playNum;

    /**
     * Kept as an int, as sent in the payload, rather than a boolean.
     */
    @JSONField(name = "is_predownload")
    private int isPredownload;

    @JSONField(name = "status")
    private int status;

    @JSONField(name = "time")
    private long time;

    public String getDescription() {
        return description;
    }

    public String getGiftPreview() {
        return giftPreview;
    }

    /**
     * The rewrite happens on every read rather than in the setter, so setGiftUrl keeps the raw
     * value and getGiftUrl never returns it unchanged unless the replacer leaves it so.
     */
    public String getGiftUrl() {
        return DomainReplacer.getInstance().rewriteToHostUrl(giftUrl);
    }

    public String getId() {
        return id;
    }

    public int getIsPredownload() {
        return isPredownload;
    }

    public String getName() {
        return name;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getPrice() {
        return price;
    }

    public RoomMemberModel getSend_to() {
        return send_to;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGiftPreview(String giftPreview) {
        this.giftPreview = giftPreview;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPredownload(int isPredownload) {
        this.isPredownload = isPredownload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSend_to(RoomMemberModel send_to) {
        this.send_to = send_to;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
