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
 * Shown when a paid screen-share call ended normally: the end notice and a button to report a
 * problem with it (a host gets the host's wording).
 */
public class ComplaintPopup extends FrameLayout {
    public ComplaintPopup(Context context, boolean isAnchor, final View.OnClickListener onComplain) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xEE263238);
        box.setPadding(32, 32, 32, 32);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(isAnchor ? "The session is over. Report a problem with this viewer?"
                : "The session is over. Report a problem with this host?");
        Button complain = new Button(context);
        complain.setText("Report");
        complain.setOnClickListener(v -> {
            if (onComplain != null) onComplain.onClick(v);
            setVisibility(GONE);
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> setVisibility(GONE));
        box.addView(text);
        box.addView(complain);
        box.addView(close);
        addView(box);
    }
}
