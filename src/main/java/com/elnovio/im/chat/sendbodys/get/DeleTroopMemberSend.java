package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Removes member_id from troop_id (owner).
 */
public class DeleTroopMemberSend extends MessageGetBody {

    public static final Creator<DeleTroopMemberSend> CREATOR = creator(DeleTroopMemberSend.class);

    private int type = 9051;

    private long troop_id;
    private long member_id;

    public DeleTroopMemberSend() {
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

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }
}
