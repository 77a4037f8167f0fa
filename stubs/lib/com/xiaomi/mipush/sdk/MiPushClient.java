// Stand-in for Xiaomi MiPush: registering gives this install's token and tells the app's receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import metadata.MetaDataReader;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MetaDataReader.installToken(context, "mi");
    }

    public static String getRegId(Context context) {
        return MetaDataReader.installToken(context, "mi");
    }
}
