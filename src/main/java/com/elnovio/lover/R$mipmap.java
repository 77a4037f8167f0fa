/*
 * Holds 59 public static int fields in the block above 0x7f0e0000 (base 2131623936), running from
 * 0x7f0e0003 to 0x7f0e0140. All of them, including the largest at 2131624256, stay below
 * Integer.MAX_VALUE (2147483647), so each is a positive int.
 */
package com.elnovio.lover;

public final class R$mipmap {
    /**
     * This opening run rises without a break from 0xaf to 0x11c. 0xaf is 175, so the value is
     * 2131623936 + 175 = 2131624111.
     */
    public static int mipmap_7f0e00af = 2131624111;
    public static int mipmap_7f0e00b0 = 2131624112;
    public static int mipmap_7f0e00c5 = 2131624133;
    public static int mipmap_7f0e00c6 = 2131624134;
    public static int mipmap_7f0e00c7 = 2131624135;
    public static int mipmap_7f0e00c9 = 2131624137;
    public static int mipmap_7f0e00ca = 2131624138;
    public static int mipmap_7f0e00cd = 2131624141;
    public static int mipmap_7f0e00ce = 2131624142;
    public static int mipmap_7f0e00cf = 2131624143;
    public static int mipmap_7f0e00d1 = 2131624145;
    public static int mipmap_7f0e00d2 = 2131624146;
    public static int mipmap_7f0e00d3 = 2131624147;
    public static int mipmap_7f0e00d5 = 2131624149;
    public static int mipmap_7f0e00e3 = 2131624163;
    public static int mipmap_7f0e00e4 = 2131624164;
    public static int mipmap_7f0e00ed = 2131624173;
    public static int mipmap_7f0e00ee = 2131624174;
    public static int mipmap_7f0e00f9 = 2131624185;
    public static int mipmap_7f0e00fb = 2131624187;
    public static int mipmap_7f0e00fc = 2131624188;
    public static int mipmap_7f0e010b = 2131624203;
    public static int mipmap_7f0e010c = 2131624204;
    public static int mipmap_7f0e010d = 2131624205;
    public static int mipmap_7f0e0119 = 2131624217;
    public static int mipmap_7f0e011c = 2131624220;
    /**
     * From here to mipmap_7f0e0140, two rising runs alternate: the lowest values 0x03, 0x07, 0x08,
     * 0x2a and onward, interleaved with 0x11f, 0x125, 0x12a and onward, which continue above the
     * 0x11c where the opening run stopped.
     */
    public static int mipmap_7f0e0003 = 2131623939;
    public static int mipmap_7f0e011f = 2131624223;
    public static int mipmap_7f0e0007 = 2131623943;
    public static int mipmap_7f0e0125 = 2131624229;
    public static int mipmap_7f0e0008 = 2131623944;
    public static int mipmap_7f0e012a = 2131624234;
    public static int mipmap_7f0e002a = 2131623978;
    public static int mipmap_7f0e0132 = 2131624242;
    public static int mipmap_7f0e002b = 2131623979;
    public static int mipmap_7f0e0135 = 2131624245;
    public static int mipmap_7f0e0030 = 2131623984;
    public static int mipmap_7f0e013f = 2131624255;
    public static int mipmap_7f0e0031 = 2131623985;
    public static int mipmap_7f0e0140 = 2131624256;
    public static int mipmap_7f0e0032 = 2131623986;
    /**
     * 0x33 is 51, giving 2131623987. This field and the next start an unbroken tail that climbs to
     * 0xae, one below the 0xaf at the top of the class, so joining the runs gives one strictly
     * rising list with no repeated value.
     */
    public static int mipmap_7f0e0033 = 2131623987;
    public static int mipmap_7f0e0048 = 2131624008;
    public static int mipmap_7f0e008d = 2131624077;
    public static int mipmap_7f0e008e = 2131624078;
    public static int mipmap_7f0e0090 = 2131624080;
    public static int mipmap_7f0e0097 = 2131624087;
    public static int mipmap_7f0e0098 = 2131624088;
    public static int mipmap_7f0e009a = 2131624090;
    public static int mipmap_7f0e009b = 2131624091;
    public static int mipmap_7f0e009d = 2131624093;
    public static int mipmap_7f0e009e = 2131624094;
    public static int mipmap_7f0e00a1 = 2131624097;
    public static int mipmap_7f0e00a4 = 2131624100;
    public static int mipmap_7f0e00a5 = 2131624101;
    public static int mipmap_7f0e00a7 = 2131624103;
    public static int mipmap_7f0e00a8 = 2131624104;
    public static int mipmap_7f0e00a9 = 2131624105;
    public static int mipmap_7f0e00ae = 2131624110;

    public R$mipmap() {
    }
}
