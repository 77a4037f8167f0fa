/*
 * Base for contact kinds, adding list-type and flag constants (both numbered 1 to 3) and a fixed
 * header of "A" unless a subclass overrides it.
 */
package com.elnovio.im.chat;

public abstract class AbsContact extends BaseContact {

    // 消息列表类型
    public static final int TYPE_FRI = 1;
    public static final int TYPE_TROOP = 2;
    public static final int TYPE_STRANGER = 3;
    // 消息列表类型
    public static final int FLAG_USER = 1;
    public static final int FLAG_TROOP = 2;
    public static final int FLAG_STRANGER = 3;

    public AbsContact() {
    }

    @Override
    public String gainHeader() {
        return "A";
    }

}
