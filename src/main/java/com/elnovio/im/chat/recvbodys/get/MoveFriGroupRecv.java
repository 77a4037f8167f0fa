package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to moving a friend; the new contact version.
 */
public class MoveFriGroupRecv extends MessageGetBody {

    public static final Creator<MoveFriGroupRecv> CREATOR = creator(MoveFriGroupRecv.class);

    private int type = 9037;

    private int version_id;

    public MoveFriGroupRecv() {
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
