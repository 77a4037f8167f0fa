package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Refuses requester_user_id entry into troop_id.
 */
public class RefuseToTroopSend extends MessageGetBody {

    public static final Creator<RefuseToTroopSend> CREATOR = creator(RefuseToTroopSend.class);

    private int type = 9049;

    private long requester_user_id;
    private long troop_id;
    private String troop_name;

    public RefuseToTroopSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getRequester_user_id() {
        return requester_user_id;
    }

    public void setRequester_user_id(long requester_user_id) {
        this.requester_user_id = requester_user_id;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }
}
