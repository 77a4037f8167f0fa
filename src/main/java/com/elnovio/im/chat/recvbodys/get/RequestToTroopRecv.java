package com.elnovio.im.chat.recvbodys.get;

import com.elnovio.im.chat.MessageGetBody;

/**
 * Answer to a join request; pushed to the troop owner as 8011 with the requester.
 */
public class RequestToTroopRecv extends MessageGetBody {

    public static final Creator<RequestToTroopRecv> CREATOR = creator(RequestToTroopRecv.class);

    private int type = 9045;

    private long troop_id;
    private String troop_name;
    private long requester_user_id;
    private String nickname;
    private String headicon;

    public RequestToTroopRecv() {
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }

    public long getRequester_user_id() {
        return requester_user_id;
    }

    public void setRequester_user_id(long requester_user_id) {
        this.requester_user_id = requester_user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }
}
