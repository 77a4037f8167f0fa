package app.dialog;

import android.widget.ImageView;

import com.elnovio.account.Backend;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.plugin.common.FlutterHostBridge;
import stub.server.StubServer;

import static org.junit.Assert.assertTrue;

/** Flutter's "my QR card" for a new account: the code is drawn over the account's picture once it arrives. */
@RunWith(RobolectricTestRunner.class)
public class QrCardJobTest {

    @Test
    public void aNewAccountsCardShowsItsCode() throws Exception {
        StubServer server = Backend.start();
        try {
            Backend.logIn(server, "13900000093");
            Robolectric.buildActivity(BasicFlutterActivity.class).setup();

            FlutterHostBridge.invoke(LoverApplication.chatMethodChannel, "showQrCode", null);
            assertTrue(Backend.until(() -> ShadowDialog.getLatestDialog() instanceof UserProfileDialog));
            ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.T0);
            assertTrue(Backend.until(() -> code.getDrawable() != null));
        } finally {
            server.stop();
        }
    }
}
