/*
 * Plays a list of video files back to back as one continuous clip inside a square frame, with a
 * shared seek bar, elapsed and total time labels, and a play icon overlay. setVideos computes a
 * display size for each video, sums the stored durations into the seek bar range and calls
 * preparePlayer, which builds one progressive source per path and concatenates them in a single
 * ExoPlayer. locateVideo maps a global seek bar position to a video index plus local offset, and
 * toGlobalPosition maps back. Both walk the per-video durations in order, so those durations must
 * match the player's windows, and onTimelineChanged corrects them once the real lengths are known.
 * A Timer polls the player position while playing, and each change of current video resizes the
 * player view through applyVideoSize.
 */
package com.elnovio.customview;

import com.google.android.exoplayer2.PlaybackParameters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovio.basic.LoverApplication;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.lover.R;
import com.elnovio.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.elnovio.videoplayer.newexoplayer.ExoPlayerView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import app.util.FileUtils;
import app.util.StringUtils;
import app.util.VideoLog;
import app.util.ScreenUtil;
import util.UiUtils;
import app.util.TimeUtils;
import app.util.VideoUtils;

import com.google.android.exoplayer2.util.Util;

public class ContinuesVideoView extends FrameLayout {

    /**
     * Inflation from XML delegates to the three-argument constructor with no default style.
     */
    public ContinuesVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    /**
     * Adds children in drawing order: the player view centered as a containerSize square, the seek
     * bar along the bottom with 7dp margins, the two time labels, and the play icon on top, hidden
     * at first. Field initializers such as containerSize have already run when this body executes,
     * because Java runs them right after the super call.
     */
    public ContinuesVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        playerView = new ExoPlayerView(context);
        playerView.setMonitor(true, true);
        playerView.setOnTapListener(new ExoPlayerView.OnTapListener() {
            // A double tap always pauses, whatever the current state, and shows the play icon.
            @Override
            public void onDoubleTap() {
                player.setPlayWhenReady(false);
                stopProgressTimer();
                playIcon.setVisibility(VISIBLE);
                if (playingStateListener != null) {
                    playingStateListener.onPause();
                }
            }

            // A single tap toggles the play state: pausing stops the position timer and shows the
            // icon, while resuming starts the timer before playback and hides the icon.
            @Override
            public void onSingleTap() {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    stopProgressTimer();
                    playIcon.setVisibility(VISIBLE);
                    if (playingStateListener != null) {
                        playingStateListener.onPause();
                    }
                } else {
                    startProgressTimer();
                    player.setPlayWhenReady(true);
                    playIcon.setVisibility(GONE);
                    if (playingStateListener != null) {
                        playingStateListener.onStart();
                    }
                }
            }
        });
        // Built-in controls are off because this view draws its own seek bar and labels.
        playerView.setUseController(false);
        if (context instanceof Activity) {
            playerView.setActivity((Activity) context);
        }
        playerView.requestFocus();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerSize, containerSize);
        layoutParams.gravity = Gravity.CENTER;
        playerView.setLayoutParams(layoutParams);
        addView(playerView);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes before STATE_READY are ignored, including those caused by
                // setMax and setProgress during setup.
                if (!playerReady) return;
                // Redraws the elapsed label only when the whole second changes, and lastProgress
                // starts at -1 so the first update always draws. For example, 1200 then 1800 stay
                // on second 1 and skip the redraw, while 2050 redraws.
                if ((progress / 1000) != (lastProgress / 1000)) {
                    setTextLeft(progress);
                    lastProgress = progress;
                }
                // Timer-driven updates still reach the move listener, with the position mapped to
                // a video index and local offset, unless setCallOnMovingWhenNotFromDrag turned
                // this off.
                if (!fromUser && callOnMovingWhenNotFromDrag) {
                    Pair<Integer, Integer> pair = locateVideo(progress);
                    int targetVideoIndex = pair.second;
                    int startPosition = pair.first;
                    if (moveListener != null) {
                        moveListener.onProgressChanged(progress, startPosition, targetVideoIndex, fromUser);
                    }
                }
                if (fromUser) {
                    Pair<Integer, Integer> pair = locateVideo(progress);
                    int targetVideoIndex = pair.second;
                    int startPosition = pair.first;
                    // Crossing into another video while dragging resizes the frame at once, before
                    // any seek is issued.
                    if (targetVideoIndex != currentVideoIndex) {
                        currentVideoIndex = targetVideoIndex;
                        applyVideoSize();
                        VideoLog.info("ContinuesVideoView: video index change to %d when drag timeBar", currentVideoIndex);
                    }
                    // Seeks are throttled to at most one per 100 ms of dragging. A skipped update
                    // also skips the listener, and the final position is applied in
                    // onStopTrackingTouch.
                    long now = System.currentTimeMillis();
                    if (now - lastSeekTimeMs <= 100) {
                        return;
                    }
                    if (!playerReady) return;
                    lastSeekTimeMs = now;
                    // Seeks by window index and local offset, because the concatenated source
                    // exposes one window per video.
                    player.seekTo(currentVideoIndex, startPosition);
                    if (moveListener != null) {
                        moveListener.onProgressChanged(progress, startPosition, targetVideoIndex, fromUser);
                    }
                }
            }

            // Pauses without showing the icon and remembers whether playback was running so the
            // drag can restore it. Resetting lastSeekTimeMs lets the first drag movement seek
            // immediately.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playerReady && player.getPlayWhenReady()) {
                    pauseInternal(false);
                    wasPlayingBeforeDrag = true;
                } else {
                    wasPlayingBeforeDrag = false;
                }
                stopProgressTimer();
                if (moveListener != null) {
                    moveListener.onStartTrackingTouch();
                }
                lastSeekTimeMs = 0;
            }

            // Applies the final drag position: a different video gets a window seek, while the
            // same video gets a local seek only when it was playing before the drag. The listener
            // is told in both cases, and the remembered play state is then cleared.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlayingBeforeDrag) {
                    resumePlayback();
                }
                int progress = seekBar.getProgress();
                Pair<Integer, Integer> pair = locateVideo(progress);
                int targetVideoIndex = pair.second;
                int startPosition = pair.first;
                if (targetVideoIndex != currentVideoIndex) {
                    currentVideoIndex = targetVideoIndex;
                    applyVideoSize();
                    player.seekTo(currentVideoIndex, startPosition);
                    VideoLog.info("ContinuesVideoView: video index change to %d when onStopTrackingTimeBar", currentVideoIndex);
                } else {
                    if (wasPlayingBeforeDrag) {
                        resumePlayback();
                        player.seekTo(startPosition);
                    }
                }
                if (moveListener != null) {
                    moveListener.onDragStopped(progress, startPosition, targetVideoIndex);
                }
                wasPlayingBeforeDrag = false;
            }
        });
        FrameLayout.LayoutParams seekBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.gravity = Gravity.BOTTOM;
        int left_right_margin = UiUtils.dp(7);
        seekBarLayoutParams.setMargins(left_right_margin, 0, left_right_margin, left_right_margin);
        addView(seekBar, seekBarLayoutParams);

        // The time labels sit 20dp up from the bottom and 10dp in from the sides, above the seek
        // bar.
        int initMargin = UiUtils.dp(20);
        leftTimeText = new TextView(context);
        leftTimeText.setText("00:00");
        leftTimeText.setTextColor(context.getResources().getColor(R.color.video_time_text));
        leftTimeText.setTextSize(12);
        leftTimeText.setGravity(Gravity.LEFT);
        LayoutParams leftTextLayoutParams = new LayoutParams(UiUtils.dp(60), UiUtils.dp(20));
        leftTextLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        leftTextLayoutParams.setMargins(initMargin / 2, 0, 0, initMargin);
        addView(leftTimeText, leftTextLayoutParams);

        rightTimeText = new TextView(context);
        rightTimeText.setText("00:00");
        rightTimeText.setTextColor(context.getResources().getColor(R.color.video_time_text));
        rightTimeText.setTextSize(12);
        rightTimeText.setGravity(Gravity.RIGHT);
        LayoutParams rightTextLayoutParams = new LayoutParams(UiUtils.dp(60), UiUtils.dp(20));
        rightTextLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rightTextLayoutParams.setMargins(0, 0, initMargin / 2, initMargin);
        addView(rightTimeText, rightTextLayoutParams);

        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.video_play_icon);
        LayoutParams centerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutParams.gravity = Gravity.CENTER;
        addView(playIcon, centerLayoutParams);
        playIcon.setVisibility(GONE);
    }

    /**
     * The videos in playback order. Their durations drive all conversions between global and local
     * positions, as well as the seek bar range.
     */
    private List<EditorVideo> videos = new ArrayList<>();
    /**
     * Display width and height for each video, index-aligned with videos. applyVideoSize uses it
     * only when both lists have the same size.
     */
    private List<Pair<Integer, Integer>> dimensions = new ArrayList<>();
    private final int defaultSize = ScreenUtil.screenSize;
    /**
     * Initial square size of the player view, used before any per-video size is applied.
     */
    private final int containerSize = defaultSize;
    /**
     * Index of the video now shown, used to size the frame and to convert local positions to
     * global ones.
     */
    private int currentVideoIndex;
    private int videoCount;
    private int lastProgress = -1;
    /**
     * Milliseconds between position polls, changed through setTimerPeriod.
     */
    private int timerPeriod = 300;
    private SeekBar seekBar;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private ImageView playIcon;
    /**
     * Sum of the durations in videos, used as the seek bar maximum and shown in the right label.
     */
    private int totalDuration;
    private ExoPlayerView playerView;
    private Timer timer;
    private long lastSeekTimeMs = 0;
    private Activity activity;
    /**
     * True from the first STATE_READY until an error or release; most seeks are dropped while it
     * is false.
     */
    private boolean playerReady;
    private TimerTask timerTask;
    private boolean wasPlayingBeforeDrag;
    private boolean callOnMovingWhenNotFromDrag = true;
    private MediaSource[] mediaSources;
    private MediaSource currentMediaSource;
    /**
     * When set, the next preparePlayer call rebuilds the media sources and prepares the player
     * again.
     */
    private boolean needsResume;
    private ModifyListener modifyListener;
    private ExoBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;

    /**
     * Requires activity, which setVideos sets, and passes the bandwidth meter only when asked.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((LoverApplication) activity.getApplication()).createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null, false);
    }

    /**
     * Picks a standard aspect ratio, the one closest to square among the readable videos, then
     * fits a box of that ratio inside maxW by maxH and sizes each video to fit inside the box.
     * With a 1080 square limit, a 1920x1080 and a 1080x1080 video give standard ratio 1 and a
     * 1080x1080 box; the wide video becomes 1080x607 and the square one 1080x1080. Videos whose
     * size can't be read get (0, 0), and an empty or null list gives null.
     */
    private List<Pair<Integer, Integer>> computeDimensions(List<EditorVideo> selectVideos, int maxW, int maxH) {
        if (StringUtils.isCollectionEmpty(selectVideos)) return null;
        int[] standardSize = {0, 0};
        List<int[]> originalSize = new ArrayList<>(selectVideos.size());
        float standardRatio = 0;
        for (int i = 0; i < selectVideos.size(); i++) {
            int[] size;
            size = VideoUtils.getVideoSizeAndRotation(selectVideos.get(i).getPath());
            if (size != null && size.length > 1) {
                int width = size[0];
                int height = size[1];
                float ratioTemp = width / (float) height;
                if (standardRatio == 0) {
                    standardSize[0] = width;
                    standardSize[1] = height;
                    standardRatio = ratioTemp;
                } else {
                    // Compares ratios folded into the range 0 to 1, so portrait and landscape of
                    // the same shape count as equal and the larger folded value is the more square
                    // one. On a tie, the earlier video keeps the standard.
                    if ((ratioTemp > 1 ? 1 / ratioTemp : ratioTemp) > (standardRatio > 1 ? 1 / standardRatio : standardRatio)) {
                        standardSize[0] = width;
                        standardSize[1] = height;
                        standardRatio = ratioTemp;
                    }
                }
            }
            originalSize.add(size);
        }
        if (selectVideos.size() > 1 && standardSize[0] > ScreenUtil.screenSize || standardSize[1] > ScreenUtil.screenSize) {
            int screenSize = ScreenUtil.screenSize;
            if (standardSize[0] > screenSize && standardSize[1] > screenSize) {
                if (standardRatio > 1) {
                    standardSize[0] = screenSize;
                    standardSize[1] = (int) (screenSize / standardRatio);
                } else {
                    standardSize[1] = screenSize;
                    standardSize[0] = (int) (screenSize * standardRatio);
                }
            }
        }
        // Shrinks one side of the bound so the box keeps the standard ratio: a wider standard cuts
        // the height, otherwise the width is cut.
        if (standardRatio > maxW / (float) maxH) {
            maxH = (int) (maxW / standardRatio);
        } else {
            maxW = (int) (maxH * standardRatio);
        }
        VideoLog.warn("maxW %s maxH %s", maxW, maxH);
        List<Pair<Integer, Integer>> dimensionList = new ArrayList<>(originalSize.size());
        for (int i = 0; i < originalSize.size(); i++) {
            int[] size = originalSize.get(i);
            if (size == null || size.length < 2) {
                dimensionList.add(new Pair<>(0, 0));
                continue;
            }
            float targetRatio = size[0] / (float) size[1];
            int finalW, finalH;
            // Videos narrower than the standard fill the box height and the rest fill its width,
            // so each one fits inside the box without cropping.
            if (standardRatio > targetRatio) {
                finalW = (int) (targetRatio * maxH);
                finalH = maxH;
            } else {
                finalH = (int) (maxW / targetRatio);
                finalW = maxW;
            }
            dimensionList.add(new Pair<>(finalW, finalH));
        }
        return dimensionList;
    }

    /**
     * Maps a global position to (local offset, video index) by adding up durations, and a position
     * exactly on a boundary belongs to the earlier video. With durations 3000, 5000 and 2000,
     * position 4500 passes the first total of 3000 and lands in video 1 at 4500 - 3000 = 1500,
     * while 3000 gives video 0 at 3000. Past the end, the index stays 0.
     */
    private Pair<Integer, Integer> locateVideo(int position) {
        int targetVideoIndex = 0;
        int startPosition = 0;
        int videoCount = videos.size();
        int totalRange = 0;
        for (int i = 0; i < videoCount; i++) {
            totalRange += videos.get(i).getDuration();
            if (position <= totalRange) {
                targetVideoIndex = i;
                startPosition = position - startPosition;
                break;
            }
            // start of the next video; stays the total length when the position lies past the end
            startPosition = totalRange;
        }
        return new Pair<>(startPosition, targetVideoIndex);
    }

    /**
     * Adds the durations of every video before currentVideoIndex to a local position; with
     * durations 3000 and 5000, local 1500 in video 1 gives 4500. It relies on currentVideoIndex
     * rather than the player's window, so that index must stay in step with the player.
     */
    private int toGlobalPosition(int localPosition) {
        int result = 0;
        if (currentVideoIndex == 0) {
            result = localPosition;
        } else {
            for (int i = 0; i < currentVideoIndex; i++) {
                result += videos.get(i).getDuration();
            }
            result += localPosition;
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // See whether the player view wants to handle media key events.
        return super.dispatchKeyEvent(event) || playerView != null && playerView.dispatchMediaKeyEvent(event);
    }

    private SimpleExoPlayer player;

    private int resumeWindowIndex;
    private long resumePosition;
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    private DefaultTrackSelector trackSelector;

    private void resetResumeState() {
        // unset window index and unset time
        resumeWindowIndex = -1;
        resumePosition = -9223372036854775807L;
    }

    /**
     * Creates the bandwidth meter, data source factory, handler and player once, then applies the
     * play state. For a new player, or when needsResume is set, it also builds the media sources
     * from videos and prepares them. Requires activity to be set.
     */
    private void preparePlayer(boolean playWhenReady) {
        resetResumeState();
        if (bandwidthMeter == null) {
            bandwidthMeter = new ExoBandwidthMeter();
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = createDataSourceFactory(true);
        }
        if (handler == null) {
            handler = new Handler();
        }
        boolean isNewPlayer = player == null;
        if (isNewPlayer) {
            boolean isSupported = ((LoverApplication)activity.getApplication()).isEnabled();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            // In ExoPlayer's renderer factory, mode 1 turns extension renderers on and mode 0
            // turns them off; the application flag chooses which.
            renderersFactory.setExtensionRendererMode(isSupported ? 1 : 0);

            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(getContext(), renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            player.addListener(playerListener);
            player.addListener(playerListener);
            playerView.setPlayer(player);
        }
        player.setPlayWhenReady(playWhenReady);
        if (playWhenReady) {
            startProgressTimer();
            playIcon.setVisibility(GONE);
            if (playingStateListener != null) {
                playingStateListener.onStart();
            }
        } else {
            playIcon.setVisibility(VISIBLE);
        }
        // Sources are rebuilt only on first use or after setVideos or an error has set
        // needsResume; any other call only changes the play state.
        if (isNewPlayer || needsResume) {
            int videoCount = videos.size();
            Uri[] uris = new Uri[videoCount];
            for (int i = 0; i < videoCount; i++) {
                String videoTrack = videos.get(i).getPath();
                // Local paths that contain # or ? are wrapped with Uri.fromFile, so those
                // characters stay part of the file name instead of being parsed as a fragment or
                // query. Other values, including http URLs, are parsed as they are.
                if (StringUtils.isNotEmpty(videoTrack) && !videoTrack.startsWith("http")) {
                    if (FileUtils.isLocalFile(videoTrack) && (videoTrack.contains("#") || videoTrack.contains("?"))) {
                        uris[i] = Uri.fromFile(new File(videoTrack));
                    } else {
                        uris[i] = Uri.parse(videoTrack);
                    }
                }else{
                    uris[i] = Uri.parse(videoTrack);
                }
            }
            // When ExoPlayer has to ask for storage permission it returns true and nothing is
            // prepared, and needsResume stays set so a later call tries again.
            if (Util.maybeRequestReadExternalStoragePermission(activity, uris)) return;
            mediaSources = new MediaSource[videoCount];
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            for (int i = 0; i < videoCount; i++) {
                mediaSources[i] = factory.createMediaSource(MediaItem.fromUri(uris[i]));
            }
            // A single video is used directly; several are concatenated so each becomes its own
            // window in one timeline.
            currentMediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);
            boolean haveResumePosition = resumeWindowIndex != -1;
            if (haveResumePosition) {
                player.seekTo(resumeWindowIndex, resumePosition);
            }
            // Resets to the first video and clears durationsPending so the next timeline update
            // can correct the stored durations.
            currentVideoIndex = 0;
            applyVideoSize();
            durationsPending = false;
            // The second argument resets the position when no resume position was set.
            player.setMediaSource(currentMediaSource, !haveResumePosition);
            player.prepare();
            needsResume = false;
        }
    }

    /**
     * Keeps the view's state in step with the player: it corrects durations from the timeline,
     * tracks the current video across transitions, rewinds at the end and handles errors.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Once every window has reported a known duration, further timeline changes are
            // skipped until the flag is cleared again.
            if (durationsPending) return;
            boolean firstTimeResolved = true;
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(i, window);
                // A negative duration means the window length is not known yet, so the pass stops
                // and runs again on the next update.
                if (window.getDurationMs() < 0) {
                    firstTimeResolved = false;
                    break;
                }
                // When the player's length differs from the stored one, the stored duration is
                // replaced, and the total, seek bar maximum, right label and modify listener all
                // follow. For example, stored lengths of 3000 and 5000 with a real first length of
                // 3040 give a total of 8040.
                if (videos.get(i).getDuration() != window.getDurationMs()) {
                    videos.get(i).setDuration(window.getDurationMs());
                    totalDuration = 0;
                    for(EditorVideo video : videos){
                        totalDuration += video.getDuration();
                    }
                    if (modifyListener != null) {
                        modifyListener.onVideoLengthChanged(i, (int) window.getDurationMs(), totalDuration);
                    }
                    seekBar.setMax(totalDuration);
                    setTextRight(totalDuration);
                }
            }
            durationsPending = firstTimeResolved;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Marks the sources for rebuilding on the next preparePlayer and blocks seeks until
            // READY comes back.
            needsResume = true;
            playerReady = false;
            // Falling behind a live window restarts playback from the default position; any other
            // error records the current window and position.
            if (isBehindLiveWindowError(e)) {
                resetResumeState();
                preparePlayer(true);
            } else {
                saveResumeState();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            int index;
            // Takes the current period index as the video index, which holds while each source has
            // one period, and resizes the frame when it changes.
            if ((index = player.getCurrentPeriodIndex()) != currentVideoIndex) {
                currentVideoIndex = index;
                applyVideoSize();
                VideoLog.info("ContinuesVideoView: video index change to %d auto", currentVideoIndex);
                if (needsResume) saveResumeState();
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // Only real state changes are handled, tracked through playbackState.
            if (playbackState != state) {
                playbackState = state;
                // At the end of playback, rewinds the UI to the first video, prepares the same
                // source again and then tells the playing-state listener.
                if (state == Player.STATE_ENDED) {
                    currentVideoIndex = 0;
                    applyVideoSize();
                    VideoLog.info("ContinuesVideoView: video index change to 0 again");
                    durationsPending = false;
                    setTextLeft(0);
                    seekBar.setProgress(0);
                    player.prepare(currentMediaSource);
                    if (playingStateListener != null) playingStateListener.onEnd();
                } else if (state == Player.STATE_READY) {
                    playerReady = true;
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {

        }
    };

    /**
     * Sets the player view to the stored size of the current video; a size of (0, 0) from an
     * unreadable video leaves the previous size in place.
     */
    private void applyVideoSize() {
        if (!dimensions.isEmpty() && dimensions.size() == videos.size()) {
            Pair<Integer, Integer> pair = dimensions.get(currentVideoIndex);
            if (pair.first == 0 || pair.second == 0) return;
            FrameLayout.LayoutParams playerViewLayoutParams = (LayoutParams) playerView.getLayoutParams();
            playerViewLayoutParams.width = pair.first;
            playerViewLayoutParams.height = pair.second;
            playerView.setLayoutParams(playerViewLayoutParams);
        }
    }

    /**
     * Returns true only for source errors (type 0 in ExoPlaybackException) whose cause chain
     * contains a BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private int playbackState;
    private Handler handler;
    private boolean durationsPending;

    /**
     * 开始时间进度
     */
    private void startProgressTimer() {
        // Creates the Timer lazily and cancels any earlier task, so at most one polling task runs.
        // Each tick hops to the main thread and updates the seek bar from the player's local
        // position, first after 300 ms and then every timerPeriod ms.
        if (timer == null) timer = new Timer();
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                UiUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            updateProgress((int) player.getCurrentPosition());
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 300, timerPeriod);
    }

    /**
     * Also cancels the Timer itself, so its thread ends and the next start creates a new one.
     */
    private void stopProgressTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Records the current window and, for seekable windows, the position clamped to at least 0.
     */
    private void saveResumeState() {
        resumeWindowIndex = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition())
                : -9223372036854775807L;
    }

    /**
     * Both labels format milliseconds through TimeUtils.formatMillis.
     */
    private void setTextLeft(int progress) {
        leftTimeText.setText(TimeUtils.formatMillis(progress));
    }


    private void setTextRight(int right) {
        rightTimeText.setText(TimeUtils.formatMillis(right));
    }

    /**
     * Reports the requested play state, so it is true while buffering and false before any player
     * exists.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Pauses with the icon shown and records the window and position; the player must already
     * exist.
     */
    public void pauseAndSave() {
        player.setPlayWhenReady(false);
        stopProgressTimer();
        if (playingStateListener != null) {
            playingStateListener.onPause();
        }
        playIcon.setVisibility(VISIBLE);
        saveResumeState();
    }

    /**
     * Stops the timer, saves state, releases the player and then empties the video list.
     * Exceptions from release are printed and swallowed. Afterwards, methods that use player
     * without a null check need setVideos to run first.
     */
    public void release() {
        stopProgressTimer();
        try {
            if (player != null) {
                saveResumeState();
                player.release();
                player = null;
                trackSelector = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.videos.clear();
        this.playerReady = false;
    }

    /**
     * Seeks to a local position within the current window, and is dropped until the player is
     * ready.
     */
    public void seekPlayer(int position) {
        if (!playerReady) return;
        player.seekTo(position);
    }

    public void seekToWindow(int windowIndex, int position) {
        if (!playerReady) return;
        player.seekTo(windowIndex, position);
    }

    /**
     * Takes a position local to the current video and shows it on the seek bar as a global one.
     */
    public void updateProgress(int progress) {
        seekBar.setProgress(toGlobalPosition(progress));
    }

    /**
     * The position is local to the current video, both for the seek and for the bar.
     */
    public void seekAndUpdate(int position) {
        seekPlayer(position);
        updateProgress(position);
    }

    /**
     * Takes a global position. Moving to another video needs a ready player and keeps the current
     * play state, while staying in the same video seeks locally and then plays or pauses according
     * to shouldPlay.
     */
    public void seekToPosition(int position, boolean shouldPlay) {
        Pair<Integer, Integer> pair = locateVideo(position);
        int targetVideoIndex = pair.second;
        if (targetVideoIndex != currentVideoIndex) {
            if (!playerReady) return;
            currentVideoIndex = targetVideoIndex;
            applyVideoSize();
            int startPosition = pair.first;
            seekToWindow(currentVideoIndex, startPosition);
            updateProgress(position);
        } else {
            position = pair.first;
            seekAndUpdate(position);
            if (shouldPlay) {
                resumePlayback();
            } else {
                pause();
            }
        }
    }

    /**
     * 重新设置媒体源并开始播放
     */
    public void start() {
        // Prepares the current source again before playing; this needs an existing player, so
        // setVideos must have run.
        player.prepare(currentMediaSource);
        startProgressTimer();
        player.setPlayWhenReady(true);
        playIcon.setVisibility(GONE);
        if (playingStateListener != null) {
            playingStateListener.onStart();
        }
    }

    /**
     * Same as setVideos with autoStart set to true.
     */
    public void setVideosAndPlay(Activity activity, List<EditorVideo> selectedVideos) {
        setVideos(activity, selectedVideos, true);
    }

    /**
     * Replaces the video list, recomputes sizes for a screen-size square, resets the total and
     * seek bar, and sets needsResume so preparePlayer builds new sources. An empty list logs an
     * error and returns before touching the player, and the old dimensions stay when none can be
     * computed.
     */
    public void setVideos(Activity activity, List<EditorVideo> selectedVideos, boolean autoStart) {
        this.activity = activity;
        int screenSize = ScreenUtil.screenSize;
        List<Pair<Integer, Integer>> dimensionList = computeDimensions(selectedVideos, screenSize, screenSize);
        setDimensionList(dimensionList);
        this.videos.clear();
        if (!StringUtils.isCollectionEmpty(selectedVideos)) {
            this.videos.addAll(selectedVideos);
        }
        // Keeps the current index inside the new list before resizing.
        if (currentVideoIndex >= videos.size()) currentVideoIndex = 0;
        applyVideoSize();
        totalDuration = 0;
        videoCount = this.videos.size();
        if (videoCount == 0) {
            VideoLog.error("ContinuesVideoView: video list is empty");
            return;
        }
        for(EditorVideo video : videos){
            totalDuration += video.getDuration();
        }
        seekBar.setMax(totalDuration);
        setTextRight(totalDuration);
        seekBar.setEnabled(true);
        needsResume = true;
        preparePlayer(autoStart);
    }

    /**
     * 继续播放
     */
    public void resumePlayback() {
        // Does nothing when playback is already requested, so repeated calls start no extra timer.
        if (!player.getPlayWhenReady()) {
            startProgressTimer();
            player.setPlayWhenReady(true);
            playIcon.setVisibility(GONE);
            if (playingStateListener != null) {
                playingStateListener.onStart();
            }
        }
    }

    /**
     * @return 相对整个视频的位置信息
     */
    public int getCurrentPP() {
        // Global position of the player, or 0 before it is ready.
        int currentPP = 0;
        if (!playerReady) return currentPP;
        currentPP = toGlobalPosition((int) player.getCurrentPosition());
        return currentPP;
    }

    public int getTotalTime() {
        return totalDuration;
    }

    public void pause() {
        pauseInternal(true);
    }

    /**
     * Acts only while playing, so the listener hears onPause only on a real state change. Passing
     * false for showPauseIcon lets a drag pause without the overlay.
     */
    public void pauseInternal(boolean showPauseIcon) {
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            stopProgressTimer();
            if (showPauseIcon) {
                playIcon.setVisibility(VISIBLE);
            }
            if (playingStateListener != null) {
                playingStateListener.onPause();
            }
        }
    }

    public void setCallOnMovingWhenNotFromDrag(boolean call) {
        callOnMovingWhenNotFromDrag = call;
    }

    /**
     * A null or empty list leaves the current sizes unchanged.
     */
    public void setDimensionList(List<Pair<Integer, Integer>> dimensionList) {
        if (StringUtils.isNotEmptyCollection(dimensionList)) {
            dimensions.clear();
            dimensions.addAll(dimensionList);
        }
    }

    public void setModifyListener(ModifyListener modifyListener) {
        this.modifyListener = modifyListener;
    }

    /**
     * Told when the player reports a video length that differs from the stored one.
     */
    public interface ModifyListener {

        void onVideoLengthChanged(int index, int newVideoLength, int newTotalDuration);

    }

    /**
     * Receives seek bar movement with the global progress, the offset inside the target video and
     * that video's index.
     */
    public interface MoveListener {

        void onProgressChanged(int progress, int currentVideoCurrentPP, int targetVideoIndex, boolean fromUser);

        void onDragStopped(int progress, int startPosition, int targetVideoIndex);

        void onStartTrackingTouch();
    }

    private MoveListener moveListener;

    /**
     * Sets volume to 0 or 1 on the existing player; before a player exists the call has no effect
     * and is not remembered.
     */
    public void setMuteMode(boolean muteMode) {
        if (player != null) {
            if (muteMode) {
                player.setVolume(0f);
            } else {
                player.setVolume(1f);
            }
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    private PlayingStateListener playingStateListener;

    public void setPlayingStateListener(PlayingStateListener playingStateListener) {
        this.playingStateListener = playingStateListener;
    }

    /**
     * Restarts polling with the new period only when a task is running; otherwise the period
     * applies on the next start.
     */
    public void setTimerPeriod(int timerPeriod) {
        this.timerPeriod = timerPeriod;
        if(timerTask != null) {
            stopProgressTimer();
            startProgressTimer();
        }
    }

    /**
     * Told when playback is started, paused or reaches the end of the last video.
     */
    public interface PlayingStateListener {

        void onStart();

        void onPause();

        void onEnd();

    }

    /**
     * Hiding the view with GONE releases the player and clears the videos, while INVISIBLE keeps
     * them.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            release();
        }
    }
}
