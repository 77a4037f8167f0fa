package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Friend request to friend_id; the new friend goes into group add_to_group_id.
 */
public class RequestAddFriSend extends MessageGetBody {

    public static final Creator<RequestAddFriSend> CREATOR = creator(RequestAddFriSend.class);

    private int type = 9005;

    private long friend_id;
    private long add_to_group_id;

    public RequestAddFriSend() {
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

    public long getAdd_to_group_id() {
        return add_to_group_id;
    }

    public void setAdd_to_group_id(long add_to_group_id) {
        this.add_to_group_id = add_to_group_id;
    }
}
