package sharing;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnovio.synchwall.order.ChatOrderInfo;
import com.elnovio.synchwall.order.OrderUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A paid chat order between a user and an anchor: the side that is asked sees who asks, for what
 * and at which price, and accepts or refuses; the side that asked can only close its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatOrderDialogTest {

    private Activity activity;
    private ChatOrderInfo order;
    private OrderUserInfo user;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        order = new ChatOrderInfo();
        order.setType(1);
        order.setDuration(30);
        order.setPrice(600);
        user = new OrderUserInfo();
        user.setNickname("Mia");
    }

    private DialogInterface.OnClickListener record(final String what) {
        return (d, which) -> clicks.add(what);
    }

    private static List<View> all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private List<Button> shownButtons(ChatOrderDialog d) {
        List<Button> buttons = new ArrayList<>();
        for (View v : all(d.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof Button && v.getVisibility() == View.VISIBLE) buttons.add((Button) v);
        }
        return buttons;
    }

    private String text(ChatOrderDialog d) {
        StringBuilder sb = new StringBuilder();
        for (View v : all(d.getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof TextView && !(v instanceof Button)) sb.append(((TextView) v).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void askedSideAcceptsOrRefuses() {
        ChatOrderDialog d = new ChatOrderDialog(activity, 1);
        d.setOrderInfo(true, order, user);
        d.setOnAcceptListener(record("accept"));
        d.setOnRefuseListener(record("refuse"));
        d.show();
        assertTrue(text(d).contains("Mia"));
        assertTrue(text(d).contains("600"));
        List<Button> buttons = shownButtons(d);
        assertEquals(2, buttons.size());

        buttons.get(1).performClick();
        assertEquals("accept", clicks.get(0));
        assertFalse(d.isShowing());

        d.show();
        buttons.get(0).performClick();
        assertEquals("refuse", clicks.get(1));
    }

    @Test
    public void askingSideOnlyCloses() {
        ChatOrderDialog d = new ChatOrderDialog(activity, 2);
        d.setOrder(false, order, user);
        d.setOnAcceptListener(record("accept"));
        d.setOnActionClickListener(record("close"));
        d.show();
        List<Button> buttons = shownButtons(d);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        assertEquals("close", clicks.get(0));
        assertFalse(d.isShowing());
    }
}
