package com.elnovio.lover.models;

/**
 * Battery state in a partner report: level in percent, charging 1 or 0.
 */
public class BatteryData {
    private int level;
    private int charging;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCharging() {
        return charging;
    }

    public void setCharging(int charging) {
        this.charging = charging;
    }
}
