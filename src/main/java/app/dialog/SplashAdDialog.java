/*
 * A full-screen dialog that shows a splash ad and then closes itself. onCreate asks AdHelperSplash
 * for an ad, with per-provider weights, to be shown in a container view. It also starts a
 * one-second timer whose SplashTimerTask counts elapsedTicks and dismisses the dialog once a limit
 * tied to adStatus is reached. SplashAdListener writes adStatus from the ad callbacks and also
 * dismisses the dialog when the ad ends, so either path can close it. onStop cancels the timer.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;


import com.elnovio.lover.R;
import com.ifmvo.togetherad.core.helper.AdHelperSplash;

import adconfig.AdConfig;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAdDialog extends Dialog {

    private Activity activity;

    private FrameLayout adContainer;

    private RelativeLayout clickLayout;

    private Timer countdownTimer;
    private TimerTask countdownTask;


    public SplashAdDialog(Activity context) {
        super(context, R.style.a);
        this.activity = context;
    }

    /**
     * 0 while waiting, 1 after the ad loaded or was exposed, 2 after every provider failed.
     * Written by SplashAdListener and read by SplashTimerTask.
     */
    int adStatus = 0;

    /**
     * Counts timer runs, one per second, starting one second after onCreate.
     */
    long elapsedTicks = 0;

    /**
     * Applied shortly before each dismissal: by the timer one tick before its limit, and by the
     * listener 300 ms before it dismisses.
     */
    final void applyWindowFlags() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~(1024);
        attrs.flags |= 0x0c000000;
        getWindow().setAttributes(attrs);
    }

    private void loadSplashAd() {

        // A LinkedHashMap keeps the providers in insertion order. The weights of the first two
        // come from AdConfig and the third is fixed at 0.
        LinkedHashMap<String, Integer> providerAndWeightMap = new LinkedHashMap<>();
        providerAndWeightMap.put("baidu", AdConfig.adRequestCount);
        providerAndWeightMap.put("csj", AdConfig.adRatioLimit);
        providerAndWeightMap.put("gdt", 0);

        AdHelperSplash.INSTANCE.show(activity, "ad_splash", providerAndWeightMap, adContainer, new SplashAdListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside taps must not close the splash; only the timer or the ad callbacks close it.
        setCanceledOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.D1);

        // Setting MATCH_PARENT after setContentView stretches the window over the whole screen
        // instead of wrapping the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        clickLayout = findViewById(R.id.b0);

        // An empty listener makes the layout clickable, so taps on it are consumed without any
        // action.
        clickLayout.setOnClickListener((v) -> {});


        this.adContainer = findViewById(R.id.u);

        loadSplashAd();

        // A daemon timer thread runs the task off the UI thread, which is why SplashTimerTask
        // posts its UI work. The first run comes after 1000 ms, then every 1000 ms.
        countdownTimer = new Timer(true);
        countdownTask = new SplashTimerTask(this);
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so it is reapplied each time the window starts.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // layoutInDisplayCutoutMode exists from API 28, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Cancelling the Timer also stops its scheduled task. Setting the field to null makes
            // a later onStop skip this block.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
