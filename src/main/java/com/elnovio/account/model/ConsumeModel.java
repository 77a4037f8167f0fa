/*
 * Describes one consumption record as fastjson reads it from the list that ConsumeDataSource
 * requests into ConsumeDataList. Each record names the consuming and earning users, a major and a
 * minor category, the related content, a remark and the vcoin amount as an int. The class has no
 * logic beyond getters and setters.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ConsumeModel implements Serializable {

    /**
     * 大类
     */
    @JSONField(
            name = "type"
    )
    private int bigType;

    /**
     * 消费方
     */
    @JSONField(
            name = "consume_uid"
    )
    private long consumeId;

    /**
     * 内容ID
     */
    @JSONField(
            name = "content_id"
    )
    private String contentId;

    /**
     * 赚取方
     */
    @JSONField(
            name = "income_uid"
    )
    private long earnId;

    /**
     * 头像
     */
    @JSONField(
            name = "headicon"
    )
    private String icon;

    /**
     * id
     */
    @JSONField(
            name = "id"
    )
    private long id;

    /**
     * 昵称
     */
    @JSONField(
            name = "nickname"
    )
    private String nickName;

    /**
     * 支付方式
     */
    @JSONField(
            name = "charge_type"
    )
    private int payWay;

    /**
     * 备注
     */
    @JSONField(
            name = "remark"
    )
    private String remark;

    /**
     * 次类
     */
    @JSONField(
            name = "small_type"
    )
    private int smallType;

    /**
     * 时间戳
     */
    @JSONField(
            name = "time"
    )
    private long time;

    /**
     * vcoin
     */
    @JSONField(
            name = "vcoin"
    )
    private int vCoin;

    /**
     * bigType is filled from the JSON key type, while smallType comes from small_type.
     */
    public int getBigType() {
        return bigType;
    }

    public long getConsumeId() {
        return consumeId;
    }

    /**
     * contentId is kept as a string, unlike the numeric user IDs beside it.
     */
    public String getContentId() {
        return contentId;
    }

    public long getEarnId() {
        return earnId;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * payWay reads the charge_type key, the same name ConsumeDataSource sends as its filter for
     * non-reward lists.
     */
    public int getPayWay() {
        return payWay;
    }

    public String getRemark() {
        return remark;
    }

    public int getSmallType() {
        return smallType;
    }

    public long getTime() {
        return time;
    }

    /**
     * The accessor pair uses a lower-case v. The amount is an int here, whereas ChargeModel keeps
     * vcoin as a string.
     */
    public int getvCoin() {
        return vCoin;
    }

    public void setBigType(int bigType) {
        this.bigType = bigType;
    }

    public void setConsumeId(long consumeId) {
        this.consumeId = consumeId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setEarnId(long earnId) {
        this.earnId = earnId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSmallType(int smallType) {
        this.smallType = smallType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setvCoin(int vCoin) {
        this.vCoin = vCoin;
    }
}
