/*
 * Holds an account balance deserialized by fastjson: a total plus separate int parts for bidding,
 * recharge, frozen, live, ppv, reward, synced reward, time and video. Each part is read from its
 * own balance_-prefixed key. The class only stores values through getters and setters; it neither
 * sums the parts nor checks them against the total.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 余额数据模型
 */
public class BalanceModel {

    /**
     * 总余额
     */
    private int balance;

    /**
     * 余额-竞拍
     */
    @JSONField(name = "balance_bid")
    private int bid;

    /**
     * 余额-充值
     */
    @JSONField(name = "balance_charge")
    private int charge;

    /**
     * 余额-冻结
     */
    @JSONField(name = "balance_frozen")
    private int frozen;

    /**
     * 余额-直播
     */
    @JSONField(name = "balance_live")
    private int live;

    /**
     * Read from the balance_ppv key and, like its neighbours, kept as an int with no conversion.
     */
    @JSONField(name = "balance_ppv")
    private int ppv;

    /**
     * 余额-打赏
     */
    @JSONField(name = "balance_reward")
    private int reward;

    /**
     * 余额-同步打赏
     */
    @JSONField(name = "balance_sync_reward")
    private int syncReward;

    /**
     * 余额-时光
     */
    @JSONField(name = "balance_time")
    private int time;

    /**
     * 余额-视频
     */
    @JSONField(name = "balance_video")
    private int video;

    /**
     * balance has no JSONField annotation, so fastjson matches it by its own name. The value is
     * the total as sent and is not computed from the parts.
     */
    public int getBalance() {
        return balance;
    }

    public int getBid() {
        return bid;
    }

    public int getCharge() {
        return charge;
    }

    public int getFrozen() {
        return frozen;
    }

    public int getLive() {
        return live;
    }

    public int getPpv() {
        return ppv;
    }

    public int getReward() {
        return reward;
    }

    public int getSyncReward() {
        return syncReward;
    }

    public int getTime() {
        return time;
    }

    public int getVideo() {
        return video;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }

    public void setLive(int live) {
        this.live = live;
    }

    public void setPpv(int ppv) {
        this.ppv = ppv;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setSyncReward(int syncReward) {
        this.syncReward = syncReward;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setVideo(int video) {
        this.video = video;
    }
}
