package com.elnovio.im.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.im.adapter.ImMessageAdapter;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageFileBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgFactory;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.chat.chatbodys.MsgImage;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.Conversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.CallActivity;
import com.elnovio.im.videocall.VoiceCallActivity;
import com.elnovio.lover.R;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.GameModel;
import com.elnovio.room.playroom.PlayRoomActivity;
import com.elnovio.synchwall.model.SSAnchorInfoModel;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ivideo.jniapp.MP3RecorderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.chat.anchor.AnchorChatAdapter;
import app.chat.anchor.ChatOrderAdapter;
import app.util.AccountStore;
import app.util.AnchorInfoCache;
import app.util.ChatOrderCache;
import app.util.FreeCoinManager;
import app.util.ImageUploader;
import app.util.IntentLauncher;
import app.util.ToastUtils;
import chatroom.ChatRoomListener;
import chatroom.ChatRoomManager;
import logging.Logger;
import permission.PermissionRationaleInterceptor;
import storage.StorageUtils;
import util.UiUtils;

/**
 * The one-to-one and troop chat (extra "receiverId"): the conversation's messages, sending text,
 * voice, image, video and file messages, the long-press actions of a message (copy, delete,
 * forward, resend, recall, select), paid-chat cards of an anchor peer, and calls.
 */
public class ImChatActivity extends BasicActivity {
    static final int REQ_FORWARD = 0x1C;
    static final int REQ_IMAGE = 0x21;
    static final int REQ_VIDEO = 0x22;
    static final int REQ_FILE = 0x23;
    static final int PAGE_SIZE = 20;
    /** IntentLauncher.startImChatInfo answers with this request code. */
    static final int REQ_CHAT_INFO = 26;
    /** GameSelectActivity answers the picked game with result code 1. */
    static final int REQ_GAME = 27;

