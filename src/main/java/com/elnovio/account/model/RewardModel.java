package com.elnovio.account.model;

import java.io.Serializable;

/**
 * One reward record: its kind (1..5), when (seconds) and the coins it gave.
 */
public class RewardModel implements Serializable {

    private int type;
    private long time;
    private int coin;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
