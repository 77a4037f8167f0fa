/*
 * Main settings screen with a switch for the wifi_loading flag kept in ImDbOpera's boolean
 * settings, and rows that open sub-screens, change the language, share the app or log out after a
 * confirm. onCreate builds the views first, then loadSettings reads the stored flags and its
 * callback posts the switch state to the UI thread. A toggle flips the field and the switch at
 * once and saves on the SlothChat database pool, reversing both if the write throws.
 */
package com.elnovio.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.lover.MainActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.tasklist.TransferListActivity;

import app.dialog.ItemPickerDialog;
import app.dialog.ShareDialog;

import app.util.DialogHelper;
import app.util.StringUtils;
import util.UiUtils;

public class SettingActivity extends BasicActivity implements View.OnClickListener {

    private Switch wifiSwitch;

    /**
     * Mirrors the stored wifi_loading value, where only 1 counts as true; set by loadSettings and
     * flipped by each toggle.
     */
    private boolean wifiLoading = false;
    private boolean ringMasked = false;
    private boolean earphoneMode = false;

    /**
     * Outcome hooks for loadSettings and saveSetting; saveSetting fires them on a pool thread, so
     * any UI work inside has to post to the UI thread.
     */
    private interface SettingCallback {
        void onSuccess();

        void onFailed();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.A;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sf);
        initView();
        // loadSettings calls this back before it returns; on failure the switch keeps whatever
        // initView set.
        loadSettings(new SettingCallback() {
            @Override
            public void onSuccess() {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSwitchState(wifiSwitch, wifiLoading);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Reads the three flags in turn on the calling thread. If a read throws, fields already read
     * keep their new values, the rest keep their previous ones, and onFailed runs.
     */
    private void loadSettings(SettingCallback callback) {
        try {
            wifiLoading = ImDbOpera.getInstance().getBooleaSetting("wifi_loading") == 1;
            ringMasked = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask") == 1;
            earphoneMode = ImDbOpera.getInstance().getBooleaSetting("earphone_mode") == 1;
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
        }
    }

    private void setSwitchState(Switch sw, boolean state) {
        sw.setChecked(state);
    }

    /**
     * Returns at once; the write and the callback both run on a thread of the SlothChat
     * imDbOperaThreadPool.
     */
    private void saveSetting(String key, int value, SettingCallback callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ImDbOpera.getInstance().updateBooleaSetting(key, value);
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                }
            }
        });
    }

    private void initView() {
        wifiSwitch = (Switch) findViewById(R.id.Dl);
        wifiSwitch.setOnClickListener(this);

        findViewById(R.id.Gj).setOnClickListener(this);
        findViewById(R.id.nl).setOnClickListener(this);
        findViewById(R.id.Wk).setOnClickListener(this);
        findViewById(R.id.pl).setOnClickListener(this);
        findViewById(R.id.vl).setOnClickListener(this);
        findViewById(R.id.zl).setOnClickListener(this);
        findViewById(R.id.Vk).setOnClickListener(this);
        findViewById(R.id.Xk).setOnClickListener(this);
        findViewById(R.id.ql).setOnClickListener(this);
        findViewById(R.id.kl).setOnClickListener(this);
        findViewById(R.id.Cl).setOnClickListener(this);

        // wifiLoading still holds its default false here, so the switch starts off until the
        // loaded value is posted.
        setSwitchState(wifiSwitch, wifiLoading);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ql) {
            // 语言设置
            ItemPickerDialog itemDialog = new ItemPickerDialog(this, new int[]{R.string.a, R.string.b, R.string.c});
            itemDialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
                @Override
                public void onItemSelect(Dialog dialog, int position) {
                    // The test treats languageIndex as position + 1: picking position 1 while
                    // languageIndex is 2 returns without changing anything.
                    if (position + 1 == AppConfig.languageIndex) {
                        return;
                    }
                    // Position 0 picks chineseCode, 1 picks traditionalChineseCode, and any other
                    // position picks englishCode.
                    LoverApplication.setLanguage(position == 0 ? AppConfig.chineseCode : (position == 1 ? AppConfig.traditionalChineseCode : AppConfig.englishCode));
                    MainActivity.updateLanguage();

                    // languageIndex is read after setLanguage. The same value goes to the chat
                    // manager and, from a background thread, to Flutter as an onLanguage message;
                    // a send error is only printed.
                    SlothChatManager.getInstance().setLanguage(AppConfig.languageIndex);
                    UiUtils.runInBackground(() -> {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("key", "onLanguage");
                            data.put("value", AppConfig.languageIndex);
                            FlutterBasicManager.getManager().sendMsg(data, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // recreate rebuilds this screen so its texts load again under the new locale.
                    SettingActivity.this.recreate();
                }
            });
            itemDialog.show();
        } else if (id == R.id.Dl || id == R.id.Gj) {
            // The field and the switch flip before the save so the UI responds at once; onFailed
            // flips both back on the UI thread, and onSuccess has nothing left to do.
            boolean loading = wifiLoading = !wifiLoading;
            setSwitchState(wifiSwitch, loading);
            // toSettingValue stores true as 1, which matches the == 1 test in loadSettings.
            saveSetting("wifi_loading", toSettingValue(wifiLoading), new SettingCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wifiLoading = !wifiLoading;
                            setSwitchState(wifiSwitch, wifiLoading);
                        }
                    });
                }
            });
        } else if (id == R.id.vl) {
            startActivity(new Intent(this, PrivacySettingActivity.class));
        } else if (id == R.id.nl) {
            DialogHelper.showTitleOnlyDialog(this, R.string.T4, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, logout is requested without a callback, the stored login state
                    // is cleared and this screen closes, in that order.
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().logout(null);
                            SessionManager.getInstance().clearLoginState();
                            finish();
                        }
                    });
                }
            });
        } else if (id == R.id.Wk) {
            startActivity(new Intent(this, AccountSettingActivity.class));
        } else if (id == R.id.zl) {
            // The nickname, cut by StringUtils to a byte width of 10, fills the share text's
            // format; when there is no current user, a fixed fallback text is used instead.
            String nickname = SessionManager.getInstance().getCurrentUser() != null
                    ? StringUtils.truncateByByteWidth(10, SessionManager.getInstance().getCurrentUser().getNickname())
                    : "你的好友";
            String shareContent = String.format(getString(R.string.Qf), nickname);
            ShareDialog shareDialog = new ShareDialog(this, getString(R.string.Rf), AppConfig.getApiUrl(), "",
                    shareContent, getString(R.string.Pf), 8, 0L);
            shareDialog.show();
        } else if (id == R.id.Vk) {
            startActivity(new Intent(this, AppAboutActivity.class));
        } else if (id == R.id.Xk) {
            Intent intent = new Intent(this, AppCodeActivity.class);
            startActivity(intent);
        } else if (id == R.id.pl) {
            Intent intent = new Intent(this, GeneralSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.kl) {
            Intent intent = new Intent(this, SettingContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.Cl) {
            Intent intent = new Intent(this, TransferListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Encodes a flag as 1 or 0 for ImDbOpera's boolean settings.
     */
    public int toSettingValue(boolean v) {
        return v ? 1 : 0;
    }

}
