package com.elnovio.baseflutter;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.Backend;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A paid call from Flutter that the caller's coins do not cover: the backend refuses it (8304) and the app offers a top-up. */
@RunWith(RobolectricTestRunner.class)
public class PaidCallRefusalTest {

    @Test
    public void aCallerWithoutCoinsIsOfferedATopUp() throws Exception {
        StubServer server = Backend.start();
        try {
            long callee = server.state(Accounts.class).create("13900000092", "secret12").id;
            Backend.logIn(server, "13900000091");
            BasicFlutterActivity main = Robolectric.buildActivity(BasicFlutterActivity.class).setup().get();

            FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "callTimeRule",
                    JSONObject.parseObject("{\"id\":" + callee + ",\"type\":8,\"price\":10,\"name\":\"B\"}"));
            assertTrue(Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog topUp = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.charge_dialog_message), ((TextView) topUp.findViewById(R.id.V5)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
