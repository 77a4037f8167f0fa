package app.util;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.Backend;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;
import stub.server.account.AccountState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A VIP card bought from Flutter with Alipay: the backend makes the order, the payment ends unpaid, Flutter hears it failed. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseJobTest {

    @Test
    public void anUnpaidAlipayPurchaseIsReportedToFlutter() throws Exception {
        StubServer server = Backend.start();
        try {
            Backend.logIn(server, "13900000095");
            Robolectric.buildActivity(BasicFlutterActivity.class).setup();
            List<String> toFlutter = new CopyOnWriteArrayList<>();
            FlutterHostBridge.setListener((channel, message) -> {
                toFlutter.add(String.valueOf(message));
                return null;
            });

            FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "buyVipByPayMoney",
                    JSONObject.parseObject("{\"pay\":2,\"id\":3,\"vcoin\":3000}"));
            assertTrue(Backend.until(() -> toFlutter.stream().anyMatch(m -> m.contains("buyVipResult") && m.contains("\"value\":2"))));
            JSONObject order = server.state(AccountState.class).orders.values().iterator().next();
            assertEquals(7, order.getIntValue("order_type"));
            assertEquals(1, order.getIntValue("state"));
        } finally {
            server.stop();
        }
    }
}
