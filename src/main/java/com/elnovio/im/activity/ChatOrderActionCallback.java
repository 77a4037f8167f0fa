package com.elnovio.im.activity;

import app.chat.anchor.ChatOrderAdapter;

import com.elnovio.synchwall.model.ChatOrderModel;

import util.UiUtils;

/**
 * Routes an order card action to the activity on the UI thread and ignores the model. Codes 1000
 * to 1004 each start one host action, from the sync permission check to a video call. Any other
 * code of 1000 or above, such as 1005, does nothing, and every code below 1000, such as 7,
 * requests the card rules.
 */
class ChatOrderActionCallback implements ChatOrderAdapter.OrderActionListener {
    final ChatOrderInfoCallback callback;

    ChatOrderActionCallback(ChatOrderInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrderAction(int code, ChatOrderModel model) {
        UiUtils.runOnUiThread(() -> {
            if (code >= 1000) {
                if (code == 1000) {
                    callback.host.checkSyncPermissions();
                } else if (code == 1001) {
                    callback.host.startMovieSession();
                } else if (code == 1002) {
                    callback.host.startGameSelect();
                } else if (code == 1003) {
                    callback.host.startVoiceCall();
                } else if (code == 1004) {
                    callback.host.startVideoCall();
                }
            } else {
                callback.host.requestCardRules();
            }
        });
    }
}
