package com.elnovio.synchwall.model;

/**
 * A price rule an anchor offers for chat orders.
 */
public class ChatRuleModel {
    private int price;
    private int duration;
    private String remark;
    private int type;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
