/*
 * Shows a fixed two-button prompt and reports the user's choice to a single
 * DialogInterface.OnClickListener. The button with id hh passes 0 and the one with id gh passes 1.
 * The dialog never dismisses itself, so the listener decides whether to close it.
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

public class ConfirmDialog extends Dialog {

    private DialogInterface.OnClickListener clickListener;

    public ConfirmDialog(Context context, DialogInterface.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps are ignored so that a choice comes through a button. The back key is not
        // blocked here and cancels the dialog without calling the listener.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.G1);
        TextView title = findViewById(R.id.U5);
        title.setText(R.string.k6);
        AutoLinkTextView message = findViewById(R.id.K5);
        message.setText(R.string.l6);

        View disagree = findViewById(R.id.hh);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });
        View agree = findViewById(R.id.gh);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });
    }


}
