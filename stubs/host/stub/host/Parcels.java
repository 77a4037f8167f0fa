// The device (stand-in): an intent that starts a screen crosses to it as a copy, written to a parcel and read back,
// as the system hands it over; the screen's extras are its own, not the caller's objects.
package stub.host;

import android.content.Intent;
import android.os.Parcel;

final class Parcels {

    static Intent copy(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(Parcels.class.getClassLoader());
            return copy;
        } catch (RuntimeException e) {
            System.out.println("# the intent's extras do not cross as a parcel (" + e + "): " + intent);
            return intent;
        } finally {
            p.recycle();
        }
    }
}
