// Stand-in for the OPPO/HeyTap push client (minified names): supported; register hands back this install's token.
package t4;

import android.content.Context;

import metadata.MetaDataReader;
import w4.b_2;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** Whether the device supports the push service. */
    public static boolean l(Context context) {
        return true;
    }

    /** The client. */
    public static a_2 c() {
        return INSTANCE;
    }

    /** Registers with the app key and secret; the register id comes back through n(0, id). */
    public void n(Context context, String appKey, String appSecret, b_2 callback) {
        callback.n(0, MetaDataReader.installToken(context, "oppo"));
    }
}
