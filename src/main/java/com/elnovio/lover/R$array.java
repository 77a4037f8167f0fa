/*
 * Holds nine public static int fields in rising order, each value being its name's hexadecimal
 * suffix; for example, 0x7f030016 is 2130903040 plus 22, which is 2130903062.
 */
package com.elnovio.lover;

public final class R$array {
    public static int array_7f030000 = 2130903040;
    public static int array_7f030002 = 2130903042;
    public static int array_7f030003 = 2130903043;
    public static int array_7f030004 = 2130903044;
    public static int array_7f030006 = 2130903046;
    public static int array_7f030007 = 2130903047;
    public static int array_7f030013 = 2130903059;
    public static int array_7f030015 = 2130903061;
    public static int array_7f030016 = 2130903062;

    public R$array() {
    }
}
