package ring;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.elnovio.basic.LoverApplication;

/**
 * Plays the system ringtone in a loop on a given player, optionally with a repeating vibration,
 * for an incoming or outgoing screen-share request.
 */
public class RingtonePlayer {

    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    public static void play(MediaPlayer player) {
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setDataSource(LoverApplication.getInstance(), uri);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playWithVibrate(MediaPlayer player, Vibrator vibrator) {
        play(player);
        if (vibrator != null) vibrator.vibrate(VIBRATE_PATTERN, 1);
    }

    public static void release(MediaPlayer player, Vibrator vibrator) {
        try {
            if (player.isPlaying()) player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.release();
        if (vibrator != null) vibrator.cancel();
    }
}
