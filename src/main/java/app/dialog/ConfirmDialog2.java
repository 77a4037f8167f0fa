/*
 * A confirmation dialog with a title, a message, a positive text button and a close icon. Both
 * controls share one click listener. It dismisses the dialog and then reports BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to whichever listener the caller set, with the close icon counting as negative.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.lover.R;

public class ConfirmDialog2 extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private ImageView closeButton;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * dismiss runs first for both controls, even when no listener is set, so a listener always
     * receives a dialog that is already dismissed.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();

            if (view == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(ConfirmDialog2.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (view == closeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }
    };

    public ConfirmDialog2(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.f5);

        // The views are looked up through the decor view after setContentView, which has to come
        // first for the lookups to find anything.
        View contentView = getWindow().getDecorView();
        titleView = (TextView) contentView.findViewById(R.id.V5);
        messageView = (TextView) contentView.findViewById(R.id.N5);
        positiveButton = (TextView) contentView.findViewById(R.id.n5);
        closeButton = (ImageView) contentView.findViewById(R.id.l5);

        positiveButton.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Once the icon is hidden, the positive button is the only control that produces a click
     * callback.
     */
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);

    }

    public void setNegativeListener(DialogInterface.OnClickListener mListener) {
        this.negativeListener = mListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener mListener) {
        this.positiveListener = mListener;
    }

    /**
     * Writes into the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
