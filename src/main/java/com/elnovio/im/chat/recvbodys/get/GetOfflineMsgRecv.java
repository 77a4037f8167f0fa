package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * End of the offline messages: count of messages sent before it.
 */
public class GetOfflineMsgRecv extends MessageGetBody {

    public static final Creator<GetOfflineMsgRecv> CREATOR = creator(GetOfflineMsgRecv.class);

    private int type = 9006;

    private int count;

    public GetOfflineMsgRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
