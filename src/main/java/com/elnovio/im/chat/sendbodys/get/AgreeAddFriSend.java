package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Accepts the friend request of send_request_user_id into group add_to_friend_group_id.
 */
public class AgreeAddFriSend extends MessageGetBody {

    public static final Creator<AgreeAddFriSend> CREATOR = creator(AgreeAddFriSend.class);

    private int type = 9007;

    private long send_request_user_id;
    private long add_to_friend_group_id;

    public AgreeAddFriSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getSend_request_user_id() {
        return send_request_user_id;
    }

    public void setSend_request_user_id(long send_request_user_id) {
        this.send_request_user_id = send_request_user_id;
    }

    public long getAdd_to_friend_group_id() {
        return add_to_friend_group_id;
    }

    public void setAdd_to_friend_group_id(long add_to_friend_group_id) {
        this.add_to_friend_group_id = add_to_friend_group_id;
    }
}
