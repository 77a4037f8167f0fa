/*
 * Holds one static method that takes no arguments and does nothing.
 */
package com.elnovio.im.audio;

public abstract class AudioNoOpHelper {

    /**
     * 空操作
     */
    public static void noOp() {
    }
}
