// Stand-in for the HeyTap push service base: a plain service; the SDK would call processMessage.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    public void processMessage(Context context, x4.a_2 appMessage) {
    }

    public void processMessage(Context context, x4.e_2 dataMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
