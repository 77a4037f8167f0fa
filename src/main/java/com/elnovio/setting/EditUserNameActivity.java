/*
 * Edits the nickname and returns it to the caller through the title-bar menu. While the screen is
 * open, it asks the server whether a nickname change is allowed, and NameCheckCallback then
 * enables or locks the input and may reveal a paid option. Confirming that option in
 * RechargeDialog2 goes through NameChangeConfirmListener to resetNameStatus, which unlocks
 * editing. Input is cut to 20 display units, with a live count of what remains.
 */
package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.RechargeDialog2;
import app.util.StringUtils;
import util.UiUtils;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;

public class EditUserNameActivity extends BasicActivity {
    EditText nameInput;
    TextView statusText;//状态文字
    TextView priceText;
    AnchorInfoCheckModel anchorInfo;
    RelativeLayout changeNameLayout;
    private TextView countText;
    /**
     * Set from getAnchorType() > 0 in onCreate and used only to choose the initial status text.
     */
    private boolean hasPendingNameChange;
    private boolean hasFreeChance;
    private String originalName;
    private String editedName;

    @Override
    protected int myLayoutId() {
        return R.layout.u;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Yc;
    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        setTitle(R.string.um);

        nameInput = (EditText) findViewById(R.id.d6);
        countText = (TextView) findViewById(R.id.e6);
        // The counter starts at the full limit and is recomputed on the first text change.
        countText.setText("20");

        statusText = (TextView) findViewById(R.id.f6);

        originalName = getIntent().getStringExtra("data");
        nameInput.setText(originalName);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                UiUtils.hideKeyboard(EditUserNameActivity.this);
                nameInput.clearFocus();
                return false;
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is computed from the cleaned text before truncation, so a paste of
                // 23 display units briefly shows -3. Writing the truncated text back re-enters
                // this method, which recomputes the counter and stops there because the text now
                // matches.
                String content = StringUtils.clean(s.toString());
                int length = StringUtils.getDisplayLength(content);
                countText.setText(String.valueOf(20 - length));
                String show = StringUtils.truncate(20, content);
                if (!show.equals(nameInput.getText().toString())) {
                    nameInput.setText(show);
                    nameInput.setSelection(show.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // After a 200 ms delay the keyboard opens and the cursor moves to the end of the prefilled
        // name.
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(nameInput);
                nameInput.setSelection(nameInput.getText().toString().length());
            }
        }, 200);

        changeNameLayout = (RelativeLayout) findViewById(R.id.bi);
        priceText = (TextView) findViewById(R.id.ci);
        changeNameLayout.setOnClickListener(view -> {
            RechargeDialog2 dialog = new RechargeDialog2(EditUserNameActivity.this);
            // The price is preset only if the check response has already arrived.
            if (anchorInfo != null) {
                dialog.setAmount(anchorInfo.getNickname_price());
            }
            dialog.setListener(new NameChangeConfirmListener(EditUserNameActivity.this));
            dialog.show();
        });
        // Hidden until NameCheckCallback finds editing blocked and a positive nickname price.
        changeNameLayout.setVisibility(View.GONE);

        hasPendingNameChange = SessionManager.getInstance().getAnchorType() > 0;
        hasFreeChance = SessionManager.getInstance().isVip();
        if (hasPendingNameChange) {
            statusText.setText("");
        } else {
            // The vm format receives 0 for VIP users and 7 otherwise. NameCheckCallback may
            // overwrite this text.
            statusText.setText(String.format(this.getString(R.string.vm), hasFreeChance ? 0 : 7));
        }

        loadNameCheckInfo();
    }

    private void loadNameCheckInfo() {
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        request.setResultClass(AnchorInfoCheckModel.class);
        // Uses the same check endpoint as the background screen, but NameCheckCallback reads the
        // nickname fields with type code 1.
        request.setCallback(new NameCheckCallback(this)).execute();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        super.onTitleBarMenuClicked(menuId);
        editedName = nameInput.getText().toString();
        // Result code 1 with the new name is set only when the name is non-empty and differs from
        // the "data" extra. Otherwise the activity finishes without setting a result.
        if (StringUtils.isNotEmpty(editedName) && !editedName.equals(originalName)) {
            setResult(1, new Intent().putExtra("data", nameInput.getText().toString()));
        }
        finish();
    }

    final void resetNameStatus() {
        ApiRequest request = new ApiRequest("api/synch/reset_anchor_status_v1");
        // Type 1 matches the code NameCheckCallback passes to canModifyInfo.
        request.addParam("type", 1);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                UiUtils.showMessage(s);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeNameLayout.setVisibility(View.GONE);
                        // Zeroing nickname_time on the cached model, hiding the paid option and
                        // restoring focusability put the screen back in the editable state that
                        // NameCheckCallback sets when changes are allowed.
                        if (anchorInfo != null) {
                            anchorInfo.setNickname_time(0L);
                        }
                        nameInput.setFocusableInTouchMode(true);
                        nameInput.setFocusable(true);
                        nameInput.requestFocus();

                        statusText.setText("");
                        UiUtils.showMessage("加速成功");
                    }
                });
            }
        }).executeWithFlag(1);
    }
}
