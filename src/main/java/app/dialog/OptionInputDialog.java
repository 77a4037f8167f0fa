/*
 * Offers five fixed options as tappable rows above a text field that only the last option enables,
 * and lets the positive button close the dialog only once the choice is complete. Each row's first
 * child carries its selected flag, which isValidSelection and getSelectedText read back by child
 * index. selectedIndex mirrors the last clicked row.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringUtils;
import util.UiUtils;

import com.elnovio.lover.R;

public class OptionInputDialog extends MessageDialog2 implements View.OnClickListener {

    /**
     * Order matters: rows are built in this order, and the final entry is the one that enables
     * free-text input.
     */
    private static int[] optionTexts = {
            R.string.ug,
            R.string.vg,
            R.string.wg,
            R.string.xg,
            R.string.yg};

    private EditText inputField;
    private int selectedIndex=0;
    private DialogInterface.OnClickListener clickListener;

    public OptionInputDialog(Context context) {
        super(context);
        init(context);

    }
    private void init(Context context) {
        View contentView = View.inflate(context, R.layout.I1, null);
        LinearLayout contentLayout = (LinearLayout) contentView;

        int optionSize = UiUtils.dpToPx(35);
        for (int i = 0; i < optionTexts.length; i++) {
            View optionView = View.inflate(context, R.layout.W3, null);
            optionView.setTag(i);
            optionView.setOnClickListener(this);
            TextView textLabel = optionView.findViewById(R.id.Wi);
            textLabel.setText(optionTexts[i]);
            // Inserting at position i puts row i at child i, ahead of the layout's own views,
            // which getOptionItem relies on.
            contentLayout.addView(optionView, i, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, optionSize));
        }
        setCustomContent(contentView);
        inputField = contentView.findViewById(R.id.P5);
        inputField.setEnabled(false);
        setCancelOnClick(false);

    }

    private LinearLayout getOptionItem(int index) {
        return (LinearLayout) (((LinearLayout) getContentView()).getChildAt(index));
    }

    private boolean isValidSelection() {
        for (int i = 0; i < optionTexts.length; i++) {
            LinearLayout option = getOptionItem(i);
            if (option.getChildAt(0).isSelected()) {
                // Options 0 to 3 are complete on their own. Option 4 also needs non-empty text, so
                // picking it with an empty field fails.
                if (i < (optionTexts.length - 1)) {
                    return true;
                } else {
                    return StringUtils.isNotEmpty(inputField.getEditableText());
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        selectedIndex = index;
        if (view instanceof LinearLayout) {
            LinearLayout option = (LinearLayout) view;
            option.getChildAt(0).setSelected(true);

            // For example, clicking row 4 enables the field; clicking row 2 afterwards disables it
            // but keeps any typed text.
            if (index == (optionTexts.length - 1)) {
                inputField.setEnabled(true);
            } else {
                inputField.setEnabled(false);
            }

            for (int i = 0; i < optionTexts.length; i++) {
                if (i != index) {
                    option = getOptionItem(i);
                    option.getChildAt(0).setSelected(false);
                }
            }
        }
    }

    @Override
    public void setPositiveButton(int titleId, DialogInterface.OnClickListener listener) {
        this.clickListener=listener;
        super.setPositiveButton(titleId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On a valid choice the dialog is dismissed before the caller's listener runs.
                // Otherwise toast tg is shown and the dialog stays open for a correction.
                if (isValidSelection()) {
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(dialog, which);
                    }
                } else{
                    UiUtils.showToast(R.string.tg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public CharSequence getSelectedText() {
        for (int i = 0; i < optionTexts.length; i++) {
            LinearLayout option = getOptionItem(i);
            if (option.getChildAt(0).isSelected()) {
                if (i < (optionTexts.length - 1)) {
                    return getContext().getString(optionTexts[i]);
                } else {
                    // Returns the field's live Editable for the last option; the null at the end
                    // means no row is selected.
                    return inputField.getEditableText();
                }
            }
        }
        return null;
    }

    public int getSelectedIndex(){
        // Starts at 0, so before any click it names the first option even though no row is marked
        // selected; getSelectedText returns null in that case.
        return selectedIndex;
    }
}
