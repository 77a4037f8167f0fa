/*
 * Holds one group's contact list; allotFriends stores the caller's list itself, not a copy, and
 * gainFriends returns that same list.
 */
package com.elnovio.im.chat;

import java.util.ArrayList;
import java.util.List;

public class AbsFriendGroup {

    private List<BaseContact> friends = new ArrayList<>(); // 当前组的联系人

    public void allotFriends(List<BaseContact> friends) {
        this.friends = friends;
    }

    public List<BaseContact> gainFriends() {
        return friends;
    }

}
