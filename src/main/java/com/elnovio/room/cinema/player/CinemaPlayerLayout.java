/*
 * Hosts an ExoPlayer video view and a centered loading spinner, chooses a DASH, SmoothStreaming,
 * HLS or progressive source from the URL, and keeps a resume point across player releases.
 * setActivity must run before loadVideo, because it builds the views and the data source factory
 * that preparePlayback reads. loadVideo rewrites the URL, releases any old player, detects the
 * source type and calls preparePlayback, which builds a new player and source. Player events come
 * back through playerEventListener: ready hides the spinner and, for HLS, fills the bitrate list,
 * and errors either re-prepare or save the position. onBitrateClick then forces one video track
 * through the track selector built in preparePlayback.
 */
package com.elnovio.room.cinema.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnovio.basic.DomainReplacer;
import com.elnovio.basic.LoverApplication;
import com.elnovio.basic.AppConfig;
import com.elnovio.videoplayer.newexoplayer.ExoBandwidthMeter;
import com.elnovio.videoplayer.newexoplayer.ExoBitrateConfig;
import com.elnovio.videoplayer.newexoplayer.ExoVideoConfig;
import com.elnovio.webview.SessionHelper;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.VideoUrlChecker;
import util.UiUtils;

public class CinemaPlayerLayout extends FrameLayout {

    /**
     * Renderer index holding video tracks; getResolutions sets it and onBitrateClick targets it
     * with the override.
     */
    private int videoRendererIndex;
    private DefaultTrackSelector.SelectionOverride selectionOverride;
    private TrackGroupArray lastTrackGroups;
    /**
     * ExoBitrateConfig entries in kbps read from the HLS video tracks; release empties it so the
     * next player fills it again.
     */
    private List resolutions = new ArrayList();
    private ProgressBar loadingProgress;
    private SimpleExoPlayer player;
    /**
     * Desired play state; release copies it from the old player and a newly built player starts
     * with it.
     */
    private boolean playWhenReady;
    /**
     * -1 means no resume point, so preparePlayback skips the resume seek.
     */
    private int resumeWindowIndex;
    private long resumePosition;
    private CinemaPlayerListener listener;
    private String videoUrl;
    private AdaptiveTrackSelection.Factory trackSelectionFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.ParametersBuilder trackSelectorParameters;
    private CinemaPlayerView playerView;
    /**
     * 0 DASH, 1 SmoothStreaming, 2 HLS, 3 progressive, matching the factories chosen in
     * preparePlayback.
     */
    private int sourceType;
    private String title;
    private Activity activity;
    private ExoBandwidthMeter bandwidthMeter;
    /**
     * Set by a new URL or a player error so preparePlayback rebuilds the media source even when a
     * player already exists.
     */
    private boolean pendingPrepare;
    private Context context;
    /**
     * One-shot seek target in ms for the next prepare; preparePlayback resets it to 0 once used.
     */
    private long startPosition;
    private DataSource.Factory dataSourceFactory;
    private static final TrackSelection.Factory DEFAULT_TRACK_FACTORY = new FixedTrackSelection.Factory();

    /**
     * Reports each state change to the listener and drives the spinner, the bitrate list and error
     * recovery.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != lastTrackGroups) {
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (listener != null) {
                listener.onPlaybackStateChanged(playbackState);
            }

            // 4: ended, 3: ready
            if (playbackState == 4) {
                onPlaybackEnded();
            } else if (playbackState == 3) {
                loadingProgress.setVisibility(View.GONE);

                // Only HLS sources get a bitrate list.
                if (sourceType == 2) {
                    getResolutions();
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // While a re-prepare is pending after an error, each position jump refreshes the saved
            // resume point.
            if (pendingPrepare) {
                saveResumeState();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters params) {
            // do nothing
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Makes the next preparePlayback rebuild the source on the existing player.
            pendingPrepare = true;
            // A stream behind its live window drops the resume point, so prepare runs with
            // position reset instead of seeking back.
            if (isBehindLiveWindow(e)) {
                clearResumeState();
                preparePlayback();
            } else {
                // Other errors keep the position for a later prepare and call the empty
                // onPlaybackEnded hook.
                saveResumeState();
                onPlaybackEnded();
            }
        }
    };

    public CinemaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setBackgroundColor(0xFF000000);
        // This zero-size SurfaceView is removed again when setupViews clears all children.
        this.addView(new SurfaceView(context), new RelativeLayout.LayoutParams(0, 0));
    }

    /*******************************************************************************************************
     * Playback
     ******************************************************************************************************/

