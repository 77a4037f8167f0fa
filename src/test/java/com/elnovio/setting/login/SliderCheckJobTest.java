package com.elnovio.setting.login;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnovio.account.Backend;
import com.elnovio.customview.captcha.Captcha;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import app.dialog.CaptchaDialog;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log-in's slider check: a second code asked within 60 s waits for the slider; released off its mark the check
 * is refused and no code goes out, dragged onto its mark (the slider's secondary mark) the code is sent. */
@RunWith(RobolectricTestRunner.class)
public class SliderCheckJobTest {

    private static final String PHONE = "13900000094";

    /** A finger drags the slider's thumb from where it is to value. */
    private static void drag(SeekBar bar, int value) {
        if (bar.getWidth() == 0) {
            View root = bar.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 480, root.getMeasuredHeight());
        }
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax(), to = bar.getPaddingLeft() + track * value / bar.getMax();
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static SeekBar slider() throws Exception {
        assertTrue(Backend.until(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog && ShadowDialog.getLatestDialog().isShowing()));
        return (SeekBar) ((Captcha) ShadowDialog.getLatestDialog().findViewById(R.id.h2)).getChildAt(1);
    }

    @Test
    public void aSecondCodeWaitsForTheSliderOnItsMark() throws Exception {
        StubServer server = Backend.start();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
            ((TextView) login.findViewById(R.id.dd)).setText(PHONE);
            login.findViewById(R.id.gd).performClick();
            login.findViewById(R.id.ad).performClick();
            login.findViewById(R.id.cd).performClick();
            assertTrue(Backend.until(() -> log.toString().contains("[sms] to " + PHONE)));

            Thread.sleep(1100); // the button takes one tap a second
            login.findViewById(R.id.cd).performClick();
            SeekBar bar = slider();
            int mark = bar.getSecondaryProgress();
            drag(bar, mark > 50 ? mark - 20 : mark + 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(!bar.isEnabled() && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, log.toString().split("\\[sms\\] to " + PHONE, -1).length - 1);

            ShadowDialog.getLatestDialog().dismiss();
            Thread.sleep(1100);
            login.findViewById(R.id.cd).performClick();
            bar = slider();
            Dialog check = ShadowDialog.getLatestDialog();
            drag(bar, bar.getSecondaryProgress());
            assertTrue(Backend.until(() -> log.toString().split("\\[sms\\] to " + PHONE, -1).length - 1 == 2));
            assertTrue(!check.isShowing());
        } finally {
            System.setOut(out);
            server.stop();
        }
    }

    @Test
    public void aMissWithRetriesShowsTheMissText() {
        Captcha captcha = new Captcha(RuntimeEnvironment.getApplication(), null);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override public String onStart() { return "drag"; }
            @Override public String onFailure(int failCount) { return "missed " + failCount; }
            @Override public String onSuccess(long totalTime) { return "ok"; }
        });
        captcha.check(captcha.getTarget() > 50 ? 0 : 100);
        assertEquals("missed 1", ((TextView) captcha.getChildAt(0)).getText().toString());
    }
}
