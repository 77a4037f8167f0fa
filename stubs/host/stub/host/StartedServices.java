// Stand-in: the device's service manager for the services that the app starts and stops (startService, stopService):
// a start creates the service once and hands it the start (onStartCommand), a stop or the service's own stopSelf
// destroys it (its foreground notification goes away). The device runs the services named here.
package stub.host;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

final class StartedServices {
    private static final Set<String> RUN = Set.of("com.elnovio.lover.LoverService");
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    private StartedServices() {
    }

    /** Hands the app's starts and stops since the last call to the services; true when one came. */
    @SuppressWarnings("unchecked")
    static boolean run() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean any = false;
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent() == null ? null : i.getComponent().getClassName();
            if (!RUN.contains(name)) continue;
            ServiceController<? extends Service> c = running.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                running.put(name, c);
                System.out.println("# service started: " + name);
            }
            c.withIntent(i).startCommand(0, ++startId);
            any = true;
        }
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            any |= stop(i.getComponent() == null ? null : i.getComponent().getClassName());
        }
        for (String name : running.keySet().toArray(new String[0])) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) any |= stop(name);
        }
        return any;
    }

    private static boolean stop(String name) {
        ServiceController<? extends Service> c = running.remove(name);
        if (c == null) return false;
        c.destroy();
        System.out.println("# service stopped: " + name);
        return true;
    }
}
