/*
 * Runnable that sends an uploaded image's url for the owning callback's message through the
 * activity's sendUploadedImage.
 */
package com.elnovio.im.activity;

class ImageUrlRunnable implements Runnable {
    final RoomImageUploadCallback owner;
    final String url;

    ImageUrlRunnable(RoomImageUploadCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.activity.sendUploadedImage(url, owner.message);
    }
}
