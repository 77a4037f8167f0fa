/*
 * Receives the location lookup started by LocationPermissionCallback. A fix is stored as the
 * activity's latitude and longitude. A fix or a failure then calls submitContent when submitAfter
 * is set; continuous updates are ignored.
 */
package com.elnovio.synchwall;

import android.location.Location;

import app.util.LocationUtils;

final class LocationResultListener implements LocationUtils.LocationCallback {
    final LocationPermissionCallback callback;
    LocationResultListener(LocationPermissionCallback callback) {
        this.callback = callback;
    }

	@Override public void onLocationGot(Location location) {
									 callback.activity.latitude=location.getLatitude();
									 callback.activity.longitude=location.getLongitude();
									 if(callback.submitAfter) {
										 callback.activity.submitContent();
									 }
	}

	@Override public void onLocationChanged(Location location) {
	}

	@Override public void onFailed() {
		if(callback.submitAfter) {
			callback.activity.submitContent();
		}
	}
}
