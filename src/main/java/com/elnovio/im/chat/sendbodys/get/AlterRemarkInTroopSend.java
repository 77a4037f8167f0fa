package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Sets this user's name shown in troop_id.
 */
public class AlterRemarkInTroopSend extends MessageGetBody {

    public static final Creator<AlterRemarkInTroopSend> CREATOR = creator(AlterRemarkInTroopSend.class);

    private int type = 9053;

    private long troop_id;
    private String new_name_in_troop;

    public AlterRemarkInTroopSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public String getNew_name_in_troop() {
        return new_name_in_troop;
    }

    public void setNew_name_in_troop(String new_name_in_troop) {
        this.new_name_in_troop = new_name_in_troop;
    }
}
