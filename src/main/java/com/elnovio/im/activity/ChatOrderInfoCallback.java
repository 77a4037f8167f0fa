/*
 * Updates the order card banners on the UI thread when chat orders load. With orders it hides the
 * first banner and shows the second, creating the ChatOrderAdapter on the first call and
 * refreshing it on later ones. Without orders it clears the adapter and either swaps back to the
 * first banner or hides the second. The message list's top padding is adjusted in each case. A
 * failed result changes nothing.
 */
package com.elnovio.im.activity;

import android.view.View;

import app.chat.anchor.ChatOrderAdapter;

import logging.Logger;

import java.util.ArrayList;

import app.util.ChatOrderCache;
import util.UiUtils;

/**
 * Shows or hides the chat order cards depending on the loaded orders.
 */
class ChatOrderInfoCallback implements ChatOrderCache.ChatOrderListener {
    final ImChatActivity host;

    ChatOrderInfoCallback(ImChatActivity host) {
        this.host = host;
    }

    @Override
    public void onResult(boolean result, ArrayList models) {
        UiUtils.runOnUiThread(() -> {
            Logger.log("sloth......refreshChatOrderInfo.....result: " + result + " ....models: " + models);
            if (result) {
                if (models != null && models.size() > 0) {
                    // Only a visible first banner is switched to INVISIBLE, so a GONE banner stays
                    // GONE.
                    if (host.anchorCardBanner.getVisibility() == View.VISIBLE) {
                        host.anchorCardBanner.setVisibility(View.INVISIBLE);
                    }
                    host.anchorCardBanner2.setVisibility(View.VISIBLE);
                    host.messageList.setPadding(0, UiUtils.dp2px(134), 0, UiUtils.dp2px(5));
                    // The adapter is built once with its action callback; later results only pass
                    // the new list to it.
                    if (host.cardHelper == null) {
                        host.cardHelper = new ChatOrderAdapter(host, models, new ChatOrderActionCallback(this));
                        host.anchorCardBanner2.setAdapter(host.cardHelper).setOrientation(1);
                    } else {
                        host.cardHelper.refreshList(models);
                    }

                } else {
                    if (host.anchorCardBanner2.getVisibility() == View.VISIBLE && host.anchorCardBanner.getVisibility() == View.INVISIBLE) {
                        if (host.cardHelper != null) {
                            host.cardHelper.refreshList(null);
                        }
                        // Swapping back to the first banner needs loaded anchor info; without it
                        // the second banner stays visible with an emptied list.
                        if (host.anchorInfo2 != null) {
                            host.messageList.setPadding(0, UiUtils.dp2px(134), 0, UiUtils.dp2px(5));
                            host.anchorCardBanner2.setVisibility(View.INVISIBLE);
                            host.anchorCardBanner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (host.cardHelper != null) {
                            host.cardHelper.refreshList(null);
                        }
                        host.anchorCardBanner2.setVisibility(View.INVISIBLE);
                        // Top padding follows what remains on screen: 134 with the first banner
                        // visible, otherwise 50 while isScrolling, otherwise 0.
                        host.messageList.setPadding(0, UiUtils.dp2px(host.anchorCardBanner.getVisibility() == View.VISIBLE ? 134 : host.isScrolling ? 50 : 0), 0, UiUtils.dp2px(5));
                    }
                }
            }
        });
    }
}
