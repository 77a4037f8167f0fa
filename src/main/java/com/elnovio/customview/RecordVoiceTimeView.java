package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The time of a voice recording against its limit, e.g. "0:05 / 1:00".
 */
public class RecordVoiceTimeView extends TextView {

    public RecordVoiceTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(long currentMs, long maxMs) {
        setText(format(currentMs) + " / " + format(maxMs));
    }

    private static String format(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format("%d:%02d", s / 60, s % 60);
    }
}
