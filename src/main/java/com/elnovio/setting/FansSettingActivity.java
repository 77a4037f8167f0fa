/*
 * Lets the user pick one of three visibility modes, stored on the server as "set_hide". Mode 0
 * checks the show-all box, 1 the fans-only box and 2 the hide-all box. onCreate binds the boxes
 * and then loads the current mode into hideMode. A click shows the new choice at once and saves it
 * through alter_user_info. hideMode changes only when the save succeeds, and a failed save puts
 * the boxes back to it. selectHideOption is the one place that draws the boxes.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.util.ToastUtils;
import util.UiUtils;

public class FansSettingActivity extends BasicActivity implements View.OnClickListener {
    /**
     * The last mode confirmed by the server. It is 0 until the load finishes, and no box is
     * checked before then.
     */
    private int hideMode = 0;

    private CheckBox showAllBox;
    private CheckBox fansOnlyBox;
    private CheckBox hideAllBox;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_fans_setting;
    }

    private void loadHideSetting() {
        new ApiRequest("api/synch/anchor_info")
                .setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest apiRequest, int errno, String message) {
                        // A failed load only shows a toast; hideMode and the boxes keep their
                        // current state.
                        ToastUtils.show(R.string.request_failed);
                    }

                    @Override
                    public void requestFinished(ApiRequest apiRequest) {
                        // With no data nothing is shown, so the boxes stay unchecked.
                        if (apiRequest.getDataJson() == null) {
                            return;
                        }
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Read and applied on the UI thread because selectHideOption
                                // touches the checkboxes.
                                hideMode = apiRequest.getDataJson().getIntValue("set_hide");
                                selectHideOption(hideMode);
                            }
                        });
                    }
                }).send();
    }

    private void saveHideSetting(int hide, Runnable callback) {
        ApiRequest request = new ApiRequest("api/synch/alter_user_info");
        request.addParam("set_hide", hide);
        request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest apiRequest, int errno, String message) {
                        // The server's message is shown, then the boxes are redrawn from the
                        // unchanged hideMode.
                        UiUtils.showMessage(message);
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectHideOption(hideMode);
                            }
                        });
                    }

                    @Override
                    public void requestFinished(ApiRequest apiRequest) {
                        // The success runnable touches views, so it is posted to the UI thread.
                        UiUtils.runOnUiThread(callback);
                    }
                })
                .sendWithMode(1);
    }

    /**
     * All three boxes are cleared first, so at most one ends up checked; a value outside 0–2
     * leaves them all unchecked.
     */
    private void selectHideOption(int option) {
        showAllBox.setChecked(false);
        fansOnlyBox.setChecked(false);
        hideAllBox.setChecked(false);
        if (option == 0)
            showAllBox.setChecked(true);
        if (option == 1)
            fansOnlyBox.setChecked(true);
        if (option == 2)
            hideAllBox.setChecked(true);
    }

    private void initView() {
        // Each box and its surrounding row share this activity as click listener, so tapping
        // either selects the same option.
        showAllBox = (CheckBox) findViewById(R.id.show_all_check);
        showAllBox.setOnClickListener(this);
        findViewById(R.id.show_all_item).setOnClickListener(this);
        fansOnlyBox = (CheckBox) findViewById(R.id.fans_only_check);
        fansOnlyBox.setOnClickListener(this);
        findViewById(R.id.fans_only_item).setOnClickListener(this);
        hideAllBox = (CheckBox) findViewById(R.id.hide_all_check);
        hideAllBox.setOnClickListener(this);
        findViewById(R.id.hide_all_item).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.setting_title);
        initView();
        loadHideSetting();
    }

    @Override
    public void onClick(View v) {
        int newMode;
        // Any view other than the show-all and fans-only ones (the hide-all box or row) maps to
        // mode 2.
        if (v.getId() == R.id.show_all_check || v.getId() == R.id.show_all_item) {
            newMode = 0;
        } else if (v.getId() == R.id.fans_only_check || v.getId() == R.id.fans_only_item) {
            newMode = 1;
        } else {
            newMode = 2;
        }

        // Clicking a CheckBox toggles it on its own. When the option is already selected,
        // redrawing undoes that toggle and no request is sent.
        if (hideMode == newMode) {
            selectHideOption(hideMode);
            return;
        }

        // The boxes change before the request is sent; hideMode changes only once the save
        // succeeds, and the boxes then show it. On failure the server message is shown and the
        // boxes go back to hideMode.
        selectHideOption(newMode);
        saveHideSetting(newMode, new Runnable() {
            @Override
            public void run() {
                hideMode = newMode;
                selectHideOption(hideMode);
                ToastUtils.show(R.string.fans_setting_saved);
            }
        });
    }
}
