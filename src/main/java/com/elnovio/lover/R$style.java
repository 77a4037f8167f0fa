/*
 * Holds nine public static int fields declared in rising order, from 0x7f1200f0 (2131886320) to
 * 0x7f12033c (2131886908), with each name carrying its value in hexadecimal.
 */
package com.elnovio.lover;

public final class R$style {
    public static int style_7f1200f0 = 2131886320;
    public static int style_7f1200f1 = 2131886321;
    public static int style_7f1200f6 = 2131886326;
    public static int style_7f12010f = 2131886351;
    public static int style_7f120110 = 2131886352;
    public static int style_7f120147 = 2131886407;
    public static int style_7f120322 = 2131886882;
    public static int style_7f120330 = 2131886896;
    public static int style_7f12033c = 2131886908;

    public R$style() {
    }
}
