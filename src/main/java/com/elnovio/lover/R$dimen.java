/*
 * Holds fifteen public static int fields declared in rising order of value, from 0x7f070079
 * (2131165184 plus 121, which is 2131165305) up to 0x7f0701f9, which is 2131165689.
 */
package com.elnovio.lover;

public final class R$dimen {
    public static int dimen_7f070079 = 2131165305;
    public static int dimen_7f07007a = 2131165306;
    public static int dimen_7f07007b = 2131165307;
    public static int dimen_7f07007c = 2131165308;
    public static int dimen_7f07007d = 2131165309;
    public static int dimen_7f0700dc = 2131165404;
    public static int dimen_7f0700dd = 2131165405;
    public static int dimen_7f0700de = 2131165406;
    public static int dimen_7f0700e2 = 2131165410;
    public static int dimen_7f0700e3 = 2131165411;
    public static int dimen_7f0700e4 = 2131165412;
    public static int dimen_7f0700e5 = 2131165413;
    public static int dimen_7f0700e6 = 2131165414;
    /**
     * Values are not contiguous: after 0x7f0700e6, the next value is 0x7f0701f8, which is 274
     * higher.
     */
    public static int dimen_7f0701f8 = 2131165688;
    public static int dimen_7f0701f9 = 2131165689;

    public R$dimen() {
    }
}
