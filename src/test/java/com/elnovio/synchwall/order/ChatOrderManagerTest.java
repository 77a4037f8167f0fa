package com.elnovio.synchwall.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.SSCompeteActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sharing.ChatOrderDialog;
import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.ShareState;

import static com.elnovio.synchwall.SSComplaintActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat orders as the chat signals bring them: the asked side accepts (the backend confirms the order and the chat
 * opens) or refuses; the asking side hears the answer within 18 seconds only.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOrderManagerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MsgVideoCall order(int businessType, long orderId, long from, int agree) {
        ChatOrderInfo info = new ChatOrderInfo();
        info.setId(orderId);
        info.setOrder_id("A" + orderId);
        info.setPrice(600);
        info.setDuration(30);
        info.setType(2);
        OrderUserInfo user = new OrderUserInfo();
        user.setUser_id(from);
        user.setNickname("Mia");
        MsgVideoCall m = new MsgVideoCall();
        m.setBusiness_type(businessType);
        m.setSender_id(from);
        m.setIs_agree(agree);
        m.setChargeRule(JSON.toJSONString(info));
        m.setUserInfo(JSON.toJSONString(user));
        return m;
    }

    private static List<Button> buttons(View v, List<Button> out) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void anAcceptedOrderIsConfirmedAndOpensTheChatARefusedOneIsNot() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        accounts.create("13900000071", "secret-1");
        Accounts.User user = accounts.create("13900000072", "secret-2");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000071", "secret-1", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        SSCompeteActivityTest.chatServicesBindable();
        SlothChatManager.init(RuntimeEnvironment.getApplication());
        assertTrue(until(() -> SlothChatManager.getInstance().isLogin()));
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.getInstance().setActivity(front);
        ShareState st = server.state(ShareState.class);
        for (long id : new long[]{9001, 9002}) {
            JSONObject paid = new JSONObject();
            paid.put("id", id);
            paid.put("user_id", user.id);
            paid.put("anchor_uid", SessionManager.getInstance().getUserId());
            paid.put("duration", 30);
            paid.put("status", 1);
            st.orders.put(id, paid);
        }

        ChatOrderManager.handleChatOrderRequest(order(31, 9001, user.id, 0));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof ChatOrderDialog));
        Dialog asked = ShadowDialog.getLatestDialog();
        buttons(asked.getWindow().getDecorView(), new ArrayList<>()).get(1).performClick();
        assertTrue(until(() -> st.orders.get(9001L).getIntValue("status") == 2));
        assertTrue(until(() -> text(R.string.chat_order_confirmed).equals(ShadowToast.getTextOfLatestToast())));
        Intent chat = shadowOf(front).getNextStartedActivity();
        assertEquals(user.id, chat.getLongExtra("receiverId", 0));

        ChatOrderManager.handleChatOrderRequest(order(31, 9002, user.id, 0));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing()));
        buttons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).get(0).performClick();
        until(() -> false, 20);
        assertEquals(1, st.orders.get(9002L).getIntValue("status"));
    }

    @Test
    public void theAskingSideHearsTheAnswerOnlyWithin18Seconds() throws Exception {
        List<Boolean> heard = new ArrayList<>();
        ChatOrderManager.chatOrderResult = heard::add;
        ChatOrderManager.validTime = System.currentTimeMillis();
        ChatOrderManager.handleChatOrderResponse(order(30, 9003, 42, 1));
        assertTrue(until(() -> heard.size() == 1));
        assertTrue(heard.get(0));
        assertEquals(text(R.string.chat_order_accepted), ShadowToast.getTextOfLatestToast());

        ChatOrderManager.validTime = System.currentTimeMillis() - 19000;
        ChatOrderManager.handleChatOrderResponse(order(31, 9004, 42, 0));
        assertTrue(until(() -> text(R.string.chat_order_refused).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, heard.size());
    }
}
