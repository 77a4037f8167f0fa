/*
 * Plays one queue item at a time through a lazily created MediaPlayer, tracking a PlaybackState
 * code in state, audio focus in focusState and a pending start in playWhenReady. play takes focus
 * and listens for headphone unplug, then either resumes a paused unchanged track or resets the
 * player and prepares it asynchronously. onPrepared and focus changes both run
 * updateVolumeAndPlayback, which starts or seeks; a seek made while BUFFERING starts playback in
 * onSeekComplete. While playing, a timer reports progress every 500 ms; stop releases everything.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.elnovio.musiclist.MusicDataManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.util.StringUtils;
import app.util.VideoLog;

public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private final AudioManager audioManager;
    private final Context context;
    private final WifiManager.WifiLock wifiLock;
    private volatile String mediaId;

    private volatile String mediaUri;
    private MediaPlayer player;
    private int state;
    /**
     * Position to resume from: updateVolumeAndPlayback seeks here before starting, and it stands
     * in as the position whenever no player exists.
     */
    private volatile int seekPosition;
    private PlaybackListener listener;
    /**
     * Pending start, set by play and by a full focus loss while playing, and cleared once
     * updateVolumeAndPlayback runs with some focus.
     */
    private boolean playWhenReady;

    private Timer timer;
    private TimerTask progressTask;

    private volatile boolean receiverRegistered = false;
    // 0: no focus, 1: no focus but allowed to duck, 2: focused
    private int focusState = 0;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private long lastUpdate = 0;

    private final BroadcastReceiver noisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        if (isPlaying()) {
                            com.elnovio.musiclist.MusicDataManager.getInstance().pause();
                        }
                    }
                }
            };

    public MusicPlayer(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        this.state = PlaybackState.STATE_NONE;
    }

    /**
     * With no focus it pauses a playing track; duck-only focus sets volume 0.2, full focus 1.0. A
     * pending start then plays at once if the player already sits at seekPosition, otherwise seeks
     * and waits in BUFFERING for onSeekComplete: prepared at 0 with seekPosition 30000 seeks to
     * 30000, with seekPosition 0 it starts directly. The listener then gets the state, plus
     * duration and progress ticks when playing.
     */
    private void updateVolumeAndPlayback() {
        if (focusState == 0) {
            if (state == PlaybackState.STATE_PLAYING) {
                pause();
            }
        } else {
            if (focusState == 1) {
                if (player != null) {
                    player.setVolume(0.2f, 0.2f);
                }
            } else {
                if (player != null) {
                    player.setVolume(1.0f, 1.0f);
                }
            }

            if (playWhenReady) {
                if (player != null && !player.isPlaying()) {
                    if (seekPosition == player.getCurrentPosition()) {
                        player.start();
                        state = PlaybackState.STATE_PLAYING;
                    } else {
                        player.seekTo(seekPosition);
                        state = PlaybackState.STATE_BUFFERING;
                    }
                }
                playWhenReady = false;
            }
        }

        if (null != listener) {
            if (state == PlaybackState.STATE_PLAYING) {
                listener.onDuration(player.getDuration());
            }
            listener.onStateChanged(state);
            if (state == PlaybackState.STATE_PLAYING) {
                startProgressTimer();
            }
        }
    }

    /**
     * The first call creates the player with a partial wake lock and this object as every
     * listener; later calls reset the same player so a new data source can be set.
     */
    private void resetOrCreatePlayer() {
        if (null == player) {
            player = new MediaPlayer();
            player.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // Set player event listeners
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
        } else {
            player.reset();
        }
    }

    /**
     * focusState falls to 0 only if the system grants the release; otherwise it is kept.
     */
    private void abandonFocus() {
        if (focusState != 0 && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
    }

    /**
     * With false only the wifi lock is let go and the paused player is kept for resuming; with
     * true the player is also released and nulled, so the next play creates a new one.
     */
    private void releasePlayer(boolean isFullStop) {
        if (isFullStop) {
            if (null != player) {
                player.reset();
                player.release();
                player = null;
            }
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Reuses one Timer and cancels the previous task, so a single task reports progress every 500
     * ms from the timer's own thread, starting at once.
     */
    private void startProgressTimer() {
        if (null == timer) {
            timer = new Timer();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onProgress(getCurrentPosition());
                }
            }
        };
        timer.schedule(progressTask, 0, 500);
    }

    private void cancelProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * Asks only when not already fully focused. If refused with focusState 0, the pending start
     * from play stays set until a focus change arrives.
     */
    private void requestFocus() {
        if (focusState != 2 && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 2;
        }
    }

    private void unregisterNoisyReceiver() {
        //Handles headphones coming unplugged.
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(noisyReceiver);
            } catch (Exception e) {
                VideoLog.warn("unregisterAudioNoisyReceiver error ");
            }
            receiverRegistered = false;
        }
    }

    public int getCurrentPosition() {
        if (null != player) {
            return player.getCurrentPosition();
        }
        return seekPosition;
    }

    public boolean isPlaying() {
        return (playWhenReady || (null != player && player.isPlaying()));
    }

    /**
     * Cancels a pending start while buffering. When playing, the position is saved and the wifi
     * lock and focus are given up, but the player is kept so playing the same track resumes. Every
     * path ends PAUSED with progress stopped and the noisy receiver removed.
     */
    public void pause() {
        if (state == PlaybackState.STATE_BUFFERING) {
            playWhenReady = false;
        }
        if (state == PlaybackState.STATE_PLAYING) {
            if (null != player && player.isPlaying()) {
                player.pause();
                // while paused, retain the MediaPlayer but give up audio focus
                seekPosition = player.getCurrentPosition();
            }
            releasePlayer(false);
            abandonFocus();
        }
        state = PlaybackState.STATE_PAUSED;
        cancelProgressTimer();
        if (null != listener) {
            listener.onStateChanged(state);
        }
        unregisterNoisyReceiver();
    }

    public void play(MediaSessionCompat.QueueItem item) {
        playWhenReady = true;
        requestFocus();
        registerNoisyReceiver();

        String mediaId = item.getDescription().getMediaId();
        String mediaUri = item.getDescription().getMediaUri().toString();
        VideoLog.warn("play mediaId %s current MediaId = %s", mediaId, this.mediaId);
        // Items whose media id gives 0 or less from parseIntOrMinusOne, such as -2, are compared
        // by URI, the rest by id. A changed track resets seekPosition to 0.
        boolean mediaHasChanged =
                !(StringUtils.parseIntOrMinusOne(mediaId) <= 0 ?
                        TextUtils.equals(mediaUri, this.mediaUri)
                        : TextUtils.equals(mediaId, this.mediaId));
        if (mediaHasChanged) {
            seekPosition = 0;
            this.mediaId = mediaId;
            this.mediaUri = mediaUri;
        } else {
            VideoLog.warn("playback same music id");
        }

        // Only a paused, unchanged track with a live player resumes in place; anything else is
        // prepared anew and then started from seekPosition, so the same track played after stop
        // resumes where stop left it.
        if (state == PlaybackState.STATE_PAUSED && !mediaHasChanged && null != player) {
            updateVolumeAndPlayback();
        } else {
            state = PlaybackState.STATE_STOPPED;
            releasePlayer(false);
            try {
                resetOrCreatePlayer();
                state = PlaybackState.STATE_BUFFERING;
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (item.getDescription().getMediaUri() != null) {
                    player.setDataSource(item.getDescription().getMediaUri().toString());
                }
                player.prepareAsync();
                wifiLock.acquire();
                if (null != listener) {
                    listener.onStateChanged(state);
                }
            } catch (IOException ex) {
                if (null != listener) {
                    listener.onError(ex.getMessage());
                }
            }
        }
    }

    /**
     * Without a player only the stored position changes, for the next prepare to use. While
     * playing, state turns BUFFERING so onSeekComplete restarts playback; when paused the position
     * moves and state stays.
     */
    public void seekTo(int position) {
        if (player == null) {
            // If we do not have a current player, simply update the current position
            seekPosition = position;
        } else {
            if (player.isPlaying()) {
                state = PlaybackState.STATE_BUFFERING;
            }
            player.seekTo(position);
            if (null != listener) {
                listener.onStateChanged(state);
            }
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Resets seekPosition first, so even a paused same track seeks back to 0 before starting.
     */
    public void playFromStart(MediaSessionCompat.QueueItem item) {
        seekPosition = 0;
        play(item);
    }

    public void replay(MediaSessionCompat.QueueItem item) {
        seekPosition = 0;
        play(item);
    }

    /**
     * Gain sets full focus; a duck-capable loss sets 1; other losses set 0 and, if playing, mark a
     * pending start that the pause inside updateVolumeAndPlayback keeps, since pause clears it
     * only while buffering. Other codes leave focusState unchanged but still refresh.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = 2;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? 1 : 0;
            if (state == PlaybackState.STATE_PLAYING && focusState == 0) {
                playWhenReady = true;
            }
        }
        updateVolumeAndPlayback();
    }

    /**
     * Resets the position so a replay of the same track starts from 0; state is not changed here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        seekPosition = 0;
        if (null != listener) {
            listener.onCompletion();
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (null != listener) {
            listener.onError("MediaPlayer error " + what + " (" + extra + ")");
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        updateVolumeAndPlayback();
    }

    /**
     * Records the position reached; a seek made in BUFFERING, from updateVolumeAndPlayback or from
     * seekTo while playing, starts playback and the progress timer here.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        seekPosition = player.getCurrentPosition();
        if (state == PlaybackState.STATE_BUFFERING) {
            this.player.start();
            state = PlaybackState.STATE_PLAYING;
            startProgressTimer();
        }
        if (null != listener) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Listeners hear STOPPED before cleanup. The position is saved from the player before it is
     * released, and the timer is dropped so the next start creates a new one.
     */
    public void stop(boolean notifyListeners) {
        state = PlaybackState.STATE_STOPPED;
        if (notifyListeners && null != listener) {
            listener.onStateChanged(state);
        }
        seekPosition = getCurrentPosition();
        cancelProgressTimer();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Give up audio focus and release all resources
        abandonFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }
}
