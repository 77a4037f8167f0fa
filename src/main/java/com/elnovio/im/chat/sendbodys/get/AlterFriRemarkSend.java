package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Sets the remark of friend_id.
 */
public class AlterFriRemarkSend extends MessageGetBody {

    public static final Creator<AlterFriRemarkSend> CREATOR = creator(AlterFriRemarkSend.class);

    private int type = 9013;

    private long friend_id;
    private long group_id;
    private String friend_new_remark;

    public AlterFriRemarkSend() {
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

    public String getFriend_new_remark() {
        return friend_new_remark;
    }

    public void setFriend_new_remark(String friend_new_remark) {
        this.friend_new_remark = friend_new_remark;
    }
}
