/*
 * Keeps one process-wide music playback state (play list, current index and track, duration,
 * latest metadata and playback state) and links it to a media session through a
 * MediaControllerCompat. connect() must succeed before transport calls take effect. Until then
 * pause, seek and skip do nothing, while play() keeps retrying. Session callbacks arrive through
 * controllerCallback, which stores the new state, refreshes a floating mini-player on the UI
 * thread and passes the event to registered listeners. The mini-player is inflated once, when the
 * singleton is created, and is attached or detached with show() and hide().
 */
package com.elnovio.musiclist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.loadingview.LoadingView;
import com.elnovio.lover.R;
import com.elnovio.musiclist.model.MusicColumnModel;

import java.util.ArrayList;
import java.util.List;

public class MusicDataManager {
    private static MusicDataManager instance;
    private AppCompatActivity activity;
    private MusicSource musicSource;
    /**
     * Position of currentMusic in playList. The constructor sets it to -1, meaning no track is
     * selected, and setPlayList keeps the old value when it is passed -1.
     */
    private int currentIndex = 0;
    private PlayCycleMode playCycleMode;
    private boolean autoPlay = false;
    /**
     * Track length taken from the last audio_duration session event. Skip events reset it to 0,
     * and it is used as the progress bar maximum.
     */
    private long duration = 0;
    private MusicColumnModel currentMusic;
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;

    private List playList;

    private MediaSessionCompat.Token sessionToken;
    private int sessionId;
    /**
     * Null until connect succeeds, and every transport method checks it before use.
     */
    private MediaControllerCompat.TransportControls transportControls;
    private MediaControllerCompat controller;
    private MediaControllerCompat.Callback controllerCallback;
    private List<MusicDurationListener> durationListeners;
    /**
     * Receives all three MusicPlaybackListener callbacks (progress, metadata and playback state),
     * not only metadata.
     */
    private List<MusicPlaybackListener> metadataListeners;
    private List<MusicListListener> listListeners;
    private Context context;

    private WindowManager.LayoutParams layoutParams;
    /**
     * Records whether floatView is currently added to the window manager, so show and hide each
     * act only once per change.
     */
    private boolean attached;
    private WindowManager windowManager;
    private RelativeLayout floatView;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LoadingView loadingView;

