package com.elnovio.synchwall;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSWallContentModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsStore;
import stub.server.StubServer;
import stub.server.core.Accounts;
import stub.server.share.ShareState;

import static com.elnovio.synchwall.SSComplaintActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a text post on the wall: terms agreed, a long enough title, the topic and the place go to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SSPublishActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start().useForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aTextPostNeedsTheTermsAndATwelveCharacterTitle() throws Exception {
        Accounts.User me = server.state(Accounts.class).create("13900000031", "secret-1");
        boolean[] in = new boolean[1];
        SessionManager.getInstance().loginByPassword("13900000031", "secret-1", ok -> in[0] = ok);
        assertTrue(until(() -> in[0]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        ShareState st = server.state(ShareState.class);

        SSPublishActivity activity = Robolectric.buildActivity(SSPublishActivity.class).setup().get();
        // the place is known once the user is at the river (the screen asks again on publishing)
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(here);
        ((EditText) activity.findViewById(R.id.Hn)).setText("Sunset");
        activity.findViewById(R.id.Kn).performClick();
        assertEquals(text(R.string.Ch), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.In).performClick();
        activity.findViewById(R.id.Kn).performClick();
        assertTrue(until(() -> text(R.string.Fh).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(st.contents.isEmpty());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.Hn)).setText("Sunset over the river tonight");
        ((EditText) activity.findViewById(R.id.Pn)).setText("Evenings");
        activity.findViewById(R.id.Kn).performClick();
        assertTrue(until(activity::isFinishing));
        assertEquals(1, st.contents.size());
        JSONObject kept = st.contents.values().iterator().next();
        assertEquals(me.id, kept.getLongValue("owner"));
        assertEquals(3, kept.getIntValue("type"));
        assertEquals("Sunset over the river tonight", kept.getString("title"));
        assertEquals("Evenings", kept.getString("topicName"));
        assertEquals(31.23, kept.getDoubleValue("lat"), 0.001);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        SSWallContentModel content = (SSWallContentModel) shadow.getResultIntent().getSerializableExtra("content");
        assertEquals(kept.getString("id"), content.getId());
        assertEquals("true", PrefsStore.getString("isCheckProtocol_SSPublish"));
    }
}
