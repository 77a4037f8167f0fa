/*
 * A text-input dialog built on MessageDialog2 with two mutually exclusive options, each shown as
 * an icon and a label. The custom view is inflated into the parent's content area, and the
 * keyboard is requested when the window opens. Tapping either member of a pair selects that
 * option, swaps the icons and changes the hint text. Callers read isOptionOneSelected and
 * getInputText, and dismiss hides the keyboard first.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.lover.R;

import util.UiUtils;

public class OptionInputDialog2 extends MessageDialog2 {

    private EditText inputField;
    private ImageView optionOneIcon;
    private ImageView optionTwoIcon;
    private TextView hintLabel;
    private TextView optionOneLabel;
    private TextView optionTwoLabel;

    /**
     * Starts true to match the icons set in initViews; only the four click handlers change it.
     */
    private boolean optionOneSelected = true;

    public OptionInputDialog2(Context context) {
        super(context);
        initViews(context);
    }



    private void initViews(Context context) {
        // Asks for the keyboard when the window opens and resizes the window so the content stays
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final View contentView = View.inflate(context, R.layout.P1, null);
        setCustomContent(contentView);

        inputField = (EditText) contentView.findViewById(R.id.T5);
        optionOneIcon = (ImageView) contentView.findViewById(R.id.kh);
        optionTwoIcon = (ImageView) contentView.findViewById(R.id.mh);
        hintLabel = (TextView) contentView.findViewById(R.id.oh);
        optionOneLabel = (TextView) contentView.findViewById(R.id.lh);
        optionTwoLabel = (TextView) contentView.findViewById(R.id.nh);

        // Initial state: drawable P marks the selected option and R marks the other.
        optionOneIcon.setImageResource(R.drawable.P);
        optionTwoIcon.setImageResource(R.drawable.R);

        // The label and icon of each option have the same effect, so tapping either one selects
        // it.
        optionOneLabel.setOnClickListener(view -> {
            optionOneSelected = true;
            optionOneIcon.setImageResource(R.drawable.P);
            optionTwoIcon.setImageResource(R.drawable.R);
            hintLabel.setText(R.string.kn);
        });

        optionOneIcon.setOnClickListener(view -> {
            optionOneSelected = true;
            optionOneIcon.setImageResource(R.drawable.P);
            optionTwoIcon.setImageResource(R.drawable.R);
            hintLabel.setText(R.string.kn);
        });

        optionTwoLabel.setOnClickListener(view -> {
            optionOneSelected = false;
            optionOneIcon.setImageResource(R.drawable.R);
            optionTwoIcon.setImageResource(R.drawable.P);
            hintLabel.setText(R.string.ln);
        });

        optionTwoIcon.setOnClickListener(view -> {
            optionOneSelected = false;
            optionOneIcon.setImageResource(R.drawable.R);
            optionTwoIcon.setImageResource(R.drawable.P);
            hintLabel.setText(R.string.ln);
        });
    }

    public boolean isOptionOneSelected() {
        return optionOneSelected;
    }

    public void setInputText(CharSequence text) {
        inputField.setText(text);
    }

    public void showKeyboard() {
        UiUtils.showKeyboard(inputField);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while inputField is still attached, because
        // a detached view has no window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

        super.dismiss();
    }

    /**
     * Returns the live Editable, so later edits show up in a reference the caller keeps; call
     * toString to take a snapshot.
     */
    public CharSequence getInputText() {
        return inputField.getEditableText();
    }
}
