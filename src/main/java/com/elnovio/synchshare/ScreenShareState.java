/*
 * Phases of a share session; SSStartActivity counts down only during WAITING.
 */
package com.elnovio.synchshare;

public enum ScreenShareState {
    IDLE, WAITING, CONNECTING, CONNECTED
}
