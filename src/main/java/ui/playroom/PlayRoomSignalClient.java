/*
 * Keeps one WebSocket connection for play-room signalling, sends JSON requests over it and turns
 * incoming JSON frames into PlayRoomListener callbacks. Socket creation, connecting, reconnecting
 * and most sends are queued as tasks on the executor started in the constructor, while leaveRoom
 * and sendVideoCall write on the caller's thread. The socket field is shared by those tasks, the
 * connection handler and callers; connect, reconnect and leaveRoom change or use it under the
 * instance lock. Queued sends are dropped while the socket is not connected, so callers connect
 * first and send auth and join requests after the listener reports the connection open;
 * sendJoinRoom also records the room that decides which incoming frames are handled here.
 */
package ui.playroom;

import crypto.AesCrypto;

import android.util.Log;

import chatroom.ChatRoomManager;
import app.chatroom.SerialExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.PlayRoomModel;
import com.elnovio.room.model.RoomMemberModel;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.HashMap;
import java.util.Iterator;

import util.UiUtils;
import app.util.VideoLog;

public class PlayRoomSignalClient {

    /**
     * Replaced by reconnect and cleared by leaveRoom; null until the constructor's queued task
     * runs.
     */
    private WebSocketConnection socket;
    /**
     * Cleared by leaveRoom after its leave message is written.
     */
    private PlayRoomListener listener;
    private final SerialExecutor executor = new SerialExecutor();
	private boolean connected;
	
	/**
	 * Room of the last sendJoinRoom call; while it is 0, every b_type 13 frame is handled here
	 * rather than forwarded.
	 */
	private long currentRoomId;
	private final  String logTag = "PlayRoomSignalClient ";
	
    public PlayRoomSignalClient(PlayRoomListener listener) {
        this.listener = listener;
        executor.start();
        // Socket creation is queued rather than done here, so the socket stays null, and
        // isSocketConnected false, until this task runs.
        executor.execute(new Runnable() {
			@Override
			public void run() {
				socket = new WebSocketConnection();				
			}
			});
    }

    private void sendText(String text) {
    	VideoLog.debug("PlayRoomSignalClient sendTextMessage: "+text);
        // Assumes a socket exists; the queued senders check isSocketConnected first, while
        // leaveRoom and sendVideoCall call this directly.
        socket.sendTextMessage(text);
    }

    public void changeContent(final int bType,final long roomId,final String content,final HashMap params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!isSocketConnected())return;

                JSONObject msg = new JSONObject();
                msg.put("room_id", roomId);
                msg.put("content",content);
                msg.put("b_type", bType);

