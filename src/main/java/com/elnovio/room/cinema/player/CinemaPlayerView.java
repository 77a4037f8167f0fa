package com.elnovio.room.cinema.player;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovio.videoplayer.newexoplayer.ExoBitrateConfig;
import com.elnovio.videoplayer.newexoplayer.ExoPlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Player surface of the cinema room with its own controller: back, play, time, seek bar,
 * resolution and full screen. The play button pauses a playing movie; its other clicks and the
 * seeks go to the listener, and the room decides what the player does, so every member stays in step.
 */
public class CinemaPlayerView extends ExoPlayerView {

    private static final long HIDE_DELAY = 4000;
    private static final long TICK = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final TextView playButton;
    private final TextView timeText;
    private final TextView bitrateButton;
    private final SeekBar seekBar;
    private CinemaPlayerListener listener;
    private List<ExoBitrateConfig> resolutions = new ArrayList<>();
    private int selectedResolution = -1;
    private boolean controllerShown = true;
    private boolean dragging;

    private final Runnable hideAction = () -> showBars(false, true);

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, TICK);
        }
    };

    public CinemaPlayerView(Context context) {
        super(context);
        setUseController(false);
        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        TextView back = label(context, "<");
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        topBar.addView(back);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        playButton = label(context, ">");
        playButton.setOnClickListener(v -> {
            showControllerForAWhile();
            if (player != null && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            } else if (listener != null) {
                listener.onPlayClick();
            }
        });
        bottomBar.addView(playButton);
        timeText = label(context, format(0) + "/" + format(0));
        bottomBar.addView(timeText);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                handler.removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                showControllerForAWhile();
                if (listener != null) {
                    listener.onSeekTo(bar.getProgress());
                }
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bitrateButton = label(context, "");
        bitrateButton.setVisibility(GONE);
        bitrateButton.setOnClickListener(v -> showResolutionChooser());
        bottomBar.addView(bitrateButton);
        TextView fullScreen = label(context, "[ ]");
        fullScreen.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFullScreenClick();
            }
        });
        bottomBar.addView(fullScreen);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(20, 16, 20, 16);
        return view;
    }

    private static String format(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public void setListener(CinemaPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlayer(SimpleExoPlayer player) {
        super.setPlayer(player);
        handler.removeCallbacks(tick);
        if (player != null) {
            handler.post(tick);
        }
    }

    public void releasePlayer() {
        handler.removeCallbacks(tick);
        super.setPlayer(null);
        resolutions = new ArrayList<>();
        selectedResolution = -1;
        bitrateButton.setVisibility(GONE);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        playButton.setText(player.getPlayWhenReady() ? "||" : ">");
        if (duration > 0) {
            seekBar.setMax((int) duration);
            if (!dragging) {
                seekBar.setProgress((int) position);
            }
        }
        timeText.setText(format(position) + "/" + format(Math.max(0, duration)));
        if (listener != null) {
            listener.onProgressChanged(position, duration);
        }
    }

    /** Shows the choices; selected is the index shown as current (-1: none). */
    public void setResolutions(List resolutions, int selected) {
        this.resolutions = new ArrayList<>(resolutions);
        if (selected >= this.resolutions.size()) {
            throw new IndexOutOfBoundsException("selected " + selected);
        }
        this.selectedResolution = selected;
        bitrateButton.setVisibility(this.resolutions.size() > 1 ? VISIBLE : GONE);
        bitrateButton.setText(selected >= 0 ? this.resolutions.get(selected).toString() : "");
    }

    private void showResolutionChooser() {
        if (activity == null || resolutions.isEmpty()) {
            return;
        }
        String[] items = new String[resolutions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = resolutions.get(i).toString();
        }
        new AlertDialog.Builder(activity).setSingleChoiceItems(items, selectedResolution, (dialog, which) -> {
            dialog.dismiss();
            selectedResolution = which;
            bitrateButton.setText(items[which]);
            if (listener != null) {
                listener.onBitrateClick(resolutions.get(which));
            }
        }).show();
    }

    public boolean isControllerShown() {
        return controllerShown;
    }

    /**
     * Set by the room (its sync mode): the listener hears of a change. Taps and the timed hide
     * only show or hide the bars.
     */
    public void setControllerVisible(boolean visible, boolean immediately) {
        if (showBars(visible, immediately) && listener != null) {
            listener.onControllerVisibilityChanged(visible);
        }
    }

    /** immediately: hide or show now; else the bars hide again after a while. True when this changed them. */
    private boolean showBars(boolean visible, boolean immediately) {
        handler.removeCallbacks(hideAction);
        boolean changed = controllerShown != visible;
        controllerShown = visible;
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        if (visible && !immediately) {
            handler.postDelayed(hideAction, HIDE_DELAY);
        }
        return changed;
    }

    private void showControllerForAWhile() {
        showBars(true, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controllerShown) {
                showBars(false, true);
            } else {
                showControllerForAWhile();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
