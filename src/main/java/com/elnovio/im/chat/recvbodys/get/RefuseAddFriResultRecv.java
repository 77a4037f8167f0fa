package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to refusing a request; pushed to the requester as 8009.
 */
public class RefuseAddFriResultRecv extends MessageGetBody {

    public static final Creator<RefuseAddFriResultRecv> CREATOR = creator(RefuseAddFriResultRecv.class);

    private int type = 9009;

    private long request_user_id;
    private long friend_id;
    private String nickname;
    private String headicon;

    public RefuseAddFriResultRecv() {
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

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }
}
