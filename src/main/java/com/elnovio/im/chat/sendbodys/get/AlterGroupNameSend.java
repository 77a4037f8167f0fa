package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Renames friend group group_id.
 */
public class AlterGroupNameSend extends MessageGetBody {

    public static final Creator<AlterGroupNameSend> CREATOR = creator(AlterGroupNameSend.class);

    private int type = 9033;

    private long group_id;
    private String group_new_name;

    public AlterGroupNameSend() {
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

    public String getGroup_new_name() {
        return group_new_name;
    }

    public void setGroup_new_name(String group_new_name) {
        this.group_new_name = group_new_name;
    }
}
