/*
 * Handles a failed order request on the UI thread, only for a first call with a listener. It
 * empties the shared list and reports success only for error code 1112, always with a null list.
 * lastFetchTime stays 0, so the next call requests again.
 */
package app.util;

import logging.Logger;

import java.util.ArrayList;

/**
 * 异步任务 失败返回
 */
class ChatOrderFailureTask implements Runnable {

    private final ChatOrderRequestCallback outer;
    private final int errorCode;

    ChatOrderFailureTask(ChatOrderRequestCallback outer, int errorCode) {
        this.outer = outer;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (outer.listener != null && outer.notify) {
            ChatOrderCache.orderList = new ArrayList<>();
            Logger.log("sloth,  getAnchorChatOrder 获取网络数据:    chatOrderModels: " + ChatOrderCache.orderList);
            outer.listener.onResult(errorCode == 1112, null);
        }
    }
}
