package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Asks for all friends and friend groups (answer GetAllFriendRecv).
 */
public class GetAllFriendsSend extends MessageGetBody {

    public static final Creator<GetAllFriendsSend> CREATOR = creator(GetAllFriendsSend.class);

    private int type = 9001;


    public GetAllFriendsSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

}
