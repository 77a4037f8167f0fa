/*
 * Applies the result of saving the chat-service setting: on success it starts or stops
 * ChatStateService, and on failure it reverts the switch.
 */
package com.elnovio.setting;

import com.elnovio.lover.ChatStateService;

import util.UiUtils;

class ChatServiceCallback implements GeneralSettingActivity.SettingCallback {
    final GeneralSettingActivity activity;

    ChatServiceCallback(GeneralSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The flag is already toggled when this runs, so the service follows the new value; the
        // start or stop runs in the background.
        UiUtils.runInBackground(() -> {
            if (activity.chatService) {
                ChatStateService.start(activity);
            } else {
                ChatStateService.stop(activity);
            }
        });
    }

    @Override
    public void onFailed() {
        UiUtils.runOnUiThread(() -> {
            // Flips the flag back and redraws the switch, undoing the change made in
            // toggleChatService.
            activity.chatService = !activity.chatService;
            activity.setSwitch(activity.chatServiceSwitch, activity.chatService);
        });
    }
}
