package com.elnovio.saleacty.model;

/**
 * The campaign running now: its type (3 = play together for game_time seconds, rewarded in golds)
 * and when it runs (seconds since the epoch).
 */
public class ActModel {

    private int type;
    private String title;
    private int game_time;
    private int golds;
    private long start_time;
    private long end_time;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getGame_time() { return game_time; }
    public void setGame_time(int game_time) { this.game_time = game_time; }
    public int getGolds() { return golds; }
    public void setGolds(int golds) { this.golds = golds; }
    public long getStart_time() { return start_time; }
    public void setStart_time(long start_time) { this.start_time = start_time; }
    public long getEnd_time() { return end_time; }
    public void setEnd_time(long end_time) { this.end_time = end_time; }

    /** Running at this moment (start and end in seconds). */
    public boolean isRunning(long nowMillis) {
        long now = nowMillis / 1000;
        return (start_time == 0 || now >= start_time) && (end_time == 0 || now < end_time);
    }
}
