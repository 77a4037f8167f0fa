// Stand-in: the device's notification shade for the start command: `notifications` lists what the app
// posted (title and text, and the shown controls of its own view), `notification <n>` taps one as a user does (its
// content intent is sent; an auto-cancel notification goes away), `notification <n> <control>` taps a control.
package stub.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notifications {

    private Notifications() {
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void list() {
        StatusBarNotification[] all = manager().getActiveNotifications();
        System.out.println("# notifications: " + all.length);
        for (int i = 0; i < all.length; i++) {
            Notification n = all[i].getNotification();
            System.out.println("#   " + i + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.contentIntent == null ? " (no action)" : "")
                    + (controls(n).isEmpty() ? "" : " controls: " + String.join(", ", controls(n).keySet())));
        }
    }

    /** The shown views of the notification's own view that send an intent when tapped, by id name. */
    private static Map<String, PendingIntent> controls(Notification n) {
        Map<String, PendingIntent> found = new LinkedHashMap<>();
        RemoteViews views = n.contentView;
        if (views == null) return found;
        Context app = RuntimeEnvironment.getApplication();
        View shown = views.apply(app, new FrameLayout(app));
        for (Object a : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (!a.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
            int id = ReflectionHelpers.getField(a, "mViewId");
            View v = shown.findViewById(id);
            PendingIntent p = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mResponse"), "mPendingIntent");
            if (v != null && v.getVisibility() == View.VISIBLE && p != null) found.put(app.getResources().getResourceEntryName(id), p);
        }
        return found;
    }

    static void tap(int index, String control) throws Exception {
        StatusBarNotification[] all = manager().getActiveNotifications();
        if (index < 0 || index >= all.length) throw new IllegalArgumentException("no notification " + index);
        Notification n = all[index].getNotification();
        if (control != null) {
            PendingIntent p = controls(n).get(control);
            if (p == null) throw new IllegalArgumentException("no control " + control + " shown");
            System.out.println("# tap " + control + " of notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
            p.send();
            return;
        }
        System.out.println("# tap notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager().cancel(all[index].getTag(), all[index].getId());
        if (n.contentIntent != null) n.contentIntent.send();
    }
}
