/*
 * Launch target for Huawei push clicks; BasePushActivity.onCreate does all the work, and
 * handlePushMessage returns null.
 */
package com.elnovio.push.service;

import android.os.Bundle;

import com.elnovio.push.bean.PushData;

/**
 * 华为推送跳转 Activity
 */
public class HuaweiActivity extends BasePushActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PushData handlePushMessage() {
        return null;
    }
}
