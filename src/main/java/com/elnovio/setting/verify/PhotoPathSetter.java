/*
 * A Runnable posted to the UI thread that stores an upload result, cast to String, into the
 * activity's front or back photo path, chosen by the handler's isFront flag.
 */
package com.elnovio.setting.verify;

class PhotoPathSetter implements Runnable {
    final PhotoResultHandler handler;
    final Object result;

    PhotoPathSetter(PhotoResultHandler handler, Object result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        if (handler.isFront) {
            handler.activity.frontPhotoPath = (String) result;
        } else {
            handler.activity.backPhotoPath = (String) result;
        }
    }
}
