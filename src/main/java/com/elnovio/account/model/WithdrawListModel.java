/*
 * One withdrawal record from the history list, filled by fastjson and exposed through plain
 * getters and setters with no logic. Fields without @JSONField use their own names as JSON keys
 * (id, time, status, vcoin, money). The annotated fields map snake_case keys onto fields with
 * different names.
 */
package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WithdrawListModel {

	private long id;

	private long time;

	@JSONField(name = "version_id")
	private int versionId;

	private int status;

	/**
	 * way holds the cashout_type key. A rename of the field keeps parsing working only while the
	 * annotation stays.
	 */
	@JSONField(name = "cashout_type")
	private int way;

	@JSONField(name = "account_type")
	private int accountType;

	/**
	 * vcoin and money are stored as long, and this class does no scaling or rounding of its own.
	 */
	private long vcoin;

	private long money;

	@JSONField(name = "audit_msg")
	private String auditMsg;

	@JSONField(name = "audit_time")
	private long auditTime;

	@JSONField(name = "user_id")
	private long userId;

	@JSONField(name = "wx_name")
	private String wxName;

	/**
	 * alipayId reads alipay_uid as a String, not a number. wxName and the Alipay strings stay null
	 * when their keys are absent.
	 */
	@JSONField(name = "alipay_uid")
	private String alipayId;

	@JSONField(name = "alipay_name")
	private String alipayName;

	@JSONField(name = "finish_time")
	private long finishTime;

	public int getAccountType() {
		return accountType;
	}

	public String getAlipayId() {
		return alipayId;
	}

	public String getAlipayName() {
		return alipayName;
	}

	public String getAuditMsg() {
		return auditMsg;
	}

	public long getAuditTime() {
		return auditTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public long getId() {
		return id;
	}

	public long getMoney() {
		return money;
	}

	public int getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}

	public long getUserId() {
		return userId;
	}

	public long getVcoin() {
		return vcoin;
	}

	public int getVersionId() {
		return versionId;
	}

	public int getWay() {
		return way;
	}

	public String getWxName() {
		return wxName;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setAlipayId(String alipayId) {
		this.alipayId = alipayId;
	}

	public void setAlipayName(String alipayName) {
		this.alipayName = alipayName;
	}

	public void setAuditMsg(String auditMsg) {
		this.auditMsg = auditMsg;
	}

	public void setAuditTime(long auditTime) {
		this.auditTime = auditTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setVcoin(long vcoin) {
		this.vcoin = vcoin;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public void setWay(int way) {
		this.way = way;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

}
