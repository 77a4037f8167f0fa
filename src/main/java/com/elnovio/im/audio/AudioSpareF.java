/*
 * Declares an empty abstract class that has no members at all.
 */
package com.elnovio.im.audio;

public abstract class AudioSpareF {
}
