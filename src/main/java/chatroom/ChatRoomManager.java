package chatroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.CinemaModel;
import com.elnovio.room.model.PlayRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * Chat rooms over the IM connection: JSON frames {type, b_type, room_id, ...} out through
 * SlothChatManager.sendJsonMsg, in through handleJsonMsg. The room protocol is the one the play
 * room speaks: 5011 create, 5021 join/leave (inout), 5031 room info, 5071 room content, 5081
 * heartbeat, 5091 a call signal to one member, 5131 microphone state; the server answers x2 to the
 * sender and broadcasts x3 to the room. Call signals travel as a MsgVideoCall body (type 9071)
 * with the same signal types as over IM.
 */
public class ChatRoomManager {

    /** The key of listeners waiting for a room that is being created. */
    private static final String CREATING = "-1";

    private static ChatRoomManager instance;

    private final Map<String, ChatRoomListener> listeners = new ConcurrentHashMap<>();

    public static synchronized ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    // ---- listeners, by room id ----

    public void addListener(long roomId, ChatRoomListener listener) {
        listeners.put(String.valueOf(roomId), listener);
    }

    public void addRoomListener(long roomId, ChatRoomListener listener) { addListener(roomId, listener); }
    public void setRoomListener(long roomId, ChatRoomListener listener) { addListener(roomId, listener); }
    public void joinRoom(long roomId, ChatRoomListener listener) { addListener(roomId, listener); }

    public void removeListener(String roomId) {
        listeners.remove(roomId);
    }

    public void removeRoomListener(String roomId) { removeListener(roomId); }
    public void leaveRoom(String roomId) { removeListener(roomId); }

    // ---- room frames ----

    private boolean send(JSONObject frame) {
        String json = frame.toJSONString();
        Logger.log("chatroom send %s", json);
        return SlothChatManager.getInstance().sendJsonMsg(json);
    }

    private static JSONObject frame(int type, int bType, long roomId) {
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("b_type", bType);
        o.put("room_id", roomId);
        return o;
    }

    /** Joins (in) or leaves a room as the given user. */
    public void joinRoom(int bType, long userId, long roomId, boolean in) {
        JSONObject o = frame(5021, bType, roomId);
        o.put("user_id", userId);
        o.put("inout", in ? 1 : 0);
        o.put("active", 1);
        send(o);
    }

    public void quitRoom(int bType, long userId, long roomId, boolean in) { joinRoom(bType, userId, roomId, in); }
    public void closeRoom(int bType, long userId, long roomId, boolean in) { joinRoom(bType, userId, roomId, in); }
    /** The wall page's member state: it came online by entering the room (enterRoom); going offline leaves it. */
    public void setMemberOnline(int bType, long userId, long roomId, boolean in) {
        if (!in) joinRoom(bType, userId, roomId, false);
    }
    public void updateRoomMember(int bType, long userId, long roomId, boolean in) { joinRoom(bType, userId, roomId, in); }
    public void sendRoomRequest(int bType, long userId, long roomId, boolean in) { joinRoom(bType, userId, roomId, in); }
    public void dispatchEvent(int bType, long userId, long roomId, boolean in) { joinRoom(bType, userId, roomId, in); }

    /** This user leaves the room. */
    public void leaveRoom(int bType, long roomId) {
        joinRoom(bType, SessionManager.getInstance().getUserId(), roomId, false);
    }

    /** Asks for the room's state and members (answered by onRoomInfoGot). */
    public void requestRoomInfo(int bType, long roomId) {
        send(frame(5031, bType, roomId));
    }

    public void getRoomInfo(int bType, long roomId) { requestRoomInfo(bType, roomId); }
    /** This user joins the room (answered by onJoinInOut). */
    public void enterRoom(int bType, long roomId) { joinRoom(bType, SessionManager.getInstance().getUserId(), roomId, true); }
    public void setRoomState(int bType, long roomId) { requestRoomInfo(bType, roomId); }

    /** The listener hears about the next room this user creates (createRoomWithParams). */
    public void createRoom(int key, ChatRoomListener listener) {
        listeners.put(String.valueOf(key), listener);
    }

    /**
     * Creates a room of bType: mode 0 two-person, 1 more; content is what the room shows (a
     * movie or game as JSON).
     */
    public void createRoomWithParams(int bType, int mode, int maxMember, String content) {
        JSONObject o = frame(5011, bType, 0);
        o.put("mode", mode);
        o.put("max_member", maxMember);
        o.put("content", content);
        o.put("user_id", SessionManager.getInstance().getUserId());
        send(o);
    }

    public void sendCustomMessage(int bType, int mode, int maxMember, String content) {
        createRoomWithParams(bType, mode, maxMember, content);
    }

    /** A message of type code to the room (sendTo 0) or one member, with its fields. */
    public void sendMessage(int code, int bType, long roomId, long sendTo, Map fields) {
        JSONObject o = frame(code, bType, roomId);
        o.put("send_to", sendTo);
        o.put("user_id", SessionManager.getInstance().getUserId());
        if (fields != null) {
            for (Object key : fields.keySet()) {
                o.put(String.valueOf(key), fields.get(key));
            }
        }
        send(o);
    }

