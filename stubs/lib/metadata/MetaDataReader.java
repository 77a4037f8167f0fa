// Small replacement for a manifest meta-data reader; also keeps the per-install token the push stand-ins hand back.
package metadata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class MetaDataReader {
    private MetaDataReader() {
    }

    public static Object getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getString(Context context, String key) {
        Object value = getValue(context, key);
        return value == null ? "" : String.valueOf(value);
    }

    /** A token made once per install and vendor, e.g. "hms-3f2a…". */
    public static synchronized String installToken(Context context, String vendor) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString(vendor, null);
        if (token == null) {
            token = vendor + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(vendor, token).apply();
        }
        return token;
    }
}
