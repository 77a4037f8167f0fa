/*
 * Handles the result of an anchor info request for a contact that the activity passes in. On
 * success it caches the model on the activity and derives the anchor flags, the feature flag and
 * the price value. It then schedules the adapter's anonymous switch, syncs the anchor type into
 * the conversation's reserve2 and the contact's reserve1, and refreshes the anchor card. Database
 * writes go to the chat's shared database pool, while the in-memory fields are set on the calling
 * thread. A failed result leaves all activity state untouched.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Contact;
import com.elnovio.synchwall.model.SSAnchorInfoModel;

import app.util.AnchorInfoCache;
import app.util.FreeCoinManager;
import util.UiUtils;

/**
 * Applies the loaded anchor info to the chat and stores the anchor type on the contact and conversation.
 */
class AnchorInfoCallback implements AnchorInfoCache.AnchorInfoListener {
    final ImChatActivity host;
    final Contact contact;

    AnchorInfoCallback(ImChatActivity host, Contact contact) {
        this.host = host;
        this.contact = contact;
    }

    @Override
    public void onResult(boolean result, SSAnchorInfoModel model) {
        Logger.log("sloth,  rconversation.getReserve2: " + host.conversation.getReserve2() + " onAnchorInfo:  " + result + "   model: " + JSON.toJSONString(model));
        if (result) {
            host.anchorInfo2 = model;
            if (host.anchorInfo2 != null) {
                host.hasAnchorFlag = host.anchorInfo2.getAnchorType() > 0;
                // The feature flag combines the global coin grant count with this anchor's type
                // and switch; when it is set, the coin cache is initialised further down.
                host.activeFlag = host.canUseFeature(FreeCoinManager.coinGrantCount, host.anchorInfo2.getAnchorType(), host.anchorInfo2.getFcSwitch());
                if (host.hasAnchorFlag) {
                    host.anchorFlag = true;
                    host.reloadMsgsDelayed();
                }
                // A positive price wins; a price of 0 or below falls back to the shared
                // maxPendingNum, so anchorTypeValue never takes a non-positive price.
                if (host.anchorInfo2.getFcPrice() > 0) {
                    host.anchorTypeValue = host.anchorInfo2.getFcPrice();
                } else {
                    host.anchorTypeValue = FreeCoinManager.maxPendingNum;
                }
                if (host.activeFlag) {
                    FreeCoinManager.initCache();
                }
            }
            // Posted even when the model is null, because the runnable checks both the adapter and
            // the model again before touching them.
            UiUtils.postDelayed(new AnchorRefreshRunnable(this), 1200);
            if (host.anchorInfo2 != null && host.anchorInfo2.getAnchorType() > 0) {
                // Only a change in the conversation's value triggers a write; the contact's
                // reserve1 is overwritten alongside it without being compared.
                if (host.conversation.getReserve2() != host.anchorInfo2.getAnchorType()) {
                    host.conversation.setReserve2(host.anchorInfo2.getAnchorType());
                    contact.setReserve1(host.anchorInfo2.getAnchorType());
                    SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                        ImDbOpera.getInstance().updateFriend(contact);
                        ImDbOpera.getInstance().updateConv(host.conversation);
                    });
                }
            } else if (host.anchorInfo2 != null && host.anchorInfo2.getAnchorType()
                    == 0 && (contact.getReserve1() >= 0 || host.conversation.getReserve2() >= 0)) {
                // Reached only for type 0 when at least one stored value is 0 or above; a contact
                // and conversation that both hold -1 skip the reset and the write.
                contact.setReserve1(0);
                host.conversation.setReserve2(0);
                SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                    ImDbOpera.getInstance().updateFriend(contact);
                    ImDbOpera.getInstance().updateConv(host.conversation);
                });
            }
            host.refreshAnchorCard();
        }
    }
}
