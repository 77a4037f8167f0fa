package com.elnovio.synchwall;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.Routes;
import stub.server.share.ShareState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A complaint about a paid share: a reason and a description are needed, then the backend keeps it against the other side. */
@RunWith(RobolectricTestRunner.class)
public class SSComplaintActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static boolean until(BooleanSupplier done) throws InterruptedException {
        return until(done, 200);
    }

    public static boolean until(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Two accounts on the backend, the first logged in in the app; the share they had under a per-minute rule. */
    static ShareState.Session loggedInWithShare(String phone, String otherPhone, boolean asAnchor) throws InterruptedException {
        Accounts accounts = server.state(Accounts.class);
        Accounts.User me = accounts.create(phone, "secret-1");
        Accounts.User other = accounts.create(otherPhone, "secret-2");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword(phone, "secret-1", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        ShareState st = server.state(ShareState.class);
        ShareState.Session s = asAnchor
                ? new ShareState.Session(st.newId("h"), other.id, me.id, Routes.rule(2, 30, 0))
                : new ShareState.Session(st.newId("h"), me.id, other.id, Routes.rule(2, 30, 0));
        st.sessions.put(s.historyId, s);
        return s;
    }

    static JSONObject complaintOf(String historyId) {
        for (JSONObject c : server.state(ShareState.class).complaints) {
            if (historyId.equals(c.getString("history_id"))) return c;
        }
        return null;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aUserComplainsWithAReasonAndADescription() throws Exception {
        ShareState.Session share = loggedInWithShare("13900000021", "13900000022", false);
        SSComplaintActivity activity = Robolectric.buildActivity(SSComplaintActivity.class,
                new Intent().putExtra("isAnchor", false).putExtra("history_id", share.historyId)).setup().get();
        ListView options = activity.findViewById(R.id.Qm);
        assertEquals(6, options.getAdapter().getCount());

        activity.findViewById(R.id.Lm).performClick();
        assertEquals(text(R.string.d5), ShadowToast.getTextOfLatestToast());
        options.getAdapter().getView(2, null, options).performClick();
        activity.findViewById(R.id.Lm).performClick();
        assertEquals(text(R.string.e5), ShadowToast.getTextOfLatestToast());
        assertEquals(null, complaintOf(share.historyId));

        ((EditText) activity.findViewById(R.id.Mm)).setText("The screen stayed black");
        activity.findViewById(R.id.Lm).performClick();
        assertTrue(until(() -> complaintOf(share.historyId) != null));
        JSONObject complaint = complaintOf(share.historyId);
        assertEquals(3, complaint.getIntValue("reason"));
        assertEquals(share.anchorId, complaint.getLongValue("against"));
        assertEquals("The screen stayed black", complaint.getString("description"));
        assertTrue(until(activity::isFinishing));
        assertEquals(text(R.string.g5), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnchorHasTwoReasonsAndARefusedComplaintKeepsTheForm() throws Exception {
        ShareState.Session share = loggedInWithShare("13900000023", "13900000024", true);
        ShareState st = server.state(ShareState.class);
        SSComplaintActivity activity = Robolectric.buildActivity(SSComplaintActivity.class,
                new Intent().putExtra("isAnchor", true).putExtra("history_id", share.historyId)).setup().get();
        ListView options = activity.findViewById(R.id.Qm);
        assertEquals(2, options.getAdapter().getCount());
        options.getAdapter().getView(1, null, options).performClick();
        ((EditText) activity.findViewById(R.id.Mm)).setText("Rude words");
        activity.findViewById(R.id.Lm).performClick();
        assertTrue(until(() -> complaintOf(share.historyId) != null));
        assertEquals(6, complaintOf(share.historyId).getIntValue("reason"));
        assertEquals(share.userId, complaintOf(share.historyId).getLongValue("against"));
        int kept = st.complaints.size();

        // a share that is not the user's: the backend refuses and the form stays
        SSComplaintActivity other = Robolectric.buildActivity(SSComplaintActivity.class,
                new Intent().putExtra("isAnchor", true).putExtra("history_id", "h-unknown")).setup().get();
        ListView otherOptions = other.findViewById(R.id.Qm);
        otherOptions.getAdapter().getView(0, null, otherOptions).performClick();
        ((EditText) other.findViewById(R.id.Mm)).setText("Rude words");
        other.findViewById(R.id.Lm).performClick();
        assertFalse(until(other::isFinishing, 40));
        assertEquals(kept, st.complaints.size());
    }
}
