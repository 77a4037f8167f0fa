package com.elnovio.im.table;

import com.elnovio.im.chat.AbsFriendGroup;

/**
 * A friend group (table FRIEND_GROUP), shown in position order.
 */
public class FriendGroup extends AbsFriendGroup {

    private Long id;
    private long groupId;
    private String groupName;
    private int position;
    public transient boolean isChecked;

    public FriendGroup() {
    }

    public FriendGroup(long groupId, String groupName, int position) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
