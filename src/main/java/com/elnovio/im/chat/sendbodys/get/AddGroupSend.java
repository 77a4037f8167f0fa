package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Creates the friend group group_name.
 */
public class AddGroupSend extends MessageGetBody {

    public static final Creator<AddGroupSend> CREATOR = creator(AddGroupSend.class);

    private int type = 9031;

    private String group_name;

    public AddGroupSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
