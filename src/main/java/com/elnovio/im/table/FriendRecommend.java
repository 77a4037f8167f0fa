package com.elnovio.im.table;

/**
 * A friend or troop-join request (table FRIEND_RECOMMEND). state: 1 received, 2 sent, 6 agreed,
 * 7 refused, 8 troop request received, 9 troop request agreed, 10 troop request refused.
 */
public class FriendRecommend {

    private Long id;
    private long userId;
    private String displayName;
    private String headicon;
    private int isTroop;
    private long troopId;
    private String troopName;
    private int state;
    private int isNew;
    private long updateTime;
    private String content;

    public FriendRecommend() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public int getIsTroop() {
        return isTroop;
    }

    public void setIsTroop(int isTroop) {
        this.isTroop = isTroop;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
