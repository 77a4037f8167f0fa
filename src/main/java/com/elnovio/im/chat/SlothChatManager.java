/*
 * Runs one app-side manager that starts and binds two background services, a chat service and a
 * get (request) service, registers AIDL callbacks on them and routes incoming chat, room, signal
 * and JSON frames into the conversation cache. Outgoing chat and room messages go through the chat
 * binding. While that binding is down they are parked in static Hashtables, and one pending get is
 * held, until login or reconnection flushes them. A successful login drives database setup. A
 * local contact version of exactly -1 starts a full friends-and-groups load from the server, and
 * any other value starts an incremental request. Bind progress lives in chatBindState, and a
 * 10-second window decides when a stalled bind may be retried.
 */
package com.elnovio.im.chat;

import app.video.SynchStats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.im.chat.chatbodys.MsgRemind;
import com.elnovio.im.chat.chatroombodys.RoomMsgRemind;
import com.elnovio.im.chat.recvbodys.get.GetAllFriendRecv;
import com.elnovio.im.chat.recvbodys.get.GetAllTmsRecv;
import com.elnovio.im.chat.recvbodys.get.GetContactIncreRecv;
import com.elnovio.im.chat.recvbodys.get.GetOfflineMsgRecv;
import com.elnovio.im.chat.sendbodys.get.GetAllFriendsSend;
import com.elnovio.im.chat.sendbodys.get.GetAllTmsSend;
import com.elnovio.im.chat.sendbodys.get.GetContactIncreSend;
import com.elnovio.im.chat.sendbodys.get.GetOfflineMsgSend;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.im.service.ChatFrames;
import com.elnovio.im.service.CoreService;
import com.elnovio.im.service.GetService;
import com.elnovio.im.table.BlockStranger;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.webview.ApiRequest;
import com.ivideo.security.SecurityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import logging.Logger;
import app.util.AnchorInfoCache;
import app.util.DebugLogger;
import app.util.StringUtils;
import util.UiUtils;
import app.util.VideoLog;
import chatroom.ChatRoomManager;
import filter.SensitiveWordChecker;

/**
 * Process-wide singleton. The instance exists from class load, and getInstance fills appContext
 * from SlothChat the first time it is still null. Nearly all state is read and written from binder
 * callback threads as well as the main thread, which is why most flags are volatile.
 */
public class SlothChatManager {
    private static final String TAG = "Sloth";
    private static SlothChatManager instance = new SlothChatManager();

    //获取服务连接状态
    private static final int BIND_NONE = 0;       //初始状态
    private static final int BIND_PROCESSING = 1; //正在绑定服务
    private static final int BIND_SUCCED = 2;     //服务绑定成功
    //缓存slothmsg
    private static Hashtable<String, SlothMsg> slothMsgs = new Hashtable<String, SlothMsg>();
    /**
     * Outbox for room messages keyed by message unique id. sendRoomSlothMsg adds to it while the
     * chat binding is down, and sendAllTempSlothMsgs drains it. slothMsgs above plays the same
     * role for chat messages through sendSlothMsg. Hashtable is synchronized, so callback threads
     * and the main thread can both touch it.
     */
    private static Hashtable<String, RoomSlothMsg> roomSlothMsgs = new Hashtable<>();

    /**
     * Single slot for a get request made while the get service was unbound. A later unbound
     * sendSlothGet overwrites both fields, so only the most recent request and its callback are
     * replayed by sendAllTempSlothGet.
     */
    private static SlothGet slothGet = null;
    private static IGetCallBack iGetCallBack = null;
    /**
     * Stays -1 until init first runs. init then sets it to CALL_STATE_IDLE, and after that it only
     * ever holds one of the three TelephonyManager call states.
     */
    public static int phoneState = -1;
    /**
     * Listener held in a static field, so only one is registered at a time and setOnInitChat
     * replaces it. onWsSucceed and onWsFailed are posted to the main thread. onInitFailed can also
     * be called straight from a get callback thread in initDbFromWeb.
     */
    public interface OnInitChat {
        void onInitFromDb();
        void onInitSucceed();
        void onInitFailed();
        void onIniting();
        void onReady();
        void onWsSucceed();
        void onWsFailed();
    }

    /**
     * Total run time of the CountDownTimer in initDbFromWeb. After 16 seconds it decides success
     * or failure of the friends and groups load, even if the replies never arrived.
     */
    private static long INIT_TIME_OUT = 16000;   //初始化超时时间，超时后回调
    /**
     * init ignores any call made within 1000 ms of the previous accepted one. For example, calls
     * at t=0 and t=600 ms run only the first.
     */
    private long lastInitTime = 0;    //上一次执行init方法时间
    public static boolean isPause = false;
    private volatile boolean isChatBinded = false;      //sloth消息服务是否绑定启动
    private volatile boolean isGetBinded = false;       //sloth Get服务是否绑定
    private volatile boolean isCachedInited = false;        //是否加在了数据库
    private volatile boolean isDbInited = false;        //是否执行db初始化逻辑
    private volatile boolean isBrodcastInited = false;  //是否初始化了广播
    private volatile boolean isLogin = false;  //是否登录进行了保存同步操作
    private volatile boolean isWsConnected = false;   //ws连接状态
    /**
     * Stays -2 until onLoginSucceed stores the server contact version. reInitChatFromWeb refuses
     * to run while it is negative.
     */
    private volatile int serverVersion = -2;       //服务端当前联系人版本号
    /**
     * initDbFromWeb resets both counters to zero and then raises totalInitedNums once per request
     * sent, so it reaches 2. Each reply raises initingItemNums, and the outcome is decided when
     * the two are equal.
     */
    private int totalInitedNums = 0;        //待初始化请求总数
    private int initingItemNums = 0;        //已经初始化请求完毕的个数
    private volatile boolean isLinkManInited = false;    //联系人是否初始化
    private volatile boolean isTroopsInited = false;     //群组是否初始化
    /**
     * Only initDbFromWeb and clearCache write this field. getVersionCode reads the value stored in
     * the database through ImDbOpera, not this field.
     */
    private volatile int versionCode = -1; //当前联系人版本号-1表示未初始化
    private volatile String topicUuid;   //当前的topicUuid， UI界面将传递到服务将topicUuid传递到

    /**
     * Set when a login finds no local contact data. The next onInitedSucceed clears it and fetches
     * the stranger block list once.
     */
    private volatile boolean mNeedInitBlockStrangers = false;

