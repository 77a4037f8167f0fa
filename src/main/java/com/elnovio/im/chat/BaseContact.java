/*
 * Default contact type whose id, name, header, avatar, type and broadcast-intent accessors are
 * stubs that ignore their arguments and return 0 or null. Only tempFlag is really stored, so real
 * data comes from subclasses that override the rest.
 */
package com.elnovio.im.chat;

import android.content.Intent;

public class BaseContact {

    private int tempFlag;

    public void allotId(long id) {
    }

    public long gainId() {
        return 0;
    }

    public void allotName(String name) {
    }

    public String gainName() {
        return null;
    }

    public String gainHeader() {
        return null;
    }

    public void allotAvatar(String avatar) {
    }

    public String gainAvatar() {
        return null;
    }

    public void allotTempFlag(int flag) {
        tempFlag = flag;
    }

    public int gainTempFlag() {
        return tempFlag;
    }

    public int gainType() {
        return 0;
    }

    public Intent gainBroadCastIntent() {
        return null;
    }
}
