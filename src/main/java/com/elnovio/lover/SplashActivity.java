/*
 * Entry screen that decides whether to show a privacy consent dialog and then forwards to
 * MainActivity with no transition. A stored "style_config" value marks consent as handled: when it
 * is empty, the PrivacyDialog is shown, and accepting stores the tab config, sets the application
 * flag and starts channel logging and ad switches before launching. Deep-link data from the
 * starting intent, or from a later one through onNewIntent, is copied onto launchIntent as a
 * content id, so it only takes effect if it arrives before startMainActivity runs.
 */
package com.elnovio.lover;

import adconfig.AdConfig;

import logging.Logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.webview.ApiRequest;

import app.dialog.PrivacyDialog;

import app.util.IntentLauncher;
import app.util.PrefsStore;
import app.util.ScreenUtil;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;

public class SplashActivity
        extends  AppCompatActivity
{

    private Intent launchIntent;
    private ApiRequest webManager;

    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            webManager.cancel();
            startMainActivity();
        }
    };

    /**
     * Only links whose host is "tp-content" and whose "id" query parameter is non-empty add a
     * "content_id" extra, e.g. a link to tp-content?id=42 adds "42"; other hosts are ignored.
     */
    private void handleIntentData(Uri uri) {
        if (uri != null) {
            if ("tp-content".equals(uri.getHost())) {
                String contentId = uri.getQueryParameter("id");
                if (StringUtils.isNotEmpty(contentId)) {
                    launchIntent.putExtra("content_id", contentId);
                }
            }
        }
    }

    private void initPlaceholder() {
    }

    private void logChannel() {
        // The channel lookup is wrapped so that a failure only prints a stack trace and never
        // blocks startup.
        try {
            Logger.log("sloth, videohome application channel: " + ScreenUtil.getChannel(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The work runs on the main thread through UiUtils; zero transition animations make the switch
     * instant, and finish removes the splash from the back stack so Back does not return here.
     */
    private void startMainActivity() {
        UiUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                startActivity(launchIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button code 0 accepts, 1 and 2 open the licence and privacy pages, and 3 closes
                // the screen without saving anything, so the dialog appears again on the next
                // launch.
                if (which == 0) {
                    // Storing a non-empty value here is what skips the dialog on later launches.
                    PrefsStore.putString("style_config", AppConfig.tabConfigJson);
                    LoverApplication.getInstance().styleConfigured = true;
                    logChannel();
                    initPlaceholder();
                    AdConfig.initAdSwitch(SplashActivity.this);
                    startMainActivity();
                } else if (which == 1) {
                    IntentLauncher.openUrl(SplashActivity.this, AppConfig.tpLicenceUrl);
                } else if (which == 2) {
                    IntentLauncher.openUrl(SplashActivity.this, AppConfig.tpPrivacyUrl);
                } else if (which == 3) {
                    finish();
                }
            }
        });
        privacyDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fullscreen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // On API 28 and above, the short-edges cutout mode lets the fullscreen window extend into
        // display cutouts.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The default intent to launch the main activity
        launchIntent = new Intent(this, MainActivity.class);

        Uri uri = getIntent().getData();
        handleIntentData(uri);

        // An empty value means consent has not been stored yet; the value "no" counts as stored
        // but not configured, so the flag becomes false and logging and ad setup are skipped, yet
        // the main screen still launches.
        String styleConfig = PrefsStore.getStringOrDefault("style_config", "");
        if (StringUtils.isEmpty(styleConfig)) {
            showPrivacyDialog();
        } else {
            LoverApplication.getInstance().styleConfigured = !styleConfig.equals("no");
            if (LoverApplication.getInstance().styleConfigured) {
                logChannel();
                initPlaceholder();
                AdConfig.initAdSwitch(this);
            }
            startMainActivity();
        }

        // The callbacks are registered whether or not the dialog is shown.
        LoverApplication.getInstance().registerActivityCallbacks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VideoLog.log("Splash onNewIntent");
        // This updates the same launchIntent, so a newer link only matters if the main screen has
        // not been started yet.
        handleIntentData(intent.getData());
    }
}
