package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to refusing a user; pushed to the user as 8017.
 */
public class RefuseToTroopRecv extends MessageGetBody {

    public static final Creator<RefuseToTroopRecv> CREATOR = creator(RefuseToTroopRecv.class);

    private int type = 9049;

    private long troop_id;
    private String troop_name;
    private long requester_user_id;

    public RefuseToTroopRecv() {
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

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }

    public long getRequester_user_id() {
        return requester_user_id;
    }

    public void setRequester_user_id(long requester_user_id) {
        this.requester_user_id = requester_user_id;
    }
}
