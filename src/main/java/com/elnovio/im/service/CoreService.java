package com.elnovio.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.AbsContact;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.IChatCallBack;
import com.elnovio.im.chat.IChatInterface;
import com.elnovio.im.chat.IMsgCallBack;
import com.elnovio.im.chat.IWsConnectCallBack;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.LoginCallBack;
import com.elnovio.im.chat.LoginData;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.chat.MessageType;
import com.elnovio.im.chat.PushChannelBean;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.SlothMsgFeedBack;
import com.elnovio.im.chat.chatbodys.MsgRecall;
import com.elnovio.im.chat.chatroombodys.MessageChatRoomBody;
import com.elnovio.im.chat.chatroombodys.RoomMsgRecall;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.manager.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import crypto.AesCrypto;
import logging.Logger;

/**
 * The chat connection: a WebSocket to ChatConfig.getChatDomain(), logged in with the session of
 * SlothChat's LoginData. It sends the UI's messages, stores what arrives (messages, conversations,
 * strangers), posts notifications and hands everything to the UI through the callbacks set on the
 * IChatInterface binder. GetService sends its requests through the same connection.
 */
public class CoreService extends Service {
    private static final long ACK_TIMEOUT_MS = 15000;
    private static final long RECONNECT_MS = 3000;

    private static volatile CoreService running;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, SlothMsg> waitingAck = new ConcurrentHashMap<>();
    private final Map<String, SlothMsg> unsent = new ConcurrentHashMap<>();
    private final Map<String, IMsgCallBack> syncCallBacks = new ConcurrentHashMap<>();

    private volatile WebSocketClient socket;
    private volatile boolean loggedIn;
    private volatile boolean destroyed;
    private volatile int contactVersion;
    private LoginData loginData;
    private LoginCallBack loginCallBack;
    private IChatCallBack chatCallBack;
    private IWsConnectCallBack connectCallBack;
    private volatile long openConversationId;
    private volatile long openRoomId;
    private volatile String topicUuid;
    private volatile int language;

    /** The running service, for GetService; null before it starts. */
    static CoreService get() {
        return running;
    }

    private final IChatInterface.Stub binder = new IChatInterface.Stub() {
        @Override
        public void sendSyncMsg(SlothMsg slothMsg, IMsgCallBack msgCallBack) {
            if (slothMsg == null) {
                return;
            }
            if (msgCallBack != null) {
                syncCallBacks.put(slothMsg.getMsgUniqueId(), msgCallBack);
            }
            sendChat(slothMsg);
        }

        @Override
        public void sendChatMsg(SlothMsg chatBean) {
            if (chatBean != null) {
                sendChat(chatBean);
            }
        }

        @Override
        public void setChatCallBack(IChatCallBack callBack) {
            chatCallBack = callBack;
        }

        @Override
        public void setLoginCallBack(LoginData data, LoginCallBack callBack) {
            login(data, callBack);
        }

        @Override
        public void setWSConnectionCallBack(IWsConnectCallBack callBack) {
            connectCallBack = callBack;
        }

        @Override
        public void syncServiceItem(int type, String values) {
            // 0: reload the user's settings; 1: ring mask "0" or "1".
            if (type == 0) {
                SlothChat.getInstance().setIsRingMask(-1);
                SlothChat.getInstance().setIsEarPhone(-1);
            } else if (type == 1 && values != null) {
                try {
                    SlothChat.getInstance().setIsRingMask(Integer.parseInt(values.trim()));
                } catch (NumberFormatException e) {
                    SlothChat.getInstance().setIsRingMask(-1);
                }
            }
        }

        @Override
        public void syncConvId(long convType, long convId) {
            // (conversation, 0) for a chat, (0, room) for a room; both 0 when none is open.
            openConversationId = convType;
            openRoomId = convId;
        }

        @Override
        public void syncTopicUuid(String uuid) {
            topicUuid = uuid;
        }

        @Override
        public void cancelSlothMsg(String messageId) {
            if (messageId != null) {
                unsent.remove(messageId);
                waitingAck.remove(messageId);
                syncCallBacks.remove(messageId);
            }
        }

        @Override
        public void setLanguage(int lang) {
            language = lang;
        }

        @Override
        public void sendJsonMsg(String jsonStr) {
            sendText(jsonStr);
        }

        @Override
        public void setPushChannelBean(PushChannelBean bean) {
            if (bean != null) {
                SlothChat.getInstance().setPushChannelBean(bean);
                ImDbOpera.getInstance().updatePushChannelSetting(bean);
            }
        }

        @Override
        public void triggerReconnect() {
            if (socket == null || !socket.isOpen()) {
                connect();
            }
        }

        @Override
        public void sendCustomMessage(String content) {
            JSONObject frame = new JSONObject();
            frame.put("type", ChatFrames.CUSTOM);
            frame.put("content", content);
            sendText(frame.toJSONString());
        }
    };

