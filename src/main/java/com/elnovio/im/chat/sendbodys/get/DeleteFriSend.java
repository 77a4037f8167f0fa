package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Removes friend_id from the friends.
 */
public class DeleteFriSend extends MessageGetBody {

    public static final Creator<DeleteFriSend> CREATOR = creator(DeleteFriSend.class);

    private int type = 9011;

    private long friend_id;
    private long group_id;

    public DeleteFriSend() {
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

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }
}
