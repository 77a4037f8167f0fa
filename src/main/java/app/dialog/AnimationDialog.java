/*
 * Shows an SVGA animation decoded from a URL and closes itself on the first of several exits.
 * onCreate binds the view, sets the loop count and the finish callback, and adds a tap-to-close
 * listener. It then starts a one-second daemon Timer and only after that begins the network
 * decode. The decode callback later fills the view on success or dismisses on error. The Timer
 * thread and the dialog share elapsedSeconds, and onStop cancels the Timer so the countdown ends
 * when the dialog stops.
 */
package app.dialog;

import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import util.UiUtils;

import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an SVGA animation loaded from animationUrl and closes itself on whichever comes first:
 * callback onFinished(), a load error, a tap on the view, or 15 seconds after onCreate.
 */
public class AnimationDialog  extends Dialog{

    /**
     * Bound in onCreate, so it is still null if a decode callback fires before that; both
     * callbacks check for this.
     */
    private SVGAImageView animationView;

    private String animationUrl;
    private int statusBarColor;
    private int loopCount;


    /**
     * Created in onCreate and cancelled and nulled in onStop; onCreate is the only place a new
     * Timer is made.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Written by CountdownTask on the Timer thread. It is package-private so the static nested
     * task can reach it, and it is never reset.
     */
    long elapsedSeconds = 0L;


    /**
     * Only stores the arguments; views are built in onCreate, and statusBarColor is applied in
     * onStart.
     */
    public AnimationDialog(Activity context, String animationUrl, int statusBarColor, int loopCount) {
        super(context, R.style.b);
        this.animationUrl =animationUrl;
        this.statusBarColor= statusBarColor;
        this.loopCount= loopCount;
    }

    /**
     * The decode is asynchronous. If building the URL throws, the exception is only printed and
     * the dialog stays open until a tap or the 15-second countdown closes it.
     */
    private void loadAnimation(final String path) {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();

            parser.setFrameSize(100, 100);
            Logger.log("sloth, loadAnimationFromNetwork decodeFromURL: " + path);

            parser.decodeFromURL(new URL(path), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    Logger.log("sloth, loadAnimationFromNetwork onComplete: " + videoItem);
                    if (animationView != null) {
                        animationView.setVisibility(View.VISIBLE);
                        animationView.setVideoItem(videoItem);
                        // The video item arrives after the view is already showing, so playback is
                        // started here from frame 0 instead of in onCreate.
                        animationView.stepToFrame(0, true);

                    }


                }

                @Override
                public void onError() {
                    Logger.log("sloth, loadAnimationFromNetwork onError");
                    if (animationView != null) {
                        animationView.setVisibility(View.GONE);
                    }
                    // Closes at once on a failed decode, so no empty dialog waits for the
                    // countdown.
                    dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An outside touch does not close the dialog; only the listed exits do.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.E1);
        animationView = (SVGAImageView)findViewById(R.id.rq);
        // Set before any video item exists; the count then applies when playback starts in
        // onComplete.
        animationView.setLoops(loopCount);
        animationView.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                // Playback is stopped and the view hidden before dismissing, so nothing keeps
                // drawing while the window closes.
                animationView.stopAnimation(true);
                animationView.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onStep(int i, double v) {
                Logger.log("sloth, SVGACallback onStep  " + i);

            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");

            }
        });
        animationView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                dismiss();
            }
        });
        // Daemon Timer: the first tick comes 1 s after scheduling and then one every second.
        // elapsedSeconds reaches 15 on the fifteenth tick, about 15 s after onCreate.
        timer = new Timer(true);
        timerTask = new CountdownTask(this);
        timer.schedule(timerTask, 1 * 1000, 1 * 1000);

        // Loading starts after the countdown, so the 15 seconds also cover the network time.
        loadAnimation(animationUrl);
    }

    // Counts the seconds the dialog is open and closes it after 15 of them.
    static class CountdownTask extends TimerTask{

        final  AnimationDialog owner;

        CountdownTask(AnimationDialog owner){
            this.owner = owner;
        }

        /**
         * Runs on the Timer thread, so the dismiss is posted to the UI thread. With >= instead of
         * ==, each tick from 15 on posts another dismiss until onStop cancels the Timer.
         */
        @Override
        public void run() {
            owner.elapsedSeconds =owner.elapsedSeconds +1;
            Logger.logFormat("sloth, 定时检测增强逻辑，当前time: %d", owner.elapsedSeconds);

            if(owner.elapsedSeconds>=15){
                UiUtils.runOnUiThread(() -> owner.dismiss());

            }


        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Applied on every start, so the color given to the constructor holds each time the dialog
        // becomes visible.
        window.setStatusBarColor(statusBarColor);

        // On API 28 and above, the window may draw into display cutouts on the short edges of the
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if(timer!=null){
                timer.cancel();
                timer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
