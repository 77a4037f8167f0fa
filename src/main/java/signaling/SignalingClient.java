package signaling;

import android.util.Log;

import app.chatroom.SerialExecutor;
import app.cinema.CinemaCallback;
import crypto.AesCrypto;
import util.UiUtils;
import app.util.VideoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.RoomMemberModel;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.HashMap;
import java.util.Map;

/**
 * Room signalling of the music room, the workbench and the cinema over the room WebSocket
 * (ChatConfig.ROOM_CHAT_DOMAIN), JSON text frames: the same wire protocol as PlayRoomSignalClient,
 * for every business type. Connecting and sends run in order on one SerialExecutor, whose thread
 * also receives the callbacks. Rooms are read as CinemaModel, the room type every caller of these
 * business types keeps.
 */
public class SignalingClient {

    private static final String TAG = "SignalingClient";

    private final SerialExecutor executor = new SerialExecutor();
    private volatile CinemaCallback callback;
    private volatile WebSocketConnection socket;
    private volatile long lastConnectTime;

    public SignalingClient(CinemaCallback callback) {
        this.callback = callback;
        executor.start();
    }

    public void connect() {
        executor.execute(this::openSocket);
    }

    public boolean isConnected() {
        WebSocketConnection s = socket;
        return s != null && s.isConnected();
    }

    /** Reconnects at most once in 5 seconds, and only while not connected. */
    public void reconnect() {
        long now = System.currentTimeMillis();
        if (now - lastConnectTime < 5000 || isConnected()) {
            return;
        }
        lastConnectTime = now;
        executor.execute(() -> {
            WebSocketConnection old = socket;
            socket = null;
            if (old != null) {
                old.disconnect();
            }
            openSocket();
        });
    }