    public long conversationId;
    public Conversation conversation;
    /** 0 a friend or stranger, 1 a troop. */
    public int chatMode;
    public boolean topicMode;
    public String topicUuid;
    /** The topic whose thread is open (the same as topicUuid while one is). */
    public String currentTopicId;
    public ListView messageList;
    public ImMessageAdapter messageAdapter;
    public EditText inputEditText;
    public View emotionLayout;
    public View bottomBar;
    public View morePanel;
    public TextView titleText;
    public TextView replyHint;
    public boolean emojiPanelShown;
    public boolean isForwardMode;
    public final ArrayList<SlothMsg> forwardMessages = new ArrayList<>();
    public boolean isScrolling;
    /** A page load is running (no second one starts). */
    public boolean isActive;
    /** More older messages may be loaded. */
    public boolean keyboardShown = true;
    /** The voice message being played (VoicePlayClickListener). */
    public String sessionKey;
    public String playingVoiceId;
    /** The captured video waiting to be sent. */
    public String draftHint;
    /** The downloaded file waiting to be saved. */
    public String draftText2;
    public SSAnchorInfoModel anchorInfo2;
    public boolean anchorFlag;
    public boolean hasAnchorFlag;
    public boolean activeFlag;
    public int anchorTypeValue;
    public ChatOrderBanner anchorCardBanner;
    public ChatOrderBanner anchorCardBanner2;
    public ChatOrderAdapter cardHelper;
    private AnchorChatAdapter anchorAdapter;
    private MP3RecorderManager recorder;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(SlothChat.BROADCAST_PARAM_ID, 0);
            int type = intent.getIntExtra(SlothChat.BROADCAST_PARAM_TYPE, 0);
            if (SlothChat.getInstance().getImChatActivityBroAction().equals(intent.getAction())) {
                if (type == 8100) {
                    requestCardRules();
                } else if (id == conversationId && (type == 8025 || type == 8035 || type == 9058)) {
                    finish();
                }
                return;
            }
            if (id != conversationId) {
                return;
            }
            if (type == SlothChat.BROADCAST_TYPE_SLOTH_FEEDBACK) {
                messageAdapter.refreshUi();
            } else {
                if (SlothChat.getInstance().getSlothMsgRecallBroAction().equals(intent.getAction())) {
                    ManagerConversation.getInstance().deleSlothMsgInCache(intent.getStringExtra(SlothChat.BROADCAST_PARAM_MSG_UUID), id, null, 0);
                }
                refreshAndScrollToBottom();
                markRead();
            }
        }
    };

    @Override
    protected int myLayoutId() {
        return R.layout.im_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getIntent().getLongExtra("receiverId", 0);
        conversation = conversationId > 0 ? ManagerConversation.getInstance().getConversation(conversationId) : null;
        titleText = findViewById(R.id.im_chat_title);
        messageList = findViewById(R.id.im_chat_messages);
        inputEditText = findViewById(R.id.im_chat_input);
        emotionLayout = findViewById(R.id.im_chat_emotion);
        bottomBar = findViewById(R.id.im_chat_select_bar);
        morePanel = findViewById(R.id.im_chat_more_panel);
        replyHint = findViewById(R.id.im_chat_reply_hint);
        anchorCardBanner = findViewById(R.id.im_chat_anchor_card);
        anchorCardBanner2 = findViewById(R.id.im_chat_order_card);
        if (conversation == null) {
            ToastUtils.show(R.string.im_chat_unknown);
            finish();
            return;
        }
        chatMode = conversation.getIsTroop() == 1 ? 1 : 0;
        titleText.setText(conversation.getConvName());
        titleText.setOnClickListener(v -> IntentLauncher.startImChatInfo(this, conversationId));
        setTitle(conversation.getConvName());
        if (conversation.getDraft() != null) {
            inputEditText.setText(conversation.getDraft());
        }
        messageAdapter = createMessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageAdapter.setMessageActionListener(new ImMessageAdapter.MessageActionListener() {
            @Override
            public void onMsgTouched(SlothMsg msg) {
                morePanel.setVisibility(View.GONE);
            }

            @Override
            public void onVideoUrlRequested(String videoUrl) {
                IntentLauncher.playVideo(ImChatActivity.this, videoUrl);
            }

            @Override
            public void onVideoReplay(MsgVideo video) {
                video.setCurrent_times(video.getCurrent_times() + 1);
                messageAdapter.refreshUi();
                IntentLauncher.playVideo(ImChatActivity.this, DomainReplacer.getInstance().rewriteToSecureFileUrl(video.getRemote_url()));
            }
        });
        messageList.setOnScrollListener(createScrollListener());
        findViewById(R.id.im_chat_send).setOnClickListener(v -> onSendClick());
        findViewById(R.id.im_chat_more).setOnClickListener(v -> morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.im_chat_voice).setOnClickListener(v -> onVoiceClick());
        findViewById(R.id.im_chat_image).setOnClickListener(v -> pick("image/*", REQ_IMAGE));
        findViewById(R.id.im_chat_video).setOnClickListener(v -> pick("video/*", REQ_VIDEO));
        findViewById(R.id.im_chat_file).setOnClickListener(v -> pick("*/*", REQ_FILE));
        findViewById(R.id.im_chat_camera).setOnClickListener(v -> XXPermissions.with(this)
                .permission(Permission.CAMERA).permission(Permission.RECORD_AUDIO)
                .interceptor(new PermissionRationaleInterceptor(R.string.q4))
                .request(new SmallVideoPermissionCallback(this)));
        findViewById(R.id.im_chat_select_delete).setOnClickListener(v -> deleteSelected());
        findViewById(R.id.im_chat_select_forward).setOnClickListener(v -> new ForwardConfirmListener(this, messageAdapter.getCheckedMessages()).onClick(null, 0));

        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getSlothMsgRecvBroAction());
        filter.addAction(SlothChat.getInstance().getSlothMsgRecallBroAction());
        filter.addAction(SlothChat.getInstance().getImChatActivityBroAction());
        filter.setPriority(1000);
        registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        SlothChatManager.setNowConversationId(conversationId);
        markRead();
        loadInitialMessages();
        if (chatMode == 0) {
            Contact contact = ManagerContact.getInstance().loadOneContact(conversationId);
            if (contact != null) {
                AnchorInfoCache.fetchAnchorInfo(conversationId, true, new AnchorInfoCallback(this, contact));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            SlothChatManager.setNowConversationId(conversationId);
        }
    }

    @Override
    protected void onDestroy() {
        if (conversation != null) {
            SlothChatManager.setNowConversationId(0);
            try {
                unregisterReceiver(messageReceiver);
            } catch (Exception ignored) {
            }
            conversation.setDraft(inputEditText.getText().toString());
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> com.elnovio.im.chat.ImDbOpera.getInstance().updateConv(conversation));
        }
        super.onDestroy();
    }

    public ImMessageAdapter createMessageAdapter() {
        return new ImMessageAdapter(this, conversationId, chatMode, messageList);
    }

    /** Loads an older page when the list is scrolled to its top. */
    public AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && !isActive && keyboardShown
                        && messageAdapter.getCount() > 0) {
                    isActive = true;
                    conversation.loadMoreMsg(messageAdapter.getItem(0).getMsgTime(), PAGE_SIZE, new Conversation.OnLoadFinish() {
                        @Override
                        public void onFailed() {
                            isActive = false;
                        }

                        @Override
                        public void onSucceed(Object result) {
                            final int count = (Integer) result;
                            UiUtils.runOnUiThread(() -> {
                                isActive = false;
                                keyboardShown = count >= PAGE_SIZE;
                                messageAdapter.reloadAndScroll(true, count);
                            });
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /** The newest page of the conversation. */
    public void loadInitialMessages() {
        loadMessages();
    }

    public void loadMessages() {
        conversation.initSlothMsg(PAGE_SIZE, new Conversation.OnLoadFinish() {
            @Override
            public void onFailed() {
                ToastUtils.showToast(R.string.load_message_failed);
            }

            @Override
            public void onSucceed(Object result) {
                UiUtils.runOnUiThread(() -> refreshAndScrollToBottom());
            }
        });
    }

    public void refreshAndScrollToBottom() {
        messageAdapter.reloadMessages(true);
        if (messageList.getCount() > 0) {
            messageList.setSelection(messageList.getCount() - 1);
        }
    }

    /** Opening the chat reads it: the unread count goes back to 0. */
    private void markRead() {
        if (conversation.getUnReadCount() != 0) {
            conversation.setUnReadCount(0);
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                com.elnovio.im.chat.ImDbOpera.getInstance().updateConv(conversation);
                ManagerConversation.getInstance().sendConvModifyBroadCast(conversationId);
            });
        }
    }

    // ---------------------------------------------------------------- sending

    private void onSendClick() {
        final String text = inputEditText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils.show(R.string.p7);
            return;
        }
        checkSendLimit((success, balance) -> {
            if (success) {
                UiUtils.runOnUiThread(() -> sendText(text));
            }
        });
    }

    private void sendText(String text) {
        SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(conversationId, text,
                ManagerContact.getInstance().hasFriend(conversationId) ? 0 : 1);
        if (topicMode && topicUuid != null) {
            msg.gainBody().setTopic_type(1);
            msg.gainBody().setTopic_uuid(topicUuid);
            msg.allotBody(msg.gainBody());
        }
        save(msg);
    }

    /** Stores the message, then adds it to the list and sends it (SaveSlothMsgTask). */
    private void save(SlothMsg msg) {
        applyLimitSettings(msg);
        applyCoinRules(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new SaveSlothMsgTask(this, msg, msg));
    }

    /** Stores and shows a message whose file is uploaded before it goes out. */
    private void addPending(SlothMsg msg) {
        ManagerConversation.getInstance().addSlothMsg(msg);
        refreshAndScrollToBottom();
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            com.elnovio.im.chat.ImDbOpera.getInstance().insertSlothMsg(msg);
            Conversation c = ManagerConversation.getInstance().updateConversationInfo(conversation, msg, true);
            if (c != null) {
                com.elnovio.im.chat.ImDbOpera.getInstance().updateConv(c);
            }
        });
    }

    private void onVoiceClick() {
        if (recorder == null) {
            XXPermissions.with(this).permission(Permission.RECORD_AUDIO)
                    .interceptor(new PermissionRationaleInterceptor(R.string.b4))
                    .request(new com.hjq.permissions.OnPermissionCallback() {
                        @Override
                        public void onGranted(java.util.List<String> permissions, boolean all) {
                            recorder = new MP3RecorderManager(ImChatActivity.this, StorageUtils.getRecordDir());
                            recorder.startRecorder();
                            ToastUtils.show(R.string.im_chat_recording);
                        }

                        @Override
                        public void onDenied(java.util.List<String> permissions, boolean never) {
                            ToastUtils.show(R.string.W3);
                        }
                    });
            return;
        }
        MP3RecorderManager r = recorder;
        recorder = null;
        int seconds = r.stopRecorder() / 1000;
        String path = r.getVoiceFilePath();
        if (seconds < 1 || path == null) {
            r.discardRecording();
            ToastUtils.show(R.string.G8);
            return;
        }
        final SlothMsg msg = SlothMsgFactory.createSendVoiceMsg(conversationId, path, seconds);
        addPending(msg);
        SlothMsgUploadManager.uploadFile(new File(path), true, BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC, new UploadKeyCallback(this, msg));
    }

    private void pick(String mime, int requestCode) {
        morePanel.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    /** Copies a picked document into the app's cache and answers its path. */
    private String localCopy(Uri uri, String dir) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0 && c.getString(i) != null) {
                    name = new File(c.getString(i)).getName();
                }
            }
        } catch (Exception ignored) {
        }
        File out = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Logger.log("sloth, could not copy the picked file: " + e);
            return null;
        }
    }

    private void sendImage(String path) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, o);
        final SlothMsg msg = SlothMsgFactory.createSendImageMsg(conversationId, path, Math.max(o.outWidth, 0), Math.max(o.outHeight, 0), 0);
        checkSendLimit((success, balance) -> {
            if (!success) {
                return;
            }
            UiUtils.runOnUiThread(() -> {
                addPending(msg);
                ImageUploader.upload(path, true, 0, new ImageUploadCallback(this, msg));
            });
        });
    }

    /** The image is uploaded: the message goes out with its remote url. */
    public void sendImageMsg(String url, SlothMsg msg) {
        MsgImage body = (MsgImage) msg.gainBody();
        body.setRemote_url(url);
        msg.allotBody(body);
        msg.setIsDownload(5);
        ManagerConversation.getInstance().updateSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
        messageAdapter.refreshUi();
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> com.elnovio.im.chat.ImDbOpera.getInstance().updateSlothMsg(msg));
    }

    /** The file (voice, video, file) is uploaded under key: the message goes out with it. */
    public void sendFileMsg(String key, SlothMsg msg) {
        MessageChatBody body = msg.gainBody();
        if (body instanceof MessageFileBody) {
            ((MessageFileBody) body).setRemote_url(key);
            msg.allotBody(body);
        }
        msg.setIsDownload(5);
        ManagerConversation.getInstance().updateSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
        messageAdapter.refreshUi();
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> com.elnovio.im.chat.ImDbOpera.getInstance().updateSlothMsg(msg));
    }

    public void uploadFileAndSend(File file, BigFileUploadUtils.MediaType type, SlothMsg msg) {
        SlothMsgUploadManager.uploadFile(file, false, type, new UploadFileCallback(this, msg, file));
    }

    private void sendFile(String path) {
        File file = new File(path);
        final SlothMsg msg = SlothMsgFactory.createSendFileMsg(conversationId, path, file.getName(), file.length());
        checkSendLimit((success, balance) -> {
            if (success) {
                UiUtils.runOnUiThread(() -> {
                    addPending(msg);
                    uploadFileAndSend(file, BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE, msg);
                });
            }
        });
    }

    /** A video message: its first frame is the cover; sending waits for the limit check. */
    public void sendVideoMessage(String path, int length, int size, int width, int height) {
        String cover = null;
        int seconds = length;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                seconds = (int) (Long.parseLong(d) / 1000);
            }
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                File f = new File(StorageUtils.getImageDir(), "cover_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                cover = f.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.log("sloth, no video frame for the cover: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        SlothMsg msg = SlothMsgFactory.createSendVideoMsg(conversationId, path, cover, width, height, seconds);
        new VideoMsgCreatedListener(this, path).onSucceed(msg, cover);
    }

    /** The captured video (draftHint) is sent. */
    public void connectVideo() {
        if (draftHint != null) {
            sendVideoMessage(draftHint, 0, 0, 480, 480);
            draftHint = null;
        }
    }

    /** Saves the downloaded file (draftText2) into the download folder once storage may be written. */
    public void requestMediaPermissions() {
        XXPermissions.with(this).permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .interceptor(new PermissionRationaleInterceptor(R.string.X3))
                .request(new com.hjq.permissions.OnPermissionCallback() {
                    @Override
                    public void onGranted(java.util.List<String> permissions, boolean all) {
                        if (draftText2 != null && new File(draftText2).exists()) {
                            ToastUtils.show(R.string.Ec);
                        }
                    }

                    @Override
                    public void onDenied(java.util.List<String> permissions, boolean never) {
                        ToastUtils.show(R.string.Rb);
                    }
                });
    }

    // ---------------------------------------------------------------- paid chat with an anchor

    /**
     * Whether this message may go: free with a user who is no paid anchor, or while free messages
     * last; else the balance must cover the anchor's price (the error dialog offers a recharge).
     */
    public void checkSendLimit(final AccountStore.Callback callback) {
        if (!hasAnchorFlag || anchorInfo2 == null || (activeFlag && !FreeCoinManager.isFreeMsgEnded())) {
            callback.onResult(true, 0);
            return;
        }
        applyLimit(callback);
    }

    /** Asks for the balance; enough for one message at the anchor's price lets it go. */
    public void applyLimit(final AccountStore.Callback callback) {
        final ErrorDialogCallback answer = new ErrorDialogCallback(this, callback);
        AccountStore.fetchCharge(false, (success, model) -> {
            int balance = success && model != null ? model.getBalance() : 0;
            answer.onResult(success && balance >= Math.max(anchorTypeValue, 1), balance);
        });
    }

    /** Reply threads keep their topic; no other limit is put on a message here. */
    public void applyLimitSettings(SlothMsg msg) {
        if (topicMode && topicUuid != null && msg.gainBody() != null) {
            msg.setTopicType(1);
            msg.setTopicUuid(topicUuid);
        }
    }

    /** While free coins last with an anchor, each message carries one coin for the anchor. */
    public void applyCoinRules(SlothMsg msg) {
        if (activeFlag && hasAnchorFlag && FreeCoinManager.hasValidFreeNum() && msg.gainBody() != null) {
            msg.gainBody().setCoin_type(1);
            msg.gainBody().setCoin(1);
            msg.setCoin_type(1);
            msg.setCoin(1);
            msg.allotNeedReceiveCoin(true);
        }
    }

    /** A coin message went out: one free coin is used up. */
    public void expireCoinMessages(long msgTime) {
        FreeCoinManager.incrementCoinNum();
    }

    /** Free-coin messages work with an anchor who switched them on, while grants remain. */
    public boolean canUseFeature(int grantCount, int anchorType, int fcSwitch) {
        return anchorType > 0 && fcSwitch == 1 && grantCount < FreeCoinManager.totalLimit;
    }

    public void reloadMsgsDelayed() {
        UiUtils.postDelayed(() -> messageAdapter.reloadMessages(true), 500);
    }

    /** Shows the anchor's service card when the peer is an anchor. */
    public void refreshAnchorCard() {
        UiUtils.runOnUiThread(() -> {
            if (anchorInfo2 == null || anchorInfo2.getAnchorType() <= 0) {
                anchorCardBanner.setVisibility(View.GONE);
                return;
            }
            if (anchorAdapter == null) {
                anchorAdapter = new AnchorChatAdapter(this, conversationId, new ArrayList(), anchorInfo2, new ChatOrderListener(this));
                anchorCardBanner.setAdapter(anchorAdapter).setOrientation(0);
            }
            anchorCardBanner.setVisibility(View.VISIBLE);
            requestCardRules();
        });
    }

    /** Fetches the chat orders with this anchor (shown in the second card strip). */
    public void requestCardRules() {
        ChatOrderCache.getAnchorChatOrders(1, conversationId, new ChatOrderInfoCallback(this));
    }

    /** A screen-share order's action (type 1): the share with the partner starts, as when such an order is accepted. */
    public void checkSyncPermissions() {
        Contact contact = ManagerContact.getInstance().loadOneContact(conversationId);
        com.elnovio.data.SimpleUser user = new com.elnovio.data.SimpleUser();
        user.setUserId(conversationId);
        user.setUserName(contact == null ? "" : contact.getNickname());
        user.setAvatarUrl(contact == null ? "" : contact.getHeadicon());
        com.elnovio.synchshare.ScreenShareController.getInstance().startCall(user, true, true, 0L);
    }

    public void startMovieSession() {
        IntentLauncher.startCinemaPrivate(this, 0, conversationId);
    }

    public void startGameSelect() {
        startActivityForResult(new Intent(this, com.elnovio.room.playroom.GameSelectActivity.class).putExtra("receiverId", conversationId), REQ_GAME);
    }

    /** The picked game: a two-person play room of it is made and opened, and its card (7023) invites the partner. */
    private void startGame(GameModel game) {
        ChatRoomManager.getInstance().createRoom(-1, new ChatRoomListener() {
            @Override
            public void onRoomCreated(int code, int bType, ChatRoomModel room) {
                UiUtils.runOnUiThread(() -> {
                    startActivity(new Intent(ImChatActivity.this, PlayRoomActivity.class).putExtra("room_id", room.getId()));
                    PlayRoomActivity.sendRoomCard(conversationId, room.getId(), 0, 0L);
                });
            }

            @Override
            public void onJoinInOut(int code, int bType, ChatRoomModel room) {
            }

            @Override
            public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
            }
        });
        ChatRoomManager.getInstance().sendCustomMessage(13, 0, 2, JSON.toJSONString(game));
    }

    public void startVoiceCall() {
        startActivity(callIntent(VoiceCallActivity.class, false));
    }

    public void startVideoCall() {
        startActivity(callIntent(CallActivity.class, true));
    }

    private Intent callIntent(Class<?> screen, boolean video) {
        return new Intent(this, screen).putExtra("com.elnovio.im.CONVID", conversationId)
                .putExtra("com.elnovio.im.INITIATOR", true).putExtra("com.elnovio.im.VIDEO_CALL", video)
                .putExtra("com.elnovio.im.CHARGE", hasAnchorFlag).putExtra("com.elnovio.im.CHARGERULE", false)
                .putExtra("com.elnovio.im.CHARGE_OVERSEA", false);
    }

    // ---------------------------------------------------------------- message actions

    /** Reply thread on (uuid of the message replied to) or off. */
    public void setReplyMode(boolean on, String uuid, boolean limited) {
        topicMode = on;
        topicUuid = on ? uuid : null;
        currentTopicId = topicUuid;
        replyHint.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            replyHint.setText(R.string.o8);
        }
    }

    public void showTopicMode(boolean on, String uuid, boolean limited) {
        setReplyMode(on, uuid, limited);
        messageAdapter.reloadAndSelect(true, on, Math.max(messageList.getCount() - 1, 0));
    }

    /** Puts "@name " into the input (troop chats). */
    public void mentionUser(String name, long userId) {
        inputEditText.append("@" + name + " ");
    }

    public void playGiftAnimation(String url) {
        Logger.log("sloth, gift message: " + url);
    }

    /** A long-press action on the message at extra "position" (type 3: the message menu). */
    public void handleMenuCommand(int type, int code, Intent data) {
        int position = data.getIntExtra("position", -1);
        final SlothMsg msg = position >= 0 ? messageAdapter.getItem(position) : null;
        if (msg == null) {
            return;
        }
        switch (code) {
            case 1: {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("message", msg.getContent()));
                ToastUtils.show(R.string.D8);
                break;
            }
            case 2: {
                boolean isLast = position == messageAdapter.getCount() - 1;
                ManagerConversation.getInstance().deleSlothMsg(msg, isLast, isLast && position > 0 ? messageAdapter.getItem(position - 1) : null);
                messageAdapter.reloadMessages(true);
                break;
            }
            case 3: {
                ArrayList<SlothMsg> one = new ArrayList<>();
                one.add(msg);
                new ForwardConfirmListener(this, one).onClick(null, 0);
                break;
            }
            case 4:
                msg.setMsgStatus(0);
                msg.setIsReSend(1);
                SlothChatManager.getInstance().sendSlothMsg(msg);
                messageAdapter.refreshUi();
                break;
            case 5: {
                SlothMsg recall = SlothMsgFactory.createSendRecallMsg(conversationId, msg.getContent(), msg.getMsgTime(), msg.getMsgUniqueId());
                if (!SlothChatManager.getInstance().sendSyncSlothMsg(recall, new RecallMsgCallback(this, recall, msg, position))) {
                    ToastUtils.show(R.string.T7);
                }
                break;
            }
            case 12:
                setReplyMode(true, msg.getMsgUniqueId(), msg.getLimitType() == 1);
                break;
            case 13:
                messageAdapter.enterSelectMode();
                bottomBar.setVisibility(View.VISIBLE);
                break;
            case 14:
            case 16: {
                MessageChatBody body = msg.gainBody();
                if (body instanceof MessageFileBody && ((MessageFileBody) body).getLocal_url() != null) {
                    IntentLauncher.openFile(this, ((MessageFileBody) body).getLocal_url());
                }
                break;
            }
            case 15: {
                MessageChatBody body = msg.gainBody();
                if (body instanceof MessageFileBody && ((MessageFileBody) body).getRemote_url() != null) {
                    MessageFileBody file = (MessageFileBody) body;
                    String name = file.getFilename() != null ? new File(file.getFilename()).getName() : "file_" + msg.getMsgTime();
                    String path = new File(StorageUtils.getDir(), name).getAbsolutePath();
                    SessionHelper.getNetworkManager().download(path, file.getRemote_url(), new DownloadProgressCallback(this, path));
                }
                break;
            }
            default:
                break;
        }
    }

    private void deleteSelected() {
        ArrayList selected = messageAdapter.getCheckedMessages();
        if (selected == null || selected.isEmpty()) {
            bottomBar.setVisibility(View.GONE);
            messageAdapter.exitSelectMode();
            return;
        }
        app.util.DialogHelper.showTitleOnlyDialog(this, R.string.Q4, new DeleteConfirmListener(this, selected));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHAT_INFO) {
            loadMessages();
            return;
        }
        if (requestCode == REQ_GAME && resultCode == 1 && data != null) {
            startGame((GameModel) data.getSerializableExtra("game"));
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == REQ_FORWARD) {
                isForwardMode = false;
            }
            return;
        }
        if (requestCode == REQ_FORWARD) {
            forward(data);
        } else if (requestCode == REQ_IMAGE) {
            String path = localCopy(data.getData(), StorageUtils.getImageDir());
            if (path != null) sendImage(path);
        } else if (requestCode == REQ_VIDEO) {
            String path = localCopy(data.getData(), StorageUtils.getVideoDir());
            if (path != null) sendVideoMessage(path, 0, 0, 480, 480);
        } else if (requestCode == REQ_FILE) {
            String path = localCopy(data.getData(), StorageUtils.getDir());
            if (path != null) sendFile(path);
        }
    }

    /** The chosen friends, troops ("friends") and rooms ("rooms") each get a copy of the chosen messages. */
    private void forward(Intent data) {
        isForwardMode = false;
        long[] targets = data.getLongArrayExtra("friends");
        long[] rooms = data.getLongArrayExtra("rooms");
        if (targets != null) {
            for (long target : targets) {
                int kind = ManagerContact.troops.containsKey(target) ? 1 : 0;
                for (SlothMsg src : forwardMessages) {
                    SlothMsg copy = SlothMsgFactory.createSendSlothMsg(src, target, kind);
                    if (copy != null) {
                        if (target != conversationId) {
                            ManagerConversation.getInstance().getConversation(target);
                        }
                        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                            com.elnovio.im.chat.ImDbOpera.getInstance().insertSlothMsg(copy);
                            Conversation c = ManagerConversation.getInstance().updateConversationInfo(
                                    ManagerConversation.getInstance().getConversation(target), copy, true);
                            if (c != null) com.elnovio.im.chat.ImDbOpera.getInstance().updateConv(c);
                        });
                        ManagerConversation.getInstance().addSlothMsg(copy);
                        SlothChatManager.getInstance().sendSlothMsg(copy);
                    }
                }
            }
        }
        if (rooms != null) {
            for (long room : rooms) {
                for (SlothMsg src : forwardMessages) {
                    RoomSlothMsg copy = SlothMsgFactory.createSendRoomSlothMsg(src, room);
                    if (copy != null) {
                        ManagerConversation.getInstance().addRoomSlothMsg(copy);
                        SlothChatManager.getInstance().sendRoomSlothMsg(copy);
                    }
                }
            }
        }
        forwardMessages.clear();
        refreshAndScrollToBottom();
        ToastUtils.show(R.string.pf);
    }
}
