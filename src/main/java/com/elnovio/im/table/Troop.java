package com.elnovio.im.table;

import com.elnovio.im.chat.AbsTroop;
import com.elnovio.im.chat.BaseUser;
import com.elnovio.im.chat.SlothChat;

/**
 * A group ("troop") the user belongs to (table TROOP).
 */
public class Troop extends AbsTroop {

    private Long id;
    private long troopId;
    private String troopName;
    private String troopIntro;
    private String headicon;
    private long ownerId;
    private int troopType;
    private int openCircle;
    private String nameInTroop;
    private int reserve1;
    private String reserve2;

    public Troop() {
    }

    public boolean gainIsTroopOwner() {
        return ownerId == SlothChat.getInstance().getUserId();
    }

    public BaseUser gainBaseUser() {
        return new BaseUser(troopId, troopName, headicon, TYPE_TROOP_CONTACT);
    }

    /** gainType of a troop (users answer 0). */
    private static final int TYPE_TROOP_CONTACT = 1;

    @Override
    public long gainId() {
        return troopId;
    }

    @Override
    public void allotId(long id) {
        troopId = id;
    }

    @Override
    public String gainName() {
        return troopName;
    }

    @Override
    public void allotName(String name) {
        troopName = name;
    }

    @Override
    public String gainAvatar() {
        return headicon;
    }

    @Override
    public void allotAvatar(String avatar) {
        headicon = avatar;
    }

    @Override
    public String gainHeader() {
        return TROOP_HEADER;
    }

    @Override
    public int gainType() {
        return TYPE_TROOP_CONTACT;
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

    public String getTroopName() {
        return troopName;
    }

    public void setTroopName(String troopName) {
        this.troopName = troopName;
    }

    public String getTroopIntro() {
        return troopIntro;
    }

    public void setTroopIntro(String troopIntro) {
        this.troopIntro = troopIntro;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getTroopType() {
        return troopType;
    }

    public void setTroopType(int troopType) {
        this.troopType = troopType;
    }

    public int getOpenCircle() {
        return openCircle;
    }

    public void setOpenCircle(int openCircle) {
        this.openCircle = openCircle;
    }

    public String getNameInTroop() {
        return nameInTroop;
    }

    public void setNameInTroop(String nameInTroop) {
        this.nameInTroop = nameInTroop;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

}
