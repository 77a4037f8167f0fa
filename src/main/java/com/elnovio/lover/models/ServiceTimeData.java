package com.elnovio.lover.models;

/**
 * How long the report service has run: start time and duration in ms.
 */
public class ServiceTimeData {
    private long start;
    private long duration;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
