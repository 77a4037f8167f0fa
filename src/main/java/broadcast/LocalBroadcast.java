package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnovio.basic.LoverApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside the app process only: receivers registered here get matching intents on the
 * main thread, and nothing leaves the app.
 */
public class LocalBroadcast {

    private static final LocalBroadcast INSTANCE = new LocalBroadcast();

    private final List<Object[]> receivers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static LocalBroadcast getInstance() {
        return INSTANCE;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i)[0] == receiver) {
                receivers.remove(i);
            }
        }
    }

    public void send(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Object[] entry : receivers) {
                if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                    targets.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        main.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                receiver.onReceive(LoverApplication.getInstance(), intent);
            }
        });
    }
}
