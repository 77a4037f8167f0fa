/*
 * A title-and-message dialog whose show method first hides empty text views and applies the cancel
 * settings. Text is set through the overridden setTitle methods and setMessage. Visibility is
 * computed only inside show, so text changed while the dialog is showing keeps the old visibility
 * until show runs again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnovio.lover.R;

import app.util.StringUtils;

public class MessageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;

    /**
     * When false, an empty title is made INVISIBLE and keeps its space; when true, it is removed
     * with GONE.
     */
    private boolean invisibleWhenEmpty = false;
    private boolean cancelable = true;

    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public MessageDialog(Context context) {
        super(context, R.style.d);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.L1);
        final View contentView = getWindow().getDecorView();
        titleView = (TextView) contentView.findViewById(R.id.V5);
        messageView = (TextView) contentView.findViewById(R.id.N5);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * An empty message is always GONE, while an empty title follows invisibleWhenEmpty.
     */
    protected void updateVisibility() {
        if (StringUtils.isEmpty(titleView.getText())) {
            titleView.setVisibility(invisibleWhenEmpty ? View.GONE : View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(messageView.getText())) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        updateVisibility();
        // Applied on each show, so both outside taps and the back key follow the same flag.
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        super.show();
    }

}
