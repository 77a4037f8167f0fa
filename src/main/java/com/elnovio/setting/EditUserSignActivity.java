/*
 * Edits the user's signature. The text arrives in the "data" extra, is held to 70 byte-width units
 * while typing, and goes back to the caller when the title-bar menu is pressed. onCreate also sets
 * an initial hint and sends the anchor-info check. AnchorInfoCallback later fills anchorInfo and
 * uses signEditText and hintView to lock or unlock editing and to replace the hint, which is why
 * those three fields are package-private.
 */
package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;

import app.util.StringUtils;
import util.UiUtils;

public class EditUserSignActivity extends BasicActivity {
    EditText signEditText;
    TextView hintView;

    AnchorInfoCheckModel anchorInfo;

    private TextView wordCountView;
    private String initialSign;
    private String editedSign;
    private boolean isVipUser;
    private boolean freeChangeAvailable;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_edit_user_sign;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.edit_sign_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.edit_sign_title);
        signEditText = (EditText) findViewById(R.id.sign_edit_text);
        wordCountView = (TextView) findViewById(R.id.sign_count_text);
        // 70 is the same limit the text watcher measures against.
        wordCountView.setText("70");
        hintView = (TextView) findViewById(R.id.sign_hint_text);
        initialSign = getIntent().getStringExtra("data");
        signEditText.setText(initialSign);
        signEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                UiUtils.hideKeyboard(EditUserSignActivity.this);
                signEditText.clearFocus();
                // Returning false lets the default editor action run after the keyboard is hidden.
                return false;
            }
        });
        signEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Line breaks are removed before measuring, so they count for nothing and are
                // dropped from the text written back.
                String input = s.toString().replace("\n", "");
                int length = StringUtils.byteWidth(input);
                // Shows the remaining width; for example, input of width 12 shows 58. The value
                // goes negative when the input is too long, until the truncation below takes
                // effect.
                wordCountView.setText(String.valueOf(70 - length));
                String truncated = StringUtils.truncateByByteWidth(70, input);
                // The text is replaced only when truncation or newline removal changed it. setText
                // fires this watcher again, but on that second pass the strings are equal, so the
                // loop stops.
                if (!truncated.equals(signEditText.getText().toString())) {
                    signEditText.setText(truncated);
                    // setText moves the cursor, so it is put back at the end of the shortened
                    // text.
                    signEditText.setSelection(truncated.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // After 200 ms the keyboard is shown and the cursor is placed at the end of the current
        // text.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showInputKeyboard(signEditText);
                signEditText.setSelection(signEditText.getText().toString().length());
            }
        }, 200);
        int anchorType = SessionManager.getInstance().getAnchorType();
        // An anchor type above 0 clears the hint. Otherwise the days hint is formatted with 0 when
        // isVip() is true and with 7 when it is false.
        isVipUser = anchorType > 0;
        freeChangeAvailable = SessionManager.getInstance().isVip();
        if (isVipUser) {
            hintView.setText("");
        } else {
            hintView.setText(String.format(getString(R.string.edit_sign_days_hint), (!freeChangeAvailable ? 7 : 0)));
        }
        loadAnchorInfo();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        super.onTitleBarMenuClicked(menuId);
        editedSign = signEditText.getText().toString();
        // A result (code 1) is set only for non-empty text that differs from the starting text;
        // otherwise the activity finishes without calling setResult.
        if (StringUtils.isNotEmpty(editedSign) && !editedSign.equals(initialSign)) {
            setResult(1, new Intent().putExtra("data", signEditText.getText().toString()));
        }
        finish();
    }

    private void loadAnchorInfo() {
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        // The model class lets AnchorInfoCallback turn the response into an AnchorInfoCheckModel.
        request.setModelClass(AnchorInfoCheckModel.class);
        request.setCallback(new AnchorInfoCallback(this)).send();
    }
}
