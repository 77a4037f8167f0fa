package com.elnovio.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.im.chat.AbsContact;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.IGetInterface;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.MessageGetBody;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.AddGroupRecv;
import com.elnovio.im.chat.recvbodys.get.AgreeAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.BlockStateRecv;
import com.elnovio.im.chat.recvbodys.get.AgreeUserToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.elnovio.im.chat.recvbodys.get.AlterGroupNameRecv;
import com.elnovio.im.chat.recvbodys.get.AlterRemarkInTroopRecv;
import com.elnovio.im.chat.recvbodys.get.CreateNewTroopRecv;
import com.elnovio.im.chat.recvbodys.get.DeleTroopMemberRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriGroupRecv;
import com.elnovio.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.GetAllFriendRecv;
import com.elnovio.im.chat.recvbodys.get.GetAllTmsRecv;
import com.elnovio.im.chat.recvbodys.get.GetContactIncreRecv;
import com.elnovio.im.chat.recvbodys.get.GetOfflineMsgRecv;
import com.elnovio.im.chat.recvbodys.get.MoveFriGroupRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseAddFriResultRecv;
import com.elnovio.im.chat.recvbodys.get.RefuseToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.RequestAddFriRecv;
import com.elnovio.im.chat.recvbodys.get.RequestToTroopRecv;
import com.elnovio.im.chat.recvbodys.get.SearchFriRecv;
import com.elnovio.im.chat.recvbodys.get.SearchTroopRecv;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.im.table.Troop;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import crypto.AesCrypto;

/**
 * Requests and answers over the chat connection (friends, groups, troops, searches, the full and
 * incremental contact loads, offline messages). An answer that changes contacts or troops is
 * written to the database before the caller's IGetCallBack hears it.
 */
public class GetService extends Service {
    private static final long ANSWER_TIMEOUT_MS = 15000;
    /** Send failed: no chat connection. */
    public static final int ERROR_NOT_CONNECTED = 1;
    /** No answer in time. */
    public static final int ERROR_TIMEOUT = 408;

    private static final Map<Integer, Class<? extends MessageGetBody>> ANSWERS = new HashMap<>();

    static {
        ANSWERS.put(9001, GetAllFriendRecv.class);
        ANSWERS.put(9002, GetAllTmsRecv.class);
        ANSWERS.put(9003, SearchFriRecv.class);
        ANSWERS.put(9004, GetContactIncreRecv.class);
        ANSWERS.put(9005, RequestAddFriRecv.class);
        ANSWERS.put(9006, GetOfflineMsgRecv.class);
        ANSWERS.put(9007, AgreeAddFriRecv.class);
        ANSWERS.put(9009, RefuseAddFriResultRecv.class);
        ANSWERS.put(9011, DeleteFriResultRecv.class);
        ANSWERS.put(9013, AlterFriRemarkRecv.class);
        ANSWERS.put(9031, AddGroupRecv.class);
        ANSWERS.put(9033, AlterGroupNameRecv.class);
        ANSWERS.put(9035, DeleteFriGroupRecv.class);
        ANSWERS.put(9037, MoveFriGroupRecv.class);
        ANSWERS.put(9041, CreateNewTroopRecv.class);
        ANSWERS.put(9043, SearchTroopRecv.class);
        ANSWERS.put(9045, RequestToTroopRecv.class);
        ANSWERS.put(9047, AgreeUserToTroopRecv.class);
        ANSWERS.put(9049, RefuseToTroopRecv.class);
        ANSWERS.put(9051, DeleTroopMemberRecv.class);
        ANSWERS.put(9053, AlterRemarkInTroopRecv.class);
        // pushed by the server
        ANSWERS.put(8003, RequestAddFriRecv.class);
        ANSWERS.put(8007, AgreeAddFriRecv.class);
        ANSWERS.put(8009, RefuseAddFriResultRecv.class);
        ANSWERS.put(8011, RequestToTroopRecv.class);
        ANSWERS.put(8013, AgreeUserToTroopRecv.class);
        ANSWERS.put(8017, RefuseToTroopRecv.class);
        ANSWERS.put(9010, DeleteFriResultRecv.class);
        ANSWERS.put(9052, DeleTroopMemberRecv.class);
        ANSWERS.put(8035, BlockStateRecv.class);
        ANSWERS.put(9058, BlockStateRecv.class);
    }

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private static final Map<String, IGetCallBack> waiting = new ConcurrentHashMap<>();
    private static final Map<String, SlothGet> parked = new ConcurrentHashMap<>();
    private static volatile IGetCallBack globalCallBack;

