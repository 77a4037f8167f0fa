// Stand-in: the device's notification shade for the start command: `notifications` lists what the app
// posted (title and text), `notification <n>` taps one as a user does (its content intent is sent; an
// auto-cancel notification goes away).
package stub.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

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
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.contentIntent == null ? " (no action)" : ""));
        }
    }

    static void tap(int index) throws Exception {
        StatusBarNotification[] all = manager().getActiveNotifications();
        if (index < 0 || index >= all.length) throw new IllegalArgumentException("no notification " + index);
        Notification n = all[index].getNotification();
        System.out.println("# tap notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager().cancel(all[index].getTag(), all[index].getId());
        if (n.contentIntent != null) n.contentIntent.send();
    }
}
