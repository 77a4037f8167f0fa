/*
 * Sends and answers chat-order and recall signals between two users over the IM layer, and starts
 * the chat or screen-share call that follows. Each outgoing signal is a MsgVideoCall wrapped in a
 * SlothMsg. It carries the sender's own profile from getOrderUserInfo as JSON in userInfo, and the
 * order or rule JSON in chargeRule. On the receiving side, handleChatOrderRequest shows an
 * accept/refuse dialog and replies with an ack signal. The requester's handleChatOrderResponse
 * reads that ack and calls back the listener that the matching send method stored. The static
 * listeners and validTime are shared between the send methods and the response handler, so only
 * the most recent pending request is reported.
 */
package com.elnovio.synchwall.order;

import crypto.AesCrypto;

import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.synchwall.model.SSWallRuleModel;
import com.elnovio.webview.ApiRequest;

import app.call2.SynchChargeManager;
import app.util.AnchorInfoCache;
import app.util.ChatOrderCache;
import app.util.ChatTypeLabels;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

import sharing.ChatOrderDialog;
import sharing.SynchReCallDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static state and static methods, so every caller shares one set of pending listeners.
 */
public class ChatOrderManager {

    /**
     * Set by each sendChatOrderStartSignal and replaced by the next one, so only the latest
     * chat-order request can receive a result.
     */
    public static ChatOrderResult chatOrderResult;
    /**
     * Assigned only through setChatOrderResult.
     */
    public static OnChatOrderRequest chatOrderRequest;
    /**
     * Time in milliseconds of the last successful start signal. Example: a start sent at 1,000,000
     * and a reply at 1,012,000 gives 12,000, which is under the 18,000 limit and is reported; a
     * reply at 1,020,000 is not. While validTime is still 0, the difference is the whole current
     * time, so no result is reported.
     */
    public static long validTime = 0l;

    public interface ChatOrderResult {
        void onChatOrder(boolean isSuccess);
    }

    public interface OnChatOrderRequest {
        void onOrderRequest(MsgVideoCall sign);
    }

    /**
     * Stores an OnChatOrderRequest in chatOrderRequest, whatever the method name suggests.
     */
    public static void setChatOrderResult(OnChatOrderRequest chatOrder) {
        ChatOrderManager.chatOrderRequest = chatOrder;
    }

