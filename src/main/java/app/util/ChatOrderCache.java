/*
 * Keeps one shared in-memory list of chat orders, plus the time of the last successful fetch,
 * which getAnchorChatOrders uses as a throttle. After the first fetch, callers get a filtered copy
 * of the list at once. A background request is sent only when the list is older than one minute,
 * or two when it is empty, and it refreshes the list silently through ChatOrderRequestCallback and
 * its tasks. The other methods edit the list in place, and clearOrders resets it together with the
 * throttle.
 */
package app.util;

import logging.Logger;

import android.content.Intent;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.synchwall.model.ChatOrderDataList;
import com.elnovio.synchwall.model.ChatOrderModel;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ChatOrderCache {
    /**
     * The fetch tasks replace this list rather than edit it, so a reference taken before a refresh
     * keeps the old list.
     */
    public static ArrayList<ChatOrderModel> orderList = new ArrayList<>();
    
    // 请求限流
    public static long  lastFetchTime = 0;

    /**
     * 添加订单
     */
    public static void addOrder(ChatOrderModel order) {
        // Null orders are ignored and duplicates are not checked. lastFetchTime is left alone, so
        // the next refresh replaces the whole list, including this order.
        if (order == null) return;
        if (orderList == null) {
            orderList = new ArrayList<>();
        }
        orderList.add(order);
    }

    /**
     * 标记订单是否接受
     */
    public static void markOrderAccepted(long orderId) {
        if (orderList == null || orderList.size() <= 0)
            return;
        for (ChatOrderModel chatOrderModel : orderList) {
            // Every order with a matching id is marked, not just the first one.
            if (chatOrderModel.getId() == orderId) {
                chatOrderModel.setStatus(2);
            }
        }
    }

    /**
     * 删除订单
     */
    public static void removeOrder(long orderId) {
        if (orderList == null || orderList.size() <= 0)
            return;
        for (ChatOrderModel chatOrderModel : orderList) {
            if (chatOrderModel.getId() == orderId) {
                // Returning right after remove stops the for-each before its iterator sees the
                // modified list, which would throw ConcurrentModificationException. As a result,
                // only the first order with that id is removed.
                orderList.remove(chatOrderModel);
                return;
            }
        }
    }

    /**
     * 清空订单
     */
    public static void clearOrders() {
        // Zeroing lastFetchTime makes the next getAnchorChatOrders act as a first call: no cached
        // answer, and the network result is delivered.
        lastFetchTime = 0;
        orderList = new ArrayList<>();
        SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImChatActivityBroAction()).putExtra("type", 8100));
    }
    
    /**
     * 接口回调
     */
    public interface ChatOrderListener {
        void onResult(boolean success, ArrayList<ChatOrderModel> orders);
    }
    
    /**
     * 获取订单信息 
     */
    public static boolean getAnchorChatOrders(int type, long id, ChatOrderListener listener) {
        // _notify stays true only on a first call, when the listener has received nothing yet.
        // Otherwise the cached answer is already given, and the refresh must not call the listener
        // again.
        boolean _notify = true;
        if (lastFetchTime > 0) {
            _notify = false;
            // 分钟
            long time = 60 * 1000;
            // Example: a fetch 90 s ago with orders in memory is past 60 s, so the cached copy is
            // reported and a silent refresh is sent. With an empty list the limit is 120 s, so
            // nothing is sent.
            if (orderList == null || orderList.size() <= 0)
                time = 60 * 2 * 1000;

            // 超过缓存时间才重新请求
            boolean cacheReq = System.currentTimeMillis() - lastFetchTime > time;
            
            if (listener != null) {
                Logger.log("sloth,  getAnchorChatOrder 内存缓存数据:    model: " + orderList);
                ArrayList<ChatOrderModel> tmp = new ArrayList<>();
                if (StringUtils.isNotEmptyCollection(orderList)) {
                    for (ChatOrderModel chatOrderModel : orderList) {
                        // Type 1 matches by anchor_uid, 2 by user_id and 3 by either. Any other
                        // type yields an empty list, and under type 3 an order matching both ids
                        // is added once.
                        if (type == 1 && chatOrderModel.getAnchor_uid() == id) {
                            tmp.add(chatOrderModel);
                        }
                        if (type == 2 && chatOrderModel.getUser_id() == id) {
                            tmp.add(chatOrderModel);
                        }
                        if (type == 3 && ((chatOrderModel.getAnchor_uid() == id) || (chatOrderModel.getUser_id() == id))) {
                            tmp.add(chatOrderModel);
                        }
                    }
                }
                
                listener.onResult(true, tmp);
            }

            // 内存缓存不过期,不进行请求
            if (!cacheReq) return true;
        }

        
        // The request carries type but not id, so filtering by id happens in the success task.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("status", 1);
        params.put("page", 1);
        params.put("per_page", 10);
        ApiRequest apiRequest = new ApiRequest("api/account/get_chat_order2", params);
        apiRequest.setResultClass(ChatOrderDataList.class);
        apiRequest.setCallback(new ChatOrderRequestCallback(listener, _notify, type, id));
        apiRequest.send();
        return true;
    }
    
    /**
     * 开启服务 
     */
    public static void startOrderService(long orderId) {
        if (orderList == null || orderList.size() <= 0)
            return;
        for (ChatOrderModel chatOrderModel : orderList) {
            // Each matching order is updated and sends its own broadcast; with no match, nothing
            // is sent.
            if (chatOrderModel.getId() == orderId) {
                chatOrderModel.setStatus(2);
                chatOrderModel.setService_start(System.currentTimeMillis());
                SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImChatActivityBroAction()).putExtra("type", 8100));
            }
        }
    }

    /** An order changed on the server (accepted, refused, cancelled): its stale copy is dropped so the next load shows its state. */
    public static void updateOrder(long orderId) {
        removeOrder(orderId);
    }

    /** An appealed order is dropped the same way. */
    public static void markAppealed(long orderId) {
        removeOrder(orderId);
    }
}
