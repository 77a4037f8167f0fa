/*
 * Plain data holder that fastjson fills from a balance breakdown response. It holds one long value
 * plus int counters. Most categories arrive as a balance, a percent and a running sum under
 * balance_*, *_percent and balance_*_sum keys. Every field is reached only through its matching
 * getter and setter, which do no checks and derive nothing, so whatever the server sends is stored
 * as is.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VIPChargeModel {

	/**
	 * valueTime is the only long field; every other counter in this class is an int.
	 */
	@JSONField(name = "value_time")
	private long valueTime;

	@JSONField(name = "balance")
	private int balance;

	/**
	 * The JSON key decides the mapping, not the Java name: balance_frozen lands in frozen, so
	 * renaming the field leaves parsing unchanged as long as the annotation stays.
	 */
	@JSONField(name = "balance_frozen")
	private int frozen;

	/**
	 * From here down to video, each category pairs a balance_* amount with a *_percent value in
	 * the next field. charge has a balance and a sum but no percent.
	 */
	@JSONField(name = "balance_ppv")
	private int ppv;

	@JSONField(name = "ppv_percent")
	private int ppvPercent;

	@JSONField(name = "balance_live")
	private int live;

	@JSONField(name = "live_percent")
	private int livePercent;

	@JSONField(name = "balance_reward")
	private int reward;

	@JSONField(name = "reward_percent")
	private int rewardPercent;

	@JSONField(name = "balance_bid")
	private int bid;

	@JSONField(name = "bid_percent")
	private int bidPercent;

	@JSONField(name = "balance_time")
	private int time;

	@JSONField(name = "time_percent")
	private int timePercent;

	@JSONField(name = "balance_video")
	private int video;

	@JSONField(name = "video_percent")
	private int videoPercent;

	/**
	 * The field is spelled sycnReward while its key is balance_sync_reward. The accessors follow
	 * the field spelling (getSycnReward), but the percent field and its accessors are spelled
	 * sync, so callers need both spellings.
	 */
	@JSONField(name = "balance_sync_reward")
	private int sycnReward;

	@JSONField(name = "sync_reward_percent")
	private int syncRewardPercent;

	@JSONField(name = "balance_charge")
	private int charge;

	/**
	 * The *_sum fields mirror the balance fields above, one per category including charge, each
	 * under its own balance_*_sum key. Nothing here keeps a sum consistent with its balance or
	 * percent.
	 */
	@JSONField(name = "balance_charge_sum")
	private int chargeSum;

	@JSONField(name = "balance_ppv_sum")
	private int ppvSum;

	@JSONField(name = "balance_live_sum")
	private int liveSum;

	@JSONField(name = "balance_reward_sum")
	private int rewardSum;

	@JSONField(name = "balance_bid_sum")
	private int bidSum;

	@JSONField(name = "balance_time_sum")
	private int timeSum;

	@JSONField(name = "balance_video_sum")
	private int videoSum;

	@JSONField(name = "balance_sync_reward_sum")
	private int sycnRewardSum;

	/**
	 * Getters return the stored value directly. A key missing from the JSON leaves its int field
	 * at the Java default of 0, and valueTime at 0L.
	 */
	public int getBalance() {
		return balance;
	}

	public int getBid() {
		return bid;
	}

	public int getBidPercent() {
		return bidPercent;
	}

	public int getBidSum() {
		return bidSum;
	}

	public int getCharge() {
		return charge;
	}

	public int getChargeSum() {
		return chargeSum;
	}

	public int getFrozen() {
		return frozen;
	}

	public int getLive() {
		return live;
	}

	public int getLivePercent() {
		return livePercent;
	}

	public int getLiveSum() {
		return liveSum;
	}

	public int getPpv() {
		return ppv;
	}

	public int getPpvPercent() {
		return ppvPercent;
	}

	public int getPpvSum() {
		return ppvSum;
	}

	public int getReward() {
		return reward;
	}

	public int getRewardPercent() {
		return rewardPercent;
	}

	public int getRewardSum() {
		return rewardSum;
	}

	public int getSycnReward() {
		return sycnReward;
	}

	public int getSycnRewardSum() {
		return sycnRewardSum;
	}

	public int getSyncRewardPercent() {
		return syncRewardPercent;
	}

	public int getTime() {
		return time;
	}

	public int getTimePercent() {
		return timePercent;
	}

	public int getTimeSum() {
		return timeSum;
	}

	public long getValueTime() {
		return valueTime;
	}

	public int getVideo() {
		return video;
	}

	public int getVideoPercent() {
		return videoPercent;
	}

	public int getVideoSum() {
		return videoSum;
	}

	/**
	 * Setters store the argument unchanged with no range check, so negative percents or percents
	 * above 100 are kept as given.
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setBidPercent(int bidPercent) {
		this.bidPercent = bidPercent;
	}

	public void setBidSum(int bidSum) {
		this.bidSum = bidSum;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public void setChargeSum(int chargeSum) {
		this.chargeSum = chargeSum;
	}

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public void setLive(int live) {
		this.live = live;
	}

	public void setLivePercent(int livePercent) {
		this.livePercent = livePercent;
	}

	public void setLiveSum(int liveSum) {
		this.liveSum = liveSum;
	}

	public void setPpv(int ppv) {
		this.ppv = ppv;
	}

	public void setPpvPercent(int ppvPercent) {
		this.ppvPercent = ppvPercent;
	}

	public void setPpvSum(int ppvSum) {
		this.ppvSum = ppvSum;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public void setRewardPercent(int rewardPercent) {
		this.rewardPercent = rewardPercent;
	}

	public void setRewardSum(int rewardSum) {
		this.rewardSum = rewardSum;
	}

	public void setSycnReward(int sycnReward) {
		this.sycnReward = sycnReward;
	}

	public void setSycnRewardSum(int sycnRewardSum) {
		this.sycnRewardSum = sycnRewardSum;
	}

	public void setSyncRewardPercent(int syncRewardPercent) {
		this.syncRewardPercent = syncRewardPercent;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTimePercent(int timePercent) {
		this.timePercent = timePercent;
	}

	public void setTimeSum(int timeSum) {
		this.timeSum = timeSum;
	}

	public void setValueTime(long valueTime) {
		this.valueTime = valueTime;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	public void setVideoPercent(int videoPercent) {
		this.videoPercent = videoPercent;
	}

	public void setVideoSum(int videoSum) {
		this.videoSum = videoSum;
	}

}
