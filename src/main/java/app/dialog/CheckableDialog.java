/*
 * Adds a tappable check image and a label to the message dialog's custom content area, and keeps
 * the checked state in a field that callers read with isChecked after the user answers.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.lover.R;

public class CheckableDialog extends MessageDialog2 {

    private ImageView checkImage;
    private TextView labelView;

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public CheckableDialog(Context context, boolean defaultChecked, int labelRsid) {
        super(context);
        // The state must be set before initViews, which picks the initial image from it.
        checked = defaultChecked;
        initViews(context);
        labelView.setText(labelRsid);
    }

    private void initViews(Context context) {

        View view = View.inflate(context, R.layout.B1, null);
        // Placing the view in the custom content frame makes updateVisibility show that frame.
        setCustomContent(view);

        checkImage = ((ImageView) view.findViewById(R.id.J5));
        labelView = ((TextView) view.findViewById(R.id.I5));

        checkImage.setImageResource(checked ? R.drawable.P : R.drawable.R);
        // Each tap flips the flag and swaps the image together, so the picture always matches
        // isChecked.
        checkImage.setOnClickListener(v -> {
            checked = !checked;
            checkImage.setImageResource(checked ? R.drawable.P : R.drawable.R);
        });
    }
}
