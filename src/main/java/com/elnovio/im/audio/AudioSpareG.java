/*
 * Declares an empty abstract class, with no fields or methods.
 */
package com.elnovio.im.audio;

public abstract class AudioSpareG {
}
