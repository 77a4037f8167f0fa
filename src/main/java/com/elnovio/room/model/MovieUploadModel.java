package com.elnovio.room.model;

/**
 * The movie upload quota: movies uploaded today (count) and the server time of the answer (time,
 * ms).
 */
public class MovieUploadModel {
    private int count;
    private long time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
