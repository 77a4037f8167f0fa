package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import android.content.Intent;
import com.elnovio.im.chat.SlothChat;

import java.util.ArrayList;
import java.util.List;
import com.elnovio.im.table.Troop;
import com.elnovio.im.table.TroopMember;

/**
 * Answer to letting a user in; pushed to the user as 8013 with the troop.
 */
public class AgreeUserToTroopRecv extends MessageGetBody {

    public static final Creator<AgreeUserToTroopRecv> CREATOR = creator(AgreeUserToTroopRecv.class);

    private int type = 9047;

    private long troop_id;
    private String troop_name;
    private long requester_user_id;
    private Troop troop;
    private List<TroopMember> members;

    public AgreeUserToTroopRecv() {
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

    public Troop getTroop() {
        return troop;
    }

    public void setTroop(Troop troop) {
        this.troop = troop;
    }

    public List<TroopMember> getMembers() {
        return members;
    }

    public void setMembers(List<TroopMember> members) {
        this.members = members;
    }

    /** The troop and its conversation changed (type 9040). */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9040);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, troop_id);
        return intent;
    }
}
