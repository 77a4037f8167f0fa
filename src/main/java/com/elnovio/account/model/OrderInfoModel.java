/*
 * Holds order details read by fastjson: order id, money as a string, vcoin as an int, and creation
 * and expiry timestamps as longs. AlipayModel extends this class, so any field added here is also
 * parsed for AlipayModel.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderInfoModel {
    @JSONField(name = "expire_time")
    private long expireTime;

    /**
     * id is read from the order_id key, not from id.
     */
    @JSONField(name = "order_id")
    private String id;

    @JSONField(name = "money")
    private String money;

    @JSONField(name = "time")
    private long time;

    @JSONField(name = "vcoin")
    private int vCoin;

    public long getExpireTime() {
        return expireTime;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public long getTime() {
        return time;
    }

    public int getvCoin() {
        return vCoin;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setvCoin(int vCoin) {
        this.vCoin = vCoin;
    }
}
