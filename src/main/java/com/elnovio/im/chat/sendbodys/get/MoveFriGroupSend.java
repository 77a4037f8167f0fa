package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Moves friend_id from primary_group_id to to_group_id.
 */
public class MoveFriGroupSend extends MessageGetBody {

    public static final Creator<MoveFriGroupSend> CREATOR = creator(MoveFriGroupSend.class);

    private int type = 9037;

    private long friend_id;
    private long primary_group_id;
    private long to_group_id;

    public MoveFriGroupSend() {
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

    public long getPrimary_group_id() {
        return primary_group_id;
    }

    public void setPrimary_group_id(long primary_group_id) {
        this.primary_group_id = primary_group_id;
    }

    public long getTo_group_id() {
        return to_group_id;
    }

    public void setTo_group_id(long to_group_id) {
        this.to_group_id = to_group_id;
    }
}
