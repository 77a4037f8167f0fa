/*
 * Handles the location permission result for SSPublishActivity.requestLocation. With every
 * permission granted, it asks LocationUtils for a fix through LocationResultListener. On denial it
 * still calls submitContent when submitAfter is set, so publishing goes ahead without coordinates.
 */
package com.elnovio.synchwall;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util.LocationUtils;

final class LocationPermissionCallback implements OnPermissionCallback {final SSPublishActivity activity;
																	final boolean submitAfter;
																	LocationPermissionCallback(SSPublishActivity activity,boolean submitAfter) {this.activity=activity;
																		this.submitAfter=submitAfter;}
   @Override
   public void onDenied(List permissions, boolean never) {
	   if(submitAfter) {
		   activity.submitContent();
	   }
   }
   @Override
   public void onGranted(List permissions, boolean all) {
								   if(all) {
									   LocationUtils.getLocation(activity, false, new LocationResultListener(LocationPermissionCallback.this));
								   }
	   }
 }
