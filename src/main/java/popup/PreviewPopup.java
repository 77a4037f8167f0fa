package popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when a paid screen-share call broke off (error or time-out): why it ended and a button to
 * open the unfinished session again.
 */
public class PreviewPopup extends FrameLayout {
    public PreviewPopup(Context context, boolean isAnchor, boolean timeout, final View.OnClickListener onResume) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xEE263238);
        box.setPadding(32, 32, 32, 32);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText((timeout ? "The connection timed out." : "The session stopped with an error.")
                + (isAnchor ? " Your viewer can continue it." : " You can continue the unfinished session."));
        Button resume = new Button(context);
        resume.setText("Continue");
        resume.setOnClickListener(v -> {
            if (onResume != null) onResume.onClick(v);
            setVisibility(GONE);
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> setVisibility(GONE));
        box.addView(text);
        box.addView(resume);
        box.addView(close);
        addView(box);
    }
}