                // params entries are written after the fixed fields, so a key such as type or
                // room_id in params overwrites the value set above; unlike sendSignal, params must
                // not be null here.
                msg.put("type", 5071);
                Iterator iter = params.keySet().iterator();
                while (iter.hasNext()){
                    String key = (String)iter.next();
                    msg.put(key,params.get(key));
                }
                sendText(msg.toJSONString());
                VideoLog.info("PlayRoomSignalClient changeContent "+msg.toJSONString());
            }
        });
    }

    public void reconnect() {
        // Throttled: a call within 5000 ms of the last accepted one, or any call while connected,
        // does nothing. With lastConnectTime starting at 0 the first call passes unless already
        // connected; a call 3 seconds after an accepted one returns early.
        long currTime = System.currentTimeMillis();
        if (currTime-lastConnectTime < 5000 || isSocketConnected()) {
            return;
        }
        lastConnectTime = currTime;
        executor.execute(()->{
            // The lock keeps leaveRoom from releasing between the released check and installing
            // the new socket; a connected old socket is disconnected before it is dropped.
            synchronized (PlayRoomSignalClient.this) {
                if (released) {
                    return;
                }
                if (socket != null) {
                    if (socket.isConnected()) {
                        try {
                            socket.disconnect();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    socket = null;
                }
                socket = new WebSocketConnection();				
            }

            // Called after the lock is released; connect only queues another task, which checks
            // released again before using the new socket.
            connect();
        });
    }
    /**
     * volatile because reconnect reads and writes it on caller threads.
     */
    private volatile long lastConnectTime = 0;
    /**
     * Set by leaveRoom under the instance lock; a reconnect or connect task that runs afterwards
     * makes or connects no socket.
     */
    private boolean released;

    public void connect(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses whichever socket exists when the task runs, none after leaveRoom. A
                // WebSocketException is only printed; nothing here retries.
                synchronized (PlayRoomSignalClient.this) {
                    if (released) {
                        return;
                    }
                    try {
                        socket.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {
                            @Override
                            public void onOpen() {
                            	connected = true;
                                if (listener != null) {
                                    listener.onConnectionChanged(true);
                                }
                            }

                            @Override
                            public void onClose(int code, String reason) {
                                if (listener != null) {
                                    listener.onConnectionChanged(false);
                                }
                            }

                            @Override
                            public void onTextMessage(String payload) {
                            	VideoLog.debug("PlayRoomSignalClient onTextMessage: "+payload);
                                if (payload != null && payload.length() > 0) {
                                    try {
                                        // Incoming frames are parsed as plain JSON; only the pong
                                        // reply below is AES-encrypted.
                                        JSONObject message = JSON.parseObject(payload);
                                        Object eventType = message.get("type");
                                        // A string type is compared only with ping, which is
                                        // answered and ends handling even if the reply fails; any
                                        // other string type falls through to the numeric parsing
                                        // below.
                                        if (eventType instanceof String) {
                                            if ("ping".equals(message.getString("type"))) {
                                                try {
                                                    socket.sendTextMessage(AesCrypto.encrypt("{\"type\":\"pong\"}", ChatConfig.CHAT_AES_KEY));
                                                    return;
                                                } catch (Exception e) {
                                                    return;
                                                }
                                            }
                                        }
                                        // Falls back to the id of a nested room object when
                                        // room_id is missing or 0; it stays 0 if neither is
                                        // present.
                                        long roomId = message.getLongValue("room_id");
                                        if (roomId == 0) {
                                            ChatRoomModel roomModel = message.getObject("room", ChatRoomModel.class);
                                            if (roomModel != null) {
                                                roomId = roomModel.getId();
                                            }
                                        }
                                        int event = message.getIntValue("type");
                                        int bType = message.getIntValue("b_type");
                                        // Business types other than 13, and type 13 for another room, go to the chat room manager
                                        if (bType > 0 && (bType != 13
                                            || (currentRoomId > 0 && currentRoomId != roomId))) {
                                            // Example: b_type 13 for room 9 while currentRoomId is
                                            // 7 is forwarded with room 9; a forwarded-type frame
                                            // without any room id is dropped.
                                            if (roomId > 0) {
                                                ChatRoomManager.getInstance().dispatchEvent(bType, SessionManager.getInstance().getUserId(), roomId, false);
                                            }
                                            return;
                                        }
                                        long clock = message.getLongValue("clock");
                                        int code = message.getIntValue("code");
                                        // Any nonzero code ends handling after logging, with a
                                        // toast for 2001, so every callback below receives code 0.
                                        if(code!=0){
                                            Log.e(logTag, "onTextMessage error code "+code+ " s:"+payload);
                                            if(code == 2001){
                                                UiUtils.showToast(R.string.qf);
                                            }
                                            return;
                                        }
                                        // Events are split by range and last digit: above 11000,
                                        // digit 2 is an ack and 3 a member message; 10001 to 11000
                                        // are member changes; at most 10000, digits 2 and 3 pick
                                        // the two switches below and other digits are ignored.
                                        // Example: 11012 goes to onRoomAck, 5023 to onMemberInOut.
                                        if (event > 11000) {
                                            if(event%10==2){
                                                listener.onRoomAck(event,bType,code,message.getLongValue("id"));
                                            }else if(event%10==3){
                                                listener.onMemberMessage(event,bType,message.getObject("user", RoomMemberModel.class), message.getString("content"));
                                            }
                                        }else if(event > 10000){
                                            // Only member-change events ending in 3 carry a data
                                            // string; others get an empty params map.
                                            HashMap params = new HashMap();
                                            if(event%10==3){
                                                params.put("data", message.getString("data"));
                                            }
                                            listener.onMemberChanged(event,bType,clock,message.getObject("user", RoomMemberModel.class), params);
                                        }else{
                                            switch(event%10){
                                                case 2:{
                                                    // Several request types sent by this class have a
                                                    // case one higher here: 5021 and 5022, 5031 and
                                                    // 5032, 5071 and 5072, 5081 and 5082. Event numbers
                                                    // with no case are ignored.
                                                    switch(event){
                                                        case 5002:{
                                                            listener.onSessionEnded();
                                                            break;
                                                        }
                                                        case 5012:{
                                                            listener.onRoomCreated(code,bType,message.getObject("room",PlayRoomModel.class));
                                                            break;
                                                        }
                                                        case 5022:{
                                                            listener.onJoinInOut(code,bType,message.getObject("room",ChatRoomModel.class));
                                                            break;
                                                        }
                                                        case 5032:{
                                                            listener.onRoomInfoGot(code,bType,message.getObject("room",PlayRoomModel.class));
                                                            break;
                                                        }
                                                        case 5082:
                                                            listener.onHeartbeat(clock);
                                                            break;
                                                        // 5132 reaches the same onRoomUpdate call as 5042 to
                                                        // 5072.
                                                        case 5132:
                                                            listener.onRoomUpdate(code,event,bType,0);
                                                            break;
                                                        case 5042:
                                                        case 5052:
                                                        case 5062:
                                                        case 5072:{
                                                            listener.onRoomUpdate(code,event,bType,0);
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                case 3:{
                                                    switch(event){
                                                        case 5023:{
                                                            // inout and active count as true only when equal to
                                                            // 1; for example inout 1 with active 0 reports an
                                                            // entry with active false.
                                                            listener.onMemberInOut(bType,message.getObject("user", RoomMemberModel.class),message.getLongValue("host"),message.getIntValue("inout")==1,message.getIntValue("active")==1);
                                                            break;
                                                        }
                                                        case 5043:{
                                                            listener.onMemberKicked(bType,message.getObject("user", RoomMemberModel.class));
                                                            break;
                                                        }
                                                        case 5053:{
                                                            listener.onHostChanged(bType,message.getLongValue("host"));
                                                            break;
                                                        }
                                                        case 5063:{
                                                            listener.onPermissionChanged(bType,message.getIntValue("permission"));
                                                            break;
                                                        }
                                                        case 5073:{
                                                            listener.onRoomMessage(bType, message.getString("content"));
                                                            break;
                                                        }
                                                        case 5093:{
                                                            MsgVideoCall callMsg = message.getObject("content", MsgVideoCall.class);
                                                            RoomMemberModel member = message.getObject("user",RoomMemberModel.class);
                                                            // Both the call content and the sender must parse,
                                                            // or the frame is dropped.
                                                            if(callMsg!=null&&member!=null){
                                                                listener.onVideoCall(bType,member,callMsg);
                                                            }
                                                            break;
                                                        }
                                                        case 5133:{
                                                            listener.onAudioToggled(bType);
                                                            break;
                                                        }
                                                    } 
                                                    break;
                                                }
                                            }
                                        }
                                        // Handled frames return here; an exception while parsing
                                        // or in a callback is printed and the frame is dropped.
                                        return;
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Raw and binary frames are ignored.
                            @Override
                            public void onRawTextMessage(byte[] payload) {
                            }

                            @Override
                            public void onBinaryMessage(byte[] payload) {
                            }
                        });
                    }catch (WebSocketException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
     }
 										
	   /**
	    * Writes the leave message on the caller's thread before the executor is shut down and the
	    * socket disconnected; it reuses type 5021 with inout 0 and no active field. If sending
	    * fails, including when no socket exists, the error is printed and teardown still runs.
	    */
	   public void leaveRoom(int bType, long userId, long roomId) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("type", 5021);
            msg.put("b_type", bType);
            msg.put("user_id", userId);
            msg.put("room_id", roomId);
            msg.put("inout", 0);
            sendText(JSON.toJSONString(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener = null;
        // Any connect or reconnect task that still runs after this sees released and stops, and
        // queued sends find no connected socket.
        executor.shutdown();
        synchronized (this) {
            released = true;
            if (socket != null) {
                socket.disconnect();
            }
            socket = null;
        }
    }
    
    public void sendRoomOperation(final int bType,final long roomId) {
    	executor.execute(new Runnable() {
            @Override
            public void run() {
            	if(!isSocketConnected())return;
            	try{
                JSONObject msg = new JSONObject();
                msg.put("type", 5031);
                msg.put("b_type", bType);
                msg.put("room_id", roomId);
                sendText(JSON.toJSONString(msg));
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
    }

    public void sendRoomControl(final int bType,final long roomId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!isSocketConnected())return;
                try{
                    JSONObject msg = new JSONObject();
                    // Unlike the other queued sends, this message carries no b_type.
                    msg.put("type", 5081);
                    msg.put("room_id", roomId);
                    sendText(JSON.toJSONString(msg));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Reads the socket without the lock; false while it is null, before the constructor's task
	 * runs or after leaveRoom.
	 */
	public boolean isSocketConnected() {
		if(socket!=null){
			return socket.isConnected();
		}
		return false;
	}

    public void sendJoinRoom(final int bType, final long userId, final long roomId, final boolean inout) {
    	// Recorded at once on the caller's thread, so frame routing switches to this room even if
    	// the join send is later skipped for lack of a connection.
    	currentRoomId = roomId;
    	executor.execute(new Runnable() {
            @Override
            public void run() {
            	if(!isSocketConnected())return;
            	try{
                JSONObject msg = new JSONObject();
                msg.put("type", 5021);
                msg.put("b_type", bType);
                msg.put("user_id", userId);
                msg.put("room_id", roomId);
                // true is sent as 1 and false as 0; active is always 1 here, while leaveRoom's
                // message leaves it out.
                msg.put("inout", inout?1:0);
                msg.put("active", 1);
                sendText(JSON.toJSONString(msg));
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
    }

    public void sendAuth(final long userId, final String session) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
            	if(!isSocketConnected())return;
            	try{
                JSONObject msg = new JSONObject();
                msg.put("type", 5001);
                msg.put("user_id", userId);
                msg.put("term_type", 2);
                msg.put("session",session);
                // Sent without logging so the session token stays out of the log
                socket.sendTextMessage(JSON.toJSONString(msg));
                }catch (Exception e){
                	e.printStackTrace();
                }
            }
        });
    }


    /**
     * Generic signal with a caller-chosen type. params may be null, and because they are added
     * last they can overwrite type, b_type, room_id or send_to. A key that is not a String throws
     * ClassCastException, which is printed, and nothing is sent.
     */
    public void sendSignal(final int type, final int bType, final long roomId, final long sendTo, final HashMap params) {
    	executor.execute(new Runnable() {
            @Override
            public void run() {
            	if(!isSocketConnected())return;
            	try{
                JSONObject msg = new JSONObject();
                msg.put("type", type);
                msg.put("b_type", bType);
                msg.put("room_id", roomId);
                msg.put("send_to", sendTo);

                if(params!=null){
                	Iterator iter = params.keySet().iterator();
                	while(iter.hasNext()){
                		String key = (String) iter.next();
                		msg.put(key, params.get(key));
                	}
                }
                sendText(JSON.toJSONString(msg));
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread with no connection check, unlike the queued sends. The
     * MsgVideoCall object is serialized into content and its message type is copied beside it, so
     * a null msgVideoCall throws before anything is sent.
     */
    public void sendVideoCall(int bType,long roomId, long partnerId, MsgVideoCall msgVideoCall) {
        JSONObject msg = new JSONObject();
        msg.put("type", 5091);
        msg.put("b_type", bType);
        msg.put("room_id", roomId);
        msg.put("send_to", partnerId);
        msg.put("content", msgVideoCall);
        msg.put("message_type", msgVideoCall.getMessage_type());
        sendText(JSON.toJSONString(msg));
    }
}
