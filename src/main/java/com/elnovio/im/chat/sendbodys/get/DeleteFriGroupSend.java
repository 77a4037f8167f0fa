package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Deletes friend group group_id; its friends go to the default group.
 */
public class DeleteFriGroupSend extends MessageGetBody {

    public static final Creator<DeleteFriGroupSend> CREATOR = creator(DeleteFriGroupSend.class);

    private int type = 9035;

    private long group_id;

    public DeleteFriGroupSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }
}
