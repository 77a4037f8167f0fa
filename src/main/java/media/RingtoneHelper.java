package media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.elnovio.basic.LoverApplication;

/**
 * Rings for an incoming call on the given player (the default ringtone, looping) and vibrates in
 * a repeating pattern when a vibrator is given; stop ends both.
 */
public final class RingtoneHelper {
    private static final long[] PATTERN = {0, 800, 1200};

    private RingtoneHelper() {
    }

    public static void play(MediaPlayer player, Vibrator vibrator) {
        if (player != null) {
            try {
                Context context = LoverApplication.getInstance();
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                player.reset();
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                if (uri != null) {
                    player.setDataSource(context, uri);
                    player.setLooping(true);
                    player.prepare();
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 1));
        }
    }

    public static void stop(MediaPlayer player, Vibrator vibrator) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
