package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen asks for the microphone as the chat and voice screens do: the user is told why before
 * the system asks; a refusal reaches the screen, a permission already granted asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRationaleInterceptorTest {

    private Activity activity;

    static final class Result implements OnPermissionCallback {
        List<String> granted;
        List<String> denied;
        boolean all;

        @Override public void onGranted(List<String> permissions, boolean all) { granted = permissions; this.all = all; }
        @Override public void onDenied(List<String> permissions, boolean never) { denied = permissions; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Result ask() {
        Result r = new Result();
        XXPermissions.with(activity).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionRationaleInterceptor(android.R.string.ok)).request(r);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    @Test
    public void rationaleComesFirstThenTheSystemAsks() {
        Result r = ask();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(Permission.RECORD_AUDIO, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        assertNull(r.granted);
    }

    @Test
    public void refusingTheRationaleDeniesWithoutAsking() {
        Result r = ask();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Permission.RECORD_AUDIO, r.denied.get(0));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void grantedPermissionAsksNothing() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Permission.RECORD_AUDIO);
        Result r = ask();
        assertTrue(r.all);
        assertEquals(Permission.RECORD_AUDIO, r.granted.get(0));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
