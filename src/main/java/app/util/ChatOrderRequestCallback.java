/*
 * Carries a getAnchorChatOrders request's listener, notify flag and type-and-id filter to its
 * outcome. A failure is posted as ChatOrderFailureTask and a response as ChatOrderSuccessTask on
 * the UI thread; both tasks read these package-private fields.
 */
package app.util;

import util.UiUtils;

import com.elnovio.webview.ApiRequest;

/**
 * 订单请求回调
 */
class ChatOrderRequestCallback implements ApiRequest.RequestCallback {

    final ChatOrderCache.ChatOrderListener listener;
    /**
     * False when the caller already received the cached list, so both tasks stay silent.
     */
    final boolean notify;
    final int type;
    final long id;

    ChatOrderRequestCallback(ChatOrderCache.ChatOrderListener listener, boolean notify, int type, long id) {
        this.listener = listener;
        this.notify = notify;
        this.type = type;
        this.id = id;
    }

    @Override
    public void requestFailed(ApiRequest apiRequest, int status, String error) {
        UiUtils.runOnUiThread(new ChatOrderFailureTask(this, status));
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        UiUtils.runOnUiThread(new ChatOrderSuccessTask(this, apiRequest));
    }
}
