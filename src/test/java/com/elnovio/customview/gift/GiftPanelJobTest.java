package com.elnovio.customview.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elnovio.customview.gift.queueview.StrokeTextView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.room.model.RoomMemberModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.start.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift panel of the rooms: the catalogue and balance from the backend, a gift sent to a member moves coins. */
@RunWith(RobolectricTestRunner.class)
public class GiftPanelJobTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void giftToAMemberIsPaidFromTheBalance() throws Exception {
        SessionManager session = SessionManager.getInstance();
        server.state(Accounts.class).verifiedPhones.add("13900000002");
        AtomicReference<Boolean> registered = new AtomicReference<>();
        session.register(1, "secret12", "1990-01-01", "", "13900000002", null, registered::set);
        waitFor(() -> registered.get() != null);
        long me = session.getUserId();
        Wallet wallet = server.state(Wallet.class);
        wallet.add(me, 5);

        RoomMemberModel friend = new RoomMemberModel();
        friend.setUserId(me + 1000);
        friend.setUserName("Zoe");
        List<RoomMemberModel> members = new ArrayList<>();
        members.add(friend);
        AtomicReference<RoomMemberModel> sentTo = new AtomicReference<>();
        GiftSelectFragment panel = new GiftSelectFragment();
        panel.setData(10, members);
        panel.setListener(new GiftSelectFragment.GiftSelectListener() {
            @Override
            public void onUserClick() {
            }

            @Override
            public void onGiftSent(GiftDataModel gift, RoomMemberModel member) {
                sentTo.set(member);
            }

            @Override
            public void onDismiss() {
            }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        GridView grid = host.findViewById(R.id.gift_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        TextView balance = host.findViewById(R.id.gift_balance);
        waitFor(() -> balance.getText().toString().contains("5"));

        // the dearest gift costs more than the 5 coins: refused before any request
        int dear = -1;
        int cheap = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int price = ((GiftDataModel) grid.getAdapter().getItem(i)).getPrice();
            if (price > 5 && dear < 0) {
                dear = i;
            } else if (price <= 5 && cheap < 0) {
                cheap = i;
            }
        }
        pick(grid, dear);
        host.findViewById(R.id.gift_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sentTo.get());
        assertEquals(5, wallet.balance(me));

        Thread.sleep(1100); // the send button takes one tap a second
        pick(grid, cheap);
        host.findViewById(R.id.gift_send).performClick();
        waitFor(() -> sentTo.get() != null);
        assertEquals(me + 1000, sentTo.get().getUserId());
        int price = ((GiftDataModel) grid.getAdapter().getItem(cheap)).getPrice();
        assertEquals(5 - price, wallet.balance(me));
        assertEquals(price, wallet.balance(me + 1000));
    }

    @Test
    public void strokeTextWithoutColourAttributesIsDrawnOpaque() {
        StrokeTextView text = new StrokeTextView(RuntimeEnvironment.getApplication(), null);
        text.setText("Rose x1");
        text.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(0xff, Color.alpha(text.getPaint().getColor()));
    }

    private static void pick(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.tq).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
