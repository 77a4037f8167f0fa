package com.elnovio.synchwall;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.synchwall.model.SSCompeteModel;
import com.elnovio.synchwall.model.SSWallModel;
import com.elnovio.synchwall.model.SSWallRuleModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.Routes;

import static com.elnovio.synchwall.SSComplaintActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bidding for an anchor's wall entry: the ranking comes from the backend's bids on the wall, each 6003 push moves
 * the bidder's row, and a bid must stay below the coins still free.
 */
@RunWith(RobolectricTestRunner.class)
public class SSCompeteActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static RoomMemberModel member(Accounts.User u) {
        RoomMemberModel m = new RoomMemberModel();
        m.setUserId(u.id);
        m.setUserName("user" + u.id);
        m.setHeadIcon("");
        return m;
    }

    /** The chat services answer the app's binds, as the device's would. */
    public static void chatServicesBindable() {
        for (Class<? extends Service> type : Arrays.asList(CoreService.class, GetService.class)) {
            Service service = Robolectric.buildService(type).create().get();
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), type);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(bind));
        }
    }

    private static SSCompeteModel row(ListView list, int position) {
        return (SSCompeteModel) list.getAdapter().getItem(position);
    }

    @Test
    public void theRankingFollowsTheBidsAndABidMustStayBelowTheFreeCoins() throws Exception {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User anchor = accounts.create("13900000041", "secret-1");
        Accounts.User rival = accounts.create("13900000042", "secret-2");
        Accounts.User me = accounts.create("13900000043", "secret-3");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000043", "secret-3", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        chatServicesBindable();
        Routes.onBid(server, rival.id, "w7", 50);

        SSWallRuleModel rule = new SSWallRuleModel();
        rule.setType(1);
        rule.setStartPrice(20);
        rule.setTpDuration(60);
        rule.setCompeteDeadline(System.currentTimeMillis() + 600000);
        SSWallModel wall = new SSWallModel();
        wall.setId("w7");
        wall.setRoomId(77);
        wall.setUserId(anchor.id);
        wall.setUsername("anchor");
        wall.setRule(rule);
        SSCompeteActivity activity = Robolectric.buildActivity(SSCompeteActivity.class, new Intent().putExtra("model", wall)).setup().get();
        android.view.View decor = activity.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ListView list = activity.findViewById(R.id.Fm);
        // the chat connection comes up with the screen shown
        SlothChatManager.init(RuntimeEnvironment.getApplication());
        assertTrue(until(() -> SlothChatManager.getInstance().isLogin()));

        // the wall's room is joined: the ranking is loaded from the backend
        activity.onJoinInOut(0, 77, null);
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertEquals(rival.id, row(list, 0).getUserId());
        assertEquals(50, row(list, 0).getBid());

        // my bids reach the room as 6003 pushes with my total on this wall
        activity.onMsgReceived(0, 6003, member(me), Routes.onBid(server, me.id, "w7", 30));
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        assertEquals(rival.id, row(list, 0).getUserId());
        activity.onMsgReceived(0, 6003, member(me), Routes.onBid(server, me.id, "w7", 40));
        assertTrue(until(() -> row(list, 0).getUserId() == me.id));
        assertEquals(70, row(list, 0).getBid());
        assertEquals(2, list.getAdapter().getCount());

        // 100 coins, 20 of them used: 80 is refused, 79 goes out and clears the field
        JSONObject account = new JSONObject();
        account.put("account", "{\"balance_charge\":100,\"balance_frozen\":20}");
        activity.onMsgReceived(0, 6002, member(me), account);
        assertTrue(until(() -> ((TextView) activity.findViewById(R.id.wm)).getText().toString().contains("100")));
        EditText input = activity.findViewById(R.id.xm);
        input.setText("80");
        activity.findViewById(R.id.Im).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.L), ShadowToast.getTextOfLatestToast());
        assertEquals("80", input.getText().toString());
        input.setText("79");
        activity.findViewById(R.id.Im).performClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aWallEntryWithoutARuleClosesThePage() {
        SSWallModel wall = new SSWallModel();
        wall.setId("w8");
        wall.setUsername("anchor");
        SSCompeteActivity activity = Robolectric.buildActivity(SSCompeteActivity.class, new Intent().putExtra("model", wall)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
