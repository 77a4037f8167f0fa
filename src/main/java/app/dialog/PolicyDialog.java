/*
 * A consent dialog. One SpannableString joins five strings, and the second and fourth segments
 * become clickable links that report which=1 and which=2. Button hh reports 0 and gh reports 3;
 * both buttons then dismiss, while link taps leave the dialog open. LinkMovementMethod is required
 * for the spans to receive clicks.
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

public class PolicyDialog extends Dialog {
    private DialogInterface.OnClickListener clickListener;

    public PolicyDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.z3);
        ((TextView) findViewById(R.id.ih)).setText(R.string.Ad);

        TextView policy = (AutoLinkTextView) findViewById(R.id.fh);
        String dialogPolicy = getContext().getString(R.string.Bd);
        String policyName = getContext().getString(R.string.Cd);
        String privacy = getContext().getString(R.string.Dd);
        String privacyName = getContext().getString(R.string.Ed);
        String hint = getContext().getString(R.string.Fd);
        // Span bounds come from cumulative lengths. With segment lengths 10, 4, 3 and 6, the first
        // link covers [10,14) and the second covers [17,23).
        SpannableString ss = new SpannableString(dialogPolicy + policyName + privacy + privacyName + hint);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        ss.setSpan(new ClickSpan() {
            @Override
            public void onClick(View widget) {
                // A link tap does not dismiss, so the user can come back to the dialog after the
                // listener acts.
                if (clickListener != null)
                    clickListener.onClick(PolicyDialog.this, 1);
            }
        }, dialogPolicy.length(), (dialogPolicy + policyName).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickSpan() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null)
                    clickListener.onClick(PolicyDialog.this, 2);
            }
        }, (dialogPolicy + policyName + privacy).length(), (dialogPolicy + policyName + privacy + privacyName).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(ss);
        // Without this movement method, the TextView does not send taps to the ClickSpans.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.hh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the dialog before it closes. A null listener still lets the
                // button close it.
                if (clickListener != null)
                    clickListener.onClick(PolicyDialog.this, 0);
                dismiss();
            }
        });
        findViewById(R.id.gh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(PolicyDialog.this, 3);
                dismiss();
            }
        });
    }
}
