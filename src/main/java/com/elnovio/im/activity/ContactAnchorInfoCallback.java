/*
 * Handles anchor info results requested through AnchorInfoFetchRunnable and reaches the activity
 * through the fetch task's listener. On success it stores the model, schedules the adapter's
 * anonymous switch, and loads the contact for the conversation id. It then syncs the anchor type
 * into the conversation's reserve2 and the contact's reserve1 and refreshes the anchor card.
 * Unlike AnchorInfoCallback, it leaves the activity's anchor flags and price value unchanged.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Contact;
import com.elnovio.synchwall.model.SSAnchorInfoModel;

import app.util.AnchorInfoCache;
import util.UiUtils;

/**
 * AnchorInfoListener
 */
class ContactAnchorInfoCallback implements AnchorInfoCache.AnchorInfoListener {
    final AnchorInfoFetchRunnable fetchTask;

    ContactAnchorInfoCallback(AnchorInfoFetchRunnable fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void onResult(boolean result, SSAnchorInfoModel model) {
        Logger.log("sloth,  rconversation.getReserve2: " + fetchTask.listener.activity.conversation.getReserve2() + " onAnchorInfo:  " + result + "   model: " + JSON.toJSONString(model));
        if (result) {
            // Stored even when null, because the checks below and the delayed runnable each test
            // for null.
            fetchTask.listener.activity.anchorInfo2 = model;
            UiUtils.postDelayed(new AnchorDelayedRefreshRunnable(this), 1200);
            // When no contact is found, both sync branches are skipped, but the card is still
            // refreshed.
            final Contact contact = ManagerContact.getInstance().loadOneContact(fetchTask.listener.activity.conversationId);
            if (fetchTask.listener.activity.anchorInfo2 != null && contact != null && fetchTask.listener.activity.anchorInfo2.getAnchorType() > 0) {
                // Written only when the conversation's value differs; a stored 2 and a loaded 2
                // mean no database write.
                if (fetchTask.listener.activity.conversation.getReserve2() != fetchTask.listener.activity.anchorInfo2.getAnchorType()) {
                    fetchTask.listener.activity.conversation.setReserve2(fetchTask.listener.activity.anchorInfo2.getAnchorType());
                    contact.setReserve1(fetchTask.listener.activity.anchorInfo2.getAnchorType());
                    SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                        ImDbOpera.getInstance().updateFriend(contact);
                        ImDbOpera.getInstance().updateConv(fetchTask.listener.activity.conversation);
                    });
                }
            } else if (fetchTask.listener.activity.anchorInfo2 != null && contact != null && fetchTask.listener.activity.anchorInfo2.getAnchorType()
                    == 0 && (contact.getReserve1() >= 0 || fetchTask.listener.activity.conversation.getReserve2() >= 0)) {
                // A contact and conversation that both hold -1 keep those values, since this
                // branch needs at least one of them at 0 or above.
                contact.setReserve1(0);
                fetchTask.listener.activity.conversation.setReserve2(0);
                SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                    ImDbOpera.getInstance().updateFriend(contact);
                    ImDbOpera.getInstance().updateConv(fetchTask.listener.activity.conversation);
                });
            }
            fetchTask.listener.activity.refreshAnchorCard();
        }
    }
}
