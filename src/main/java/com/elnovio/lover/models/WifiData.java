package com.elnovio.lover.models;

/**
 * Wi-Fi state in a partner report: connected 1 or 0 and the network name.
 */
public class WifiData {
    private int connected;
    private String ssid;

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
