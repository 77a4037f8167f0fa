/*
 * A two-button confirmation dialog with a fixed title and body text. A tap on button hh reports
 * which=0 to the listener and a tap on gh reports which=1. It never dismisses itself, so closing
 * is left to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovio.customview.AutoLinkTextView;
import com.elnovio.lover.R;

public class ConfirmDialog3 extends Dialog {
    private DialogInterface.OnClickListener clickListener;

    /**
     * The listener may be null; the buttons then do nothing, and since outside touches are off the
     * dialog stays open.
     */
    public ConfirmDialog3(Context context, DialogInterface.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.F1);
        ((TextView) findViewById(R.id.U5)).setText(R.string.n6);
        ((AutoLinkTextView) findViewById(R.id.K5)).setText( R.string.m6);
        findViewById(R.id.hh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here, so the dialog stays visible unless the listener closes it.
                if (clickListener != null)
                    clickListener.onClick(ConfirmDialog3.this, 0);
            }
        });
        findViewById(R.id.gh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(ConfirmDialog3.this, 1);
            }
        });
    }
}
