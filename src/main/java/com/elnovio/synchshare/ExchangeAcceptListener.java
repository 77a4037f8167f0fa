/*
 * Handles the positive button of the role-swap prompt. Once the friend-sync and VIP checks pass,
 * it stores the peer's requested mode on the shared controller and builds a second source with the
 * share role flipped. A sharer then replies at once; a watcher first asks for screen capture, and
 * the capture result later sends the reply.
 */
package com.elnovio.synchshare;

import android.content.DialogInterface;

import com.elnovio.im.chat.ManagerContact;
import com.elnovio.manager.SessionManager;

import app.util.DialogHelper;

class ExchangeAcceptListener implements DialogInterface.OnClickListener {
    final ExchangeRequestRunnable request;

    ExchangeAcceptListener(ExchangeRequestRunnable request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(!ManagerContact.canSynchWithFriend(request.controller.remoteUser.getUserId())){
            DialogHelper.showBalanceDialog(request.controller.getActivityContext(), null);
            return;
        }

        if(!SessionManager.getInstance().isVip()){
            DialogHelper.showAccountSaleNoticeDialog(request.controller.getActivityContext());
            return;

        }
        // The stored mode becomes the controller's isDoubleRtc only when the exchange channel
        // reports connected.
        request.controller.exchangeDoubleRtc = request.doubleRtc;

            request.controller. exchangeType = ScreenShareController.EXCHANGE_RESPONSE;
        request.controller.exchangeController = new SSSourceController(request.controller.getActivity(), !request.controller.isShare, request.controller.isHost, request.controller.remoteUser.getUserId(), true, request.controller);

            if (request.controller.isShare) {
                request.controller.handleExchangeReply(true);
            } else {
                // onScreenCaptureResult sees this flag together with EXCHANGE_RESPONSE and calls
                // handleExchangeReply(true) when capture is granted, or handleExchangeReply(false)
                // when it is refused.
                request.controller.waitingForExchange = true;
                request.controller.requestScreenCapture();
            }

    }
}