    /**
     * Shared by the float view container and its buttons, and dispatches on view id to the
     * singleton's transport methods. A click on any id not listed does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.xe) {
                MusicColumnModel currentMusic = MusicDataManager.this.currentMusic;
            } else if (id == R.id.te) {
                MusicDataManager.getInstance().skipToPrevious();
            } else if (id == R.id.ue) {
                MusicDataManager.getInstance().pause();
            } else if (id == R.id.ve) {
                MusicDataManager.getInstance().play();
            } else if (id == R.id.we) {
                MusicDataManager.getInstance().skipToNext();
            }
        }
    };

    public enum PlayCycleMode {
        SINGLE,
        CYCLE_IN_LIST,
        RANDOM
    }

    public enum MusicSource {
        MCPF,
        MDHF,
        MMCF,
        MFF, SOCIAL, GROUP, UPLOAD, NONE
    }

    public interface MusicDurationListener {
        void onDurationChanged(long duration);
    }

    public interface MusicListListener {
        void onListChanged(List list, int index);
    }

    public interface MusicPlaybackListener {
        void onProgressChanged(long currentTime);

        void onMetadataChanged(MediaMetadataCompat metadata);

        void onPlaybackStateChanged(PlaybackStateCompat stateCompat);
    }

    /**
     * Runs once, from getInstance. It uses the application context, so the controller and views
     * are not tied to any activity. It ends with initView, so the window is prepared here but not
     * shown until show().
     */
    private MusicDataManager() {
        this.activity = null;
        this.context = LoverApplication.getInstance();
        this.musicSource = MusicSource.NONE;
        // Overrides the field initializer: -1 means no track is selected yet.
        this.currentIndex = -1;
        this.playCycleMode = PlayCycleMode.CYCLE_IN_LIST;
        this.autoPlay = false;
        this.duration = 0;
        this.playList = new ArrayList<MusicColumnModel>();
        this.sessionToken = null;
        this.sessionId = 123456;
        this.durationListeners = new ArrayList();
        this.metadataListeners = new ArrayList();
        this.listListeners = new ArrayList();
        this.controllerCallback = new MediaControllerCompat.Callback() {
            // Null metadata is logged and dropped, and the stored metadata stays unchanged.
            // Otherwise listeners are notified first, then the float view is refreshed from
            // currentMusic rather than from the metadata, and only after that is the new metadata
            // stored. A listener that calls getMetadata inside its callback therefore still sees
            // the previous value.
            public void onMetadataChanged(final MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                if (metadata == null) {
                    VideoLog.error("MusicDataManager onMetadataChanged:  metadata == null");
                    return;
                }
                MusicDataManager.this.notifyMetadataChanged(metadata);

                MusicDataManager.this.updateMusicInfo(MusicDataManager.this.currentMusic);

                MusicDataManager.this.metadata = metadata;
            }

            public void onPlaybackStateChanged(final PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                // Stored before anything is notified, so getPlaybackState called inside a listener
                // returns this state.
                MusicDataManager.this.playbackState = state;
                VideoLog.info("MMM onPlaybackStateChanged  state  %s", state);
                int currentState = state.getState();
                // Skipping clears the duration, so the progress bar maximum is 0 until the next
                // audio_duration event reports the new track's length.
                switch (currentState) {
                    case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                        MusicDataManager.this.duration = 0;
                        break;
                    case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                        MusicDataManager.this.duration = 0;
                        break;
                }

                // The float view is updated first, then the listeners.
                MusicDataManager.this.updatePlaybackState(state);
                MusicDataManager.this.notifyPlaybackStateChanged(state);
            }

            public void onQueueChanged(List queue) {
                super.onQueueChanged(queue);
            }

            public void onSessionDestroyed() {
                super.onSessionDestroyed();
            }

            public void onSessionEvent(String event, Bundle extras) {
                // The event name carries the duration after the "audio_duration" prefix
                if (event.startsWith("audio_duration")) {
                    // The prefix is 14 characters long, so the event "audio_duration215000" gives
                    // "215000" and a duration of 215000. A suffix that does not parse gives 0.
                    String durationStr = event.substring(14);
                    MusicDataManager.this.duration = StringUtils.parseIntOrDefault(durationStr, 0);
                    MusicDataManager.this.notifyDurationChanged(MusicDataManager.this.duration);
                }
            }
        };
        initView();
    }

    /**
     * Inflates the floating mini-player from the application context. It wires the play, pause and
     * both skip buttons, plus the container itself, to clickListener. The layout params are built
     * here, but the view is only added to the window in show().
     */
    private void initView() {
        this.windowManager = (WindowManager) LoverApplication.getInstance().getSystemService("window");
        this.floatView = (RelativeLayout) LayoutInflater.from(LoverApplication.getInstance()).inflate(R.layout.d2, null, false);
        this.progressBar = (ProgressBar) this.floatView.findViewById(R.id.Be);
        this.playButton = (ImageButton) this.floatView.findViewById(R.id.ve);
        this.pauseButton = (ImageButton) this.floatView.findViewById(R.id.ue);
        this.loadingView = (LoadingView) this.floatView.findViewById(R.id.ze);
        this.floatView.setOnClickListener(this.clickListener);
        this.pauseButton.setOnClickListener(this.clickListener);
        this.playButton.setOnClickListener(this.clickListener);
        this.floatView.findViewById(R.id.we).setOnClickListener(this.clickListener);
        this.floatView.findViewById(R.id.te).setOnClickListener(this.clickListener);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        this.layoutParams = layoutParams;
        // Above API 19 the overlay uses TYPE_TOAST, otherwise TYPE_PHONE.
        if (ScreenUtil.sdkInt > 19) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE lets touches outside reach the app
        // below. The height is 150 raw pixels.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = 150;
    }

