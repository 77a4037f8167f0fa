/*
 * Full-screen, non-focusable overlay that plays a one-shot SVGA animation loaded from videoUrl.
 * Callers set videoUrl and call playSvga, which decodes the file asynchronously and then shows and
 * starts the animation view. When the single loop finishes, the view hides itself and asks
 * ScreenShareController to hide the gift banner. Decode errors leave the callback empty, so
 * nothing is shown in that case.
 */
package com.elnovio.synchshare.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.elnovio.basic.LoverApplication;
import com.elnovio.synchshare.ScreenShareController;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import app.util.ScreenUtil;
import app.util.VideoLog;

public class SvgaFloatView extends FrameLayout {
    private static final int overlayType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    private SVGAImageView svgaView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager = ((WindowManager) LoverApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));


    public String videoUrl;

    public SvgaFloatView(Context context) throws MalformedURLException, NoSuchAlgorithmException {
        super(context);
        svgaView = new SVGAImageView(context);
        // The animation area is a square as wide as the screen, centred in the full-screen
        // overlay.
        FrameLayout.LayoutParams lp = new LayoutParams(ScreenUtil.screenWidth, ScreenUtil.screenWidth);
        lp.gravity = Gravity.CENTER;
        svgaView.setLayoutParams(lp);
        // One loop, so onFinished fires after a single playback.
        svgaView.setLoops(1);
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int currentFrame, double percentage) {

            }

            @Override
            public void onFinished() {//播放完毕
                // Hiding the view here is undone by onComplete on the next playSvga, so the same
                // overlay can play again.
                svgaView.stopAnimation(true);
                svgaView.setVisibility(GONE);
                ScreenShareController.getInstance().hideGiftBanner();
            }
        });
        addView(svgaView);
    }

    public void playSvga() {
        // A null or malformed videoUrl makes the URL constructor throw; the exception is caught
        // below and nothing plays.
        try {
            VideoLog.info("ss playSvga");
            SVGAParser svgaParser = SVGAParser.Companion.shareParser();
            svgaParser.setFrameSize(100, 100);
            URL url = new URL(videoUrl);
            svgaParser.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if(svgaView != null) {
                        svgaView.setVisibility(VISIBLE);
                        svgaView.setVideoItem(videoItem);
                        // stepToFrame(0, true) starts playback from the first frame once the
                        // decoded item is attached.
                        svgaView.stepToFrame(0, true);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Covers the whole screen from the top-left corner; the flags keep the window from taking
     * focus.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if(layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = overlayType;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!ViewCompat.isAttachedToWindow(this)) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.updateViewLayout(this, layoutParams);
    }
}
