/*
 * Receives anchor chat actions from the adapter. An order action of type 1 requests the card
 * rules, and a refresh fetches the anchor info again through AnchorInfoFetchRunnable on the UI
 * thread.
 */
package com.elnovio.im.activity;

import app.chat.anchor.AnchorChatAdapter;

import com.elnovio.synchwall.model.ChatOrderModel;

import util.UiUtils;

/**
 * AnchorChatAdapter.ChatActionListener
 */
class ChatOrderListener implements AnchorChatAdapter.ChatActionListener {
    final ImChatActivity activity;

    ChatOrderListener(ImChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChatOrder(int type, ChatOrderModel model) {
        if (type == 1) {
            activity.requestCardRules();
        }
    }

    @Override
    public void onRefresh() {
        // reload the anchor info
        UiUtils.runOnUiThread(new AnchorInfoFetchRunnable(this));
    }
}
