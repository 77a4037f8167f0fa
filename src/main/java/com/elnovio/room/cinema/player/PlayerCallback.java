/*
 * Callbacks for player controls: controller visibility, back, play and full-screen clicks, seeks,
 * progress.
 */
package com.elnovio.room.cinema.player;

public interface PlayerCallback {
    void onControllerVisibilityChanged(boolean visible);

    void onBackClick();

    void onProgressChanged(long position, long duration);

    void onPlayClick();

    void onFullScreenClick();

    void onSeekTo(long position);
}
