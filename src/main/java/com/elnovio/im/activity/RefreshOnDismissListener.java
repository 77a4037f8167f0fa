/*
 * Resets the tapped contact's temp flag to 0 whenever the confirm dialog closes, whether it was
 * confirmed or cancelled.
 */
package com.elnovio.im.activity;

import android.content.DialogInterface;

import com.elnovio.im.chat.BaseContact;

class RefreshOnDismissListener implements DialogInterface.OnDismissListener {

    final ContactClickListener listener;
    final BaseContact contact;

    RefreshOnDismissListener(ContactClickListener listener, BaseContact contact) {
        this.listener = listener;
        this.contact = contact;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.activity.userAdapter.setContactFlag(contact, 0);
    }
}
