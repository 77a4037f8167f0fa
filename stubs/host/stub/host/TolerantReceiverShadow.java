package stub.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device (host only): Robolectric sets a receiver's pending result when it posts a broadcast, so ordered broadcasts
 * posted in a burst share the last one; each delivery here finishes its own, in posting order.
 */
@Implements(BroadcastReceiver.class)
public class TolerantReceiverShadow extends ShadowBroadcastReceiver {
    @RealObject BroadcastReceiver real;
    private final ArrayDeque<BroadcastReceiver.PendingResult> posted = new ArrayDeque<>();

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        synchronized (posted) {
            if (result != null) posted.add(result);
        }
        Shadow.directlyOn(real, BroadcastReceiver.class, "setPendingResult", ClassParameter.from(BroadcastReceiver.PendingResult.class, result));
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        BroadcastReceiver.PendingResult mine;
        synchronized (posted) {
            mine = posted.poll();
        }
        if (mine != null) Shadow.directlyOn(real, BroadcastReceiver.class, "setPendingResult", ClassParameter.from(BroadcastReceiver.PendingResult.class, mine));
        super.onReceive(context, intent, abort);
    }
}
