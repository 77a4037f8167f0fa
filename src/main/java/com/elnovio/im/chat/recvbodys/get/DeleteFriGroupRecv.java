package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to deleting a friend group.
 */
public class DeleteFriGroupRecv extends MessageGetBody {

    public static final Creator<DeleteFriGroupRecv> CREATOR = creator(DeleteFriGroupRecv.class);

    /** Error of a delete whose group is gone already (the app takes it as done). */
    public static final int MSG_GROUP_NOT_FOUND = 404;

    private int type = 9035;

    private long groupId;

    public DeleteFriGroupRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
