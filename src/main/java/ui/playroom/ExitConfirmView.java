/*
 * Floating confirmation panel inflated from R.layout.M3. Both buttons remove the current confirm
 * container through the screen-share float view manager, and only the confirm button then calls
 * SynchChargeManager.reuseWall(true).
 */
package ui.playroom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.call2.SynchChargeManager;

import com.elnovio.lover.R;
import com.elnovio.synchshare.ScreenShareController;

public class ExitConfirmView extends FrameLayout {
    private TextView confirmButton;
    private TextView cancelButton;
    private View root;

    public ExitConfirmView(Context context) {
        super(context);
        // Inflated with a null parent, so the layout root's own layout_ attributes are dropped and
        // FrameLayout defaults apply when it is added below.
        root = View.inflate(context, R.layout.M3, null);
        confirmButton = (TextView) root.findViewById(R.id.Wg);
        cancelButton = (TextView) root.findViewById(R.id.Vg);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
                SynchChargeManager.getInstance().reuseWall(true);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatViewManager().removeConfirmContainer();
            }
        });

        addView(root);
    }
}
