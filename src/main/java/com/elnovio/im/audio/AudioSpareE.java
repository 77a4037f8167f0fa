/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.elnovio.im.audio;

public abstract class AudioSpareE {
}
