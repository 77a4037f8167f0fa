/*
 * Holds a ten-slot int sample array with a write position, a count and a last value.
 */
package com.elnovio.im.videocall;

class RollingStats {
    private int[] samples = new int[10];
    private int writeIndex = 0;
    private int size = 0;
    private boolean hasValue = false;
    private double lastValue = -1;

}
