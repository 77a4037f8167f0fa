// Stand-in for the vivo push client: supported, turning on succeeds, and the reg id is this install's token.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

import metadata.MetaDataReader;

public class PushClient {
    private final Context context;
    private PushConfig config;

    private PushClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        com.vivo.push.restructure.a_2.a().a(this.context);
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public boolean isSupport() {
        return true;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        listener.onSuccess(MetaDataReader.installToken(context, "vivo"));
    }
}
