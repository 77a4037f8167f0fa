package tools;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Sends voice playback to the loudspeaker or to the earpiece (setting "earphone_mode").
 */
public final class AudioRouter {
    private AudioRouter() {
    }

    public static void route(Activity activity, boolean speaker) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        am.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(speaker);
        activity.setVolumeControlStream(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
    }
}
