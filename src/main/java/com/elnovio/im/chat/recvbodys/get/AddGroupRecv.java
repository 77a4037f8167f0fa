package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * The created friend group.
 */
public class AddGroupRecv extends MessageGetBody {

    public static final Creator<AddGroupRecv> CREATOR = creator(AddGroupRecv.class);

    private int type = 9031;

    private long groupId;
    private String groupName;
    private int position;

    /** The group's name as the server took it. */
    private String content;

    public AddGroupRecv() {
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
