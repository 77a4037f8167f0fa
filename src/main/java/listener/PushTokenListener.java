package listener;

import com.elnovio.push.bean.PushBean;

/**
 * Receives the vendor push token once a push SDK has registered.
 */
public interface PushTokenListener {
    void onPushTokenReceived(PushBean pushBean);
}
