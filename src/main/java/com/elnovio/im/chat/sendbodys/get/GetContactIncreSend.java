package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Asks for the contacts changed since version_id (answer GetContactIncreRecv; 1013 = none).
 */
public class GetContactIncreSend extends MessageGetBody {

    public static final Creator<GetContactIncreSend> CREATOR = creator(GetContactIncreSend.class);

    private int type = 9004;

    private int version_id;

    public GetContactIncreSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }
}
