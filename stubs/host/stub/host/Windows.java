// Stand-in: what the device's user sees of a screen besides its own window: the popup windows that the
// screen opens over itself (menus, pickers), and which page of a pager is in front.
package stub.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

final class Windows {

    private Windows() {
    }

    /** The popup windows (PopupWindow: panels over the screen) that the top screen shows. */
    @SuppressWarnings("unchecked")
    static List<View> popups(Activity top) {
        List<View> popups = new ArrayList<>();
        if (top == null) return popups;
        android.os.IBinder screen = top.getWindow().getDecorView().getWindowToken();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View v : new ArrayList<>((List<View>) views.get(global))) {
                if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams) || !v.isShown()) continue;
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                if (p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                        && (screen == null || p.token == screen)) popups.add(v);
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("# popup windows not readable: " + e);
        }
        return popups;
    }

    /** The back key on a popup window: it closes, as a focused popup does. */
    static void back(View popup) {
        popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Whether v is a page of a pager that is not the page in front (the pager's current item). */
    static boolean offPage(View v) {
        ViewParent parent = v.getParent();
        if (!(parent instanceof androidx.viewpager.widget.ViewPager)
                || !(v.getLayoutParams() instanceof androidx.viewpager.widget.ViewPager.LayoutParams)) return false;
        androidx.viewpager.widget.ViewPager.LayoutParams p = (androidx.viewpager.widget.ViewPager.LayoutParams) v.getLayoutParams();
        if (p.isDecor) return false;
        try {
            java.lang.reflect.Field position = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(p) != ((androidx.viewpager.widget.ViewPager) parent).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
