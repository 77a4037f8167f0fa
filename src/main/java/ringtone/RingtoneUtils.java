package ringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.elnovio.basic.LoverApplication;

/**
 * Rings for a call: loops the phone's default ringtone on the given player, or vibrates in a loop
 * when a vibrator is given.
 */
public final class RingtoneUtils {
    private static final long[] PATTERN = {0, 800, 1200};

    public static void play(MediaPlayer player, Vibrator vibrator) {
        try {
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0));
                return;
            }
            if (player == null || player.isPlaying()) return;
            Context context = LoverApplication.getInstance();
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player.reset();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(MediaPlayer player, Vibrator vibrator) {
        try {
            if (player != null && player.isPlaying()) player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vibrator != null) vibrator.cancel();
    }
}
