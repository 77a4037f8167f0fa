/*
 * Shows two paired check boxes that choose whether the user's phone number is shown (value 0) or
 * hidden (value 1), and saves a change to the server. initView reads the current value from the
 * session user. onClick applies a new choice to the screen at once and then saveHidePhone posts
 * it. On success the session user is updated and a toast is shown, and on failure the screen goes
 * back to the session user's stored value.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elnovio.basic.BasicActivity;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import app.util.ToastUtils;
import util.UiUtils;

public class TelephoneSettingActivity extends BasicActivity implements View.OnClickListener {

    private CheckBox hidePhoneCheck;
    private CheckBox showPhoneCheck;
    /**
     * The value the screen shows, 0 to show the number and 1 to hide it. It is set before the
     * request finishes and reset if the request fails.
     */
    private int hidePhone = 0;

    /**
     * Runs runnable on the UI thread once the server accepts hidePhoneVal. On failure it shows the
     * server's message and restores the stored value on the UI thread.
     */
    private void saveHidePhone(final int hidePhoneVal, final Runnable runnable) {
        ApiRequest createApiRequest = new ApiRequest("api/user/alter_user_info");
        createApiRequest.addParam("hide_phone", hidePhoneVal);
        createApiRequest.setCallback(new ApiRequest.RequestCallback() {

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUi(runnable);
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                UiUtils.showMessage(msg);
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SocialContact user = SessionManager.getInstance().getCurrentUser();
                        // With no session user there is no stored value, so the screen falls back
                        // to the opposite of the rejected value: a failed save of 1 shows 0.
                        hidePhone = user != null ? user.getHide_phone() : (hidePhoneVal == 0 ? 1 : 0);
                        updateCheckBoxes(hidePhone);
                    }
                });
            }
        }).post(1);
    }

    /**
     * Both boxes are cleared first, so any value other than 0 or 1 leaves neither box checked.
     */
    private void updateCheckBoxes(int hPhone) {
        this.showPhoneCheck.setChecked(false);
        this.hidePhoneCheck.setChecked(false);
        if (hPhone == 0) {
            this.showPhoneCheck.setChecked(true);
        }
        if (hPhone == 1) {
            this.hidePhoneCheck.setChecked(true);
        }
    }

    private void initView() {
        CheckBox showCheck = findViewById(R.id.Cd);
        this.showPhoneCheck = showCheck;
        showCheck.setOnClickListener(this);
        findViewById(R.id.Bd).setOnClickListener(this);
        CheckBox hideCheck = findViewById(R.id.Gd);
        this.hidePhoneCheck = hideCheck;
        hideCheck.setOnClickListener(this);
        findViewById(R.id.Fd).setOnClickListener(this);
        // Without a session user, hidePhone stays 0 and the boxes keep the state the layout gives
        // them.
        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            int hide_phone = currentUser.getHide_phone();
            this.hidePhone = hide_phone;
            updateCheckBoxes(hide_phone);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.y0;
    }

    public void onClick(View view) {
        int viewId = view.getId();
        // Any view other than the "show" entries selects hiding the phone
        int hPhone = (viewId == R.id.Cd || viewId == R.id.Bd) ? 0 : 1;
        // A check box toggles itself when clicked, so the boxes are set again even when the choice
        // has not changed, and no request is sent in that case.
        if (hidePhone == hPhone) {
            updateCheckBoxes(hPhone);
            return;
        }
        hidePhone = hPhone;
        updateCheckBoxes(hPhone);
        saveHidePhone(hidePhone, new Runnable() {
            @Override
            public void run() {
                SocialContact user = SessionManager.getInstance().getCurrentUser();
                if (user != null) {
                    // hPhone is the value just saved, so the session user now matches the screen
                    // without a fresh read.
                    user.setHide_phone(hPhone);
                }
                ToastUtils.showToast(R.string.rf);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.sf);
        initView();
    }
}
