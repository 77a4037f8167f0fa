package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to setting a remark.
 */
public class AlterFriRemarkRecv extends MessageGetBody {

    public static final Creator<AlterFriRemarkRecv> CREATOR = creator(AlterFriRemarkRecv.class);

    private int type = 9013;

    private long friendId;
    private String friendNewRemark;
    private String content;
    private int version_id;

    public AlterFriRemarkRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getFriendNewRemark() {
        return friendNewRemark;
    }

    public void setFriendNewRemark(String friendNewRemark) {
        this.friendNewRemark = friendNewRemark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }
}
