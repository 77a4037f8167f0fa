package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;
import java.util.ArrayList;
import java.util.List;
import com.elnovio.im.table.Troop;
import com.elnovio.im.table.TroopMember;

/**
 * All troops of the user and their members.
 */
public class GetAllTmsRecv extends MessageGetBody {

    public static final Creator<GetAllTmsRecv> CREATOR = creator(GetAllTmsRecv.class);

    private int type = 9002;

    private List<Troop> troops;
    private List<TroopMember> members;

    public GetAllTmsRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public List<Troop> getTroops() {
        return troops;
    }

    public void setTroops(List<Troop> troops) {
        this.troops = troops;
    }

    public List<TroopMember> getMembers() {
        return members;
    }

    public void setMembers(List<TroopMember> members) {
        this.members = members;
    }
}
