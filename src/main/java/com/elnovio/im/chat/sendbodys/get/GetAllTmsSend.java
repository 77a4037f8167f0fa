package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Asks for all troops and their members (answer GetAllTmsRecv).
 */
public class GetAllTmsSend extends MessageGetBody {

    public static final Creator<GetAllTmsSend> CREATOR = creator(GetAllTmsSend.class);

    private int type = 9002;


    public GetAllTmsSend() {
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
