/*
 * Runnable that redraws the chat list of the activity belonging to the owning image upload
 * callback.
 */
package com.elnovio.im.activity;

class RefreshAdapterRunnable implements Runnable {
    final RoomImageUploadCallback owner;

    RefreshAdapterRunnable(RoomImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.chatAdapter.notifyDataChanged();
    }
}
