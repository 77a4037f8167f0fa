/*
 * Bundles a user_id, a time, a zone_id and five nested objects (ServiceTimeData, BatteryData,
 * WifiData, GpsData and GeoFencingData) behind plain getters and setters.
 */
package com.elnovio.lover.models;

public class LoverCurrentData {
    /**
     * type starts at 2, against 1 in LoverConfiguration, so a fresh instance of each class carries
     * a different type.
     */
    private  int type=2;
    private long user_id;
    /**
     * Each nested object is null until its setter runs, and its getter returns the stored
     * reference itself, so callers must check for null.
     */
    private ServiceTimeData serv;
    private BatteryData bat;
    private WifiData wifi;
    private GpsData gps;
    private GeoFencingData fence;
    private String zone_id;
    private long time;

    public BatteryData getBat() {
        return bat;
    }

    public GeoFencingData getFence() {
        return fence;
    }

    public GpsData getGps() {
        return gps;
    }

    public ServiceTimeData getServ() {
        return serv;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getUser_id() {
        return user_id;
    }

    public WifiData getWifi() {
        return wifi;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setBat(BatteryData bat) {
        this.bat = bat;
    }

    public void setFence(GeoFencingData fence) {
        this.fence = fence;
    }

    public void setGps(GpsData gps) {
        this.gps = gps;
    }

    public void setServ(ServiceTimeData serv) {
        this.serv = serv;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setWifi(WifiData wifi) {
        this.wifi = wifi;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }
}
