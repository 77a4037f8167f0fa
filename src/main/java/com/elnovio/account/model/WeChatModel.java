package com.elnovio.account.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A WeChat pay order from the server: the fields of the pay request and the order's id and state.
 */
public class WeChatModel {

    private String id;
    private int state;
    @JSONField(name = "appid")
    private String appId;
    @JSONField(name = "partnerid")
    private String partnerId;
    @JSONField(name = "prepayid")
    private String prepayId;
    @JSONField(name = "package")
    private String packageName;
    private String noncestr;
    @JSONField(name = "timestamp")
    private String timeStamp;
    private String sign;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getPartnerId() { return partnerId; }
    public void setPartnerId(String partnerId) { this.partnerId = partnerId; }
    public String getPrepayId() { return prepayId; }
    public void setPrepayId(String prepayId) { this.prepayId = prepayId; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getNoncestr() { return noncestr; }
    public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
}