    /** Logging out (the session broadcast, no user logged in) ends the chat session that logging in started. */
    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SessionManager.getInstance().getSessionStatus() != SessionManager.SessionStatus.LOGIN) {
                logout();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        registerReceiver(sessionReceiver, new IntentFilter(SessionManager.ACTION_SESSION_CHANGED), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sessionReceiver);
        destroyed = true;
        running = null;
        WebSocketClient s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
        timer.shutdownNow();
        super.onDestroy();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    // ---------------------------------------------------------------- connection

    private synchronized void login(LoginData data, LoginCallBack callBack) {
        loginCallBack = callBack;
        boolean sameUser = loginData != null && data != null && loginData.getClient_user_id() == data.getClient_user_id();
        loginData = data;
        if (sameUser && loggedIn) {
            try {
                callBack.onLoginSucceed(contactVersion);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        disconnect();
        connect();
    }

    private synchronized void logout() {
        loginData = null;
        disconnect();
    }

    private void disconnect() {
        loggedIn = false;
        WebSocketClient old = socket;
        socket = null;
        if (old != null) {
            old.close();
        }
    }

    private synchronized void connect() {
        if (destroyed || loginData == null || loginData.getClient_user_id() <= 0) {
            return;
        }
        if (socket != null && !socket.isClosed()) {
            return;
        }
        try {
            final WebSocketClient client = new WebSocketClient(new URI(ChatConfig.getChatDomain())) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    onSocketOpen(this);
                }

                @Override
                public void onMessage(String message) {
                    if (socket == this) {
                        onFrame(message);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    onSocketClosed(this);
                }

                @Override
                public void onError(Exception ex) {
                    Logger.log("sloth, chat connection error: " + ex);
                }
            };
            socket = client;
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            scheduleReconnect();
        }
    }

    private void onSocketOpen(WebSocketClient client) {
        if (socket != client) {
            return;
        }
        try {
            if (connectCallBack != null) {
                connectCallBack.onConnectUp();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        LoginData data = loginData;
        JSONObject frame = new JSONObject();
        frame.put("type", ChatFrames.LOGIN);
        frame.put("client_user_id", data.getClient_user_id());
        frame.put("session", data.getSession());
        frame.put("nickname", SlothChat.getInstance().getUserNickname());
        frame.put("headicon", SlothChat.getInstance().getUserAvatar());
        frame.put("device_channel", data.getDevice_channel());
        frame.put("device_token", data.getDevice_token());
        frame.put("device_lang", data.getDevice_lang() != null ? data.getDevice_lang() : String.valueOf(language));
        client.send(frame.toJSONString());
    }

    private void onSocketClosed(WebSocketClient client) {
        if (socket != client) {
            return;
        }
        socket = null;
        loggedIn = false;
        try {
            if (connectCallBack != null) {
                connectCallBack.onConnectDown();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        GetService.connectionLost();
        scheduleReconnect();
    }

    private void scheduleReconnect() {
        if (destroyed) {
            return;
        }
        try {
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, RECONNECT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
    }

    /** Sends a frame when logged in; false otherwise. */
    boolean sendText(String text) {
        WebSocketClient s = socket;
        if (s == null || !s.isOpen() || !loggedIn || text == null) {
            return false;
        }
        s.send(text);
        return true;
    }

    // ---------------------------------------------------------------- sending

    private void sendChat(final SlothMsg msg) {
        String key = msg.getMsgUniqueId();
        if (key == null) {
            return;
        }
        if (!loggedIn) {
            unsent.put(key, msg);
            return;
        }
        MessageChatBody body = msg.gainBody();
        if (body != null && body.getNickname() == null) {
            // a receiver who does not know this user yet shows the name and avatar the message carries
            body.setNickname(SlothChat.getInstance().getUserNickname());
            body.setHeadicon(SlothChat.getInstance().getUserAvatar());
        }
        JSONObject frame = new JSONObject();
        frame.put("type", msg.getMsgBigType() == ChatFrames.SIGNAL ? ChatFrames.SIGNAL : ChatFrames.CHAT);
        frame.put("uuid", key);
        frame.put("receiver_id", msg.gainBody() != null ? msg.gainBody().getReceiver_id() : msg.getConversationId());
        frame.put("message_type", msg.getMsgChatType());
        frame.put("is_troop", msg.getIsTroop());
        frame.put("body", msg.gainBodyAesString());
        if (msg.getMsgBigType() == ChatFrames.SIGNAL) {
            sendText(frame.toJSONString());
            return;
        }
        waitingAck.put(key, msg);
        if (!sendText(frame.toJSONString())) {
            waitingAck.remove(key);
            unsent.put(key, msg);
            return;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                SlothMsg pending = waitingAck.remove(msg.getMsgUniqueId());
                if (pending != null) {
                    finishSend(pending, -1, 408, null);
                }
            }
        }, ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private void flushUnsent() {
        for (String key : unsent.keySet()) {
            SlothMsg msg = unsent.remove(key);
            if (msg != null) {
                sendChat(msg);
            }
        }
    }

    /** Marks a sent message delivered (1) or failed (-1), stores it and tells the UI. */
    private void finishSend(SlothMsg msg, int status, int error, String frame) {
        msg.setMsgStatus(status);
        SlothMsg row = ImDbOpera.getInstance().getSlothMsg(msg.getMsgUniqueId());
        if (row != null) {
            row.setMsgStatus(status);
            ImDbOpera.getInstance().updateSlothMsg(row);
        }
        try {
            if (chatCallBack != null) {
                chatCallBack.onNewMsgFeedBack(new SlothMsgFeedBack(msg));
            }
            IMsgCallBack callBack = syncCallBacks.remove(msg.getMsgUniqueId());
            if (callBack != null) {
                callBack.onMsgFinished(ChatFrames.ACK, error, msg.getMsgUniqueId(), frame);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(SlothChat.getInstance().getSlothMsgRecvBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, SlothChat.BROADCAST_TYPE_SLOTH_FEEDBACK);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, msg.getConversationId());
        intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_UUID, msg.getMsgUniqueId());
        SlothChat.getInstance().sendBroadCast(intent);
    }

    // ---------------------------------------------------------------- receiving

    private void onFrame(String text) {
        try {
            JSONObject frame = JSON.parseObject(text);
            if (frame == null) {
                return;
            }
            int type = frame.getIntValue("type");
            if (frame.containsKey("room_id") && frame.containsKey("message_type") && !ChatFrames.isRoomFrame(type)) {
                onRoomMessage(frame);
                return;
            }
            switch (type) {
                case ChatFrames.LOGIN:
                    onLoginAnswer(frame);
                    break;
                case ChatFrames.ACK: {
                    SlothMsg msg = waitingAck.remove(frame.getString("uuid"));
                    if (msg != null) {
                        int error = frame.getIntValue("error");
                        finishSend(msg, error == 0 ? 1 : -1, error, text);
                    }
                    break;
                }
                case ChatFrames.CHAT:
                case ChatFrames.SIGNAL:
                    onChatMessage(frame);
                    break;
                case ChatFrames.KICKED:
                    loggedIn = false;
                    loginData = null;
                    if (connectCallBack != null) {
                        connectCallBack.onLoginOnOtherClient();
                    }
                    break;
                default:
                    if (frame.getIntValue("push") == 1) {
                        onPush(frame);
                    } else if (!GetService.onAnswer(frame) && chatCallBack != null) {
                        chatCallBack.onJsonMsg(text);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoginAnswer(JSONObject frame) throws RemoteException {
        if (frame.getIntValue("error") != 0) {
            loggedIn = false;
            if (loginCallBack != null) {
                loginCallBack.onLoginFailed();
            }
            return;
        }
        contactVersion = frame.getIntValue("version_id");
        loggedIn = true;
        if (loginCallBack != null) {
            loginCallBack.onLoginSucceed(contactVersion);
        }
        flushUnsent();
        GetService.flushParked();
    }

    private void onChatMessage(JSONObject frame) throws RemoteException {
        String json = AesCrypto.decrypt(frame.getString("body"), ChatConfig.CHAT_AES_KEY);
        if (json == null) {
            return;
        }
        MessageChatBody body = MessageType.parseBody(JSON.parseObject(json));
        SlothMsg msg = new SlothMsg();
        msg.allotBody(body);
        msg.setMsgStatus(1);
        if (frame.getIntValue("type") == ChatFrames.SIGNAL || body.getType() == ChatFrames.SIGNAL) {
            msg.setMsgBigType(ChatFrames.SIGNAL);
            if (chatCallBack != null) {
                chatCallBack.onNewChatMsg(msg);
            }
            return;
        }
        rememberSender(body);
        if (body instanceof MsgRecall) {
            MsgRecall recall = (MsgRecall) body;
            SlothMsg target = ImDbOpera.getInstance().getSlothMsg(recall.getRecall_uuid());
            if (target != null) {
                ImDbOpera.getInstance().deleteSlothMsg(target);
            }
            Intent intent = new Intent(SlothChat.getInstance().getSlothMsgRecallBroAction());
            intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 9021);
            intent.putExtra(SlothChat.BROADCAST_PARAM_ID, msg.getConversationId());
            intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_UUID, recall.getRecall_uuid());
            intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_TOPIC_UUID, msg.getTopicUuid());
            intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_TOPIC_TYPE, msg.getTopicType());
            SlothChat.getInstance().sendBroadCast(intent);
            msg = recall.transferToRemindSloth(msg, false);
        }
        boolean open = openConversationId == msg.getConversationId();
        ImDbOpera.getInstance().insertSlothMsg(msg);
        Conversation conversation = ManagerConversation.getInstance().getConversation(msg.getConversationId());
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversationId(msg.getConversationId());
            conversation.setConvName(body.getNickname());
            conversation.setConvHeadicon(body.getHeadicon());
            conversation.setIsTroop(msg.getIsTroop());
        }
        if (body.getUser_type() > 0) {
            conversation.setMsgType(body.getUser_type());
            conversation.setReserve2(body.getAnchor_type());
        }
        ManagerConversation.getInstance().updateConversationInfo(conversation, msg, open);
        ImDbOpera.getInstance().updateConv(conversation);
        if (chatCallBack != null) {
            chatCallBack.onNewChatMsg(msg);
        }
        SlothChat.getInstance().sendBroadCast(msg.gainSlothMsgBroadCast());
        ManagerConversation.getInstance().sendConvModifyBroadCast(msg.getConversationId());
        if (!open) {
            if (SlothChat.getInstance().getIsRingMask() == 1) {
                SlothChat.getInstance().showNotificationWithoutDefault(true, msg.gainNewSlothMsgNotification(), false, true);
            } else {
                SlothChat.getInstance().showNotification(true, msg.gainNewSlothMsgNotification(), false, true);
            }
        }
    }

    /** A sender who is no friend is kept as a stranger, with the name and avatar the message carries. */
    private void rememberSender(MessageChatBody body) {
        long senderId = body.getSender_id();
        if (senderId <= 0 || senderId == SlothChat.getInstance().getUserId() || MessageType.isTroopBody(body)) {
            return;
        }
        Contact contact = ImDbOpera.getInstance().loadOneContact(senderId);
        if (contact == null && body.getNickname() != null) {
            contact = new Contact(senderId, body.getNickname(), body.getHeadicon());
            contact.setType(AbsContact.TYPE_STRANGER);
            contact.setReserve1(body.getAnchor_type());
            ImDbOpera.getInstance().insertContact(contact);
            ManagerContact.getInstance().addStranger(contact);
        }
    }

    private void onRoomMessage(JSONObject frame) throws RemoteException {
        MessageChatRoomBody body = MessageType.parseRoomBody(frame);
        RoomSlothMsg msg = new RoomSlothMsg();
        msg.allotBody(body);
        msg.setMsgStatus(1);
        if (body instanceof RoomMsgRecall && msg.getIsSend() == 0) {
            RoomMsgRecall recall = (RoomMsgRecall) body;
            Intent intent = new Intent(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
            intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 7021);
            intent.putExtra(SlothChat.BROADCAST_PARAM_ID, msg.getConversationId());
            intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_UUID, recall.getRecall_uuid());
            SlothChat.getInstance().sendBroadCast(intent);
            RoomSlothMsg remind = recall.transferToRemindSloth(msg, false);
            ImDbOpera.getInstance().insertRoomSlothMsg(remind);
        } else if (!(body instanceof RoomMsgRecall)) {
            ImDbOpera.getInstance().insertRoomSlothMsg(msg);
        }
        RoomConversation conversation = ManagerConversation.getInstance().createNewRoomConversation(msg.getConversationId());
        ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, openRoomId == msg.getConversationId() || msg.getIsSend() == 1);
        ImDbOpera.getInstance().updateRoomConv(conversation);
        if (chatCallBack != null) {
            chatCallBack.onNewChatRoomMsg(msg);
        }
        Intent intent = msg.gainSlothMsgBroadCast();
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, 11013);
        SlothChat.getInstance().sendBroadCast(intent);
    }

    /** A change pushed by the server (friend request, troop change): handed to the UI as an async Get. */
    private void onPush(JSONObject frame) throws RemoteException {
        MessageGetBody body = GetService.parseAnswer(frame);
        if (body == null || chatCallBack == null) {
            return;
        }
        SlothGet get = new SlothGet(0);
        get.setBody(body);
        chatCallBack.onAsyncGetMsgRecv(get);
    }
}
