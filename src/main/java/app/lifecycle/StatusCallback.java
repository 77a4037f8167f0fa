/*
 * Binder interface that delivers a Status. Its stub registers the interface descriptor string with
 * BaseStub and turns incoming transactions into onResult calls.
 */
package app.lifecycle;

import android.os.IInterface;
import android.os.Parcel;

import app.binder.BaseStub;
import app.binder.ParcelHelper;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    public void onResult(Status status);

    abstract class StatusCallbackStub extends BaseStub implements StatusCallback {
        public StatusCallbackStub() {
            super("com.google.android.gms.common.api.internal.IStatusCallback");
        }

        @Override
        protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            Status status;
            // Only transaction code 1 is handled; any other code returns false without reading the
            // parcel.
            if (code != 1) {
                return false;
            }
            status = ParcelHelper.readParcelable(data, Status.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            this.onResult(status);
            return true;
        }
    }
}
