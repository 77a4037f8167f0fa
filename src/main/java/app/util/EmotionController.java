package app.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnovio.customview.emotion.EmotionLayout;

import util.UiUtils;

/**
 * Switches a chat input between the soft keyboard and the emoji panel. The emotion button toggles
 * them; a chosen emoji is typed into the field ("delete" erases one character). The panel takes
 * the keyboard's last height. Status: 0 neither, 1 keyboard, 2 emoji panel.
 */
public class EmotionController {

    private final EmotionLayout panel;
    private final EditText input;
    private int status;
    private int keyboardHeight;

    public EmotionController(EmotionLayout panel, View button, EditText input, View container) {
        this.panel = panel;
        this.input = input;
        panel.setVisibility(View.GONE);
        button.setOnClickListener(v -> {
            if (status == 2) {
                hidePanel();
                showKeyboard();
            } else {
                showPanel();
            }
        });
        panel.setEmotionListener(key -> {
            if ("delete".equals(key)) {
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else if (key != null) {
                int at = Math.max(0, input.getSelectionStart());
                input.getText().insert(at, key);
            }
        });
    }

    private void showKeyboard() {
        input.requestFocus();
        UiUtils.showKeyboard(input);
        status = 1;
    }

    private void showPanel() {
        hideKeyboard(input);
        if (keyboardHeight > 0) {
            panel.adjustHeight(keyboardHeight);
        }
        panel.setVisibility(View.VISIBLE);
        status = 2;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentStatus() {
        return status;
    }

    /** 0 closes the panel (and forgets the keyboard), 1 marks the keyboard as up, 2 opens the panel. */
    public void setPanelState(int state) {
        if (state == 2) {
            showPanel();
        } else {
            panel.setVisibility(View.GONE);
            status = state;
        }
    }

    public boolean isShowing() {
        return status == 2;
    }

    public boolean isPanelOpen() {
        return status == 2;
    }

    public boolean isPanelShown() {
        return status == 2;
    }

    public void hidePanel() {
        panel.setVisibility(View.GONE);
        if (status == 2) {
            status = 0;
        }
    }

    /** Closes the panel and the keyboard. */
    public void hide() {
        hidePanel();
        hideKeyboard(input);
        status = 0;
    }

    public void closeAll() {
        hide();
    }

    public void onKeyboardOpened(int height, int bottomInset) {
        keyboardHeight = height - Math.max(0, bottomInset);
        panel.setVisibility(View.GONE);
        status = 1;
    }

    public void onKeyboardShown(int height) {
        onKeyboardOpened(height, 0);
    }

    public void updateKeyboardHeight(int height, int bottomInset) {
        onKeyboardOpened(height, bottomInset);
    }

    public void onKeyboardClosed() {
        if (status == 1) {
            status = 0;
        }
    }

    public void onKeyboardHidden() {
        onKeyboardClosed();
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
