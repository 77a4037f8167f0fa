/*
 * Holds WeChat and Alipay account details parsed by fastjson: a WeChat name and avatar, an Alipay
 * uid, name, avatar and time, plus an id, a time and a user id. It has only field-backed getters
 * and setters.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WithdrawModel {

	private long id;

	/**
	 * The keys alipay_avatar and wx_avatar land in fields named Portrait, so the accessor names
	 * differ from the JSON keys.
	 */
	@JSONField(name = "alipay_avatar")
	private String alipayPortrait;

	private long time;

	@JSONField(name = "user_id")
	private long userId;

	@JSONField(name = "wx_name")
	private String wxName;

	@JSONField(name = "wx_avatar")
	private String wxPortrait;

	/**
	 * Uses the same alipay_uid String key as WithdrawListModel.
	 */
	@JSONField(name = "alipay_uid")
	private String alipayId;

	@JSONField(name = "alipay_name")
	private String alipayName;

	@JSONField(name = "alipay_time")
	private long alipayTime;

	public String getAlipayId() {
		return alipayId;
	}

	public String getAlipayName() {
		return alipayName;
	}

	public String getAlipayPortrait() {
		return alipayPortrait;
	}

	public long getAlipayTime() {
		return alipayTime;
	}

	public long getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public long getUserId() {
		return userId;
	}

	public String getWxName() {
		return wxName;
	}

	public String getWxPortrait() {
		return wxPortrait;
	}

	public void setAlipayId(String alipayId) {
		this.alipayId = alipayId;
	}

	public void setAlipayName(String alipayName) {
		this.alipayName = alipayName;
	}

	public void setAlipayPortrait(String alipayPortrait) {
		this.alipayPortrait = alipayPortrait;
	}

	public void setAlipayTime(long alipayTime) {
		this.alipayTime = alipayTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

	public void setWxPortrait(String wxPortrait) {
		this.wxPortrait = wxPortrait;
	}

}
