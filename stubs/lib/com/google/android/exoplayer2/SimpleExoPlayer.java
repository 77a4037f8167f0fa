// Stand-in for ExoPlayer 2 (not served on Maven Central): state and callbacks only, no decoding or frames; the
// length of a source at an http address is read with Debian's ffprobe, and playback ends at it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;

/** Keeps the playback state and a clock-driven position; reports state changes to its listeners. */
public class SimpleExoPlayer implements Player {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, 1, 3, 5};

    public static final class Builder {
        private final Context context;
        private DefaultTrackSelector trackSelector;

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(trackSelector);
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultTrackSelector trackSelector;
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long clockBase = SystemClock.elapsedRealtime();
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    /** Each window's length (ms), or C.TIME_UNSET where ffprobe could not read it. */
    private long[] durations = new long[0];

    /** At a window's end: the next window plays, after the last the player has ended. */
    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            if (!advancing() || getDuration() <= 0 || getCurrentPosition() < getDuration()) {
                scheduleEnd();
            } else if (windowIndex + 1 < durations.length) {
                seekTo(windowIndex + 1, 0);
            } else {
                setState(STATE_ENDED);
            }
        }
    };

    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        if (advancing() && getDuration() > 0) {
            handler.postDelayed(reachEnd, Math.max(0, (long) ((getDuration() - getCurrentPosition()) / parameters.speed)));
        }
    }

    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            setState(STATE_READY);
        }
    };

    protected SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    private boolean advancing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Folds the time played so far into positionMs. */
    private void freeze() {
        positionMs = getCurrentPosition();
        clockBase = SystemClock.elapsedRealtime();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freeze();
        this.playWhenReady = playWhenReady;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayWhenReadyChanged(playWhenReady, 1);
            l.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getCurrentPosition() {
        if (!advancing()) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - clockBase) * parameters.speed);
        return getDuration() > 0 ? Math.min(position, getDuration()) : position;
    }

    public long getDuration() {
        return windowIndex < durations.length ? durations[windowIndex] : C.TIME_UNSET;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int getCurrentPeriodIndex() {
        return windowIndex;
    }

    public boolean isCurrentWindowSeekable() {
        return state == STATE_READY || state == STATE_BUFFERING;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        freeze();
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPositionDiscontinuity(1);
        }
        scheduleEnd();
    }

    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
            clockBase = SystemClock.elapsedRealtime();
        }
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        setMediaSource(mediaSource, resetPosition);
        prepare();
    }

    public void prepare() {
        if (mediaSource == null) {
            return;
        }
        int windows = mediaSource instanceof ConcatenatingMediaSource
                ? ((ConcatenatingMediaSource) mediaSource).getSize() : 1;
        durations = new long[windows];
        for (int i = 0; i < windows; i++) {
            durations[i] = length(mediaSource instanceof ConcatenatingMediaSource
                    ? ((ConcatenatingMediaSource) mediaSource).getMediaSource(i) : mediaSource);
        }
        Timeline timeline = new Timeline(durations);
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onTimelineChanged(timeline, 0);
            l.onTimelineChanged(timeline, null, 0);
            l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
        }
        setState(STATE_BUFFERING);
        handler.removeCallbacks(becomeReady);
        handler.post(becomeReady);
    }

    /** A source's length (ms) as ffprobe reads its http address; C.TIME_UNSET for others or if it cannot. */
    private static long length(MediaSource source) {
        MediaItem item = source instanceof com.google.android.exoplayer2.source.ProgressiveMediaSource
                ? ((com.google.android.exoplayer2.source.ProgressiveMediaSource) source).mediaItem
                : source instanceof com.google.android.exoplayer2.source.hls.HlsMediaSource
                ? ((com.google.android.exoplayer2.source.hls.HlsMediaSource) source).mediaItem : null;
        if (item == null || item.uri == null || !String.valueOf(item.uri.getScheme()).startsWith("http")) {
            return C.TIME_UNSET;
        }
        String address = item.uri.toString();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", address).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return C.TIME_UNSET;
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        freeze();
        state = newState;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onLoadingChanged(newState == STATE_BUFFERING);
            l.onPlaybackStateChanged(newState);
            l.onPlayerStateChanged(playWhenReady, newState);
        }
        scheduleEnd();
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        freeze();
        this.parameters = parameters == null ? PlaybackParameters.DEFAULT : parameters;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlaybackParametersChanged(this.parameters);
        }
        scheduleEnd();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        handler.removeCallbacks(becomeReady);
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacks(becomeReady);
        freeze();
        state = STATE_IDLE;
        listeners.clear();
        mediaSource = null;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }
}