    public void sendKeepAlive(int bType, long userId, long roomId) {
        JSONObject o = frame(5081, bType, roomId);
        o.put("user_id", userId);
        send(o);
    }

    public void setMicrophoneMuted(int bType, long roomId, boolean mute) {
        JSONObject o = frame(5131, bType, roomId);
        o.put("user_id", SessionManager.getInstance().getUserId());
        o.put("mute", mute ? 1 : 0);
        send(o);
    }

    // ---- call signals to one member ----

    private static JSONObject call(int bType, long to, int signal) {
        JSONObject c = new JSONObject();
        c.put("type", 9071);
        c.put("signal_type", signal);
        c.put("business_type", bType);
        c.put("sender_id", SessionManager.getInstance().getUserId());
        c.put("receiver_id", to);
        c.put("timestamp", System.currentTimeMillis());
        return c;
    }

    private void sendCall(int bType, long roomId, long to, JSONObject call) {
        JSONObject o = frame(5091, bType, roomId);
        o.put("user_id", SessionManager.getInstance().getUserId());
        o.put("send_to", to);
        o.put("message_type", 7017);
        o.put("content", call);
        send(o);
    }

    public void startCall(int bType, long roomId, long to, boolean share, long multiRoomId) {
        JSONObject c = call(bType, to, 104);
        c.put("message_type", 7017);
        c.put("is_agree", share ? 1 : 0);
        c.put("multiRoomId", multiRoomId);
        c.put("userAuto", 1);
        sendCall(bType, roomId, to, c);
    }

    public void sendCallAnswer(int bType, long roomId, long to, boolean agree, long multiRoomId) {
        JSONObject c = call(bType, to, 105);
        c.put("message_type", 7017);
        c.put("is_agree", agree ? 1 : 0);
        c.put("multiRoomId", multiRoomId);
        sendCall(bType, roomId, to, c);
    }

    private void sendSdp(int bType, long roomId, long to, int signal, String content, int rtcType, boolean exchange) {
        JSONObject c = call(bType, to, signal);
        c.put("content", content);
        c.put("rtc_type", rtcType);
        c.put("exchange", exchange ? 1 : 0);
        sendCall(bType, roomId, to, c);
    }

    public void sendOffer(int bType, long roomId, long to, String sdp, int rtcType, boolean exchange) {
        sendSdp(bType, roomId, to, 100, sdp, rtcType, exchange);
    }

    public void sendAnswer(int bType, long roomId, long to, String sdp, int rtcType, boolean exchange) {
        sendSdp(bType, roomId, to, 101, sdp, rtcType, exchange);
    }

    public void sendIceCandidate(int bType, long roomId, long to, String candidateJson, int rtcType, boolean exchange) {
        sendSdp(bType, roomId, to, 102, candidateJson, rtcType, exchange);
    }

    public void sendCallEnd(int bType, long roomId, long to, long length) {
        JSONObject c = call(bType, to, 103);
        c.put("length", length);
        sendCall(bType, roomId, to, c);
    }

    public void cancelCall(int bType, long roomId, long to) {
        JSONObject c = call(bType, to, 106);
        c.put("message_type", 7017);
        sendCall(bType, roomId, to, c);
    }

    public void sendRatioUpdate(int bType, long roomId, long to) {
        sendCall(bType, roomId, to, call(bType, to, 108));
    }

    public void sendCallStatus(int bType, long roomId, long to, boolean agree) {
        JSONObject c = call(bType, to, 109);
        c.put("is_agree", agree ? 1 : 0);
        sendCall(bType, roomId, to, c);
    }

    public void sendCameraState(int bType, long roomId, long to, boolean open) {
        sendCall(bType, roomId, to, call(bType, to, open ? 111 : 110));
    }

    public void sendVideoState(int bType, long roomId, long to, boolean open) {
        sendCall(bType, roomId, to, call(bType, to, open ? 112 : 113));
    }

    public void sendGift(int bType, long roomId, long to, String gift) {
        JSONObject c = call(bType, to, 150);
        c.put("content", gift);
        sendCall(bType, roomId, to, c);
    }

    public void sendRoomStatus(int bType, long roomId, long to, String status) {
        JSONObject c = call(bType, to, 170);
        c.put("content", status);
        sendCall(bType, roomId, to, c);
    }

    public void sendHangUp(int bType, long roomId, long to) {
        sendCall(bType, roomId, to, call(bType, to, 180));
    }

    // ---- incoming ----

    private static ChatRoomModel parseRoom(JSONObject frame, int bType) {
        JSONObject room = frame.getJSONObject("room");
        if (room == null) {
            return null;
        }
        if (bType == 1) {
            return room.toJavaObject(CinemaModel.class);
        }
        if (bType == 13) {
            return room.toJavaObject(PlayRoomModel.class);
        }
        return room.toJavaObject(ChatRoomModel.class);
    }