    private IChatInterface iChatInterface;
    private CountDownTimer timer;
    private volatile long nowConversationId = 0L;    //当前的聊天
    private volatile long nowRoomConversationId = 0L;    //当前的房间聊天
    private PushChannelBean pushChannelBean;
    /**
     * Holds BIND_NONE, BIND_PROCESSING or BIND_SUCCED. setIsChatBinded writes the literals 2 and
     * 0, which match BIND_SUCCED and BIND_NONE, so the two always agree.
     */
    private static volatile int chatBindState = 0;   //后台服务绑定状态
    private static volatile long lastStartChatBindTime = 0;
    private static OnInitChat onInitChat;
    /**
     * Set once bindService for the chat service has returned without throwing. destroyService
     * unbinds only when it is true.
     */
    private boolean chatBindStatus=false;
    /**
     * Binding callbacks for the chat service. A connect hands off to serviceConnected. A
     * disconnect marks everything unbound, so later sends are parked and retried.
     */
    private ServiceConnection chatServiceConnection = new ServiceConnection() {   //服务连接对象
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.info("sloth, Process:7------>>CoreService进程通知UI进程,AIDL连接成功!");
            iChatInterface = IChatInterface.Stub.asInterface(service);
            serviceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info("sloth, Process:7------>>CoreService进程通知UI进程,AIDL连接断开!");
            // Clearing login and ws state together means onConnectUp will not flush the outboxes
            // after a rebind until onLoginSucceed fires again.
            iChatInterface = null;
            setIsChatBinded(false);
            isLogin = false;
            isWsConnected = false;
            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (onInitChat != null) {
                        onInitChat.onWsFailed();
                    }
                }
            });
        }
    };

    /**
     * Runs after every chat binding, and again from initService when both services are already
     * bound. Each run re-registers the login, chat and ws callbacks on the service. The bind state
     * is marked successful before iChatInterface is checked.
     */
    private void serviceConnected(){
        setIsChatBinded(true);
        chatBindState = BIND_SUCCED;
        try {
            if (iChatInterface == null) {
                Logger.info("sloth, Process:8------>>UI进程绑定CoreService进程的接口异常iChatInterface is null!");
                return;
            }
            LoginData loginData = SlothChat.getInstance().getLoginData();
            Logger.info("sloth, Process:9------>>UI进程设置监听登陆、消息接受、ws连接状态变化的回调!---login ID: " + loginData.getClient_user_id());
            // The login data travels with the login callback, so the service can log in over the
            // websocket by itself and report the result back here.
            iChatInterface.setLoginCallBack(loginData, new LoginCallBack.Stub() {
                @Override
                public void onLoginFailed() throws RemoteException {
                    isLogin = false;
                    Logger.info("sloth, Process:10------>>UI进程接收到，WS连接的自动登陆操作失败!");
                }

                @Override
                public void onLoginSucceed(int version) throws RemoteException {
                    Logger.debug("sloth, Process:10------>>UI进程接收到，WS连接的自动登陆操作成功，开始登陆成功后的初始化操作，服务端版本号：%d!", version);
                    isLogin = true;
                    serverVersion = version;
                    getInstance().sendAllTempSlothMsgs();
                    getInstance().initDbAfterLogin(version,getInitedDbCallBack());
                }
            });

            iChatInterface.setChatCallBack(new IChatCallBack.Stub() {
                @Override
                public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
                    setIsChatBinded(true);
                    if (slothGet != null && slothGet.getBody() != null) {
                        Logger.info("sloth, UI进程接受Service跨进程通信的线程为： 线程id: " + Thread.currentThread().getId() + "主线程id: ");
                        Logger.info("sloth, UI进程接收到异步Get消息！key: " + slothGet.getKey() + "----消息内容： " + slothGet.getBodyJsonString());
                        ManagerGetAsyncMsg.asyncGetMsg.put(slothGet.getUuid(), slothGet);
                        ManagerGetAsyncMsg.handlerAsyncUpdateCache();
                    } else {
                        Logger.info("sloth, 跨进程通信错误，传过来的异步Get消息为空！");
                    }
                }

                @Override
                public void onNewChatMsg(final SlothMsg slothMsg) throws RemoteException {
                    setIsChatBinded(true);
                    if (slothMsg != null) {
                        if (slothMsg.getMsgBigType() == 9059) {   //用户聊天消息
                            // A topic type of 0 forces the per-topic message count to zero before
                            // the message reaches the cache.
                            if (slothMsg.getTopicType() == 0) {
                                slothMsg.setTopicMsgNums(0);
                            }
                            // If the conversation is not yet in the in-memory map, it is fetched
                            // through getConversation. Its unread count and reserve1 are zeroed,
                            // the message is added, and a new-conversation broadcast tells list
                            // screens to show it. If getConversation returns null, the message is
                            // dropped here.
                            if (!ManagerConversation.getInstance().getConversations().containsKey(slothMsg.getConversationId())) {
                                Conversation conversation = ManagerConversation.getInstance().getConversation(slothMsg.getConversationId());
                                if (conversation != null) {
                                    conversation.setUnReadCount(0);
                                    conversation.setReserve1(0);
                                    ManagerConversation.getInstance().addSlothMsg(slothMsg);
                                    Intent intent = ManagerConversation.getInstance().gainNewConversationBroadcast(conversation);
                                    SlothChat.getInstance().getAppContext().sendBroadcast(intent);
                                }
                            } else {
                                ManagerConversation.getInstance().addSlothMsg(slothMsg);
                            }
                            // Only chat type 7001 with non-empty content is scanned. A
                            // sensitive-word hit adds a local security reminder to the same
                            // conversation.
                            if (slothMsg.getMsgChatType() == 7001 && StringUtils.isNotEmpty(slothMsg.getContent())) {
                                if (SensitiveWordChecker.getInstance().containsSensitive(slothMsg.getContent())) {
                                    addSecurityRemind(slothMsg.getConversationId());
                                }
                            }

                            Logger.info("sloth, UI进程收到新消息！ 消息ID为：" + slothMsg.getMsgUniqueId() + "----MsgType: " + slothMsg.getTopicType() + "----消息内容： " + slothMsg.gainBodyJsonString() + "---msgCount: " + slothMsg.getTopicMsgNums() + "---handleTime: " + slothMsg.gainHandleTime());
                        } else if(slothMsg.getMsgBigType() == 9071) {
                            VideoCallManager.signals.put(slothMsg.getMsgUniqueId(), slothMsg);
                            VideoCallManager.handleSignal(slothMsg);
                        }
                    } else {
                        Logger.info("sloth, UI进程Error! 接收到的slothMsg消息为空！ 进程间通信错误！");
                    }
                }

                @Override
                public void onNewChatRoomMsg(RoomSlothMsg slothMsg) {
                    // Exceptions are caught here, so a failure while caching or scanning a room
                    // message does not travel back through the callback. A null message is skipped
                    // silently.
                    if (slothMsg != null) {
                        try {
                            ManagerConversation.getInstance().addRoomSlothMsg(slothMsg);
                            if (slothMsg.getMsgChatType() == 7001 && StringUtils.isNotEmpty(slothMsg.getContent())) {
                                if (SensitiveWordChecker.getInstance().containsSensitive(slothMsg.getContent())) {
                                    addRoomSecurityRemind(slothMsg.getConversationId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onJsonMsg(String jsonMsg) {
                    // the partner's custom data (settings, current data) is Flutter's to show
                    JSONObject frame = jsonMsg.startsWith("{") ? JSON.parseObject(jsonMsg) : null;
                    if (frame != null && frame.getIntValue("type") == ChatFrames.CUSTOM) {
                        FlutterBasicManager.getManager().sendMsg(JSON.parseObject(frame.getString("content")), null);
                        return;
                    }
                    ChatRoomManager.getInstance().handleJsonMsg(jsonMsg);
                }

                @Override
                public void onNewMsgFeedBack(SlothMsgFeedBack slothMsgFeedBack) throws RemoteException {
                    Logger.info("sloth, UI进程接收到跨进程反馈消息!---反馈消息是否空： " + slothMsgFeedBack);
                    setIsChatBinded(true);
                    if (slothMsgFeedBack != null) {
                        String msgId = slothMsgFeedBack.getMsgUniqueId();
                        int status = slothMsgFeedBack.getMsgStatus();
                        SlothMsg slothMsg = ManagerConversation.getInstance().allMessages.get(msgId);
                        if (slothMsg != null) {
                            slothMsg.setMsgStatus(status);
                            Logger.info("sloth, UI进程收到新消息反馈设置成功！ 消息ID为：" + msgId + "---" + status);
                        } else {
                            Logger.info("sloth, UI进程收到新消息反馈，Warning! 奇怪，没找到发出的消息！" + msgId + "消息队列大小： 暂时不给你看！");
                        }
                    } else {
                        Logger.info("sloth, Error! UI进程接收到的SlothMsgFeedBack消息为空！ 进程间通信错误！");
                    }
                }
            });

            // 监听Ws的连接状态变化的回调
            iChatInterface.setWSConnectionCallBack(new IWsConnectCallBack.Stub() {
                @Override
                public void onConnectUp() throws RemoteException {
                    Logger.info("sloth, Process:11------>>UI进程监听到，WS连接建立成功，用户是否登陆：" + isLogin);
                    setIsChatBinded(true);
                    isWsConnected = true;
                    if (isLogin) { //此时已经登陆
                        getInstance().sendAllTempSlothMsgs();
                        getInstance().sendAllTempSlothGet();
                    }
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onInitChat != null) {
                                onInitChat.onWsSucceed();
                            }
                        }
                    });
                }

                @Override
                public void onConnectDown() throws RemoteException {
                    Logger.info("sloth, Process:11------>>UI进程监听到，WS连接建立失败!");
                    setIsChatBinded(true);
                    isWsConnected = false;
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onInitChat != null) {
                                onInitChat.onWsFailed();
                            }
                        }
                    });
                }

                @Override
                public void onLoginOnOtherClient() throws RemoteException {
                        Logger.info("sloth, Process:12------>>UI进程监听到，其它同类型设备通过WS连接登陆本账户，发送广播提示，退出登陆!");
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().clearLoginState();
                            SlothChat.getInstance().sendBroadCast(new Intent().setAction(SlothChat.getInstance().getLoginOnOtherPhone()));
                        }
                    });
                }
            });
            // A push channel set before the service was bound is kept in the field and replayed
            // here. iChatInterface is non-null by now, so setPushChannelBean forwards it to the
            // service.
            if (pushChannelBean != null) {
                this.setPushChannelBean(pushChannelBean);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.info("sloth, Process:8------>>UI进程的Service连接成功后的初始化失败!");
        }
    }


    /**
     * Builds a room reminder in the current app language on the IM database pool and inserts it
     * into the database. Only then is it added to the in-memory room conversation on the main
     * thread, so the cache never holds a reminder the database lacks.
     */
    private void addRoomSecurityRemind(final long roomId) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                RoomMsgRemind remind = new RoomMsgRemind();
                remind.setRoom_id(roomId);
                remind.setContent(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex));

                final RoomSlothMsg roomSlothMsg = new RoomSlothMsg();
                roomSlothMsg.allotBody(remind);
                ImDbOpera.getInstance().insertRoomSlothMsg(roomSlothMsg);

                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ManagerConversation.getInstance().addRoomSlothMsg(roomSlothMsg);
                    }
                });
            }
        });
    }

    /**
     * Same flow as addRoomSecurityRemind for a one-to-one conversation: the reminder is built on
     * the database pool and inserted first, then added to the in-memory cache on the main thread.
     */
    private void addSecurityRemind(final long conversationId) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                MsgRemind remind = new MsgRemind();
                remind.setReceiver_id(conversationId);
                remind.setContent(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex));

                final SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(remind);
                ImDbOpera.getInstance().insertSlothMsg(slothMsg);

                UiUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ManagerConversation.getInstance().addSlothMsg(slothMsg);
                    }
                });
            }
        });
    }

    /**
     * Binding callbacks for the get service. On connect it registers a callback whose sync replies
     * replay any parked get request. A disconnect clears the interface, so sendSlothGet starts
     * parking requests.
     */
    private ServiceConnection getServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.info("sloth, ------>>UI进程接收到GetService连接成功!");
            iGetInterface = IGetInterface.Stub.asInterface(service);
            isGetBinded = true;
            try{
                if(iGetInterface!=null){
                    iGetInterface.setGetCallBack(new IGetCallBack.Stub() {
                        @Override
                        public void onSyncGetMsgRecv(SlothGet receGet) throws RemoteException {
                            // Any sync reply from the get service also triggers
                            // sendAllTempSlothGet, which resends a request parked in the single
                            // static slot.
                            isGetBinded = true;
                            sendAllTempSlothGet();
                        }

                        @Override
                        public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
                            isGetBinded = true;
                        }
                    });
                }
            }catch (RemoteException e){
                e.printStackTrace();
                Logger.info("SlothChatManager----跨进程设置Get回调失败！");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info("sloth, ------>>UI进程接收到GetService连接断开!");
            iGetInterface = null;
            isGetBinded = false;
        }
    };
    private IGetInterface iGetInterface;
    private Context appContext;

    /**
     * Shared handler that runs once local contact data exists. It marks the database ready, loads
     * contacts and conversations into memory (a no-op if already loaded), broadcasts conversation
     * updates, asks the service to load user settings through syncServiceItem(0, null) and tells
     * the listener. setInitedDbCallBack can replace it.
     */
    private static InitedCallBack initedDbCallBack = new InitedCallBack() {
        @Override
        public void onInitedSucceed() {
            getInstance().isDbInited = true;
            Logger.info("sloth, Process:4------>>UI进程准备初始化内存数据（联系人，会话，组群信息等）！");
            getInstance().initCache();
            Logger.info("sloth, Process:5------>>UI进程已经初始化内存数据，发送广播通知更新IM主页!");
            ManagerConversation.getInstance().updateConvBroadCast();
            ManagerConversation.getInstance().sendRoomConvModifyBroadCast(1L);
            if (getInstance().iChatInterface != null) {
                try {
                    getInstance().iChatInterface.syncServiceItem(0, null);
                    Logger.info("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置成功!");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.info("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置失败！");
                }
            }
            if (onInitChat != null) {
                onInitChat.onInitFromDb();
            }

            // Runs only on the first success after a full load from the server. The flag is
            // cleared before the request, so repeated successes do not fetch again. Only page 1
            // with up to 100 entries is requested.
            if (SlothChatManager.getInstance().mNeedInitBlockStrangers) {
                SlothChatManager.getInstance().mNeedInitBlockStrangers = false;
                HashMap<String, Object> params = new HashMap<>();
                params.put("page", 1);
                params.put("per_page", 100);
                new ApiRequest("api/room/get_stranger_block_list", params)
                    .setCallback(new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFailed(ApiRequest request, int errcode, String errmsg) {
                            UiUtils.showToast(errmsg);
                        }

                        @Override
                        public void requestFinished(ApiRequest request) {
                            // Each list entry is mapped by its id, headicon and nickname into a
                            // BlockStranger. A missing or empty list skips the database insert,
                            // and a request failure only shows the server message as a toast.
                            JSONArray strangerList = request.getResponse().getJSONArray("list");
                            if (strangerList != null && !strangerList.isEmpty()) {
                                int count = strangerList.size();
                                List<BlockStranger> blockStrangerList = new ArrayList<>();
                                for (int i = 0; i < count; ++i) {
                                    JSONObject jstranger = strangerList.getJSONObject(i);
                                    BlockStranger stranger = new BlockStranger();
                                    stranger.setUserId(jstranger.getLongValue("id"));
                                    stranger.setHeadicon(jstranger.getString("headicon"));
                                    stranger.setNickname(jstranger.getString("nickname"));
                                    blockStrangerList.add(stranger);
                                }

                                if (!blockStrangerList.isEmpty()) {
                                    ImDbOpera.getInstance().insertAllBlockStrangers(blockStrangerList);
                                }
                            }
                        }
                    }).send();
            }
        }

        // Does the same work as onInitedSucceed but without the listener call or the stranger
        // fetch. It also builds a diagnostic line with the database name and the contact and
        // conversation counts before and after initCache, and writes it to DebugLogger under the
        // tag "convsation".
        public void onInitedSucceedBak() {
            String dbLog = "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " onInitedSucceed [isCachedInited: " + getInstance().isCachedInited + "]";

            dbLog += " - [ getInstance().isDbInited : " + getInstance().isDbInited + "]";

            dbLog += " - [ Before init DB Name: " + GreenDaoManager.getDbName() + "]";

            dbLog += " - [ Before init isContactLoaded: " + ManagerContact.isContactLoaded + "]";
            if (ManagerContact.isContactLoaded) {
                dbLog += " - [ AllFriends nums: " + ManagerContact.allFriends.size() + "]";
            }
            dbLog += " - [ Before init isConversationLoaded: " + ManagerConversation.isConversationLoaded + "]";
            if (ManagerConversation.isConversationLoaded) {
                dbLog += " - [ Conversation nums: " + ManagerConversation.allConversations.size() + "]";
            }

            getInstance().isDbInited = true;
            Logger.info("sloth, Process:4------>>UI进程准备初始化内存数据（联系人，会话，组群信息等）！");
            getInstance().initCache();
            Logger.info("sloth, Process:5------>>UI进程已经初始化内存数据，发送广播通知更新IM主页!");

            dbLog += " - [ After init isContactLoaded: " + ManagerContact.isContactLoaded + "]";
            if (ManagerContact.isContactLoaded) {
                dbLog += " - [ AllFriends nums: " + ManagerContact.allFriends.size() + "]";
            }
            dbLog += " - [ After init isConversationLoaded: " + ManagerConversation.isConversationLoaded + "]";
            if (ManagerConversation.isConversationLoaded) {
                dbLog += " - [ Conversation nums: " + ManagerConversation.allConversations.size() + "]";
            }

            dbLog += " - [ After init DB Name: " + GreenDaoManager.getDbName() + "]";
            DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).log(dbLog, "convsation");

            ManagerConversation.getInstance().updateConvBroadCast();
            ManagerConversation.getInstance().sendRoomConvModifyBroadCast(1L);

            if (getInstance().iChatInterface != null) {
                try {
                    getInstance().iChatInterface.syncServiceItem(0, null);
                    Logger.info("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置成功!");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.info("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置失败！");
                }
            }
        }

        @Override
        public void onInitedFailed() {
            Logger.info("sloth, IMChat DB初始化，失败！");
        }
    };

    public static InitedCallBack getInitedDbCallBack(){
        return initedDbCallBack;
    }
    /**
     * Incremental contact sync. The request carries the version read from the local database
     * through getVersionCode. A reply with error 0 or 1013 counts as success: it runs the init
     * callback and then requests offline messages after a delay. Any other error, or a null reply,
     * returns without calling either callback.
     */
    private void getIncrementDbFromWeb(int serverVersion, final InitedCallBack initedDbCallBack) {
        IGetCallBack callBack = new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
            Logger.info("sloth, 请求增量成功，返回了增量结果");
            if (slothGet == null || slothGet.getBody() == null) {
                return;
            } else {
                GetContactIncreRecv contactIncreRecv = (GetContactIncreRecv) slothGet.getBody();
                if (contactIncreRecv == null || (contactIncreRecv.getError() != 0 && contactIncreRecv.getError() != 1013)) {
                    return;
                }
                Logger.info("sloth, 请求增量成功，开始请求离线消息！");
                initedDbCallBack.onInitedSucceed();
                // Example: an error of 0 waits 2000 ms before requesting offline messages, and
                // 1013 waits 1000 ms.
                long delay = contactIncreRecv.getError() == 0 ? 2000 : 1000;
                UiUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestForOffline();
                    }
                }, delay);
            }
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
            }
        };
        SlothGet slothGet = new SlothGet();
        GetContactIncreSend contactIncreSend = new GetContactIncreSend();
        contactIncreSend.setVersion_id(getVersionCode());
        slothGet.setBody(contactIncreSend);
        // If the get service is not bound yet, sendSlothGet parks this request in the static slot
        // and returns false. The request is replayed once the service connects and answers.
        this.sendSlothGet(slothGet, callBack);
    }

    public static long getNowConversationId() {
        return getInstance().nowConversationId;
    }

    public static long getNowRoomConversationId() {
        return getInstance().nowRoomConversationId;
    }

    public static String getNowTopicUuid() {
        return getInstance().topicUuid;
    }

    /**
     * Returns -1 before init first runs. Afterwards it returns one of the TelephonyManager
     * CALL_STATE values written by the listener.
     */
    public static synchronized int getPhoneState() {
        return phoneState;
    }

    /**
     * Synchronized so the lazy appContext fill cannot race. init may later replace appContext with
     * the context it is given.
     */
    public static synchronized SlothChatManager getInstance() {
        if (instance.appContext == null) {
            instance.appContext = SlothChat.getInstance().getAppContext();
        }
        return instance;
    }

    public boolean isChatBinded() {
        return isChatBinded;
    }
    public boolean isGetBinded() {
        return isGetBinded;
    }
    public boolean isLogin() {
        return isLogin;
    }
    public boolean isWsConnected() {
        return isWsConnected;
    }

    /**
     * Keeps chatBindState in step with the flag: true maps to 2 (BIND_SUCCED) and false to 0
     * (BIND_NONE). Writes to isChatBinded made elsewhere do not go through here, so they leave
     * chatBindState unchanged.
     */
    public synchronized void setIsChatBinded(boolean isChatBinded) {
        this.isChatBinded = isChatBinded;
        if (isChatBinded) {
            chatBindState = 2;
        } else {
            chatBindState = 0;
        }
    }
    public void setIsGetBinded(boolean isGetBinded) {
        this.isGetBinded = isGetBinded;
    }
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
    /**
     * checkCoreServiceState acts only while this is true, and resets it to false after checking.
     */
    public synchronized void setIsPause(boolean paused) {
        isPause = paused;
    }
    public void setIsWsConnected(boolean isWsConnected) {
        this.isWsConnected = isWsConnected;
    }

    /**
     * Set once bindService for the get service has returned without throwing. destroyService
     * unbinds that service only when it is true.
     */
    private boolean getBindStatus=false;
    /**
     * If both services are already bound, it re-runs serviceConnected to re-register callbacks.
     * Otherwise it returns when a bind started less than 10 seconds ago; for example, a bind at
     * t=0 blocks a call at t=4000 but not one at t=12000. Each service is started, so it outlives
     * the binding, and then bound. Each service has its own try block, so one failing does not
     * stop the other.
     */
    public synchronized void initService(){
        if(isGetBinded() &&isChatBinded()){
            Logger.info("sloth, Process:2------>>UI进程已绑定CoreService:GetService，准备执行登陆流程");
            serviceConnected();
            return;
        }
        Logger.info("sloth, Process:2------>>UI进程开始绑定CoreService:GetService chatBindState: " + chatBindState);
        // 启动服务
        if(chatBindState==BIND_PROCESSING){
            if(System.currentTimeMillis() - lastStartChatBindTime < 10000) {
                return;
            }
        }

        lastStartChatBindTime = System.currentTimeMillis();
        chatBindState = BIND_PROCESSING;
        try {
            Intent intent = new Intent(appContext, CoreService.class);
            appContext.startService(intent);
            appContext.bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);
            chatBindStatus =true;
        } catch (Exception e) {
            e.printStackTrace();
        }
            try {
                Intent intent = new Intent(appContext, GetService.class);
                appContext.startService(intent);
                appContext.bindService(intent, getServiceConnection, Context.BIND_AUTO_CREATE);
                getBindStatus=true;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Entry point from the UI. Calls within 1000 ms of the last accepted one are dropped. With a
     * positive user id, it names the database after the user, binds the services on a new thread
     * and loads cached data right away without waiting for binding. A user id of 0 or less skips
     * all IM setup.
     */
    public static void init(Context context) {
        if(System.currentTimeMillis() - instance.lastInitTime >= 1000) {
            instance.lastInitTime = System.currentTimeMillis();
            instance.appContext = context;
            if(SlothChat.getInstance().getUserId()>0){
                GreenDaoManager.setDbName( SlothChat.getInstance().getUserId() );
                Logger.info("sloth, Process:1------>>UI进程开始初始化IM模块");
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            getInstance().initService();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                getInstance().initDbBeforeLogin(getInitedDbCallBack());
            }
            if (phoneState == -1) {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Android 12及以上不注册通话状态监听
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Only the three known call states are stored. Any other state leaves
                    // phoneState as it was.
                    telephonyManager.listen(new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            switch (state) {
                                case TelephonyManager.CALL_STATE_IDLE:
                                    //空闲
                                    phoneState = TelephonyManager.CALL_STATE_IDLE;
                                    break;
                                case TelephonyManager.CALL_STATE_RINGING:
                                    //响铃状态
                                    phoneState = TelephonyManager.CALL_STATE_RINGING;
                                    break;
                                case TelephonyManager.CALL_STATE_OFFHOOK:
                                    //通话状态
                                    phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                                    break;
                                default:
                                    break;
                            }
                            super.onCallStateChanged(state, incomingNumber);
                        }
                    }, PhoneStateListener.LISTEN_CALL_STATE);
                }
                // Setting a value other than -1 here also makes later init calls skip this whole
                // block, so the listener is registered only once.
                phoneState = TelephonyManager.CALL_STATE_IDLE; // 初始化

            }
        }
    }

    /**
     * Checks the stored contact version before login. A negative value means no data yet, so the
     * listener only gets onReady. Zero or above loads contacts and conversations into memory
     * through the callback, so the UI can show them before the server answers. Nothing is done
     * once the cache is loaded.
     */
    public void initDbBeforeLogin(final InitedCallBack initedDbCallBack) {
        if (!getInstance().isCachedInited) {  // 进程缓存未初始化
            int versionCode = getVersionCode();  // 本地数据库版本号
            if(versionCode<0) {  // 当前联系人版本号-1表示未初始化
                if (onInitChat != null) {
                    onInitChat.onReady();
                }
                Logger.info("sloth, Process:3------>>UI进程在登陆前检测到DB尚未初始化，数据库无数据,联系人版本号<0");
            } else if(versionCode>=0){   // 本地DB数据库初始化完成（UI进程准备初始化内存，即联系人和会话），但未请求增量联系人列表
                Logger.info("sloth, Process:3------>>UI进程在登陆前检测到DB已初始化成功,联系人版本号>=0，准备初始化联系人和会话至内存");
                initedDbCallBack.onInitedSucceed();
            }

        } else {                                       // 进程缓存已经初始化
            Logger.info("sloth, Process:3------>>UI进程在初始化联系人和会话的内存内容已初始化成功，无需再次初始化！");
        }
    }

    /**
     * Same decision as initDbBeforeLogin with the branches in the opposite order. It also records
     * the cache state, stored version and user id in a DebugLogger line under the tag
     * "convsation".
     */
    public void initDbBeforeLoginBak(final InitedCallBack initedDbCallBack) {
        String dbLog = "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  initDbBeforeLogin [isCachedInited: " + getInstance().isCachedInited + "]";

        if (!getInstance().isCachedInited) {
            int versionCode = getVersionCode();
            dbLog += " - [ before Inited version code: " + versionCode + "]";
            dbLog += " - [ UserId: " + SlothChat.getInstance().getUserId()+ "]";
            if (versionCode >= 0) {  //说明DB已经初始化成功
                Logger.info("sloth, Process:3------>>UI进程在登陆前检测到DB已初始化成功,联系人版本号>=0，准备初始化联系人和会话至内存");
                initedDbCallBack.onInitedSucceed();
            } else {
                if (onInitChat != null) {
                    onInitChat.onReady();
                }
                Logger.info("sloth, Process:3------>>UI进程在登陆前检测到DB尚未初始化，数据库无数据,联系人版本号<0");
            }
        } else {
            dbLog += " - [ init is already succeed! ]";
            Logger.info("sloth, Process:3------>>UI进程在初始化联系人和会话的内存内容已初始化成功，无需再次初始化！");
        }

        DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).log(dbLog, "convsation");
    }

    /**
     * The local version is read on the calling thread, and the choice is made on the main thread.
     * Exactly -1 starts a full load and flags the stranger list. Any other value starts an
     * incremental request. The success log and the pending synch report run right away, before the
     * posted work.
     */
    public void initDbAfterLogin(int version, final InitedCallBack initedDbCallBack) {
        final int localVersionCode = getVersionCode();
        Logger.debug("sloth, Process:13------>>UI进程监听到登陆成功后，准备执行初始化数据库和内存操作，本地版本号为： %d", localVersionCode);
        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (localVersionCode == -1) {
                    getInstance().initDbFromWeb(version, initedDbCallBack);//从网络初始化数据库
                    getInstance().mNeedInitBlockStrangers = true;
                } else {
                    getInstance().getIncrementDbFromWeb(version, initedDbCallBack);
                }
            }
        });
        Logger.info("sloth UI进程初始化DB已经成功，无需再次初始化！ SlothChatManager ");
        SynchStats.reportPendingSynchInfo();
    }

    /**
     * Stores the open conversation id and pushes it to the service with a room id of 0.
     * setNowRoomConversationId sends the opposite pair. If the service is not bound, or the call
     * throws, only the local value is updated.
     */
    public static synchronized void setNowConversationId(long nowConversationId) {
        getInstance().nowConversationId = nowConversationId;
        if (getInstance().iChatInterface != null) {
            try {
                getInstance().iChatInterface.syncConvId(nowConversationId, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void setNowRoomConversationId(long nowRoomConversationId) {
        getInstance().nowRoomConversationId = nowRoomConversationId;
        if (getInstance().iChatInterface != null) {
            try {
                getInstance().iChatInterface.syncConvId(0, nowRoomConversationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The topic uuid is stored locally and forwarded to the service when bound. A remote failure
     * is printed and ignored.
     */
    public static synchronized void setNowTopicUuid(String topicUuid) {
        getInstance().topicUuid = topicUuid;
        if (getInstance().iChatInterface != null) {
            try {
                getInstance().iChatInterface.syncTopicUuid(topicUuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 设置语言
    public static synchronized void setLanguage(int language) {
        if (getInstance().iChatInterface != null) {
            try {
                getInstance().iChatInterface.setLanguage(language);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnInitChat(OnInitChat onInitChat) {
        SlothChatManager.onInitChat = onInitChat;
    }

    public void setInitedDbCallBack(InitedCallBack initedDbCallBack) {
        SlothChatManager.initedDbCallBack = initedDbCallBack;
    }
    /**
     * Loads friends and then conversations into memory. The flag is set only if both loads finish,
     * so an exception leaves it false and the next call tries again.
     */
    public void initCache() {
        if (isCachedInited) return;
        Logger.info("sloth, 开始初始化UI进程的缓存信息！SlothChatManager  + ----Process ID: " + android.os.Process.myPid() + "时间：" + System.currentTimeMillis());
        try {
            ManagerContact.getInstance().initFriends();  // 预加载好友
            ManagerConversation.getInstance().init();    // 预加载会话
            isCachedInited = true;
        } catch (Exception e) {
            Logger.info("sloth, UI进程初始化IM内存出错！");
        }
    }

    /**
     * Unbinds each service whose bind call succeeded, each in its own try block. The services are
     * not stopped here, and the bind flags keep their values.
     */
    public void destroyService(){
        try {
            if(chatServiceConnection !=null && chatBindStatus){
                appContext.unbindService(chatServiceConnection);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(getServiceConnection !=null && getBindStatus){
                appContext.unbindService(getServiceConnection);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Resets login, cache and version state, and empties the in-memory contacts, conversations and
     * chat cache along with the database info. The binding flags and the parked outboxes are left
     * as they are.
     */
    public void clearCache() {
        isCachedInited = false;
        isLogin = false;
        isDbInited = false;
        isLinkManInited = false;
        isTroopsInited = false;
        versionCode = -1;
        totalInitedNums = 0;
        initingItemNums = 0;
        ManagerContact.clearContacts();
        ManagerConversation.getInstance().clear();
        SlothChat.getInstance().clearChatCache();
        GreenDaoManager.clearDbInfro();
    }

    /**
     * Asks the service to cancel a sent message when bound. Empty uuids are ignored. A
     * RemoteException marks the chat binding lost and starts reInit. A copy parked in slothMsgs is
     * not removed here.
     */
    public void cancelSlothMsg(String uuid) {
        if (isChatBinded){
            try {
                if (StringUtils.isNotEmpty(uuid)){
                    iChatInterface.cancelSlothMsg(uuid);
                }
            } catch (RemoteException e) {
                isChatBinded = false;
                reInit();
                e.printStackTrace();
                Logger.info("sloth, 取消消息发送失败!");
            }
        }
    }

    /**
     * Room message cancellation only removes the message from the local outbox. Nothing is sent to
     * the service.
     */
    public void cancelRoomSlothMsg(String uuid) {
        if (!roomSlothMsgs.containsKey(uuid)) {
            return;
        }
        roomSlothMsgs.remove(uuid);
    }

    /**
     * Returns false when the get service is unbound, the uuid is null or the remote call throws.
     * It returns true once the service has accepted the cancel call.
     */
    public boolean cancelSlothGet(String uuid) {
        Logger.info("sloth, UI进程取消发送的同步请求！" + uuid);
        if (!isGetBinded || uuid == null) {
            return false;
        }
        try {
            iGetInterface.cancelGetMsg(uuid);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.info("sloth, UI进程取消同步请求失败！" + uuid);
            return false;
        }
    }

    /**
     * Posts to the main thread, resends the parked get request when both slot fields are set, and
     * then clears the slot.
     */
    private void sendAllTempSlothGet() {
        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (slothGet != null && iGetCallBack != null) {
                    sendSlothGet(slothGet, iGetCallBack);
                    slothGet = null;
                    iGetCallBack = null;
                }
            }
        });
    }


    /**
     * Each parked message is resent through the normal send methods and removed by its unique id
     * only when the send returns true. Failed ones stay for the next flush, and the containsKey
     * checks in the send methods stop them being added twice.
     */
    private void sendAllTempSlothMsgs() {
        // Hashtable的Enumeration不是fail-fast，遍历时可以删除元素
        if (slothMsgs != null && !slothMsgs.isEmpty()) {
            Enumeration<SlothMsg> msgs = slothMsgs.elements();
            SlothMsg item = null;
            while (msgs.hasMoreElements()) {
                item = msgs.nextElement();
                if (sendSlothMsg(item)) {
                    slothMsgs.remove(item.getMsgUniqueId());
                }
            }
        }
        if (roomSlothMsgs != null && !roomSlothMsgs.isEmpty()) {
            Enumeration<RoomSlothMsg> msgs = roomSlothMsgs.elements();
            RoomSlothMsg item = null;
            while (msgs.hasMoreElements()) {
                item = msgs.nextElement();
                if (sendRoomSlothMsg(item)) {
                    roomSlothMsgs.remove(item.getMsgUniqueId());
                }
            }
        }
    }

    /**
     * Returns true only when the remote call returned. If the service is unbound, the content is
     * not queued. reInit runs when no bind is in progress or the current one is more than 10
     * seconds old; for example, a bind started 12 s ago is retried, one started 5 s ago is not.
     */
    public boolean sendCustomMsg(final String content) {
        if (checkWsServiceAvailable()){
            try {
                iChatInterface.sendCustomMessage(content);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                isChatBinded = false;
                reInit();
                return false;
            }
        }else{
            if(chatBindState==BIND_NONE){
                reInit();
            }else if(chatBindState==BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000){
                reInit();
            }
            Logger.info("SlothChatManager  sendCustomMsg------与WS连接断开了，请检测网络设置！chatBindState:  "+chatBindState);
            return false;
        }
    }

    /**
     * Same contract as sendCustomMsg: there is no outbox, a RemoteException marks the binding lost
     * and rebinds, and an unbound state may trigger reInit under the 10-second rule.
     */
    public boolean sendJsonMsg(final String json) {
        if (checkWsServiceAvailable()){
            try {
                iChatInterface.sendJsonMsg(json);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                isChatBinded = false;
                reInit();
                return false;
            }
        }else{
            if(chatBindState==BIND_NONE){
                reInit();
            }else if(chatBindState==BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000){
                reInit();
            }
            Logger.info("SlothChatManager------与WS连接断开了，请检测网络设置！chatBindState:  "+chatBindState);
            return false;
        }
    }

    /**
     * Sending depends on the get binding, but the retry decision reads chatBindState, which tracks
     * the chat service. While unbound, the request and callback overwrite the single parked slot,
     * and the method returns false.
     */
    public boolean sendSlothGet(SlothGet slothGet,IGetCallBack callBack) {
        if(isGetBinded){
            try {
                iGetInterface.sendMsgToGetService(slothGet,callBack);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                isGetBinded = false;
                reInit();
                return false;
            }
        }else{
            SlothChatManager.slothGet = slothGet;
            SlothChatManager.iGetCallBack = callBack;
            if(chatBindState==BIND_NONE){
                reInit();
            }else if(chatBindState==BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000){
                reInit();
            }
            return false;
        }
    }

    /**
     * Room messages go out as their body JSON through sendJsonMsg. While unbound they are parked
     * by unique id, and the first copy is kept if the same id arrives again.
     */
    public boolean sendRoomSlothMsg(RoomSlothMsg rsmsg) {

        if (checkWsServiceAvailable()) {
            try {
                iChatInterface.sendJsonMsg(rsmsg.gainBodyJsonString());
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                isChatBinded = false;
                reInit();
                return false;
            }
        } else {
            if (!roomSlothMsgs.containsKey(rsmsg.getMsgUniqueId())) {
                roomSlothMsgs.put(rsmsg.getMsgUniqueId(), rsmsg);
            }
            if(chatBindState==BIND_NONE){
                reInit();
            }else if(chatBindState==BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000){
                reInit();
            }
            Logger.info("SlothChatManager------与WS连接断开了，请检测网络设置！chatBindState: " + chatBindState);
            return false;
        }
    }

    /**
     * A null bean is ignored. When the service is bound the bean goes straight to it. Otherwise it
     * is stored, and serviceConnected hands it over after the next binding.
     */
    public void setPushChannelBean(PushChannelBean pushChannelBean){
        if(pushChannelBean != null){
            if(iChatInterface != null){
                try {
                    iChatInterface.setPushChannelBean(pushChannelBean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                this.pushChannelBean = pushChannelBean;
            }
        }
    }

    /**
     * Returns false only when the remote call throws a RemoteException.
     */
    public boolean syncServiceItem(int cmd,String params){
        try{
            iChatInterface.syncServiceItem(cmd,params);
            return true;
        }catch (RemoteException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills sender details in the message body before sending. The first source is an existing
     * conversation with a positive message type. The second is a contact of type 2 or 3. A
     * merchant account always ends with user_type 2; for example, a conversation type of 1 is
     * first copied and then overwritten with 2. Nickname and headicon come from the current user.
     */
    public boolean sendSlothMsg(SlothMsg slothMsg) {
        VideoLog.debug("Sloth sendSlothMsg " + JSON.toJSONString(slothMsg));
        boolean isFindedInfo = false;
        if (slothMsg.getConversationId() > 0 && slothMsg.gainBody() != null) {
            Conversation conv = ManagerConversation.getInstance().getExistConversation(slothMsg.getConversationId());
            if (conv != null && conv.getMsgType() > 0) {
                if (SessionManager.getInstance().getCurrentUser() != null) {
                    slothMsg.gainBody().setUser_type(conv.getMsgType());

                    SSAnchorInfoModel anchorInfo = AnchorInfoCache.getMyAnchorInfo();
                    slothMsg.gainBody().setAnchor_type(anchorInfo == null ? 0 : anchorInfo.getAnchorType());

                    slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
                    slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
                    isFindedInfo = true;
                }
            }
        }

        if (!isFindedInfo && slothMsg.getConversationId() > 0) {
            Contact contact = ManagerContact.getInstance().loadOneContact(slothMsg.getConversationId());
            if (contact != null && slothMsg.gainBody() != null && SessionManager.getInstance().getCurrentUser() != null) {
                if (contact.getType() == 2 || contact.getType() == 3) {
                    SSAnchorInfoModel anchorInfo = AnchorInfoCache.getMyAnchorInfo();
                    slothMsg.gainBody().setAnchor_type(anchorInfo == null ? 0 : anchorInfo.getAnchorType());

                    slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
                    slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
                    isFindedInfo = true;
                }
            }
        }

        // A merchant gets a nickname and headicon here only if neither earlier branch found them,
        // but user_type is forced to 2 in every case.
        if (SessionManager.getInstance().isMerchant() && slothMsg.gainBody() != null) {
            if (!isFindedInfo) {
                slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
                slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
            }
            slothMsg.gainBody().setUser_type(2);
        }

        // When bound, the message goes out directly, and a RemoteException marks the binding lost.
        // Otherwise it is parked by unique id for sendAllTempSlothMsgs, and reInit follows the
        // 10-second rule.
        if (checkWsServiceAvailable()) {
            try {
                iChatInterface.sendChatMsg(slothMsg);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                isChatBinded = false;
                reInit();
                return false;
            }
        } else {
            if (!slothMsgs.containsKey(slothMsg.getMsgUniqueId())) {
                slothMsgs.put(slothMsg.getMsgUniqueId(), slothMsg);
            }
            if(chatBindState==BIND_NONE){
                reInit();
            }else if(chatBindState==BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000){
                reInit();
            }
            Logger.info("SlothChatManager------与WS连接断开了，请检测网络设置！ chatBindState: " + chatBindState);
            return false;
        }
    }

    /**
     * A synchronous send with its own result callback. It has no outbox and no reInit, and it
     * returns false when unbound or when the remote call throws.
     */
    public boolean sendSyncSlothMsg(SlothMsg slothMsg, IMsgCallBack msgCallBack) {
        if (checkWsServiceAvailable()) {
            try {
                iChatInterface.sendSyncMsg(slothMsg,msgCallBack);
                return true;
            } catch (RemoteException e) {
                return false;
            }
        } else {
            Logger.info("SlothChatManager------跨进程通信错误！");
            return false;
        }
    }

    /**
     * Listener in the TelephonyCallback form available from Android S, with the same state mapping
     * as the PhoneStateListener in init.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                    //空闲
                    phoneState = TelephonyManager.CALL_STATE_IDLE;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //响铃状态
                    phoneState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //通话状态
                    phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports the chat service binding only. A bound service whose websocket is down still counts
     * as available, because isWsConnected is not consulted.
     */
    public boolean checkWsServiceAvailable(){
        if(isChatBinded){
            return true;
        }
        return false;
    }

    /**
     * Runs only once per pause, when isPause is true. If logged in with no chat binding, it
     * rebinds under the 10-second rule. If bound but the socket is down, it asks the service to
     * reconnect. A stalled or absent bind is rebound instead.
     */
    public synchronized void checkCoreServiceState() {
        if (isPause){
            Logger.info("sloth SlothChatManager---->>checkCoreServiceState, 重检查状态isWsConnected:..." + isWsConnected + "  isChatBinded: " + isChatBinded);
            if(SessionManager.getInstance().isLoggedIn() && !checkWsServiceAvailable()){
                if (chatBindState == BIND_NONE
                        || (chatBindState == BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000)) {
                    reInit();
                }
            }else if(SessionManager.getInstance().isLoggedIn() && !isWsConnected) {   // 自动重连
                if (chatBindState == BIND_SUCCED) {
                    try {
                        if (iChatInterface != null) {
                            iChatInterface.triggerReconnect();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (chatBindState == BIND_NONE
                        || (chatBindState == BIND_PROCESSING && System.currentTimeMillis() - lastStartChatBindTime > 10000)) {
                    reInit();
                }
            }
            isPause = false;
        }
    }

    /**
     * Refreshes appContext from SlothChat, then binds on a new thread when either service is
     * unbound or isBrodcastInited is false. initService itself skips work while a bind younger
     * than 10 seconds is in progress.
     */
    public synchronized void reInit() {
        Logger.info("sloth.....SlothChatManager.reInit() 执行重新初始化逻辑.....");
        instance.appContext = SlothChat.getInstance().getAppContext();
        if(!isChatBinded || !isGetBinded || !isBrodcastInited){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SlothChatManager.getInstance().initService();
                }
            }).start();
        }
    }

    /**
     * Requires a completed login and a known server version. Otherwise it shows a toast and
     * reports onInitFailed on the main thread. If an earlier load half succeeded, the partial data
     * and version are cleared on the database pool, while the new full load is started right away
     * on this thread.
     */
    public void reInitChatFromWeb() {
        if (!isLogin || serverVersion < 0) {   // 未登陆或未获取到服务端版本号
            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getInstance().appContext, R.string.ga, Toast.LENGTH_SHORT).show();
                    if (onInitChat != null) {
                        onInitChat.onInitFailed();
                    }
                }
            });
            return;
        }

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (isTroopsInited || isLinkManInited) {
                    ImDbOpera.getInstance().clearInitDbFailed();
                    setVersionCode(-1);
                } else {
                    return;
                }
            }
        });

        getInstance().initDbFromWeb(serverVersion, getInitedDbCallBack());
    } // reInitChatFromWeb

    /**
     * Reads the contact version stored in the database. -1 is how initDbAfterLogin recognises that
     * no full load has run.
     */
    private synchronized int getVersionCode() {
        return ImDbOpera.getInstance().getVersionCode();
    }

    private synchronized void setVersionCode(int versionCode) {
        ImDbOpera.getInstance().updateVersionCode(versionCode);
    }

    /**
     * Asks for offline messages through the get service. A reply with error 0 sends a
     * new-conversation broadcast with id 1L on the main thread. Other results and send failures
     * are ignored.
     */
    public void requestForOffline() {
        Logger.info("sloth, 开始请求离线消息！");
        GetOfflineMsgSend offlineSend = new GetOfflineMsgSend();
        SlothGet slothGet = new SlothGet(offlineSend);
        getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
                if (slothGet == null || slothGet == null) {
                    Logger.info("sloth, 请求离线失败！");
                    return;
                }
                Logger.info("sloth, 请求离线结果： " + slothGet);
                GetOfflineMsgRecv offlineRecv = (GetOfflineMsgRecv) slothGet.getBody();
                if (offlineRecv != null && offlineRecv.getError() == 0) {
                    Logger.info("sloth, 请求离线成功，刷新会话界面！");
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast(1L));
                        }
                    });
                }
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {

            }
        });
    }

    /**
     * Full load from the server. A friends request and a groups request share one callback.
     * Friends succeed only with error 0, and groups with 0 or 319. When both replies are in,
     * success saves the server version and runs the init callback and the offline request. Any
     * failure reports onInitFailed and wipes partial data.
     */
    private void initDbFromWeb(int version,final InitedCallBack initedDbCallBack) {
        Logger.info("sloth, Process:14------>>UI进程开始从网络初始化DB，发送加载好友、群组请求！");
        IGetCallBack getCallBack = new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
                Logger.debug("sloth, Process:15------>>UI进程接收到一个加载好友或群组的返回结果,当前已经返回的请求个数：%d",initingItemNums + 1);
                if (slothGet != null && slothGet.getBody()!= null) {
                    if(slothGet.getBody() instanceof GetAllFriendRecv){
                        if(((GetAllFriendRecv) slothGet.getBody()).getError() == 0){
                            Logger.info("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化联系人成功!");
                            isLinkManInited = true;
                        }else{
                            Logger.info("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化联系人失败!");
                        }
                    }else if(slothGet.getBody() instanceof GetAllTmsRecv){
                        GetAllTmsRecv tmsRecv = (GetAllTmsRecv)slothGet.getBody();
                        if(tmsRecv.getError() == 0 || tmsRecv.getError() == 319){
                            Logger.info("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化群成员信息成功!");
                            isTroopsInited = true;
                        }else{
                            Logger.info("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化群成员信息失败!");
                        }
                    }else{
                        Logger.info("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果，接收到的消息体类型异常！");
                    }
                }
                // Example: the first reply makes initingItemNums 1, which is not 2, so nothing is
                // decided. The second makes it 2, which equals totalInitedNums, and both flags are
                // checked.
                if (++initingItemNums == totalInitedNums) {
                    if (isTroopsInited && isLinkManInited) {
                        Logger.info("sloth, Process:17------>>UI进程接收到联系人和用户群信息都初始化好了，更新数据库版本号!");
                        // The version is written on the database pool while the success callbacks
                        // are posted to the main thread, so onInitedSucceed may run before the new
                        // version is stored.
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                getInstance().versionCode = version;
                                getInstance().setVersionCode(getInstance().versionCode);
                                Logger.info("sloth,Process:17------>>UI进程获取服务端的版本号： " + version + "-->>更新了本地版本号： " + getVersionCode());
                            }
                        });
                        UiUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                initedDbCallBack.onInitedSucceed();
                                requestForOffline();
                                if (onInitChat != null) {
                                    onInitChat.onInitSucceed();
                                }

                            }
                        });

                    } else {
                        initedDbCallBack.onInitedFailed();
                        if (onInitChat != null) {
                            onInitChat.onInitFailed();
                        }
                        // Partial data is cleared only when exactly one of the two loads
                        // succeeded. When both failed there is nothing to remove, and the stored
                        // version stays as it was.
                        if(isTroopsInited || isLinkManInited){   //有一项初始化成功，清除数据库数据
                            ImDbOpera.getInstance().clearInitDbFailed();
                            setVersionCode(-1);
                        }
                        Logger.info("sloth, Process:17------>>UI进程接收到联系人和用户群信息初始化失败了，清除数据库和版本号记录!");
                    }
                }
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
                // A failed send reports failure right away for that request alone, without
                // touching the counters. Two failed requests therefore produce two failure
                // reports.
                initedDbCallBack.onInitedFailed();
                if (onInitChat != null) {
                    onInitChat.onInitFailed();
                }
            }
        };
        // Counters are reset before any request is sent, and totalInitedNums is raised before each
        // send, so it already equals 2 before the replies are counted.
        totalInitedNums = 0;
        initingItemNums = 0;
        totalInitedNums++;
        SlothGet friendsGet = new SlothGet();
        friendsGet.setBody(new GetAllFriendsSend());
        getInstance().sendSlothGet(friendsGet, getCallBack);

        totalInitedNums++;
        SlothGet troopsGet = new SlothGet();
        troopsGet.setBody(new GetAllTmsSend());
        getInstance().sendSlothGet(troopsGet, getCallBack);
        if (onInitChat != null) {
            onInitChat.onIniting();
        }
        // The timer is created only when none exists and is always started. Its 8-second ticks do
        // nothing. After 16 seconds it checks the two flags: success reports onInitSucceed, and
        // otherwise both pending requests are cancelled and onInitFailed is reported. It then
        // clears the field so the next load creates a new timer.
        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (timer == null) {
                    timer = new CountDownTimer(INIT_TIME_OUT, 8000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            if (isTroopsInited && isLinkManInited) {
                                if (onInitChat != null) {
                                    onInitChat.onInitSucceed();
                                }
                            } else {
                                cancelSlothGet(friendsGet.getUuid());
                                cancelSlothGet(troopsGet.getUuid());
                                if (onInitChat != null) {
                                    onInitChat.onInitFailed();
                                }
                            }
                            timer = null;
                        }
                    };
                }
                timer.start();
            }
        });
    }
    
}
