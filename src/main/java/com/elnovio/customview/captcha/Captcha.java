package com.elnovio.customview.captcha;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * A slider check: a mark shows where to drag; releasing within 3 % of it passes. The listener
 * gives the text shown at the start, after a miss (with the number of misses) and on success
 * (with the time taken). Without retries a miss locks the slider.
 */
public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        String onStart();

        String onFailure(int failCount);

        String onSuccess(long totalTime);
    }

    private final TextView hint;
    private final SeekBar slider;
    private final Random random = new Random();
    private CaptchaListener listener;
    private int target;
    private int failCount;
    private boolean retryable = true;
    private int mode = 1;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hint = new TextView(context);
        addView(hint);
        slider = new SeekBar(context);
        slider.setMax(100);
        addView(slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                check(seekBar.getProgress());
            }
        });
        reset();
    }

    /** 1 shows the target as a number until a listener text takes its place, 2 only as the slider's secondary mark. */
    public void setMode(int mode) {
        this.mode = mode;
        reset();
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
        if (listener != null) {
            hint.setText(listener.onStart());
        }
    }

    private void reset() {
        target = 20 + random.nextInt(71);
        slider.setProgress(0);
        slider.setSecondaryProgress(target);
        slider.setEnabled(true);
        if (mode == 1) {
            hint.setText(String.valueOf(target));
        }
    }

    /** Checks a released slider position (0–100). */
    public void check(int position) {
        if (Math.abs(position - target) <= 3) {
            slider.setEnabled(false);
            if (listener != null) {
                hint.setText(listener.onSuccess(SystemClock.elapsedRealtime() - startTime));
            }
            return;
        }
        failCount++;
        String missed = listener != null ? listener.onFailure(failCount) : null;
        if (retryable) {
            reset();
        } else {
            slider.setEnabled(false);
        }
        if (listener != null) {
            hint.setText(missed);
        }
    }

    public int getTarget() {
        return target;
    }
}
