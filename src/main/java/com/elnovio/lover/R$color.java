/*
 * Holds forty public static int fields in the block based at 0x7f060000, which is 2131099648, and
 * each value matches the hexadecimal suffix of its name. None is final, so none is a compile-time
 * constant: reading one from another class first initializes this class, and none can appear as a
 * switch case label.
 */
package com.elnovio.lover;

public final class R$color {
    /**
     * The run that opens the class climbs from 0x23f to 0x271 and holds the highest values in the
     * class.
     */
    public static int color_7f06023f = 2131100223;
    public static int color_7f060240 = 2131100224;
    public static int color_7f060250 = 2131100240;
    public static int color_7f060251 = 2131100241;
    public static int color_7f060252 = 2131100242;
    public static int color_7f06025d = 2131100253;
    public static int color_7f06025e = 2131100254;
    public static int color_7f060261 = 2131100257;
    public static int color_7f060262 = 2131100258;
    public static int color_7f060263 = 2131100259;
    public static int color_7f060264 = 2131100260;
    public static int color_7f060269 = 2131100265;
    public static int color_7f06026d = 2131100269;
    public static int color_7f060271 = 2131100273;
    /**
     * Value order restarts here. This field's 0x2a gives 2131099648 + 42 = 2131099690, the lowest
     * value in the class, and the run that follows climbs to 0x21a, which is still below the 0x23f
     * that opens the list.
     */
    public static int color_7f06002a = 2131099690;
    public static int color_7f060062 = 2131099746;
    public static int color_7f060071 = 2131099761;
    public static int color_7f060073 = 2131099763;
    public static int color_7f0600cb = 2131099851;
    public static int color_7f0600d6 = 2131099862;
    public static int color_7f0600d7 = 2131099863;
    public static int color_7f0600df = 2131099871;
    public static int color_7f0600e0 = 2131099872;
    public static int color_7f0600ee = 2131099886;
    public static int color_7f0600f5 = 2131099893;
    public static int color_7f0600f6 = 2131099894;
    public static int color_7f0600f7 = 2131099895;
    public static int color_7f060104 = 2131099908;
    public static int color_7f060106 = 2131099910;
    public static int color_7f06012d = 2131099949;
    public static int color_7f060136 = 2131099958;
    public static int color_7f060138 = 2131099960;
    public static int color_7f0601b6 = 2131100086;
    public static int color_7f0601bb = 2131100091;
    public static int color_7f0601cd = 2131100109;
    public static int color_7f0601d2 = 2131100114;
    public static int color_7f0601fa = 2131100154;
    public static int color_7f0601fc = 2131100156;
    public static int color_7f060200 = 2131100160;
    public static int color_7f06021a = 2131100186;

    public R$color() {
    }
}
