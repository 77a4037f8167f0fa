/*
 * Mutable settings object for one loverId. It holds identity strings, a list of GeoFencingInfo, a
 * group of int config values and switches, and location strings such as zoneId, country, province
 * and city. Every accessor reads or writes its own field directly with no validation. The object
 * therefore holds whatever a caller sets, and nothing here ties one field to another.
 */
package com.elnovio.lover.models;

import java.util.ArrayList;

public class LoverConfiguration {
    /**
     * type starts at 1, while LoverCurrentData starts its own type at 2, so fresh instances of the
     * two classes differ in type unless setType changes it.
     */
    private int type=1;
    private long loverId;

    private String avatar;
    private String nickname;
    /**
     * This list is null until setGeoFences is called. getGeoFences returns this same list rather
     * than a copy, so changes made through it change this configuration.
     */
    private ArrayList<GeoFencingInfo> geoFences;

    private int configEvent ;
    /**
     * No order is kept between configReportMin and configReportMax. Each setter stores its value
     * as given, so min may end up larger than max.
     */
    private int configReportMin ;
    private int configReportMax ;
    private int configGpsDistance ;

    private int configRefreshData ;
    private int configDuration ;
    /**
     * The is...Open switches are ints rather than booleans and start at 0. Any int can be stored,
     * and this class gives the values no meaning.
     */
    private int isBatOpen ;

    private int isGeoFenceOpen ;
    private int isGPSOpen ;
    private int isWifiOpen ;

    /**
     * startType and tdtReflectGps start at 0 like the other ints, and nothing in this class reads
     * them.
     */
    private  int startType;
    private  int tdtReflectGps ;
    /**
     * zoneId, tdt and the place names are Strings that stay null until set, and none of them is
     * parsed or checked here.
     */
    private String zoneId;

    private String tdt;
    private String country;
    private String province;
    private String city;


    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public int getConfigDuration() {
        return configDuration;
    }

    public int getConfigEvent() {
        return configEvent;
    }

    public int getConfigGpsDistance() {
        return configGpsDistance;
    }

    public int getConfigRefreshData() {
        return configRefreshData;
    }

    public int getConfigReportMax() {
        return configReportMax;
    }

    public int getConfigReportMin() {
        return configReportMin;
    }

    public String getCountry() {
        return country;
    }

    public ArrayList<GeoFencingInfo> getGeoFences() {
        return geoFences;
    }

    public int getIsBatOpen() {
        return isBatOpen;
    }

    public int getIsGPSOpen() {
        return isGPSOpen;
    }

    public int getIsGeoFenceOpen() {
        return isGeoFenceOpen;
    }

    public int getIsWifiOpen() {
        return isWifiOpen;
    }

    public long getLoverId() {
        return loverId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public int getStartType() {
        return startType;
    }

    public String getTdt() {
        return tdt;
    }

    public int getTdtReflectGps() {
        return tdtReflectGps;
    }

    public int getType() {
        return type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConfigDuration(int configDuration) {
        this.configDuration = configDuration;
    }

    public void setConfigEvent(int configEvent) {
        this.configEvent = configEvent;
    }

    public void setConfigGpsDistance(int configGpsDistance) {
        this.configGpsDistance = configGpsDistance;
    }

    public void setConfigRefreshData(int configRefreshData) {
        this.configRefreshData = configRefreshData;
    }

    public void setConfigReportMax(int configReportMax) {
        this.configReportMax = configReportMax;
    }

    public void setConfigReportMin(int configReportMin) {
        this.configReportMin = configReportMin;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGeoFences(ArrayList<GeoFencingInfo> geoFences) {
        this.geoFences = geoFences;
    }

    public void setIsBatOpen(int isBatOpen) {
        this.isBatOpen = isBatOpen;
    }

    public void setIsGPSOpen(int isGPSOpen) {
        this.isGPSOpen = isGPSOpen;
    }

    public void setIsGeoFenceOpen(int isGeoFenceOpen) {
        this.isGeoFenceOpen = isGeoFenceOpen;
    }

    public void setIsWifiOpen(int isWifiOpen) {
        this.isWifiOpen = isWifiOpen;
    }

    public void setLoverId(long loverId) {
        this.loverId = loverId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public void setTdt(String tdt) {
        this.tdt = tdt;
    }

    public void setTdtReflectGps(int tdtReflectGps) {
        this.tdtReflectGps = tdtReflectGps;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
