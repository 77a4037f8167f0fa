package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Registers the payment receiver for the "pay_result" broadcasts of the WeChat entry screens.
 */
public class ReceiverRegistry {

    private static final ReceiverRegistry INSTANCE = new ReceiverRegistry();

    public static ReceiverRegistry getInstance() {
        return INSTANCE;
    }

    public void register(BroadcastReceiver receiver) {
        LocalBroadcast.getInstance().register(receiver, new IntentFilter("pay_result"));
    }

    public void unregister(BroadcastReceiver receiver) {
        LocalBroadcast.getInstance().unregister(receiver);
    }
}
