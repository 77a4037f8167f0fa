// Stand-in: the device's touch screen for a drag. `drag <view> <value>` moves a seek bar's thumb to value as a
// finger does (down on the thumb, a few moves, up: the bar's own touch handling sets the progress and tells its
// listener of the start and stop of the touch); `drag <view> <x1> <y1> <x2> <y2>` moves a touch across any view
// from one point to another (pixels inside the view), so a view that reads touches itself (a timeline's marker) gets it.
package stub.host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;

final class Drag {

    private Drag() {
    }

    private static final int STEPS = 8;

    /** Drags on v as the line's numbers say; what the view shows after it. */
    static String drag(View v, String[] numbers) {
        if (v.getWidth() <= 0) throw new IllegalStateException("the view is not laid out: " + v);
        float x1, y1, x2, y2;
        if (numbers.length == 1 && v instanceof AbsSeekBar) {
            AbsSeekBar bar = (AbsSeekBar) v;
            y1 = y2 = v.getHeight() / 2f;
            x1 = xOf(bar, bar.getProgress());
            x2 = xOf(bar, Integer.parseInt(numbers[0]));
        } else if (numbers.length == 4) {
            x1 = Float.parseFloat(numbers[0]);
            y1 = Float.parseFloat(numbers[1]);
            x2 = Float.parseFloat(numbers[2]);
            y2 = Float.parseFloat(numbers[3]);
        } else {
            throw new IllegalArgumentException("drag <view> <value> (a seek bar) or drag <view> <x1> <y1> <x2> <y2>");
        }
        long down = SystemClock.uptimeMillis();
        touch(v, down, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= STEPS; i++) {
            touch(v, down, down + 20L * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / STEPS, y1 + (y2 - y1) * i / STEPS);
        }
        touch(v, down, down + 20L * (STEPS + 1), MotionEvent.ACTION_UP, x2, y2);
        return v instanceof AbsSeekBar ? "progress " + ((AbsSeekBar) v).getProgress() : "dragged";
    }

    /** Where a value lies on a seek bar's track (the thumb's centre). */
    private static float xOf(AbsSeekBar bar, int value) {
        int range = bar.getMax() - bar.getMin();
        float available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + (range <= 0 ? 0 : available * (value - bar.getMin()) / range);
    }

    private static void touch(View v, long downTime, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
