/*
 * Applies an order response on the UI thread. It replaces ChatOrderCache's shared list with a copy
 * of the returned orders and stamps lastFetchTime even when nobody is notified, so silent
 * refreshes also restart the throttle. Only for a first call does it report, filtering the new
 * list by the request's type and id the same way getAnchorChatOrders filters its cached copy.
 */
package app.util;

import logging.Logger;

import com.elnovio.synchwall.model.ChatOrderDataList;
import com.elnovio.synchwall.model.ChatOrderModel;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务 成功返回
 */
class ChatOrderSuccessTask implements Runnable {

    private final ChatOrderRequestCallback outer;
    private final ApiRequest request;

    ChatOrderSuccessTask(ChatOrderRequestCallback outer, ApiRequest request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            ChatOrderDataList chatDataList = (ChatOrderDataList) request.getResult();
            if (chatDataList == null) {
                // A null result still stamps lastFetchTime but leaves the old list in place. It
                // reports success with a null list.
                ChatOrderCache.lastFetchTime = System.currentTimeMillis();
                if (outer.listener != null && outer.notify)
                    outer.listener.onResult(true, null);
                return;
            }

            List<ChatOrderModel> chatOrderModelList = chatDataList.getDataList();
            if (chatOrderModelList != null && chatOrderModelList.size() > 0) {
                // Copying keeps the cache separate from the response's own list. A missing or
                // empty list becomes a new empty one, so this branch never leaves the shared list
                // null.
                ChatOrderCache.orderList = new ArrayList<>(chatOrderModelList);
            } else {
                ChatOrderCache.orderList = new ArrayList<>();
            }
            ChatOrderCache.lastFetchTime = System.currentTimeMillis();

            if (outer.listener != null && outer.notify) {
                Logger.log("sloth,  getAnchorChatOrder 获取网络数据:    chatOrderModels: " + ChatOrderCache.orderList);
                ArrayList<ChatOrderModel> tmp = new ArrayList<>();
                if (StringUtils.isNotEmptyCollection(ChatOrderCache.orderList)) {
                    for (ChatOrderModel chatOrderModel : ChatOrderCache.orderList) {
                        if (outer.type == 1 && chatOrderModel.getAnchor_uid() == outer.id) {
                            tmp.add(chatOrderModel);
                        }
                        if (outer.type == 2 && chatOrderModel.getUser_id() == outer.id) {
                            tmp.add(chatOrderModel);
                        }
                        if (outer.type == 3 && ((chatOrderModel.getAnchor_uid() == outer.id) || (chatOrderModel.getUser_id() == outer.id))) {
                            tmp.add(chatOrderModel);
                        }
                    }
                }
                outer.listener.onResult(true, tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported, with a null list, only under the same first-call rule.
            if (outer.listener != null && outer.notify)
                outer.listener.onResult(false, null);
        }
    }
}