    /**
     * Posts to the UI thread. The value is cut to int, as is the duration used for the bar
     * maximum, so both must fit in an int for the bar to track.
     */
    private void updateProgress(final long progress) {
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                MusicDataManager.this.progressBar.setProgress((int) progress);
            }
        });
    }

    /**
     * Chooses which of the loading view, play button and pause button is visible. Playing re-reads
     * duration into the bar maximum, because a session event may have changed it since
     * updateMusicInfo ran. None and buffering show only the loading view. Every other state
     * (paused, stopped, error and so on) shows the play button.
     */
    private void updatePlaybackState(final PlaybackStateCompat state) {
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                switch (state.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        MusicDataManager.this.progressBar.setMax((int) MusicDataManager.this.duration);
                        MusicDataManager.this.loadingView.setVisibility(View.GONE);
                        MusicDataManager.this.playButton.setVisibility(View.INVISIBLE);
                        MusicDataManager.this.pauseButton.setVisibility(View.VISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_BUFFERING:
                        MusicDataManager.this.loadingView.setVisibility(View.VISIBLE);
                        MusicDataManager.this.playButton.setVisibility(View.INVISIBLE);
                        MusicDataManager.this.pauseButton.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        MusicDataManager.this.loadingView.setVisibility(View.GONE);
                        MusicDataManager.this.pauseButton.setVisibility(View.INVISIBLE);
                        MusicDataManager.this.playButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Shows the cover, title and singer of the given track, and restarts the bar at 0 with the
     * current duration as maximum. The model is read inside the posted runnable, so it must still
     * be non-null when that runs.
     */
    private void updateMusicInfo(final MusicColumnModel musicColumnModel) {
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                ((WebImageView) MusicDataManager.this.floatView.findViewById(R.id.ye)).setImageUrl(musicColumnModel.getImage());
                MusicDataManager.this.progressBar.setMax((int) MusicDataManager.this.duration);
                MusicDataManager.this.progressBar.setProgress(0);
                ((TextView) MusicDataManager.this.floatView.findViewById(R.id.Ae)).setText(musicColumnModel.getMusicName());
                ((TextView) MusicDataManager.this.floatView.findViewById(R.id.Ce)).setText(musicColumnModel.getSinger());
            }
        });
    }

    /**
     * Creates the singleton lazily. The synchronized method and the inner block both lock the
     * class, so at most one instance is ever built.
     */
    public static synchronized MusicDataManager getInstance() {
        MusicDataManager musicDataManager;
        synchronized (MusicDataManager.class) {
            if (instance == null) {
                instance = new MusicDataManager();
            }
            musicDataManager = instance;
        }
        return musicDataManager;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void pause() {
        MediaControllerCompat.TransportControls transportControls = this.transportControls;
        if (transportControls != null) {
            transportControls.pause();
        }
    }

    /**
     * If not yet connected, play reschedules itself every 500 ms on the UI thread until connect
     * sets transportControls. Each call made before then starts its own retry chain.
     */
    public void play() {
        MediaControllerCompat.TransportControls transportControls = this.transportControls;
        if (transportControls != null) {
            transportControls.play();
        } else {
            UiUtils.runOnUiThreadDelayed(new Runnable() {
                public void run() {
                    MusicDataManager.this.play();
                }
            }, 500);
        }
    }

    public void addDurationListener(MusicDurationListener listener) {
        this.durationListeners.add(listener);
    }

    public void addMetadataListener(MusicPlaybackListener listener) {
        this.metadataListeners.add(listener);
    }

    public void addListListener(MusicListListener listener) {
        this.listListeners.add(listener);
    }

    public void hide() {
        if (this.attached) {
            this.windowManager.removeView(this.floatView);
            this.attached = false;
        }
    }

    public void seekTo(long progress) {
        MediaControllerCompat.TransportControls transportControls = this.transportControls;
        // Negative positions are ignored, as are all seeks made before connect.
        if (transportControls != null && progress >= 0) {
            transportControls.seekTo(progress);
        }
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the caller's list into the owned playList, so later changes to the caller's list are
     * not seen. An index of -1 keeps the previous currentIndex. For example, with currentIndex 3,
     * a call with index -1 still selects element 3 of the new list, which must then have at least
     * 4 items. Listeners are told before currentMusic changes, so getCurrentMusic inside
     * onListChanged returns the old track.
     */
    public void setPlayList(MusicSource source, List list, int index) {
        this.musicSource = source;
        this.playList.clear();
        this.playList.addAll(list);
        if (index != -1) {
            this.currentIndex = index;
        }
        notifyListChanged(false);
        if (this.currentIndex >= 0) {
            this.currentMusic = (MusicColumnModel) list.get(this.currentIndex);
        }
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setPlayCycleMode(PlayCycleMode mode) {
        this.playCycleMode = mode;
    }

    /**
     * Selects a track by index in the stored list, and the index must be in range. Listeners are
     * notified with a null list, which signals that only the index changed. This method neither
     * starts playback nor tells the session.
     */
    public void playAt(int index) {
        this.currentIndex = index;
        this.currentMusic = (MusicColumnModel) this.playList.get(index);
        notifyListChanged(true);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Only the first token that connects is accepted; later calls do nothing. If the play list already has
     * tracks, playback starts right away.
     */
    public void connect(MediaSessionCompat.Token token) {
        if (this.sessionToken == null) {
            this.sessionToken = token;
            try {
                MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(this.context, token);
                this.controller = mediaControllerCompat;
                this.transportControls = mediaControllerCompat.getTransportControls();
                this.controller.registerCallback(this.controllerCallback);
                if (StringUtils.isNotEmptyCollection(getPlayList())) {
                    play();
                }
            } catch (RemoteException e) {
                // Clearing the token lets a later connect call try again.
                this.sessionToken = null;
                e.printStackTrace();
            }
        }
    }

    public void skipToNext() {
        MediaControllerCompat.TransportControls transportControls = this.transportControls;
        if (transportControls != null) {
            transportControls.skipToNext();
        }
    }

    public void skipToPrevious() {
        MediaControllerCompat.TransportControls transportControls = this.transportControls;
        if (transportControls != null) {
            transportControls.skipToPrevious();
        }
    }

    public void removeDurationListener(MusicDurationListener listener) {
        this.durationListeners.remove(listener);
    }

    public void removeMetadataListener(MusicPlaybackListener listener) {
        this.metadataListeners.remove(listener);
    }

    public void removeListListener(MusicListListener listener) {
        this.listListeners.remove(listener);
    }

    public void show() {
        if (!this.attached) {
            this.windowManager.addView(this.floatView, this.layoutParams);
            this.attached = true;
        }
    }

    /**
     * Listeners are iterated directly, here and in the other notify methods. A listener must not
     * add or remove listeners inside its callback, or the ArrayList iterator throws
     * ConcurrentModificationException.
     */
    public void notifyDurationChanged(long duration) {
        for (MusicDurationListener musicDurationListener : this.durationListeners) {
            musicDurationListener.onDurationChanged(duration);
        }
    }

    public void notifyMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        for (MusicPlaybackListener metadataChanged : this.metadataListeners) {
            metadataChanged.onMetadataChanged(mediaMetadataCompat);
        }
    }

    /**
     * Moves the float view's bar as well as notifying listeners. controllerCallback has no
     * progress path, so position updates arrive only through this call.
     */
    public void notifyProgressChanged(long currentTime) {
        updateProgress(currentTime);
        for (MusicPlaybackListener onProgressChanged : this.metadataListeners) {
            onProgressChanged.onProgressChanged(currentTime);
        }
    }

    public void notifyPlaybackStateChanged(PlaybackStateCompat stateCompat) {
        for (MusicPlaybackListener playbackChanged : this.metadataListeners) {
            playbackChanged.onPlaybackStateChanged(stateCompat);
        }
    }

    /**
     * With clear true, listeners get null instead of the list, together with the current index.
     */
    public void notifyListChanged(boolean clear) {
        for (MusicListListener listChanged : this.listListeners) {
            if (clear) {
                listChanged.onListChanged(null, this.currentIndex);
            } else {
                listChanged.onListChanged(this.playList, this.currentIndex);
            }
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public MediaMetadataCompat getMetadata() {
        return this.metadata;
    }

    public MusicColumnModel getCurrentMusic() {
        return this.currentMusic;
    }

    /**
     * Returns the internal list itself, so callers see later setPlayList changes, and any change
     * they make alters this manager's list.
     */
    public List getPlayList() {
        return this.playList;
    }

    public PlayCycleMode getPlayCycleMode() {
        return this.playCycleMode;
    }

    public PlaybackStateCompat getPlaybackState() {
        return this.playbackState;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }
}
