package widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that only reports the touch and lets the view handle it as usual.
 */
public abstract class OnTouchCallback implements View.OnTouchListener {

    public abstract void onTouched(View v, MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouched(v, event);
        return false;
    }
}
