/*
 * Creates an Android playback-capture configuration builder from the given media projection and
 * returns it unbuilt, so the caller can add its own capture rules.
 */
package com.elnovio.im.audio;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public abstract class AudioPlaybackCaptureHelper {

    public static AudioPlaybackCaptureConfiguration.Builder createPlaybackCaptureBuilder(
            MediaProjection mp
    ) {
        AudioPlaybackCaptureConfiguration.Builder builder = new AudioPlaybackCaptureConfiguration.Builder(mp);
        return builder;
    }
}