    /**
     * Builds the start signal with signal type 104: business type 30 when the anchor sends it, 31
     * otherwise, with is_agree fixed at 1. The order JSON goes out unchanged so the peer can parse
     * it as ChatOrderInfo. The callback and timestamp are stored only after sendSlothMsg returns;
     * if anything throws first, the previous listener and time stay in place.
     */
    public static void sendChatOrderStartSignal(long peerId, boolean isAnchorSender, String orderInfoStr, ChatOrderResult chatOrderResult) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(peerId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(104);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(isAnchorSender ? 30 : 31);
            msgVideoCall.setIs_agree(1);
            // The peer's handleChatOrderRequest parses this JSON back into OrderUserInfo, and it
            // shows this profile in its dialog.
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(orderInfoStr);

            SlothMsg cahtBody = new SlothMsg();
            cahtBody.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(cahtBody);
            ChatOrderManager.chatOrderResult = chatOrderResult;
            validTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ack signals use type 105 and echo the request's business type and chargeRule. That lets the
     * requester's handleChatOrderResponse branch on the same type and parse the same order.
     */
    public static void sendChatOrderAckSignal(long peerId, int type, int isAgree, String orderInfoStr) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(peerId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(105);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(type);
            msgVideoCall.setIs_agree(isAgree);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(orderInfoStr);

            SlothMsg cahtBody = new SlothMsg();
            cahtBody.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(cahtBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Business types 30/31 are chat orders, 32 is a synch recall.
    public static void handleChatOrderRequest(MsgVideoCall msgVideoCall) {
        // Runs on the receiving user's side. The JSON is parsed on the calling thread, and all
        // dialog work is posted to the UI thread. An unknown business type or a parse error
        // produces no dialog and no ack.
        try {
            if (msgVideoCall.getBusiness_type() == 30 || msgVideoCall.getBusiness_type() == 31) {
                // Type 30 means the anchor sent the request; this flag decides below which side
                // starts a type 1 call.
                boolean isAnchorRequest = msgVideoCall.getBusiness_type() == 30 ? true : false;
                ChatOrderInfo chatOrderInfo = JSON.parseObject(msgVideoCall.getChargeRule(), ChatOrderInfo.class);
                OrderUserInfo orderUserInfo = JSON.parseObject(msgVideoCall.getUserInfo(), OrderUserInfo.class);
                // When either JSON is missing or unparseable, no dialog is shown and nothing is
                // sent back.
                if (chatOrderInfo != null && orderUserInfo != null) {
                    UiUtils.runOnUiThread(() -> {
                        ChatOrderDialog dialog = new ChatOrderDialog(SessionManager.getInstance().getCurrentActivity(), 1);
                        dialog.setOrderInfo(isAnchorRequest, chatOrderInfo, orderUserInfo);
                        dialog.setOnAcceptListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The server must confirm the order (1 is passed as the type)
                                // before the accept ack is sent. If the request fails, only a
                                // message is shown and no ack is sent.
                                confirmChatOrder(1, chatOrderInfo.getId(), new ApiRequest.RequestCallback() {
                                    @Override
                                    public void requestFailed(ApiRequest request, int resultCode, String msg) {
                                        // These three result codes get one fixed message; any
                                        // other failure shows the server's own text.
                                        if (resultCode == 8101 || resultCode == 8012 || resultCode == 8013) {
                                            UiUtils.showToast(R.string.chat_order_confirm_failed);
                                        } else {
                                            UiUtils.showMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void requestFinished(ApiRequest request) {
                                        // Posted to the UI thread because the reply and the toast
                                        // need it, and the request callback gives no thread
                                        // guarantee.
                                        UiUtils.runOnUiThread(() -> {
                                            sendChatOrderAckSignal(orderUserInfo.getUser_id(), msgVideoCall.getBusiness_type(), 1, msgVideoCall.getChargeRule());
                                            ToastUtils.show(R.string.chat_order_confirmed);
                                            addRemindMsg(chatOrderInfo, orderUserInfo);
                                            // The order service is started with the order id on
                                            // this side; the requester does the same when it
                                            // handles the accept.
                                            ChatOrderCache.startOrderService(chatOrderInfo.getId());

                                            try {
                                                // For a type 1 order, this side starts the
                                                // screen-share call only when the request came from
                                                // the non-anchor (31). For 30, the anchor requester
                                                // starts it in handleChatOrderResponse. Other order
                                                // types open the chat unless it is already the open
                                                // conversation.
                                                if (chatOrderInfo.getType() == 1) {
                                                    if (!isAnchorRequest) {
                                                        SimpleUser user = new SimpleUser();
                                                        user.setUserName(orderUserInfo.getNickname());
                                                        user.setAvatarUrl(orderUserInfo.getAvatar());
                                                        user.setUserId(orderUserInfo.getUser_id());
                                                        ScreenShareController.getInstance().startCall(user, true, true, 0l);
                                                    }
                                                } else {
                                                    if (SlothChatManager.getNowConversationId() != orderUserInfo.getUser_id()) {
                                                        IntentLauncher.openChat(SessionManager.getInstance().getCurrentActivity(), orderUserInfo.getUser_id());
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        dialog.setOnRefuseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Refusal sends is_agree 0 straight away, without a server call.
                                sendChatOrderAckSignal(orderUserInfo.getUser_id(), msgVideoCall.getBusiness_type(), 0, msgVideoCall.getChargeRule());
                            }
                        });
                        // Touches outside the dialog do not close it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    });

                }
            } else if (msgVideoCall.getBusiness_type() == 32) {
                // In a recall, chargeRule carries an SSWallRuleModel rather than a ChatOrderInfo.
                SSWallRuleModel ruleModel = JSON.parseObject(msgVideoCall.getChargeRule(), SSWallRuleModel.class);
                OrderUserInfo userInfo = JSON.parseObject(msgVideoCall.getUserInfo(), OrderUserInfo.class);
                if (ruleModel != null && userInfo != null) {
                    UiUtils.runOnUiThread(() -> {
                        SynchReCallDialog dialog = new SynchReCallDialog(SessionManager.getInstance().getCurrentActivity(), 1);
                        dialog.setRecallInfo(ruleModel, userInfo);
                        dialog.setOnAcceptListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The accept ack goes out first; then requireChance2 asks the
                                // server for the call, using the rule's type and renew price.
                                sendSynchReCallAckSignal(userInfo.getUser_id(), 1);
                                requireChance2(userInfo.getUser_id(), userInfo, ruleModel);
                            }
                        });
                        dialog.setOnRefuseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refusal only sends is_agree 0 back to the requester.
                                sendSynchReCallAckSignal(userInfo.getUser_id(), 0);
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the requester's side when the peer's ack arrives. Parsing happens on the calling
     * thread, and everything else runs on the UI thread.
     */
    public static void handleChatOrderResponse(MsgVideoCall msgVideoCall) {
        boolean isAccept = (msgVideoCall.getIs_agree() == 1) ? true : false;
        ChatOrderInfo chatOrderInfo = JSON.parseObject(msgVideoCall.getChargeRule(), ChatOrderInfo.class);
        OrderUserInfo orderUserInfo = JSON.parseObject(msgVideoCall.getUserInfo(), OrderUserInfo.class);
        UiUtils.runOnUiThread(() -> {
            // A type 30 ack means this user, the anchor, sent the request, so on accept this side
            // starts the type 1 screen-share call itself.
            if (msgVideoCall.getBusiness_type() == 30) {
                if (isAccept) {
                    addRemindMsg(chatOrderInfo, orderUserInfo);
                    ChatOrderCache.startOrderService(chatOrderInfo.getId());
                    try {
                        if (chatOrderInfo.getType() == 1) {
                            SimpleUser user = new SimpleUser();
                            user.setUserName(orderUserInfo.getNickname());
                            user.setAvatarUrl(orderUserInfo.getAvatar());
                            user.setUserId(orderUserInfo.getUser_id());
                            ScreenShareController.getInstance().startCall(user, true, true, 0l);
                        } else {
                            if (SlothChatManager.getNowConversationId() != orderUserInfo.getUser_id()) {
                                IntentLauncher.openChat(SessionManager.getInstance().getCurrentActivity(), orderUserInfo.getUser_id());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Only report results that arrive within 18 seconds of the request.
                if (chatOrderResult != null && (System.currentTimeMillis() - validTime) < 18000) {
                    chatOrderResult.onChatOrder(isAccept);
                }
                // The toast appears even when the result arrives too late to be passed to the
                // listener.
                ToastUtils.show(isAccept ? R.string.chat_order_accepted : R.string.chat_order_refused);
            } else if (msgVideoCall.getBusiness_type() == 31) {
                // A type 31 ack means the peer is the one that starts a type 1 call, so this side
                // only opens the chat for the other order types.
                if (isAccept) {
                    addRemindMsg(chatOrderInfo, orderUserInfo);
                    ChatOrderCache.startOrderService(chatOrderInfo.getId());
                    try {
                        if (chatOrderInfo.getType() != 1) {
                            if (SlothChatManager.getNowConversationId() != orderUserInfo.getUser_id()) {
                                IntentLauncher.openChat(SessionManager.getInstance().getCurrentActivity(), orderUserInfo.getUser_id());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Uses the same 18-second window as the type 30 branch.
                if (chatOrderResult != null && (System.currentTimeMillis() - validTime) < 18000) {
                    chatOrderResult.onChatOrder(isAccept);
                }
                ToastUtils.show(isAccept ? R.string.chat_order_accepted : R.string.chat_order_refused);
            } else if (msgVideoCall.getBusiness_type() == 32) {
                // Recall results have no time window; the listener is whatever
                // sendSynchReCallSignal stored last.
                if (synchRecallResult != null) {
                    synchRecallResult.onResult(isAccept);
                }
                // A refused recall reuses the chat-order refusal text.
                ToastUtils.show(isAccept ? R.string.synch_recall_accepted : R.string.chat_order_refused);
            }
        });
    }

    /**
     * Builds a local reminder line: the order type's label, the order label, the order id, a
     * newline, and the current time. Example: order 123 at 14:07 on 5 March ends with "123\n3-5
     * 14:07". The message is stored in the local database and the conversation list, not sent to
     * the peer.
     */
    public static void addRemindMsg(ChatOrderInfo chatOrderInfo, OrderUserInfo userInfo) {
        String content = LoverApplication.getInstance().getString(ChatTypeLabels.getLabelRes(chatOrderInfo.getType()))
                + LoverApplication.getInstance().getString(R.string.order_number_label)
                + chatOrderInfo.getOrder_id() + "\n"
                + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        long peerId = userInfo.getUser_id();
        MessageChatBody chatBody = new MsgRemind();
        chatBody.setReceiver_id(peerId);
        chatBody.setContent(content);
        SlothMsg slothchatMsg = new SlothMsg();
        slothchatMsg.allotBody(chatBody);
        // Inserted into the database first and then into the conversation, both on the UI thread.
        UiUtils.runOnUiThread(() -> {
            ImDbOpera.getInstance().insertSlothMsg(slothchatMsg);
            ManagerConversation.getInstance().addSlothMsg(slothchatMsg);
        });
    }

    /**
     * Calls the order-modify endpoint. isConfirm is sent as the "type" parameter, and the accept
     * path passes 1.
     */
    public static void confirmChatOrder(int isConfirm, long orderId, ApiRequest.RequestCallback callback) {
        ApiRequest request = new ApiRequest("api/account/modify_chat_order");
        request.addParam("order", orderId);
        request.addParam("type", isConfirm);
        request.setCallback(callback).start(1);
    }

    /**
     * Prefers the cached anchor profile and takes only vip from the session user. Without that
     * profile it uses the session user, with age 0 and no anchor_type. If both are null, the
     * result keeps its default values, such as user_id 0.
     */
    public static OrderUserInfo getOrderUserInfo() {
        OrderUserInfo userInfo = new OrderUserInfo();
        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
        SSAnchorInfoModel anchorInfoModel = AnchorInfoCache.getMyAnchorInfo();
        if (anchorInfoModel != null) {
            userInfo.setUser_id(anchorInfoModel.getUserId());
            userInfo.setAvatar(anchorInfoModel.getPortrait());
            userInfo.setNickname(anchorInfoModel.getUserName());
            if (currentUser != null) {
                userInfo.setVip(currentUser.getVip());
            }
            userInfo.setGender(anchorInfoModel.getGender());
            userInfo.setAge(anchorInfoModel.getAge());
            userInfo.setAnchor_type(anchorInfoModel.getAnchorType());
        } else {
            if (currentUser != null) {
                userInfo.setUser_id(currentUser.getUserId());
                userInfo.setAvatar(currentUser.getHeadIcon());
                userInfo.setNickname(currentUser.getNickname());
                userInfo.setVip(currentUser.getVip());
                userInfo.setGender(currentUser.getSex());
                userInfo.setAge(0);
            }
        }
        return userInfo;
    }

    public interface SynchRecallResult {
        void onResult(boolean isSuccess);
    }

    /**
     * Replaced by each sendSynchReCallSignal call and read in the type 32 response branch.
     */
    public static SynchRecallResult synchRecallResult;

    /**
     * The listener is stored before the message is built, so it is kept even when sending throws.
     * The business type is fixed at 32, and orderInfoStr must be rule JSON that the peer parses as
     * SSWallRuleModel.
     */
    public static void sendSynchReCallSignal(long receiverId, String orderInfoStr, SynchRecallResult synchRecallResult) {
        try {
            ChatOrderManager.synchRecallResult = synchRecallResult;
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(104);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(32);
            msgVideoCall.setIs_agree(1);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(orderInfoStr);

            SlothMsg cahtBody = new SlothMsg();
            cahtBody.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(cahtBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recall ack carries no chargeRule, because the requester's type 32 branch reads only
     * is_agree.
     */
    public static void sendSynchReCallAckSignal(long receiverId, int isAgree) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(105);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(32);
            msgVideoCall.setIs_agree(isAgree);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));

            SlothMsg cahtBody = new SlothMsg();
            cahtBody.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(cahtBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a timed chat with the given anchor using plain parameters. Success needs both a
     * history_id and a synch_rule. Charging is started first, then the screen-share call to that
     * anchor.
     */
    public static void requireByTimeChance(SimpleUser anchorOptimal, int type, int price) {
        ApiRequest request = new ApiRequest("api/synch/chat_by_time");
        request.addParam("anchor_uid", anchorOptimal.getUserId());
        request.addParam("type", type);
        request.addParam("price", price);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int resultCode, String msg) {
                // Result code 8304 gets a fixed toast on the UI thread; any other failure shows
                // the server's message.
                if (resultCode == 8304) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.synch_chance_failed);
                        }
                    });
                } else {
                    UiUtils.showMessage(msg);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getData() != null) {
                    String historyId = request.getData().getString("history_id");
                    SSWallRuleModel synchRule = request.getData().getObject("synch_rule", SSWallRuleModel.class);
                    if (StringUtils.isNotEmpty(historyId)
                            && synchRule != null) {
                        // The charge manager gets the history id and rule before the call starts.
                        SynchChargeManager.getInstance().startCallWithoutUser(historyId, synchRule, false, false);
                        ScreenShareController.getInstance().startCall(anchorOptimal, true, false, 0l);
                    }
                }
            }
        }).start(1);
    }

    /**
     * Follows the same flow as requireByTimeChance, but the anchor id, synch type and price are
     * packed into one JSON object. That object is AES-encrypted with AesCrypto, URL-encoded and
     * sent as the single "param" parameter.
     */
    public static void requireChance2(long id, OrderUserInfo orderUserInfo, SSWallRuleModel ruleModel) {
        ApiRequest request = new ApiRequest("api/synch/chat_bid2");

        JSONObject obj = new JSONObject();
        obj.put("anchor_uid", id);
        obj.put("synch_type", ruleModel.getType());
        obj.put("price", ruleModel.getRenewPrice());
        try {
            String encodeStr = AesCrypto.encrypt(obj, AppConfig.baseOneKey);
            request.addParam("param", URLEncoder.encode(encodeStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int resultCode, String msg) {
                if (resultCode == 8304) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.synch_chance_failed);
                        }
                    });
                } else {
                    UiUtils.showMessage(msg);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getData() != null) {
                    String historyId = request.getData().getString("history_id");
                    SSWallRuleModel synchRule = request.getData().getObject("synch_rule", SSWallRuleModel.class);
                    // The peer's profile must also be present, because the call's SimpleUser is
                    // built from it.
                    if (StringUtils.isNotEmpty(historyId)
                            && synchRule != null
                            && orderUserInfo != null) {
                        SynchChargeManager.getInstance().startCallWithoutUser(historyId, synchRule, false, false);
                        SimpleUser user = new SimpleUser();
                        user.setUserId(orderUserInfo.getUser_id());
                        user.setAvatarUrl(orderUserInfo.getAvatar());
                        user.setUserName(orderUserInfo.getNickname());
                        ScreenShareController.getInstance().startCall(user, true, false, 0l);
                    }
                }
            }
        }).start(1);
    }
}
