package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.table.Contact;

/**
 * Answer to accepting a request (the new friend); pushed to the requester as 8007.
 */
public class AgreeAddFriRecv extends MessageGetBody {

    public static final Creator<AgreeAddFriRecv> CREATOR = creator(AgreeAddFriRecv.class);

    private int type = 9007;

    private Contact friend;
    private int version_id;

    public AgreeAddFriRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public Contact getFriend() {
        return friend;
    }

    public void setFriend(Contact friend) {
        this.friend = friend;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }
}
