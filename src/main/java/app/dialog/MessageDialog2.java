/*
 * A styled dialog with a title, a message, an optional custom content view and up to two buttons,
 * all found once in the constructor. The setters only store text, content and listeners. show
 * calls updateVisibility, which hides each part whose text is empty or whose content is absent,
 * and then shows the window. Taps go through one shared listener that dismisses and forwards the
 * tap to the listener registered for that button. CheckableDialog places its own view through
 * setCustomContent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.elnovio.lover.R;

import app.util.StringUtils;

public class MessageDialog2 extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private FrameLayout contentFrame;
    private View contentView;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout buttonBar;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private boolean keepTitleSpace = false;
    private boolean cancelOnClick = true;
    private boolean keepMessageSpace = false;

    /**
     * Writes to the layout's title view; getTitleView exposes that same view for direct changes.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    public MessageDialog2(@NonNull Context context) {
        super(context, R.style.d);
        // Running this from the constructor lets subclasses call setCustomContent and the other
        // setters in their own constructors, right after super.
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.y1);

        Window window = getWindow();
        View decorView = window.getDecorView();
        titleView = decorView.findViewById(R.id.V5);
        messageView = decorView.findViewById(R.id.N5);
        contentFrame = decorView.findViewById(R.id.O5);
        buttonBar = decorView.findViewById(R.id.k5);
        positiveButton = decorView.findViewById(R.id.n5);
        negativeButton = decorView.findViewById(R.id.l5);

        positiveButton.setOnClickListener(buttonClickListener);
        negativeButton.setOnClickListener(buttonClickListener);
    }

    /**
     * The positive button dismisses only while cancelOnClick is true, whereas the negative button
     * always dismisses. In both cases dismissal comes before the listener call.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == positiveButton) {
                if (cancelOnClick) {
                    dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onClick(MessageDialog2.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(MessageDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }
    };

    /**
     * Any constant other than positive or negative returns null, and the setters then change
     * nothing.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                return positiveButton;
            case BUTTON_NEGATIVE:
                return negativeButton;
            default:
                return null;
        }
    }

    /**
     * Returns the last view given to setCustomContent, or null if there was none or null was
     * given.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Returns the displayed text as a plain String, so any styling spans are dropped.
     */
    public String getMessage() {
        return messageView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setCancelOnClick(boolean cancelOnClick) {
        this.cancelOnClick = cancelOnClick;
    }

    /**
     * Replaces rather than adds: the frame is emptied first, so passing null clears the content,
     * and updateVisibility then hides the empty frame. Android's addView throws if the view
     * already has a parent.
     */
    public void setCustomContent(View view) {
        contentView = view;
        contentFrame.removeAllViews();
        if (contentView != null) {
            contentFrame.addView(contentView);
        }
    }

    /**
     * Takes a string resource; setMessageText takes plain text.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessageText(CharSequence text) {
        messageView.setText(text);
    }

    /**
     * When true, an empty message stays INVISIBLE and keeps its layout space instead of
     * collapsing. Takes effect at the next show.
     */
    public void setKeepMessageSpace(boolean keepMessageSpace) {
        this.keepMessageSpace = keepMessageSpace;
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {

        setNegativeButton(getContext().getString(resId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        Button button = getButton(BUTTON_NEGATIVE);
        if (button != null) {
            button.setText(text);
            negativeListener = listener;
        }
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        Button button = getButton(BUTTON_POSITIVE);
        if (button != null) {
            button.setText(text);
            positiveListener = listener;
        }
    }

    /**
     * Visibility is settled before super.show, so the window first appears with its empty parts
     * already hidden.
     */
    @Override
    public void show() {
        updateVisibility();
        super.show();
    }

    protected void updateVisibility() {

        // Setup title.
        if (StringUtils.isEmpty(titleView.getText())) {
            titleView.setVisibility(keepTitleSpace ? View.INVISIBLE : View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        // Setup message.
        if (StringUtils.isEmpty(messageView.getText())) {
            if (keepMessageSpace) {
                messageView.setVisibility(View.INVISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        // Setup content.
        if (contentView != null) {
            contentFrame.setVisibility(View.VISIBLE);
        } else {
            contentFrame.setVisibility(View.GONE);
        }

        // The bar is hidden only when both button texts are empty; otherwise each button is shown
        // or hidden by its own text.
        if (StringUtils.isEmpty(positiveButton.getText())
                && StringUtils.isEmpty(negativeButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);

            // Set button visibility by their text.
            positiveButton.setVisibility(
                    StringUtils.isEmpty(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(
                    StringUtils.isEmpty(negativeButton.getText()) ? View.GONE : View.VISIBLE);
        }
    }
}
