package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import java.util.ArrayList;
import java.util.List;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendGroup;

/**
 * All friends and friend groups, with the contact version.
 */
public class GetAllFriendRecv extends MessageGetBody {

    public static final Creator<GetAllFriendRecv> CREATOR = creator(GetAllFriendRecv.class);

    private int type = 9001;

    private int version_id;
    private List<Contact> friends;
    private List<FriendGroup> groups;

    public GetAllFriendRecv() {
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

    public List<Contact> getFriends() {
        return friends;
    }

    public void setFriends(List<Contact> friends) {
        this.friends = friends;
    }

    public List<FriendGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<FriendGroup> groups) {
        this.groups = groups;
    }
}
