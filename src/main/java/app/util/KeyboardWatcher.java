package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view's visible frame: when it shrinks by more than a quarter of the root's height
 * the soft keyboard counts as shown (height = the hidden part), and as hidden when it grows back.
 * The listener's callbacks exist under the several names the screens override; each has a no-op
 * default so a screen overrides only its pair.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private final Activity activity;
    private Listener listener;
    private boolean shown;

    public KeyboardWatcher(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public KeyboardWatcher setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public KeyboardWatcher setKeyboardListener(Listener listener) {
        return setListener(listener);
    }

    public void release() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (listener == null || activity.isFinishing()) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int total = rootView.getRootView().getHeight();
        int hidden = total - visible.bottom;
        if (!shown && hidden > total / 4) {
            shown = true;
            listener.onShown(hidden);
            listener.onKeyboardShown(hidden);
            listener.onSoftKeyboardOpened(hidden);
            listener.onOpened(hidden);
        } else if (shown && hidden <= total / 4) {
            shown = false;
            listener.onHidden();
            listener.onKeyboardHidden();
            listener.onSoftKeyboardClosed();
            listener.onClosed();
        }
    }

    public interface Listener {
        default void onShown(int keyboardHeight) {
        }

        default void onHidden() {
        }

        default void onKeyboardShown(int keyboardHeight) {
        }

        default void onKeyboardHidden() {
        }

        default void onSoftKeyboardOpened(int keyboardHeight) {
        }

        default void onSoftKeyboardClosed() {
        }

        default void onOpened(int keyboardHeight) {
        }

        default void onClosed() {
        }
    }

    public interface KeyboardListener extends Listener {
    }
}
