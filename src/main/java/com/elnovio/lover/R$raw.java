/*
 * Holds two public static int fields, 0x7f100011 and 0x7f100019, which are eight apart.
 */
package com.elnovio.lover;

public final class R$raw {
    public static int raw_7f100011 = 2131755025;
    public static int raw_7f100019 = 2131755033;

    public R$raw() {
    }
}
