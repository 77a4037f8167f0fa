/*
 * Groups constants for troop contacts: a header marker, private and public troop types, maximums
 * for head icons and names, and whether the troop's dynamics feature is open.
 */
package com.elnovio.im.chat;

public abstract class AbsTroop extends BaseContact {

    public static final String TROOP_HEADER = "~";

    public static final int TROOP_TYPE_PRIVATE = 1; // 私有群
    public static final int TROOP_TYPE_PUBLIC = 2; // 公开群

    // 群头像信息
    public static final int MAX_TROOP_HEADICON = 5;

    // 名称信息
    public static final int MAX_TROOP_NAME = 4;

    public static final int TROOP_CIRCLE_CLOSED = 0; // 群没有开启动态
    public static final int TROOP_CIRCLE_OPEN = 1; // 群开启了动态

}
