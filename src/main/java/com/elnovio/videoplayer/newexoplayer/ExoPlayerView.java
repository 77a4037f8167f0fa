package com.elnovio.videoplayer.newexoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Surface for a SimpleExoPlayer with tap detection and a minimal play/pause control.
 */
public class ExoPlayerView extends FrameLayout {

    public interface OnTapListener {
        void onSingleTap();

        void onDoubleTap();
    }

    protected SimpleExoPlayer player;
    protected Activity activity;
    protected final SurfaceView surfaceView;
    private final TextView playPauseView;
    private boolean useController = true;
    private boolean monitorSingleTap;
    private boolean monitorDoubleTap;
    private int resizeMode;
    private OnTapListener onTapListener;
    private final GestureDetector gestureDetector;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseView = new TextView(context);
        playPauseView.setTextColor(0xFFFFFFFF);
        playPauseView.setPadding(24, 24, 24, 24);
        playPauseView.setOnClickListener(v -> togglePlayback());
        addView(playPauseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (monitorSingleTap && onTapListener != null) {
                    onTapListener.onSingleTap();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (monitorDoubleTap && onTapListener != null) {
                    onTapListener.onDoubleTap();
                    return true;
                }
                return false;
            }
        });
        updatePlayPause();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        updatePlayPause();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** Which taps reach the OnTapListener. */
    public void setMonitor(boolean singleTap, boolean doubleTap) {
        this.monitorSingleTap = singleTap;
        this.monitorDoubleTap = doubleTap;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        updatePlayPause();
    }

    public boolean getUseController() {
        return useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** No frame is decoded here, so there is no picture to give. */
    public Bitmap getCurrentBitmap() {
        return null;
    }

    protected void togglePlayback() {
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        updatePlayPause();
    }

    protected void updatePlayPause() {
        playPauseView.setVisibility(useController && player != null ? VISIBLE : GONE);
        playPauseView.setText(player != null && player.getPlayWhenReady() ? "||" : ">");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                togglePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.setPlayWhenReady(true);
                updatePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                updatePlayPause();
                return true;
            default:
                return false;
        }
    }
}
