/*
 * Receives the player's bitrate choice, loading changes and playback states, plus all
 * PlayerCallback events.
 */
package com.elnovio.room.cinema.player;

import com.elnovio.videoplayer.newexoplayer.ExoBitrateConfig;

public interface CinemaPlayerListener extends PlayerCallback{

    void onBitrateClick(ExoBitrateConfig exoBitrateConfig);

    void onLoadingChanged(boolean loading);

    void onPlaybackStateChanged(int playbackState);
}
