/*
 * Detects a release 2 or 3 system build on one brand's devices. The brand check gates everything;
 * after it, named system properties are tried, and only if they don't match are the build
 * fingerprint and display strings searched for keywords.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class HyperOsDetector {

    private static boolean matchesHyperOsFingerprint() {
        // Both strings are lowercased and the keywords are lowercase, so this match ignores case,
        // unlike the property prefixes.
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String display = Build.DISPLAY.toLowerCase();
        String[] keywords = new String[]{"os2.0", "hyperos2", "澎湃2", "os3.0", "hyperos3", "澎湃3"};
        for (String kw : keywords) {
            if (fingerprint.contains(kw) || display.contains(kw)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasHyperOsProperty() {
        String[] keys = new String[]{"ro.mi.os.version.name", "ro.build.version.hyperos"};
        for (String key : keys) {
            String value = getSystemProperty(key, "");
            // Only values beginning with OS2 or OS3 count; a missing property comes back as the
            // empty default and is skipped.
            if (!TextUtils.isEmpty(value) && value.startsWith("OS2")) {
                return true;
            }
            if (!TextUtils.isEmpty(value) && value.startsWith("OS3")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isXiaomiDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        return "Xiaomi".equalsIgnoreCase(brand) || "Xiaomi".equalsIgnoreCase(manufacturer);
    }

    // SystemProperties is a hidden API, so it is read through reflection
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; any reflection failure
            // falls through to defaultValue.
            String result = (String) getMethod.invoke(clazz, key);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean isHyperOs() {
        if (!isXiaomiDevice()) {
            return false;
        }
        if (hasHyperOsProperty()) {
            return true;
        }
        return matchesHyperOsFingerprint();
    }
}
