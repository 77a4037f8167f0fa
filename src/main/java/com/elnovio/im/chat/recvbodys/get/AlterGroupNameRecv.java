package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * The renamed friend group.
 */
public class AlterGroupNameRecv extends MessageGetBody {

    public static final Creator<AlterGroupNameRecv> CREATOR = creator(AlterGroupNameRecv.class);

    private int type = 9033;

    private long groupId;
    private String groupNewName;

    /** The group's name as the server took it. */
    private String content;

    public AlterGroupNameRecv() {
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

    public String getGroupNewName() {
        return groupNewName;
    }

    public void setGroupNewName(String groupNewName) {
        this.groupNewName = groupNewName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
