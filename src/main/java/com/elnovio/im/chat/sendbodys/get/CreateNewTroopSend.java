package com.elnovio.im.chat.sendbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a troop named troop_name of troop_type with the given friends.
 */
public class CreateNewTroopSend extends MessageGetBody {

    public static final Creator<CreateNewTroopSend> CREATOR = creator(CreateNewTroopSend.class);

    private int type = 9041;

    private String troop_name;
    private int troop_type;
    private List<Long> friends;

    public CreateNewTroopSend() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }

    public int getTroop_type() {
        return troop_type;
    }

    public void setTroop_type(int troop_type) {
        this.troop_type = troop_type;
    }

    public List<Long> getFriends() {
        return friends;
    }

    public void setFriends(List<Long> friends) {
        this.friends = friends;
    }
}
