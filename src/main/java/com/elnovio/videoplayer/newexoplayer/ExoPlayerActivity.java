package com.elnovio.videoplayer.newexoplayer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnovio.basic.LoverApplication;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Full-screen player for one video: the intent's data (action VIEW) or its "videoPath" extra.
 * "hide_download" shows the download button for an http video.
 */
public class ExoPlayerActivity extends Activity {

    private ExoPlayerView playerView;
    private SimpleExoPlayer player;
    private Uri uri;
    private long resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uri = intent.getData();
        if (uri == null && intent.getStringExtra("videoPath") != null) {
            uri = Uri.parse(intent.getStringExtra("videoPath"));
        }
        if (uri == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        playerView = new ExoPlayerView(this);
        playerView.setActivity(this);
        root.addView(playerView);
        if (intent.getBooleanExtra("hide_download", false) && uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            TextView download = new TextView(this);
            download.setText("Download");
            download.setTextColor(0xFFFFFFFF);
            download.setPadding(32, 32, 32, 32);
            download.setOnClickListener(v -> download());
            root.addView(download, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
    }

    private void download() {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            dm.enqueue(request);
        }
    }

    private void initializePlayer() {
        if (player != null || Util.maybeRequestReadExternalStoragePermission(this, uri)) {
            return;
        }
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).build();
        playerView.setPlayer(player);
        DataSource.Factory dataSourceFactory = ((LoverApplication) getApplication())
                .createDataSourceFactory(new ExoBandwidthMeter(), true);
        MediaItem item = MediaItem.fromUri(uri);
        MediaSource source = uri.toString().toLowerCase().contains("m3u8")
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        player.seekTo(resumePosition);
        player.prepare(source, resumePosition == 0, false);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
    }

    private void releasePlayer() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
            playerView.setPlayer(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == 0) {
            initializePlayer();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return playerView.dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
