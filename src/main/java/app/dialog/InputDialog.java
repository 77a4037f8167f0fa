/*
 * Single-line text entry built on MessageDialog2: it inflates layout I1 as the custom content,
 * keeps its EditText, and hides the soft keyboard whenever the dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import util.UiUtils;

import com.elnovio.lover.R;

public class InputDialog extends MessageDialog2 {

    private EditText inputField;

    public InputDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Resizes the window around the keyboard and asks for the keyboard to show whenever the
        // dialog's window gains input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        View contentView = View.inflate(context, R.layout.I1, null);
        setCustomContent(contentView);
        inputField = contentView.findViewById(R.id.P5);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the field's window token before super.dismiss(), while that
        // token is still attached to a window.
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        super.dismiss();
    }

    public CharSequence getText() {
        // Returns the live Editable, which keeps changing with later edits; call toString() for a
        // snapshot.
        return inputField.getEditableText();
    }

    public void setText(CharSequence text) {
        inputField.setText(text);
    }

    public void setHint(CharSequence text) {
        inputField.setHint(text);
    }

    public void setPasswordInputType() {
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void showSoftInput() {
        UiUtils.showKeyboard(inputField);
    }

}
