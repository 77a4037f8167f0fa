/*
 * Handles the negative button of the role-swap prompt by sending a refusal through the
 * controller's normal reply path.
 */
package com.elnovio.synchshare;

import android.content.DialogInterface;

class ExchangeRejectListener implements DialogInterface.OnClickListener {
    final ExchangeRequestRunnable request;

    ExchangeRejectListener(ExchangeRequestRunnable request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        request.controller.handleExchangeReply(false);
    }
}