    private void openSocket() {
        if (callback == null) {
            return;
        }
        final WebSocketConnection s = new WebSocketConnection();
        socket = s;
        try {
            s.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {
                @Override
                public void onOpen() {
                    CinemaCallback c = callback;
                    if (c != null && socket == s) {
                        c.setSpeakerOn(true);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    CinemaCallback c = callback;
                    if (c != null && socket == s) {
                        c.setSpeakerOn(false);
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    if (socket == s) {
                        dispatch(payload);
                    }
                }

                @Override
                public void onRawTextMessage(byte[] payload) {
                }

                @Override
                public void onBinaryMessage(byte[] payload) {
                }
            });
        } catch (WebSocketException e) {
            Log.e(TAG, "connect", e);
        }
    }

    /** 5001 */
    public void login(long userId, String session) {
        JSONObject msg = new JSONObject();
        msg.put("type", 5001);
        msg.put("user_id", userId);
        msg.put("term_type", 2);
        msg.put("session", session);
        send(msg, false);
    }

    /** 5031 */
    public void getRoomInfo(int bType, long roomId) {
        send(roomMessage(5031, bType, roomId), true);
    }

    /** 5021 */
    public void joinRoom(int bType, long userId, long roomId, boolean in) {
        JSONObject msg = roomMessage(5021, bType, roomId);
        msg.put("user_id", userId);
        msg.put("inout", in ? 1 : 0);
        msg.put("active", 1);
        send(msg, true);
    }

    /** 5021 with inout 0, then the client is closed for good. */
    public void leaveRoom(int bType, long userId, long roomId) {
        JSONObject msg = roomMessage(5021, bType, roomId);
        msg.put("user_id", userId);
        msg.put("inout", 0);
        send(msg, true);
        callback = null;
        executor.execute(() -> {
            WebSocketConnection s = socket;
            socket = null;
            if (s != null) {
                s.disconnect();
            }
        });
        executor.shutdown();
    }

    /** 5041: the owner removes a member. */
    public void kickMember(int bType, long userId, long roomId) {
        JSONObject msg = roomMessage(5041, bType, roomId);
        msg.put("user_id", userId);
        send(msg, true);
    }

    /** 5081: asks for the server clock (answered by 5082). */
    public void syncTime(int bType, long roomId) {
        send(roomMessage(5081, bType, roomId), true);
    }

    /** 5091: a call signal for one member. */
    public void sendRtcSignal(int bType, long roomId, long sendTo, MsgVideoCall call) {
        JSONObject msg = roomMessage(5091, bType, roomId);
        msg.put("send_to", sendTo);
        msg.put("content", call);
        msg.put("message_type", call.getMessage_type());
        send(msg, true);
    }

    /** 5101: a gift to the room (sendTo 0) or a member. */
    public void sendGift(int bType, long roomId, long sendTo, GiftDataModel gift) {
        JSONObject msg = roomMessage(5101, bType, roomId);
        msg.put("send_to", sendTo);
        msg.put("gift", gift);
        send(msg, true);
    }

    /** 5131: the owner, back in a room that others hold, takes the host role again. */
    public void notifyRoom(int bType, long roomId) {
        send(roomMessage(5131, bType, roomId), true);
    }

    /** A room command or message of any type; params go in at the top level (may be null). */
    public void sendCommand(int type, int bType, long roomId, long sendTo, HashMap params) {
        JSONObject msg = roomMessage(type, bType, roomId);
        msg.put("send_to", sendTo);
        if (params != null) {
            for (Object key : params.keySet()) {
                msg.put(String.valueOf(key), params.get(key));
            }
        }
        send(msg, true);
    }

    private static JSONObject roomMessage(int type, int bType, long roomId) {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("b_type", bType);
        msg.put("room_id", roomId);
        return msg;
    }

    private void send(final JSONObject msg, final boolean log) {
        executor.execute(() -> {
            WebSocketConnection s = socket;
            if (s == null || !s.isConnected()) {
                return;
            }
            String text = JSON.toJSONString(msg);
            if (log) {
                VideoLog.debug("SignalingClient send: " + text);
            }
            s.sendTextMessage(text);
        });
    }

    void dispatch(String payload) {
        CinemaCallback c = callback;
        if (c == null || payload == null || payload.isEmpty()) {
            return;
        }
        try {
            JSONObject message = JSON.parseObject(payload);
            if (message.get("type") instanceof String) {
                if ("ping".equals(message.getString("type"))) {
                    WebSocketConnection s = socket;
                    if (s != null) {
                        s.sendTextMessage(AesCrypto.encrypt("{\"type\":\"pong\"}", ChatConfig.CHAT_AES_KEY));
                    }
                }
                return;
            }
            int event = message.getIntValue("type");
            int bType = message.getIntValue("b_type");
            int code = message.getIntValue("code");
            long clock = message.getLongValue("clock");
            if (code != 0) {
                Log.e(TAG, "error code " + code + " " + payload);
                if (code == 2001) {
                    UiUtils.showToast(R.string.qf);
                }
                if (event == 5102) {
                    c.onGiftSent(bType, code, message.getObject("user", RoomMemberModel.class), message.getObject("gift", GiftDataModel.class));
                }
                return;
            }
            RoomMemberModel user = message.getObject("user", RoomMemberModel.class);
            if (event > 11000) {
                if (event % 10 == 2) {
                    c.onRoomAck(event, bType, code, message.getLongValue("id"));
                } else if (event % 10 == 3) {
                    c.onMemberMessage(event, bType, user, message.getString("content"));
                }
                return;
            }
            if (event > 10000) {
                // The whole message goes along, so fields other than "data" (the workbench's
                // board state) reach the listener too.
                HashMap<String, Object> params = new HashMap<>();
                if (event % 10 == 3) {
                    for (Map.Entry<String, Object> e : message.entrySet()) {
                        params.put(e.getKey(), e.getValue());
                    }
                    params.put("data", message.getString("data"));
                }
                c.onMemberChanged(event, bType, clock, user, params);
                return;
            }
            switch (event) {
                case 5002: c.onHangUp(); break;
                case 5012: c.onRoomCreated(code, bType, message.getObject("room", CinemaModel.class)); break;
                case 5022: c.onJoinInOut(code, bType, message.getObject("room", CinemaModel.class)); break;
                case 5032: c.onRoomInfoGot(code, bType, message.getObject("room", CinemaModel.class)); break;
                case 5082: c.onHeartbeat(clock); break;
                case 5042: case 5052: case 5062: case 5072: case 5132:
                    c.onRoomUpdate(code, event, bType, 0); break;
                case 5023:
                    c.onMemberInOut(bType, user, message.getLongValue("host"), message.getIntValue("inout") == 1, message.getIntValue("active") == 1);
                    break;
                case 5043: c.onMemberKicked(bType, user); break;
                case 5053: c.onHostChanged(bType, message.getLongValue("host")); break;
                case 5063: c.onPermissionChanged(bType, message.getIntValue("permission")); break;
                case 5073: c.onRoomMessage(bType, message.getString("content")); break;
                case 5093: {
                    MsgVideoCall call = message.getObject("content", MsgVideoCall.class);
                    if (call != null && user != null) {
                        c.onVideoCall(bType, user, call);
                    }
                    break;
                }
                case 5102: c.onGiftSent(bType, code, user, message.getObject("gift", GiftDataModel.class)); break;
                case 5103: c.onGiftReceived(bType, user, message.getObject("gift", GiftDataModel.class)); break;
                case 5133: c.onAudioToggled(bType); break;
                default: break;
            }
        } catch (Exception e) {
            Log.e(TAG, "dispatch " + payload, e);
        }
    }
}
