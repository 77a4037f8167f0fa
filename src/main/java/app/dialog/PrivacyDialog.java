/*
 * Shows a consent prompt whose message is built from five strings, making the second and fourth
 * pieces tappable, and forwards every choice to one listener. The listener gets 1 or 2 for the two
 * tappable pieces, 0 for button hh and 3 for button gh. The dialog does not dismiss itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.elnovio.customview.AutoLinkTextView;
import com.elnovio.lover.R;

import app.text.ClickSpan;

/**
 * 用户 隐私窗口
 */

public class PrivacyDialog extends Dialog {

    private DialogInterface.OnClickListener clickListener;

    public PrivacyDialog(Context context, DialogInterface.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps are ignored, so the user answers through a button or a link.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.H1);
        TextView title = findViewById(R.id.ih);
        title.setText(R.string.Ad);
        AutoLinkTextView message = findViewById(R.id.fh);
        String message1 = getContext().getString(R.string.Bd);
        String message2 = getContext().getString(R.string.Cd);

        String message3 = getContext().getString(R.string.Dd);
        String message4 = getContext().getString(R.string.Ed);
        String message5 = getContext().getString(R.string.Fd);
        // The span offsets below are string lengths of the joined prefixes, so they match this
        // exact concatenation order. For example, piece lengths 10, 4, 3, 5 and 2 give ranges 10
        // to 14 and 17 to 22.
        SpannableString msg = new SpannableString(message1 + message2 + message3 + message4 + message5);
        ClickSpan clickSpan1 = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    clickListener.onClick(PrivacyDialog.this, 1);
                }
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        msg.setSpan(clickSpan1, message1.length(), (message1 + message2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickSpan clickSpan2 = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    clickListener.onClick(PrivacyDialog.this, 2);
                }
            }
        };
        msg.setSpan(clickSpan2, (message1 + message2 + message3).length(), (message1 + message2 + message3 + message4).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(msg);
        // Setting LinkMovementMethod lets taps inside the text be dispatched to the spans' onClick
        // handlers.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        View disagree = findViewById(R.id.hh);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(PrivacyDialog.this, 0);
                }
            }
        });
        View agree = findViewById(R.id.gh);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(PrivacyDialog.this, 3);
                }
            }
        });
    }


}
