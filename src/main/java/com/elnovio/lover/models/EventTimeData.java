/*
 * Plain holder of five long values, each with a getter and setter that read or write its field
 * directly with no checks or conversion.
 */
package com.elnovio.lover.models;

public class EventTimeData {
    /**
     * The fields are also public, so callers can skip the accessors. Every field starts at 0, so a
     * value of 0 also stands for never set.
     */
    public long bat_time;
    public long geo_time;
    public long low_bat_time;
    public long net_time;
    public long service_time;

    public long getBat_time() {
        return bat_time;
    }

    public long getGeo_time() {
        return geo_time;
    }

    public long getLow_bat_time() {
        return low_bat_time;
    }

    public long getNet_time() {
        return net_time;
    }

    public long getService_time() {
        return service_time;
    }

    public void setBat_time(long bat_time) {
        this.bat_time = bat_time;
    }

    public void setGeo_time(long geo_time) {
        this.geo_time = geo_time;
    }

    public void setLow_bat_time(long low_bat_time) {
        this.low_bat_time = low_bat_time;
    }

    public void setNet_time(long net_time) {
        this.net_time = net_time;
    }

    public void setService_time(long service_time) {
        this.service_time = service_time;
    }
}
