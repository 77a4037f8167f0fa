package com.elnovio.im.activity;

class RefreshAdapterRunnable implements Runnable {
    final ImageUploadCallback owner;

    RefreshAdapterRunnable(ImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.chatAdapter.notifyChanged();
    }
}