    private void preparePlayback() {
        // Supplies the action string and the URI or URI list for the URL.
        ExoVideoConfig videoConfig = new ExoVideoConfig(videoUrl);
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            // 1 turns extension renderers on and 0 turns them off, depending on what the
            // application reports.
            int extensionRendererMode = ((LoverApplication) activity.getApplication()).isSupported() ? 1 : 0;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
            renderersFactory.setExtensionRendererMode(extensionRendererMode);
            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getContext());
            // Built on the shared track selector so getResolutions and onBitrateClick read and
            // override its tracks.
            player = new SimpleExoPlayer.Builder(getContext(), renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(playerEventListener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
        }
        // An existing player with nothing pending keeps its current source.
        if (needNewPlayer || pendingPrepare) {
            String action = videoConfig.action;
            Uri[] uris;
            if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                uris = new Uri[]{videoConfig.uri};
            } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                String[] uriStrings = videoConfig.Uris;
                uris = new Uri[uriStrings.length];
                for (int i = 0; i < uriStrings.length; i++) {
                    uris[i] = Uri.parse(uriStrings[i]);
                }
            } else {
                // With an unknown action nothing is prepared and pendingPrepare stays set.
                return;
            }
            // The library returns true when it had to ask for storage permission; then nothing is
            // prepared yet and pendingPrepare stays set.
            if (!Util.maybeRequestReadExternalStoragePermission(activity, uris)) {
                MediaSource[] mediaSources = new MediaSource[uris.length];
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                for (int i = 0; i < uris.length; i++) {
                    if (sourceType == 0) {
                        mediaSources[i] = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uris[i]));
                    } else if (sourceType == 1) {
                        mediaSources[i] = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uris[i]));
                    } else if (sourceType == 2) {
                        mediaSources[i] = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uris[i]));
                    } else if (sourceType == 3) {
                        mediaSources[i] = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uris[i]));
                    }
                }
                // One URI is used directly; several play back to back.
                MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

                boolean haveResumePosition = resumeWindowIndex != -1;
                if (haveResumePosition) {
                    player.seekTo(resumeWindowIndex, resumePosition);
                }
                // A start position wins over the resume seek: with startPosition 30000 the player
                // seeks to 30000, startPosition returns to 0, and prepare keeps that position.
                if (startPosition != 0) {
                    if (player.getCurrentPosition() != startPosition) {
                        player.seekTo(startPosition);
                    }
                    startPosition = 0;
                    haveResumePosition = true;
                }

                // The second argument is true only when neither a resume nor a start position was
                // applied.
                player.prepare(mediaSource, !haveResumePosition, false);
                // Cleared only here, so every early return leaves a re-prepare pending.
                pendingPrepare = false;
            }
        }
    }

    private void saveResumeState() {
        // Read before stop and release in release(), while the player still holds the position.
        resumeWindowIndex = player.getCurrentWindowIndex();
        // Negative positions clamp to 0; a non-seekable window stores the same sentinel that
        // clearResumeState uses.
        resumePosition = player.isCurrentWindowSeekable()
                ? Math.max(0, player.getCurrentPosition())
                : -9223372036854775807L;
    }

    private void getResolutions() {
        // The list is filled once per player. While it is non-empty, later ready states leave it
        // unchanged.
        if (resolutions.size() <= 0) {
            // Null until tracks are mapped; the list stays empty and the next ready state tries
            // again.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                resolutions.clear();
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (trackGroups.length != 0) {
                        int trackType = player.getRendererType(rendererIndex);
                        // 2: video track
                        if (trackType == 2) {
                            // The last video renderer found is the one onBitrateClick targets.
                            videoRendererIndex = rendererIndex;
                            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                                TrackGroup trackGroup = trackGroups.get(groupIndex);
                                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                    // Bitrates are in bits per second and are stored in kbps, so
                                    // 2,500,000 becomes 2500; integer division makes anything
                                    // under 1000, including an unknown bitrate of -1, round to 0,
                                    // and such tracks are skipped.
                                    int rate = trackGroup.getFormat(trackIndex).bitrate;
                                    if (rate / 1000 != 0) {
                                        resolutions.add(new ExoBitrateConfig(rate / 1000, groupIndex, trackIndex));
                                    }
                                }
                            }
                            // The last entry is the default selection; if this call throws, it is
                            // retried with index 0.
                            try {
                                playerView.setResolutions(resolutions, resolutions.size() - 1);
                            } catch (Exception e) {
                                playerView.setResolutions(resolutions, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    private void clearResumeState() {
        // With -1 the next preparePlayback does no resume seek.
        resumeWindowIndex = -1;
        resumePosition = -9223372036854775807L;
    }

    private void setupViews(Context context) {
        // The session cookie is installed before any media request goes out.
        setCookie(SessionHelper.getCookie());
        // Replaces every child, including the constructor's SurfaceView, and rebuilds the view on
        // each setActivity call.
        removeAllViews();
        loadingProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        int size = UiUtils.dp2px(40);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        loadingProgress.setLayoutParams(params);
        playerView = new CinemaPlayerView(context);
        playerView.setActivity(activity);
        if (listener != null) {
            // A listener set before the views exist is forwarded here; setListener forwards one
            // set later.
            playerView.setListener(listener);
        }
        playerView.requestFocus();
        addView(playerView);
        // Added after the player view, so the spinner draws on top of it.
        addView(loadingProgress);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // 0: source error
        if (e.type != 0) {
            return false;
        }
        // The BehindLiveWindowException can sit anywhere in the cause chain, so the whole chain is
        // walked.
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resizes the player view to keep the given width/height ratio inside this container,
     * centered.
     */
    private void adjustVideoSize(int videoWidth, int videoHeight, boolean isLandscape) {
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        // The ratio is height over width, e.g. 800x600 gives 0.75.
        float videoAspectRatio = (float) videoHeight / videoWidth;
        float containerHeightF = containerHeight;
        float containerWidthF = containerWidth;
        // Ratios are compared to three decimals, and the landscape flag forces a resize even when
        // they match; either way the container must be wider than the given width.
        if ((isLandscape || (int) (videoAspectRatio * 1000.0F) != (int) (containerHeightF / containerWidthF * 1000.0F))
                && containerWidth > videoWidth) {
            // Example: container 1000x800 with 800x600 gives 750, which fits, so the view becomes
            // 1000x750.
            float fittedHeight = containerWidthF * videoAspectRatio;
            // Fitting to full width would overflow the height, so the view is fitted to the full
            // height instead, only when that height exceeds the given height and the resulting
            // width fits.
            if (fittedHeight > containerHeightF) {
                if (containerHeight > videoHeight) {
                    float fittedWidth = containerHeightF / videoAspectRatio;
                    if (fittedWidth < containerWidthF) {
                        LayoutParams params = (LayoutParams) playerView.getLayoutParams();
                        params.height = containerHeight;
                        params.width = (int) fittedWidth;
                        params.gravity = Gravity.CENTER;
                        playerView.setLayoutParams(params);
                    }
                }
            } else {
                LayoutParams params = (LayoutParams) playerView.getLayoutParams();
                params.width = containerWidth;
                params.height = (int) fittedHeight;
                params.gravity = Gravity.CENTER;
                playerView.setLayoutParams(params);
            }
        }
    }

    /**
     * An empty URL leaves the previous sourceType.
     */
    private void detectSourceType(String url) {
        if (StringUtils.isNotEmpty(url)) {
            url = url.toLowerCase();
            if (url.contains("rtmp") || url.contains("rtsp")) {
                sourceType = 3;
            } else if (url.contains(".m3u8") || url.contains("/m3u8?") || url.contains("m3u8")) {
                sourceType = 2;
            } else if (url.contains(".ism")) {
                sourceType = 1;
            } else if (url.contains(".mpd")) {
                sourceType = 0;
            } else {
                // Any other URL plays as a progressive file.
                sourceType = 3;
            }
        }
    }

    /**
     * Without a player this does nothing; a player exists only after loadVideo.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Empty hook, called on playback end and on non-live-window errors; subclasses can override
     * it.
     */
    public void onPlaybackEnded() {
    }

    /**
     * Empty hook, called on every touch-down; subclasses can override it.
     */
    public void onUserTouch() {

    }

    /**
     * 4 is the library's handled support level. It reads videoRendererIndex from getResolutions,
     * so it only applies after the bitrate list is built.
     */
    public void onBitrateClick(int groupIndex, int trackIndex) {
        // 4: format handled
        if (trackSelector.getCurrentMappedTrackInfo().getTrackSupport(videoRendererIndex, groupIndex, trackIndex) == 4) {
            selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
            // The same parameters builder is reused, so a new override for this renderer and group
            // array replaces the earlier one.
            trackSelectorParameters.setRendererDisabled(videoRendererIndex, false);
            trackSelectorParameters.setSelectionOverride(videoRendererIndex, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(videoRendererIndex), selectionOverride);
            trackSelector.setParameters(trackSelectorParameters.build());
        }
    }

    public Bitmap getCurrentBitmap() {
        return playerView != null ? playerView.getCurrentBitmap() : null;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public float getSpeed() {
        // Returns 0 rather than 1 when there is no player.
        return player == null ? 0 : player.getPlaybackParameters().speed;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch-down only triggers the hook; the event still gets default handling.
            onUserTouch();
        }
        return super.onTouchEvent(ev);
    }

    public boolean isControllerShown() {
        return playerView == null ? false : playerView.isControllerShown();
    }

    /**
     * Must precede loadVideo, because preparePlayback reads the activity and dataSourceFactory set
     * here.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        setupViews(getContext());
        bandwidthMeter = new ExoBandwidthMeter();
        // Byte counts from every request made through this factory feed this bandwidth meter.
        dataSourceFactory = ((LoverApplication) activity.getApplication()).createDataSourceFactory(bandwidthMeter, false);

    }

    protected void setCookie(String cookie) {
        try {
            // Values of 10 or fewer characters are ignored; longer ones lose their first 10
            // characters.
            if (StringUtils.isNotEmpty(cookie) && cookie.length() > 10) {
                cookie = cookie.substring(10);
                HttpCookie sessionCookie = new HttpCookie("PHPSESSID", cookie);
                sessionCookie.setDomain(AppConfig.host);
                sessionCookie.setPath("/");
                sessionCookie.setVersion(0);

                CookieManager cookieManager = new CookieManager();
                cookieManager.getCookieStore().add(new URI(AppConfig.httpBaseUrl), sessionCookie);
                // Replaces the process-wide default cookie handler with a fresh manager holding
                // only this cookie.
                CookieHandler.setDefault(cookieManager);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void setControllerVisible(boolean state, boolean immediately) {
        if (playerView != null) {
            playerView.setControllerVisible(state, immediately);
        }
    }

    /**
     * Seeks within the current window, in ms; without a player nothing happens.
     */
    public void setCurrentPosition(long um) {
        if (player != null) {
            player.seekTo(um);
        }
    }

    public void loadVideo(String videoUrl, String title, boolean playWhenReady) {
        // Rewritten before the comparison, so only the rewritten form is stored and compared.
        videoUrl = DomainReplacer.getInstance().rewriteToHostUrl(videoUrl);
        // Releasing first saves the old player's state and nulls it, so preparePlayback always
        // builds a new player, even for the same URL.
        release();
        if (!videoUrl.equals(this.videoUrl)) {
            this.videoUrl = videoUrl;
            pendingPrepare = true;
        }
        this.title = title;
        detectSourceType(this.videoUrl);

        // When the check finishes, the play state stored at that time is applied on the UI thread,
        // whatever the result.
        VideoUrlChecker.checkVideoUrl(this.videoUrl, new VideoUrlChecker.CheckCallback() {
            @Override
            public void onCheck(boolean result, Object extra) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.getPlayer().setPlayWhenReady(CinemaPlayerLayout.this.playWhenReady);
                    }
                });
            }
        });
        // Overrides the value that release just copied from the old player.
        this.playWhenReady = playWhenReady;
        // Drops the resume point saved by release, so a new load starts fresh unless
        // setStartPosition was called.
        clearResumeState();
        preparePlayback();
    }

    /**
     * Exceptions are printed, not rethrown; pendingPrepare is left unchanged.
     */
    public void release() {
        try {
            if (player != null) {
                playWhenReady = player.getPlayWhenReady();
                saveResumeState();
                player.stop();
                player.release();
                player = null;
                playerView.releasePlayer();
                // The next preparePlayback creates a new track selector, and getResolutions reads
                // its tracks into the emptied list.
                trackSelector = null;
                resolutions.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(CinemaPlayerListener listener) {
        this.listener = listener;
        if (playerView != null) {
            playerView.setListener(listener);
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            // Speed and pitch get the same factor, so 1.5 plays faster and higher.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    public void setStartPosition(long startPosition) {
        // Used by the next preparePlayback that builds a source.
        this.startPosition = startPosition;
    }

    public void setVolume(float volume) {
        try {
            if (player != null) {
                player.setVolume(volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // Reports the play-when-ready flag, which is also true while buffering.
        return player != null && player.getPlayWhenReady();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public void setResizeMode(int resizeMode) {
        // The player view's own size is passed as the video size, with landscape forced on.
        adjustVideoSize(playerView.getWidth(), playerView.getHeight(), true);
        playerView.setResizeMode(resizeMode);
    }

    public void stop() {
        // After this, play has no effect until loadVideo builds a new player.
        release();
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        } else {
            // Without a player only the stored flag changes.
            playWhenReady = false;
        }
    }
}
