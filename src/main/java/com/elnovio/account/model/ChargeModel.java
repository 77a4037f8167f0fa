/*
 * Describes one recharge record as fastjson reads it from the recharge list that ChargeDataSource
 * requests into ChargeDataList. It links the paying user and the recharged user, the order and an
 * optional promotion. Amounts are kept as received: money and vcoin as strings, times as longs.
 * Implementing Serializable lets a record be written with standard Java serialization. The class
 * has no logic beyond getters and setters.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ChargeModel implements Serializable {

    /**
     * 用户端
     */
    @JSONField(
            name = "client"
    )
    private int client;

    /**
     * 被充用户img
     */
    @JSONField(
            name = "rechg_headicon"
    )
    private String icon;

    /**
     * ID
     */
    @JSONField(
            name = "id"
    )
    private long id;

    /**
     * 充值金额
     */
    @JSONField(
            name = "money"
    )
    private String money;

    /**
     * 被充用户昵称
     */
    @JSONField(
            name = "rechg_nickname"
    )
    private String nickName;

    /**
     * 充值订单编号
     */
    @JSONField(
            name = "order_id"
    )
    private String orderId;

    /**
     * 支付方式
     */
    @JSONField(
            name = "type"
    )
    private int payType;

    /**
     * 支付方（用户ID）
     */
    @JSONField(
            name = "rechg_uid"
    )
    private long payer;

    /**
     * 充值类型
     */
    @JSONField(
            name = "rechg_type"
    )
    private int rechargeType;

    /**
     * 推广活动ID
     */
    @JSONField(
            name = "acty_id"
    )
    private long saleId;

    /**
     * 状态
     */
    @JSONField(
            name = "state"
    )
    private int state;

    /**
     * 被充用户
     */
    @JSONField(
            name = "rechged_uid"
    )
    private long target;

    /**
     * 充值时间
     */
    @JSONField(
            name = "time"
    )
    private long time;

    /**
     * 充值VCOIN数量
     */
    @JSONField(
            name = "vcoin"
    )
    private String vCoin;

    public int getClient() {
        return client;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * payType is read from the JSON key type, not from a key named after the field.
     */
    public int getPayType() {
        return payType;
    }

    /**
     * payer comes from rechg_uid and target from rechged_uid. The two keys differ by one letter,
     * so keep the pairing in mind when reading either ID.
     */
    public long getPayer() {
        return payer;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    /**
     * saleId is filled from the acty_id key.
     */
    public long getSaleId() {
        return saleId;
    }

    public int getState() {
        return state;
    }

    public long getTarget() {
        return target;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the coin amount as the string received. ConsumeModel and OrderInfoModel parse vcoin
     * into an int, but no number conversion happens here.
     */
    public String getVCoin() {
        return vCoin;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayer(long payer) {
        this.payer = payer;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTarget(long target) {
        this.target = target;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVCoin(String vCoin) {
        this.vCoin = vCoin;
    }
}