    private final IGetInterface.Stub binder = new IGetInterface.Stub() {
        @Override
        public void cancelGetMsg(String msgId) {
            if (msgId != null) {
                waiting.remove(msgId);
                parked.remove(msgId);
            }
        }

        @Override
        public void sendGetMsg(SlothGet get) {
            send(get, null);
        }

        @Override
        public void sendMsgToGetService(SlothGet get, IGetCallBack callBack) {
            send(get, callBack);
        }

        @Override
        public void setGetCallBack(IGetCallBack callBack) {
            globalCallBack = callBack;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Sends a request; while the connection is still logging in it waits (parked) until login.
     * Without a running CoreService the caller hears ERROR_NOT_CONNECTED.
     */
    static void send(final SlothGet get, IGetCallBack callBack) {
        if (get == null || get.getBody() == null) {
            return;
        }
        final String uuid = get.getUuid();
        waiting.put(uuid, callBack != null ? callBack : NO_CALLBACK);
        CoreService core = CoreService.get();
        if (core == null) {
            fail(uuid, ERROR_NOT_CONNECTED);
            return;
        }
        if (!core.isLoggedIn()) {
            parked.put(uuid, get);
        } else if (!core.sendText(frame(get))) {
            fail(uuid, ERROR_NOT_CONNECTED);
            return;
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                parked.remove(uuid);
                fail(uuid, ERROR_TIMEOUT);
            }
        }, ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private static final IGetCallBack NO_CALLBACK = new IGetCallBack.Default();

    private static String frame(SlothGet get) {
        JSONObject frame = new JSONObject();
        frame.put("type", get.getBody().getType());
        frame.put("uuid", get.getUuid());
        frame.put("body", get.getBodyAesString());
        return frame.toJSONString();
    }

    /** Sends the requests made while logging in (CoreService, after login). */
    static void flushParked() {
        CoreService core = CoreService.get();
        for (String uuid : parked.keySet()) {
            SlothGet get = parked.remove(uuid);
            if (get != null && (core == null || !core.sendText(frame(get)))) {
                fail(uuid, ERROR_NOT_CONNECTED);
            }
        }
    }

    /** The connection dropped: every request still waiting fails. */
    static void connectionLost() {
        for (String uuid : waiting.keySet()) {
            if (!parked.containsKey(uuid)) {
                fail(uuid, ERROR_NOT_CONNECTED);
            }
        }
    }

    private static void fail(String uuid, int code) {
        IGetCallBack callBack = waiting.remove(uuid);
        if (callBack == null) {
            return;
        }
        try {
            try {
                callBack.onSyncGetMsgSendFailed(code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (globalCallBack != null) {
                globalCallBack.onSyncGetMsgSendFailed(code);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** The answer body of a frame (decrypted, as the class of its type); null for an unknown type. */
    static MessageGetBody parseAnswer(JSONObject frame) {
        Class<? extends MessageGetBody> cls = ANSWERS.get(frame.getIntValue("type"));
        if (cls == null) {
            return null;
        }
        String json = frame.getString("body");
        if (json != null && !json.startsWith("{")) {
            json = AesCrypto.decrypt(json, ChatConfig.CHAT_AES_KEY);
        }
        MessageGetBody body = json == null ? null : JSON.parseObject(json, cls);
        if (body == null) {
            return null;
        }
        body.setType(frame.getIntValue("type"));
        if (frame.getString("uuid") != null) {
            body.setUuid(frame.getString("uuid"));
        }
        if (frame.containsKey("error")) {
            body.setError(frame.getIntValue("error"));
        }
        return body;
    }

    /** Hands an answer to the request waiting for it; false when no request waits for this frame. */
    static boolean onAnswer(JSONObject frame) {
        String uuid = frame.getString("uuid");
        IGetCallBack callBack = uuid == null ? null : waiting.remove(uuid);
        if (callBack == null) {
            return false;
        }
        MessageGetBody body = parseAnswer(frame);
        try {
            if (body == null) {
                callBack.onSyncGetMsgSendFailed(frame.getIntValue("error"));
                return true;
            }
            store(body);
            SlothGet answer = new SlothGet(0);
            answer.setBody(body);
            try {
                callBack.onSyncGetMsgRecv(answer);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (globalCallBack != null) {
                globalCallBack.onSyncGetMsgRecv(answer);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Writes what an answer changed into the database and the contact caches. */
    static void store(MessageGetBody body) {
        if (body.getError() != 0) {
            return;
        }
        ImDbOpera db = ImDbOpera.getInstance();
        if (body instanceof GetAllFriendRecv) {
            GetAllFriendRecv r = (GetAllFriendRecv) body;
            db.replaceFriends(r.getFriends(), r.getGroups());
            ManagerContact.getInstance().initFriends();
        } else if (body instanceof GetContactIncreRecv) {
            GetContactIncreRecv r = (GetContactIncreRecv) body;
            db.replaceFriends(r.getFriends(), r.getGroups());
            db.updateVersionCode(r.getVersion_id());
            ManagerContact.getInstance().initFriends();
        } else if (body instanceof GetAllTmsRecv) {
            GetAllTmsRecv r = (GetAllTmsRecv) body;
            db.replaceTroops(r.getTroops(), r.getMembers());
            ManagerContact.getInstance().initFriends();
        } else if (body instanceof AgreeAddFriRecv) {
            Contact friend = ((AgreeAddFriRecv) body).getFriend();
            if (friend != null) {
                friend.setType(AbsContact.TYPE_FRI);
                friend.updateNickPingYin(friend.getNickname());
                db.insertContact(friend);
            }
        } else if (body instanceof CreateNewTroopRecv) {
            CreateNewTroopRecv r = (CreateNewTroopRecv) body;
            if (r.getTroop() != null) {
                db.updateTroop(r.getTroop());
                db.updateTroopMembers(r.getTroop_id(), r.getMembers());
                ManagerContact.getInstance().updateOneTroopCache(r.getTroop_id());
            }
        } else if (body instanceof AgreeUserToTroopRecv) {
            AgreeUserToTroopRecv r = (AgreeUserToTroopRecv) body;
            if (r.getTroop() != null) {
                db.updateTroop(r.getTroop());
                db.updateTroopMembers(r.getTroop_id(), r.getMembers());
                ManagerContact.getInstance().updateOneTroopCache(r.getTroop_id());
            }
        } else if (body instanceof DeleteFriResultRecv) {
            DeleteFriResultRecv r = (DeleteFriResultRecv) body;
            Contact c = db.loadOneContact(r.getFriend_id());
            if (c != null) {
                c.setType(AbsContact.TYPE_STRANGER);
                db.insertContact(c);
            }
        } else if (body instanceof AddGroupRecv) {
            AddGroupRecv r = (AddGroupRecv) body;
            db.updateFriendGroup(new FriendGroup(r.getGroupId(), r.getGroupName(), r.getPosition()));
        } else if (body instanceof AlterGroupNameRecv) {
            AlterGroupNameRecv r = (AlterGroupNameRecv) body;
            FriendGroup group = ManagerContact.allFrendGroups.get(r.getGroupId());
            if (group != null) {
                group.setGroupName(r.getGroupNewName());
                db.updateFriendGroup(group);
            }
        } else if (body instanceof DeleteFriGroupRecv) {
            db.deleteFriendGroup(((DeleteFriGroupRecv) body).getGroupId());
        } else if (body instanceof MoveFriGroupRecv) {
            db.updateVersionCode(((MoveFriGroupRecv) body).getVersion_id());
        } else if (body instanceof DeleTroopMemberRecv) {
            DeleTroopMemberRecv r = (DeleTroopMemberRecv) body;
            db.deleteTroopMember(r.getTroop_id(), r.getMember_id());
        } else if (body instanceof AlterRemarkInTroopRecv) {
            AlterRemarkInTroopRecv r = (AlterRemarkInTroopRecv) body;
            Troop troop = db.loadOneTroop(r.getTroop_id());
            if (troop != null) {
                troop.setNameInTroop(r.getNew_name_in_troop());
                db.updateTroop(troop);
            }
        }
    }
}
