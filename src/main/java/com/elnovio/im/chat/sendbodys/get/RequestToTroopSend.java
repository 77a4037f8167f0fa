package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Asks to join troop_id.
 */
public class RequestToTroopSend extends MessageGetBody {

    public static final Creator<RequestToTroopSend> CREATOR = creator(RequestToTroopSend.class);

    private int type = 9045;

    private long troop_id;

    public RequestToTroopSend() {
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
}
