package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Asks for the messages kept while offline; they come as chat frames before the answer.
 */
public class GetOfflineMsgSend extends MessageGetBody {

    public static final Creator<GetOfflineMsgSend> CREATOR = creator(GetOfflineMsgSend.class);

    private int type = 9006;


    public GetOfflineMsgSend() {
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
