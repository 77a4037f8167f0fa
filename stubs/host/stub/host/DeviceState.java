// Stand-in: the device's location and battery for the start command. The battery is full and on power (the
// sticky ACTION_BATTERY_CHANGED broadcast). The setting lover.location ("lat,lng", e.g.
// -Dlover.location=31.23,121.47) is where the device is: the last fix of its GPS and network providers, which the
// app's LocationManager reads. Set to "denied", the device's user denies the app's location prompts. Unset, the
// device has no fix.
package stub.host;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

final class DeviceState {
    private DeviceState() {
    }

    static void install() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        String[] at = System.getProperty("lover.location", "").split(",");
        if (at.length != 2) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(at[0].trim()));
            fix.setLongitude(Double.parseDouble(at[1].trim()));
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The device's user answers a permission prompt: location is denied when the setting says so, the rest allowed. */
    static int[] answer(String[] names) {
        boolean deny = "denied".equals(System.getProperty("lover.location"));
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (deny && names[i].contains("LOCATION")) results[i] = PackageManager.PERMISSION_DENIED;
            else shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
        }
        System.out.println("# permission prompt " + java.util.Arrays.toString(names) + (deny ? ": location denied" : ": allowed"));
        return results;
    }
}
