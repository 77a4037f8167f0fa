package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import android.content.Intent;
import com.elnovio.im.chat.SlothChat;


/**
 * Answer to removing a member; pushed to the removed member as 9052.
 */
public class DeleTroopMemberRecv extends MessageGetBody {

    public static final Creator<DeleTroopMemberRecv> CREATOR = creator(DeleTroopMemberRecv.class);

    private int type = 9051;

    private long troop_id;
    private long member_id;

    public DeleTroopMemberRecv() {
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

    /** The troop and its conversation changed (type 9040). */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9040);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, troop_id);
        return intent;
    }
}
