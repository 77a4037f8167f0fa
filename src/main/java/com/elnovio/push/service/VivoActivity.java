/*
 * Launch target for vivo push clicks; BasePushActivity.onCreate reads the extras and opens
 * MainActivity, and handlePushMessage returns null.
 */
package com.elnovio.push.service;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnovio.push.bean.PushData;

/**
 * vivo 推送消息跳转 activity
 */
public class VivoActivity extends BasePushActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public PushData handlePushMessage() {
        return null;
    }
}
