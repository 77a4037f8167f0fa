package com.elnovio.im.table;

/**
 * A member of a troop (table TROOP_MEMBER); role 1 is the owner.
 */
public class TroopMember {

    private Long id;
    private long troopId;
    private long userId;
    private String nickname;
    private String headicon;
    private String nameInTroop;
    private int role;

    public TroopMember() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTroopId() {
        return troopId;
    }

    public void setTroopId(long troopId) {
        this.troopId = troopId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public String getNameInTroop() {
        return nameInTroop;
    }

    public void setNameInTroop(String nameInTroop) {
        this.nameInTroop = nameInTroop;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

}
