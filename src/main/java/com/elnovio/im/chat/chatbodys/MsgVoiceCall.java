package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;

/**
 * Voice call signal or record (7019); type 9071 while signalling, signal_type 100..180.
 */
public class MsgVoiceCall extends MessageChatBody {

    private int signal_type;
    private int business_type;
    private String relay;
    private int frelay;
    private int length;
    private int sleep;
    private String area;
    private String chargeRule;
    private String historyId;
    private String userInfo;
    private int charge;
    private int rtc_type;
    private int is_agree;
    private int exchange;
    private int double_rtc;
    private float ratio;
    private long multiRoomId;
    private String unfinishedModel;
    private long wallId;
    private int userAuto;

    public MsgVoiceCall() {
        setType(9071);
        setMessage_type(7019);
    }


    public int getSignal_type() {
        return signal_type;
    }

    public void setSignal_type(int signal_type) {
        this.signal_type = signal_type;
    }

    public int getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(int business_type) {
        this.business_type = business_type;
    }

    public String getRelay() {
        return relay;
    }

    public void setRelay(String relay) {
        this.relay = relay;
    }

    public int getFrelay() {
        return frelay;
    }

    public void setFrelay(int frelay) {
        this.frelay = frelay;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getChargeRule() {
        return chargeRule;
    }

    public void setChargeRule(String chargeRule) {
        this.chargeRule = chargeRule;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getRtc_type() {
        return rtc_type;
    }

    public void setRtc_type(int rtc_type) {
        this.rtc_type = rtc_type;
    }

    public int getIs_agree() {
        return is_agree;
    }

    public void setIs_agree(int is_agree) {
        this.is_agree = is_agree;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public int getDouble_rtc() {
        return double_rtc;
    }

    public void setDouble_rtc(int double_rtc) {
        this.double_rtc = double_rtc;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public long getMultiRoomId() {
        return multiRoomId;
    }

    public void setMultiRoomId(long multiRoomId) {
        this.multiRoomId = multiRoomId;
    }

    public String getUnfinishedModel() {
        return unfinishedModel;
    }

    public void setUnfinishedModel(String unfinishedModel) {
        this.unfinishedModel = unfinishedModel;
    }

    /** The wall sale's id, set as a number and read as the text the wall screens use. */
    public String getWallId() {
        return String.valueOf(wallId);
    }

    public void setWallId(long wallId) {
        this.wallId = wallId;
    }

    public int getUserAuto() {
        return userAuto;
    }

    public void setUserAuto(int userAuto) {
        this.userAuto = userAuto;
    }
}
