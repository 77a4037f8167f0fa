package app.binder;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/** Reading binder call arguments. */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    /** A parcelable written after a presence flag (0 = null). */
    public static <T extends Parcelable> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }

    /** Fails when the caller sent more than was read. */
    public static void enforceNoDataAvail(Parcel data) {
        int left = data.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
