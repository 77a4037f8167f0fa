/*
 * Holds three public static int fields with values just above 0x7f010000, declared in rising
 * order.
 */
package com.elnovio.lover;

public final class R$anim {
    public static int anim_7f010022 = 2130772002;
    public static int anim_7f01002a = 2130772010;
    public static int anim_7f01002b = 2130772011;

    public R$anim() {
    }
}
