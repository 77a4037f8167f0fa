package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Refuses the friend request of request_user_id.
 */
public class RefuseAddFriSend extends MessageGetBody {

    public static final Creator<RefuseAddFriSend> CREATOR = creator(RefuseAddFriSend.class);

    private int type = 9009;

    private long request_user_id;

    public RefuseAddFriSend() {
    }

    public RefuseAddFriSend(long request_user_id) {
        this.request_user_id = request_user_id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getRequest_user_id() {
        return request_user_id;
    }

    public void setRequest_user_id(long request_user_id) {
        this.request_user_id = request_user_id;
    }
}
