package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import android.content.Intent;
import com.elnovio.im.chat.SlothChat;


/**
 * Answer to removing a friend; pushed to the removed user as 9010.
 */
public class DeleteFriResultRecv extends MessageGetBody {

    public static final Creator<DeleteFriResultRecv> CREATOR = creator(DeleteFriResultRecv.class);

    private int type = 9011;

    private long friend_id;
    private int version_id;

    public DeleteFriResultRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    /** The conversation list drops the friend (type 9010). */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getConversationUpdateBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9010);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, friend_id);
        return intent;
    }
}