    /** A room frame from the IM connection: handed to the listeners of its room. */
    public void handleJsonMsg(String json) {
        JSONObject o;
        try {
            o = JSON.parseObject(json);
        } catch (Exception e) {
            Logger.error("chatroom: unreadable frame %s", json);
            return;
        }
        if (o == null) {
            return;
        }
        int type = o.getIntValue("type");
        long self = SessionManager.getInstance().getUserId();
        if (type % 10 == 1 && type < 12000) {
            // Another member's request relayed as it was sent counts as the room's broadcast of
            // it; this user's own request coming back is not news.
            if (o.getLongValue("user_id") == self || o.getLongValue("sender_id") == self) {
                return;
            }
            type += 2;
        }
        int bType = o.getIntValue("b_type");
        int code = o.getIntValue("code");
        long clock = o.getLongValue("clock");
        ChatRoomModel room = parseRoom(o, bType);
        long roomId = o.getLongValue("room_id");
        if (roomId == 0 && room != null) {
            roomId = room.getId();
        }
        RoomMemberModel member = o.getObject("user", RoomMemberModel.class);
        if (member == null && o.getLongValue("user_id") > 0) {
            member = new RoomMemberModel();
            member.setUserId(o.getLongValue("user_id"));
        }
        if (type == 6022 || type == 6032 || type == 6003) { // the charge replies (seq, data) and the bid push
            app.call2.SynchChargeManager.getInstance().onRoomMessage(o.containsKey("seq") ? o.getIntValue("seq") : code, type, member,
                    o.containsKey("data") ? o.getJSONObject("data") : o);
        }

        List<ChatRoomListener> targets = new ArrayList<>();
        ChatRoomListener byRoom = listeners.get(String.valueOf(roomId));
        if (byRoom != null) {
            targets.add(byRoom);
        }
        if (type == 5012) {
            ChatRoomListener creating = listeners.remove(CREATING);
            if (creating != null && creating != byRoom) {
                targets.add(creating);
            }
        }
        for (ChatRoomListener l : targets) {
            CallEventListener events = l instanceof CallEventListener ? (CallEventListener) l : null;
            switch (type) {
                case 5002:
                    l.onRoomEnded(bType);
                    break;
                case 5012:
                    l.onRoomCreated(code, bType, room);
                    break;
                case 5022:
                    l.onJoinInOut(code, bType, room);
                    break;
                case 5032:
                    l.onRoomInfoGot(code, bType, room);
                    if (room != null) {
                        HashMap members = new HashMap();
                        if (room.getMembers() != null) {
                            for (RoomMemberModel m : room.getMembers()) {
                                members.put(m.getUserId(), m);
                            }
                        }
                        l.onRoomMembersGot(bType, code, roomId, room.getOwner(), members);
                    }
                    break;
                case 5023: {
                    boolean in = o.getIntValue("inout") == 1;
                    boolean active = o.getIntValue("active") == 1;
                    l.onMemberOnlineChanged(bType, member, clock, in, active);
                    if (!in) {
                        l.onMemberLeft(bType, member);
                    }
                    if (events != null) {
                        events.onMemberInOut(code, member, clock, in, member != null && member.getUserId() == self);
                    }
                    break;
                }
                case 5073:
                    l.onRoomMessage(bType, o.getString("content"));
                    break;
                case 5082:
                    l.onRoomNotified(clock);
                    break;
                case 5093: {
                    MsgVideoCall callMsg = o.getObject("content", MsgVideoCall.class);
                    if (callMsg != null) {
                        l.onSignalReceived(bType, member, callMsg);
                        if (events != null) {
                            events.onVideoCall(type, member, callMsg);
                        }
                    }
                    break;
                }
                default:
                    dispatchOther(l, events, o, type, bType, code, clock, member);
            }
        }
    }

    /** Frames of a room's own kinds: x2 acknowledges this user's message, x3 is a member's. */
    private void dispatchOther(ChatRoomListener l, CallEventListener events, JSONObject o, int type, int bType,
                               int code, long clock, RoomMemberModel member) {
        String content = o.containsKey("content") ? o.getString("content") : o.getString("data");
        if (type % 10 == 3) {
            GiftDataModel gift = o.containsKey("gift") ? o.getObject("gift", GiftDataModel.class) : null;
            if (gift != null) {
                l.onGiftReceived(bType, member, gift);
            } else {
                l.onMemberEvent(bType, type, member, content);
            }
        } else if (type % 10 == 2 && code != 0) {
            l.onRoomResult(bType, code, type, o.getLongValue("room_id"));
        }
        if (events == null) {
            return;
        }
        if (code != 0) {
            events.onError(code, o.getString("msg"));
        } else if (type % 10 == 2) {
            events.onMessageStatus(o.getIntValue("id"), type, member == null ? 0 : (int) member.getUserId(), clock);
        } else if (type > 11000) {
            events.onTextMessage(type, o.getIntValue("text_type"), member, content);
        } else {
            HashMap extra = new HashMap();
            for (Map.Entry<String, Object> e : o.entrySet()) {
                extra.put(e.getKey(), e.getValue());
            }
            events.onMemberEvent(code, type, clock, member, extra);
        }
    }
}
