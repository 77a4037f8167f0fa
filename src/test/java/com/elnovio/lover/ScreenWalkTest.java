package com.elnovio.lover;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnovio.account.Backend;
import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.customview.login.VerifyCodeView;
import com.elnovio.manager.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static com.elnovio.account.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way in by touch from the launcher on a phone of 360 by 740 dp: each control shown on the privacy dialog, the
 * sign-in screen and the screens that the main page opens has a size, lies on the screen and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    private StubServer server;
    private final List<String> faults = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = Backend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachControlOnTheWayInIsOnTheScreenAndTakesATouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        View consent = privacy.getWindow().getDecorView();
        check("privacy", consent);
        tap(consent, R.id.hh);
        Activity main = follow(app, MainActivity.class.getName());

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "needLogin", null);
        Activity login = follow(app, "com.elnovio.setting.login.LoginActivity");
        check("sign-in", login.getWindow().getDecorView());
        ((TelephoneEditTextView) login.findViewById(R.id.dd)).setTelephoneText("13900000003");
        tap(login.getWindow().getDecorView(), R.id.gd);
        tap(login.getWindow().getDecorView(), R.id.ad);
        check("sign-in by code", login.getWindow().getDecorView());
        tap(login.getWindow().getDecorView(), R.id.cd);
        assertTrue(until(() -> server.state(Accounts.class).smsCodes.containsKey("13900000003")));
        check("code sent", login.getWindow().getDecorView());
        ((VerifyCodeView) login.findViewById(R.id.md)).setText(server.state(Accounts.class).smsCodes.get("13900000003"));
        assertTrue(until(SessionManager.getInstance()::isLoggedIn));
        assertTrue(until(login::isFinishing));

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "settingPage", null);
        Activity settings = follow(app, "com.elnovio.setting.SettingActivity");
        check("settings", settings.getWindow().getDecorView());
        tap(settings.getWindow().getDecorView(), R.id.zl);
        check("share", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings.getWindow().getDecorView(), R.id.Wk);
        check("account settings", follow(app, "com.elnovio.setting.AccountSettingActivity").getWindow().getDecorView());

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "walletPage", null);
        Activity wallet = follow(app, "com.elnovio.account.AccountActivity");
        check("wallet", wallet.getWindow().getDecorView());
        tap(wallet.getWindow().getDecorView(), R.id.G0);
        check("recharge", follow(app, "com.elnovio.account.AccountSaleActivity").getWindow().getDecorView());

        FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "onContactsClick", null);
        View contacts = follow(app, "com.elnovio.im.activity.ImFriendListActivity").getWindow().getDecorView();
        check("contacts", contacts);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) contacts.findViewById(R.id.va)).getChildAt(0);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            tap(contacts, tabs.getChildAt(i));
            check("contacts tab " + i, contacts);
        }
        for (String[] page : new String[][]{{"onSearchClick", "com.elnovio.im.activity.ImSearchActivity"},
                {"addFriend", "com.elnovio.im.activity.ImAddFriendAndTroopActivity"},
                {"openVoiceSetting", "com.elnovio.setting.verify.RecordVoiceActivity"},
                {"openIdcardSetting", "com.elnovio.setting.verify.RealNameCertificationActivity"},
                {"toolBoxPage", "com.elnovio.synchwall.toolkit.ToolKitActivity"}}) {
            FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, page[0], null);
            check(page[0], follow(app, page[1]).getWindow().getDecorView());
        }
        assertEquals("", String.join("\n", faults));
    }

    /** Opens the screen that was started last, which must be of that class, through its lifecycle. */
    private Activity follow(Application app, String className) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(className, started.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** A tap as a finger gives it: down and up at the centre of the view, which must be the one that takes it. */
    private void tap(View root, int id) {
        tap(root, root.findViewById(id));
    }

    private void tap(View root, View view) {
        int[] at = centre(root, view);
        assertEquals("the touch at the centre of " + name(view), view, touched(root, at));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Records each shown control of the window that is 0 px, off the screen, or that a touch at its centre misses. */
    private void check(String screen, View root) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        picture(screen, root);
        walk(screen, root, root, width, height, false);
    }

    private void walk(String screen, View root, View view, int width, int height, boolean scrolled) {
        if (!view.isShown()) {
            return;
        }
        // a text that its screen leaves empty (a title bar's title on a screen without one) shows nothing to touch
        boolean blank = view instanceof TextView && !(view instanceof android.widget.Button) && !(view instanceof android.widget.EditText)
                && ((TextView) view).getText().length() == 0;
        boolean control = view.isClickable() && !blank || view instanceof TextView && !blank;
        if (control) {
            int[] place = new int[2];
            view.getLocationOnScreen(place);
            String where = screen + ": " + name(view) + " at " + place[0] + "," + place[1] + " " + view.getWidth() + "x" + view.getHeight();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(where + " is 0 px");
            } else if (!scrolled && (place[0] < 0 || place[1] < 0 || place[0] + view.getWidth() > width || place[1] + view.getHeight() > height)) {
                faults.add(where + " is off the screen");
            } else if (view.isClickable() && !scrolled) {
                View got = touched(root, centre(root, view));
                if (got == null || !within(got, view)) {
                    faults.add(where + ": a touch at its centre reaches " + (got == null ? "nothing" : name(got)));
                }
            }
        }
        boolean scrolls = scrolled || view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView
                || view.getClass().getName().startsWith("androidx.recyclerview") || view.getClass().getName().startsWith("androidx.viewpager");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(screen, root, ((ViewGroup) view).getChildAt(i), width, height, scrolls);
            }
        }
    }

    private static int[] centre(View root, View view) {
        int[] place = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(place);
        root.getLocationOnScreen(origin);
        return new int[]{place[0] - origin[0] + view.getWidth() / 2, place[1] - origin[1] + view.getHeight() / 2};
    }

    /** The view that takes a touch going down at that point of the window: the framework's own dispatch, then cancelled. */
    private static View touched(View root, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        View got = null;
        if (root.dispatchTouchEvent(down)) {
            got = root;
            try {
                Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
                first.setAccessible(true);
                while (got instanceof ViewGroup && first.get(got) != null) {
                    Object target = first.get(got);
                    Field child = target.getClass().getDeclaredField("child");
                    child.setAccessible(true);
                    got = (View) child.get(target);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
        return got;
    }

    private static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        try {
            return view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId()) + text;
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName() + text;
        }
    }

    /** With -Dwalk.pictures=DIR, the screen as the device draws it, for a person to look at. */
    private static void picture(String screen, View root) {
        String dir = System.getProperty("walk.pictures");
        if (dir == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.replace(' ', '-') + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
