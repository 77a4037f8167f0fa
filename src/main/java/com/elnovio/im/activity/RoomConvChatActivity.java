/*
 * This is the chat screen for one room conversation. It loads the conversation named by the
 * "con_id" extra and pages its messages into a RoomChatAdapter. Users can send text, text drawn as
 * a bubble image, photos, voice and video, and can copy, delete, recall, resend or forward
 * messages. Most outgoing messages take the same path: a factory builds the message,
 * ManagerConversation caches it, the database thread pool stores it and updates the conversation
 * row, and the adapter refreshes. Media messages are sent only after their upload returns a url or
 * key. Picker, camera and chooser results come back through onActivityResult, sorted by request
 * code.
 */
package com.elnovio.im.activity;

import permission.PermissionRationaleInterceptor;

import common.ActivityForegroundChecker;
import logging.Logger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.LabelItem;
import com.elnovio.customview.MsgEditTextView;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.im.adapter.ImChatMoreGridAdapter;
import com.elnovio.im.adapter.RoomChatAdapter;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.MessageType;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.SlothMsgFactory;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.im.chat.VoicePlayClickListener;
import com.elnovio.im.chat.chatroombodys.MessageChatRoomBody;
import com.elnovio.im.chat.chatroombodys.RoomMsgImage;
import com.elnovio.im.chat.chatroombodys.RoomMsgRecall;
import com.elnovio.im.chat.chatroombodys.RoomMsgRemind;
import com.elnovio.im.chat.chatroombodys.RoomMsgVideo;
import com.elnovio.im.chat.chatroombodys.RoomMsgVoice;
import com.elnovio.im.chat.chatroombodys.RoomSlothMsgFactory;
import com.elnovio.im.chat.chatroombodys.RoomSlothMsgUploadManager;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.ivideo.jniapp.MP3RecorderManager;
import com.ivideo.security.SecurityUtils;

import storage.StorageUtils;
import common.UrlUtils;

import app.dialog.ClickDelegate;
import app.dialog.ShareDialog;

import sheet.ActionSheet;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import util.AlertDialogBuilder;
import app.util.BitmapSaver;
import app.util.DialogHelper;
import app.util.EmotionController;
import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.KeyboardWatcher;
import app.util.NotificationHelper;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.TextEmojiParser;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import filter.SensitiveWordChecker;
import filter.TextFilter;

public class RoomConvChatActivity extends BasicActivity {
    /**
     * Request codes for startActivityForResult that onActivityResult matches on; the room info
     * screen (1000) and the mention chooser (32) use literal codes instead.
     */
    private static final int REQUEST_SELECT_ALBUM_IMAGE = 0;
    private static final int REQUEST_CAPTURE_VIDEO = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 18;
    private static final int REQUEST_FORWARD = 28;
    private View  recordingView;
    private TextView recordingHint;
    /**
     * Screen-dim wake lock created in initChatData; VoiceTouchListener holds it while the voice
     * button is pressed and releases it on up, on cancel or when recording fails to start.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set to true only when the RECORD_AUDIO request is fully granted; until then the voice button
     * consumes touches without recording.
     */
    private boolean recordPermitted;
    private MP3RecorderManager voiceRecorder;

    private ListView messageList;
    private MsgEditTextView messageInput;
    private View voiceButton;
    private View voiceModeView;
    private View textModeButton;
    private View sendButton;
    private FrameLayout moreContainer;
    private LinearLayout moreLayout;
    private ImageView emotionToggle;
    private View moreButton;

    /**
     * Flipped by toggleMorePanel and kept in step with moreLayout's visibility.
     */
    private boolean moreExpanded;
    private boolean emotionShown;
    private LinearLayout emotionBar;
    private EmotionLayout emotionLayout;
    private EmotionController inputPanel;
    private ImChatMoreGridAdapter moreGridAdapter;
    private ListView moreGridView;
    /**
     * Parallel lists filled by initMoreMenuItems, one entry per grid item; onMoreItemClick
     * compares the clicked adapter item against the same drawable ids added to menuIcons.
     */
    private List menuIcons;
    private List menuLabels;

    private RoomConversation conversation;
    private long conversationId;
    /**
     * Copied from the conversation in initChatData; the value 1 turns on the '@' mention chooser
     * in the text watcher.
     */
    private int isTroop;

    RoomChatAdapter chatAdapter;
    /**
     * Number of messages requested for the first load and for each history page; a page that
     * returns fewer rows than this stops further paging.
     */
    private final int pageSize = 20;
    /**
     * With loadingMore, gates LoadMoreScrollListener: a page is requested only when no request is
     * running and every page so far came back full.
     */
    private boolean hasMoreHistory = true;
    private boolean loadingMore;
    private RoomMsgReceiver messageReceiver;
    /**
     * Output file for a camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate, so the capture result can still find the file if the activity was recreated while
     * the camera was open.
     */
    private File cameraImageFile;
    private List selectedImages;

    /**
     * Created once and reused for every long press. Its id holds the pressed message index and its
     * items hold the action codes in menu order; onMessageMenuClick reads both back.
     */
    private ClickDelegate messageMenu;
    private ActionSheet messageDialog;
    private boolean pendingSend = false;
    private int pendingIndex = 0;
    private boolean clickable = true;
    public String extraData;
    /**
     * When true, onSendClick draws the text into a bubble image and sends that instead of a text
     * message.
     */
    private boolean richTextMode = false;
    LinearLayout multiSelectBar;
    private RelativeLayout forwardButton;
    private RelativeLayout deleteButton;
    /**
     * True while the adapter is in select mode and multiSelectBar is visible; onBackPressed checks
     * it before anything else.
     */
    public boolean multiSelectMode = false;
    /**
     * Tells onActivityResult that a REQUEST_FORWARD result belongs to the batch in forwardMsgs
     * rather than to a single msgId; the forward button sets it and the result handler clears it.
     */
    boolean forwardMode = false;
    ArrayList forwardMsgs = new ArrayList<>();

    /**
     * Builds the long-press sheet for the message at messageIndex. Labels and action codes are
     * appended in the same order, so a tapped sheet position maps back to a code. Example: your
     * own type-7001 message with status -1, sent two minutes ago, gets codes 1, 4, 2, 3, 5, 13.
     */
    private void showMessageMenu(int messageIndex) {
        if (messageMenu == null) {
            messageMenu = new ClickDelegate();
            messageMenu.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is treated as a position in messageMenu's items, not as an action
                    // code; onMessageMenuClick does the translation.
                    onMessageMenuClick((Integer) v.getTag());
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                    }
                }
            });
        }

        // The shared click delegate has no other record of which message the sheet was opened for.
        messageMenu.setId(messageIndex);

        if (messageDialog == null) {
            messageDialog = new ActionSheet();
        }

        ArrayList menuTexts = new ArrayList<>();
        ArrayList actions = new ArrayList<>();

        RoomSlothMsg message = chatAdapter.getItem(messageIndex);

        if (message.getMsgChatType() == 7001) {
            menuTexts.add(getString(R.string.le));
            actions.add(1);
        }
        // Resend (code 4) is offered only for your own messages of types 7001 to 7015 whose status
        // is -1.
        if (message.getMsgChatType() >= 7001 && message.getMsgChatType() <= 7015&&message.getIsSend() == 1&&message.getMsgStatus()==-1) {
            menuTexts.add(getString(R.string.Be));
            actions.add(4);
        }
        menuTexts.add(getString(R.string.gg));
        actions.add(2);
        menuTexts.add(getString(R.string.Bl));
        actions.add(3);
        RoomSlothMsg the_msg = chatAdapter.getItem(messageIndex);
        // Recall (code 5) is offered only for your own messages within 300000 ms (five minutes) of
        // their time; handleMessageAction checks the same limit again when the item is tapped.
        if (the_msg.getIsSend() == 1 && (System.currentTimeMillis() - the_msg.getMsgTime() <= 300000)) {
            menuTexts.add(getString(R.string.Sd));
            actions.add(5);
        }

        menuTexts.add(getString(R.string.Vf));
        actions.add(13);

        messageMenu.setItems(actions);

        String[] menuItems = (String[]) menuTexts.toArray(new String[menuTexts.size()]);
        messageDialog.show(menuItems, this, messageList, messageMenu);
    }

    /**
     * Looks up the action code stored at the tapped position and passes it, with the remembered
     * message index, to handleMessageAction. A negative index, a missing message or a position
     * past the end of the list does nothing.
     */
    private void onMessageMenuClick(int action) {
        int i = messageMenu.getId();
        if (i >= 0) {
            RoomSlothMsg msg = chatAdapter.getItem(i);
            if (msg != null) {
                ArrayList items = messageMenu.getItems();
                if (items != null && action < items.size()) {
                    Integer actionVal = (Integer) items.get(action);
                    // Each listed code is passed on unchanged; any other code is dropped.
                    switch (actionVal) {
                        case 1:
                            handleMessageAction(messageMenu.getId(), 1);
                            break;
                        case 2:
                            handleMessageAction(messageMenu.getId(), 2);
                            break;
                        case 3:
                            handleMessageAction(messageMenu.getId(), 3);
                            break;
                        case 4:
                            handleMessageAction(messageMenu.getId(), 4);
                            break;
                        case 5:
                            handleMessageAction(messageMenu.getId(), 5);
                            break;
                        case 13:
                            handleMessageAction(messageMenu.getId(), 13);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called on list touches and when switching to voice input; does nothing when the panel is
     * already hidden.
     */
    private void hideInputPanel() {
        if (inputPanel != null && inputPanel.isShowing()) {
            inputPanel.hide();
        }
    }

    /**
     * Five entries in display order. onMoreItemClick dispatches on these drawable ids, so changing
     * an icon here also changes which branch handles it there.
     */
    private void initMoreMenuItems() {
        menuIcons = new ArrayList();
        menuLabels = new ArrayList();

        menuIcons.add(R.drawable.w0);
        menuLabels.add(R.string.F7);
        menuIcons.add(R.drawable.x0);
        menuLabels.add(R.string.G7);
        menuIcons.add(R.drawable.H0);
        menuLabels.add(R.string.P7);
        menuIcons.add(R.drawable.C0);
        menuLabels.add(R.string.hb);
        menuIcons.add(R.drawable.E0);
        menuLabels.add(R.string.wb);

    }

    /**
     * On API 29 and below, and at most once per AlertDialogBuilder.REQUEST_INTERVAL, asks for
     * MANAGE_EXTERNAL_STORAGE; a permanent denial opens the permission settings page. The
     * notification settings prompt runs on every call, whatever the API level.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && System.currentTimeMillis() - AlertDialogBuilder.getLastRequestTime() > AlertDialogBuilder.REQUEST_INTERVAL) {
            // The time is stored before the request, so reopening the screen straight away does
            // not ask again.
            AlertDialogBuilder.setLastRequestTime(System.currentTimeMillis());
            String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

            XXPermissions
                    .with(this)
                    .permission(MANAGE_EXTERNAL_STORAGE)
                    .interceptor(new PermissionRationaleInterceptor(R.string.a4))
                    .request(new OnPermissionCallback() {

                        public void onGranted(List<String> permissions, boolean allGranted) {
                        }

                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            if (doNotAskAgain) {
                                XXPermissions.startPermissionActivity(RoomConvChatActivity.this, MANAGE_EXTERNAL_STORAGE);
                            }
                        }
                    });
        }
        NotificationHelper.promptNotificationSettings(this);

    }

    /**
     * Passes soft keyboard shown events (with their height) and hidden events to inputPanel.
     * initView must already have created inputPanel.
     */
    private void initKeyboardListener() {
        View rootView = findViewById(android.R.id.content);
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(rootView, this);
        keyboardWatcher.setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onKeyboardShown(int height) {
                inputPanel.onKeyboardShown(height);
            }

            @Override
            public void onKeyboardHidden() {
                inputPanel.onKeyboardHidden();
            }
        });
    }

    /**
     * Asks the server for a room token. On the UI thread it then builds a link message from the
     * returned url and room_id, caches it, queues the database insert and conversation update,
     * sends it and refreshes the list. An empty url shows the failure toast and sends nothing.
     */
    private void shareRoomLink() {
        HashMap params = new HashMap<>();
        ApiRequest request = new ApiRequest("api/room/generate_token", params);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String message) {
                UiUtils.showToast(R.string.ad);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                final String link = (String) request.getResponse().get("url");
                final long room_id = request.getResponse().getLongValue("room_id");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isEmpty(link)) {
                            ToastUtils.showToast(R.string.ad);
                            return;
                        }
                        // The share description is the resource format string filled with the
                        // current user's nickname.
                        String USER_SHARE_DESC = String.format(getString(R.string.Nh), SessionManager.getInstance().getCurrentUser().getNickname());

                        String shareTitle = getString(R.string.Lh);
                        final RoomSlothMsg msg = RoomSlothMsgFactory.createSendLinkMsg(shareTitle, conversationId, 5, "", link, USER_SHARE_DESC, room_id);
                        // The message is cached on the UI thread before the database insert is
                        // queued, so the refresh at the end can already include it.
                        ManagerConversation.getInstance().addRoomSlothMsg(msg);
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                                RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                                if (null != mconv) {
                                    ImDbOpera.getInstance().updateRoomConv(mconv);
                                }
                            }
                        });
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                        chatAdapter.refreshMessages(true, true);
                    }
                });
            }
        });

        request.execute(0);
    }


    /**
     * Asks the server for a share url for this room and opens a ShareDialog with it. The nickname
     * is cut by truncateByByteWidth(12) before it is formatted into the invite text. A failure
     * only shows a toast.
     */
    private void sendChatRoomInvite() {
        HashMap params = new HashMap<>();
        params.put("room_id", conversation.getConversationId());
        ApiRequest request = new ApiRequest("api/room/generate_chat_room", params);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String message) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.ad);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                final String share_url = (String) request.getResponse().get("url");
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        String userName = SessionManager.getInstance().getCurrentUser().getNickname();
                        userName = StringUtils.truncateByByteWidth(12, userName);
                        final String content = String.format(getString(R.string.n1), userName);
                        String inviteText = getString(R.string.l1);
                        String inviteTitle = getString(R.string.m1);
                        new ShareDialog(RoomConvChatActivity.this, inviteTitle, share_url, "", content, inviteText, 6, conversation.getConversationId()).show();
                    }
                });

            }
        });

        request.execute(0);
    }

    private void initMoreMenuListener() {
        moreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemId = (Integer) moreGridAdapter.getItem(position);
                onMoreItemClick(itemId);
            }
        });
    }

    /**
     * Dispatches a grid tap by its drawable id. Photo capture first needs CAMERA. The album opens
     * directly. Video recording needs CAMERA and RECORD_AUDIO and goes through
     * VideoPermissionCallback. The local video picker is limited to 50 * 1024 * 1024 bytes (50
     * MiB). The room link share needs RECORD_AUDIO.
     */
    private void onMoreItemClick(int itemId) {
        if (itemId == R.drawable.x0) {
            String CAMERA = "android.permission.CAMERA";
            XXPermissions
                    .with(this)
                    .permission(CAMERA)
                    .interceptor(new PermissionRationaleInterceptor(R.string.Y3))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            if (allGranted) {
                                openCamera();
                                DebugLogger.logEvent("room_chat_camera");
                            } else {
                                ToastUtils.showToast(R.string.Kc);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            if (doNotAskAgain) {
                                // A permanent denial opens the app's permission settings instead
                                // of asking again.
                                XXPermissions.startPermissionActivity(RoomConvChatActivity.this, permissions);
                            } else {
                                ToastUtils.showToast(R.string.Kc);
                            }
                        }
                    });
        } else if (itemId == R.drawable.w0) {
            openAlbum();
            DebugLogger.logEvent("room_chat_album");
        } else if (itemId == R.drawable.H0) {
            String CAMERA = "android.permission.CAMERA";
            String audioPermission = "android.permission.RECORD_AUDIO";

            XXPermissions
                    .with(this)
                    .permission(CAMERA)
                    .permission(audioPermission)
                    .interceptor(new PermissionRationaleInterceptor(R.string.m4))
                    .request(new VideoPermissionCallback(RoomConvChatActivity.this));
        } else if (itemId == R.drawable.C0) {
            DebugLogger.logEvent("room_chat_video");
            Intent intent = new Intent(RoomConvChatActivity.this, VideoSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(VideoSelectActivity.EXTRA_MAX_SIZE, 50 * 1024 * 1024);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
        } else if (itemId == R.drawable.E0) {
            // When isRegistrationExpired returns false, the quota dialog is shown and the method
            // returns; the link share continues only when it returns true.
            if (!SessionManager.getInstance().isRegistrationExpired()) {
                DialogHelper.showQuotaExceededDialog(this, null);
                return;
            }
            String audioPermission = "android.permission.RECORD_AUDIO";
            XXPermissions
                    .with(this)
                    .permission(audioPermission)
                    .interceptor(new PermissionRationaleInterceptor(R.string.n4))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            if (allGranted) {
                                DebugLogger.logEvent("room_chat_ss");
                                shareRoomLink();
                            } else {
                                ToastUtils.showToast(R.string.Kc);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            if (doNotAskAgain) {
                                XXPermissions.startPermissionActivity(RoomConvChatActivity.this, permissions);
                            } else {
                                ToastUtils.showToast(R.string.D8);
                            }
                        }
                    });

        }
    }

    /**
     * Creates a jpg named by the current time in the camera directory, exposes it through a
     * FileProvider uri and asks the camera app to write there. onActivityResult reads the same
     * cameraImageFile for REQUEST_CAPTURE_IMAGE.
     */
    public void openCamera() {
        cameraImageFile = new File(StorageUtils.getCameraDir(), System.currentTimeMillis() + ".jpg");
        // Makes sure the directory exists before the camera app tries to write into it.
        cameraImageFile.getParentFile().mkdirs();
        Uri imageUri = FileProviderUtils.getUri(this, cameraImageFile);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is stored; onCreate rebuilds the File from it.
        if (cameraImageFile != null) {
            outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
        }
    }

    /**
     * Opens the album picker with max_count 9; the chosen files come back in the "images" extra
     * under REQUEST_SELECT_ALBUM_IMAGE.
     */
    public void openAlbum() {
        Intent albumIntent = new Intent(this, AlbumActivity.class);
        albumIntent.putExtra("max_count", 9);
        startActivityForResult(albumIntent, REQUEST_SELECT_ALBUM_IMAGE);
    }

    /**
     * Null or empty content is ignored. Unlike the other send paths, the database insert and
     * conversation update run first on the pool. Only then, back on the UI thread, is the message
     * cached, sent and shown, and the input and draft cleared.
     */
    public void sendText(final String content) {
        if (content == null || content.length() <= 0) {
            return;
        }

        final RoomSlothMsg msg = RoomSlothMsgFactory.createRoomTextMsg(content, conversationId);

        DebugLogger.logEvent("room_chat_text");
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                if (null != mconv) {
                    ImDbOpera.getInstance().updateRoomConv(mconv);
                }

                // Switches back to the UI thread because the adapter, the input view and the draft
                // are changed next.
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ManagerConversation.getInstance().addRoomSlothMsg(msg);
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                        chatAdapter.refreshMessages(true, true);
                        messageInput.setText("");
                        conversation.setDraft("");
                    }
                });
            }
        });
    }

    /**
     * Jumps the list to its last row.
     */
    public void editClick(View v) {
        messageList.setSelection(messageList.getCount() - 1);
    }

    public void onClick(View v) {
    }

    /**
     * Looks up the views and wires the send, more, voice, forward and delete buttons. It also
     * creates inputPanel and voiceRecorder, which initChatData and VoiceTouchListener depend on,
     * so it must run first.
     */
    protected void initView() {
        moreGridView = (ListView) findViewById(R.id.o9);
        moreLayout = (LinearLayout) findViewById(R.id.n9);
        recordingView = findViewById(R.id.yi);
        recordingHint = (TextView) findViewById(R.id.zi);
        messageList = (ListView) findViewById(R.id.Hc);
        voiceModeView = findViewById(R.id.M1);
        moreContainer = (FrameLayout) findViewById(R.id.l6);
        textModeButton = findViewById(R.id.N1);
        sendButton = findViewById(R.id.L1);
        sendButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                onSendClick();
            }
        });
        voiceButton = findViewById(R.id.J1);
        emotionToggle = (ImageView) findViewById(R.id.tc);
        moreButton = findViewById(R.id.I1);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPanel.hide();
                toggleMorePanel();
            }
        });

        emotionBar = (LinearLayout) findViewById(R.id.sj);
        emotionLayout = (EmotionLayout) findViewById(R.id.oa);
        messageInput = (MsgEditTextView) findViewById(R.id.r6);
        inputPanel = new EmotionController(emotionLayout, emotionToggle, messageInput, emotionBar);
        moreContainer.requestFocus();
        voiceRecorder = new MP3RecorderManager(this, StorageUtils.getVoiceDir());
        voiceButton.setOnTouchListener(new VoiceTouchListener());
        multiSelectBar = (LinearLayout) findViewById(R.id.oe);
        forwardButton=(RelativeLayout) findViewById(R.id.qe);
        deleteButton=(RelativeLayout) findViewById(R.id.pe);
        final RoomConvChatActivity activity=RoomConvChatActivity.this;
        // Batch forward. With at least one message checked, it asks for confirmation, collects the
        // forwardable messages into forwardMsgs and opens the chooser in mode 4 with rooms
        // allowed. If any checked message is your own, not status 1 and not type 7001, the whole
        // batch stops with a toast and select mode stays on.
        forwardButton.setOnClickListener((it) -> {
            if (activity.chatAdapter != null) {
                final ArrayList selected = activity.chatAdapter.getCheckedMessages();
                if (selected.size() > 0) {
                    DialogHelper.showTitleOnlyDialog(activity, R.string.S4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.forwardMsgs.clear();
                            for (RoomSlothMsg message : (ArrayList<RoomSlothMsg>) selected) {
                                if (message.getIsSend() == 1 && message.getMsgStatus() != 1 && message.getMsgChatType() != 7001) {
                                    ToastUtils.showToast(R.string.h0);
                                    return;
                                }
                                // Messages whose type is not in ALL_FORWARD_TYPES are left out
                                // without stopping the batch.
                                if (MessageType.ALL_FORWARD_TYPES.contains(message.getMsgChatType())) {
                                    activity.forwardMsgs.add(message);
                                }
                            }
                            // Set before the chooser starts, so onActivityResult takes the batch
                            // path for its result.
                            activity.forwardMode = true;
                            Intent intent = new Intent(activity, ImFriChooseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("mode", 4);
                            bundle.putBoolean("need_room", true);
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, REQUEST_FORWARD);
                            // 关闭多选模式
                            activity.multiSelectBar.setVisibility(LinearLayout.GONE);
                            activity.multiSelectMode = false;
                            activity.chatAdapter.exitSelectMode();

                        }
                    });
                } else {
                    ToastUtils.showText("没有选择消息");
                    return;
                }

            }

        });

        // Batch delete after confirmation. contain_last_msg tells deleMultiRoomSlothMsg whether
        // the newest row is among the deleted messages; afterwards the list refreshes and select
        // mode ends.
        deleteButton.setOnClickListener((it) -> {
            if (activity.chatAdapter != null) {
                final ArrayList selected = activity.chatAdapter.getCheckedMessages();
                if (selected.size() > 0) {
                    DialogHelper.showTitleOnlyDialog(activity, R.string.Q4, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean contain_last_msg=false;
                            for (RoomSlothMsg message : (ArrayList<RoomSlothMsg>) selected) {
                                // Compared by reference, so only the exact object the adapter
                                // holds as its last item counts.
                                if(message==activity.chatAdapter.getItem(activity.chatAdapter.getCount()-1)){
                                    contain_last_msg=true;
                                    break;
                                }
                            }
                            ManagerConversation.getInstance().deleMultiRoomSlothMsg(selected, contain_last_msg);
                            activity.chatAdapter.refreshList(true);
                            // 关闭多选模式并退出选择状态
                            activity.multiSelectBar.setVisibility(LinearLayout.GONE);
                            activity.multiSelectMode = false;
                            activity.chatAdapter.exitSelectMode();

                        }
                    });
                } else {
                    ToastUtils.showText("没有选择消息");
                    return;
                }

            }

        });
    }

    /**
     * Finishes with a toast when no cached conversation matches the "con_id" extra. Otherwise it
     * marks this room as the one on screen, resets its unread count, builds the more grid and
     * adapter, starts the first page load, wires the list and text listeners and restores any
     * draft.
     */
    private void initChatData() {
        initKeyboardListener();
        conversationId = getIntent().getLongExtra("con_id", 0L);
        conversation = ManagerConversation.getInstance().getRoomConversation(conversationId);
        if (conversation == null) {
            Toast.makeText(this, getString(R.string.p7), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(conversation.getConvName());
        // onDestroy sets this back to 0.
        SlothChatManager.setNowRoomConversationId(conversationId);
        ManagerConversation.getInstance().resetRoomConvUnreadMsgCount(conversation);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // VoiceTouchListener is the only code that acquires and releases this lock.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sloth:");
        initMoreMenuItems();
        moreGridAdapter = new ImChatMoreGridAdapter(menuIcons, menuLabels);
        moreGridView.setAdapter(moreGridAdapter);
        initMoreMenuListener();
        // Must be set before the text watcher is attached, because the '@' check reads it.
        isTroop = conversation.getIsTroop();
        updateToolbarMenu();
        chatAdapter = new RoomChatAdapter(this, conversationId, messageList);
        messageList.setAdapter(chatAdapter);

        // The first page loads asynchronously. On success the list refreshes on the UI thread and
        // jumps to the last row; an empty list is left unscrolled. A failure is only logged.
        conversation.initRoomSlothMsg(pageSize, new RoomConversation.OnLoadFinish() {
            @Override
            public void onFailed() {
                Logger.log("sloth,聊天页面加载消息失败!");
            }

            @Override
            public void onSucceed(Object msg) {
                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.refreshList(true);
                        int count = messageList.getCount();
                        if (count > 0) {
                            messageList.setSelection(count - 1);
                        }
                    }
                });
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMessageMenu(position);
                return true;
            }
        });

        messageList.setOnScrollListener(new LoadMoreScrollListener());
        // Any touch on the list hides the input panel; returning false lets the list still scroll
        // and handle clicks.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputPanel();
                return false;
            }
        });

        // A saved draft is parsed for emoji and put in the input with the cursor at its end. The
        // send button then replaces the more button.
        if (StringUtils.isNotEmpty(conversation.getDraft())) {
            messageInput.setText(TextEmojiParser.parseEmojiText(getApplicationContext(), conversation.getDraft(), 0));
            messageInput.setSelection(messageInput.length());
            setSendButtonVisible(false);
            sendButton.setVisibility(View.VISIBLE);
        }

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The normalized text decides the buttons: non-empty shows send and hides more,
                // empty does the reverse.
                String expr = UrlUtils.normalize(s.toString());
                if (!TextUtils.isEmpty(expr)) {
                    setSendButtonVisible(false);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    setSendButtonVisible(true);
                    sendButton.setVisibility(View.GONE);
                }

                // In a group (isTroop 1), one newly typed '@' opens the member chooser in mode 6
                // under request code 32, passing the ids already mentioned in the input.
                if (isTroop == 1 && count == 1 && s.charAt(start) == "@".charAt(0)) {
                    Intent intent = new Intent(RoomConvChatActivity.this, ImFriChooseActivity.class);
                    long[] ids = messageInput.getUserIdArray();
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 6);
                    bundle.putLong("troopId", conversationId);
                    bundle.putLongArray("friends", ids);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 32);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected int myLayoutId() {
        return (R.layout.d0);
    }

    /**
     * Back first leaves select mode, then closes the input panel, and only finishes the screen
     * when neither is open.
     */
    @Override
    public void onBackPressed() {
        if (multiSelectMode) {
            // 退出多选模式
            multiSelectBar.setVisibility(LinearLayout.GONE);
            multiSelectMode = false;
            chatAdapter.exitSelectMode();
            return;
        }
        
        if (inputPanel != null && inputPanel.isShowing()) {
            inputPanel.hide();
            return;
        }

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sorts results by request and result code. 1000/1000 finishes the screen. Album images are
     * queued for upload, and a captured photo is uploaded directly. Result code 20 sends a
     * recorded video; REQUEST_CAPTURE_VIDEO with result 11 sends a picked video. REQUEST_FORWARD
     * sends copies to the chosen targets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the room info screen opened from the title bar; when it returns 1000,
        // this chat closes as well.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
            return;
        }
        if (requestCode == REQUEST_SELECT_ALBUM_IMAGE) {
            if (data != null) {
                List files = (List) data
                        .getSerializableExtra("images");

                VideoLog.debug("resultcode = %s data = %s files %s", resultCode, data, files);

                selectedImages = files;
                // check the image files
                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }
                int size = selectedImages.size();
                // The picture listener is set statically on the upload manager before the tasks
                // are delivered, so every image in this batch reports to it. Success with a
                // non-empty url sets isDownload 1 and sends on the UI thread. Any other outcome
                // sets isDownload 4 and status -1, refreshes the list and saves the message.
                RoomSlothMsgUploadManager.setPictureListener(new RoomSlothMsgUploadManager.OnDataResultListener() {
                    @Override
                    public void onResult(boolean succ, Object result, RoomSlothMsg mymsg) {
                        if (succ) {
                            Logger.logf("sloth, --------上传图片后回成功的回调: %s", result);
                            if (result != null) {
                                try {
                                    final String url = result.toString();
                                    if (StringUtils.isNotEmpty(url)) {
                                        mymsg.setIsDownload(1);
                                        UiUtils.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendUploadedImage(url, mymsg);
                                            }
                                        });
                                        // Returning here skips the failure marking below.
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        mymsg.setMsgStatus(-1);
                        mymsg.setIsDownload(4);
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.notifyDataChanged();
                            }
                        });
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().updateRoomSlothMsg(mymsg);
                            }
                        });
                        Logger.log("sloth ,上传图片失败...");
                    }
                });
                // Each file is first turned into a picture message that is shown and stored, then
                // handed to the upload manager.
                for (int i = 0; i < size; i++) {

                    final RoomSlothMsg msg = sendPictureMessage(((LocalImageHelper.LocalFile) selectedImages
                            .get(i)).getPath(), 0);
                    RoomSlothMsgUploadManager.getInstance().deliverTask(msg);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE
                && resultCode == Activity.RESULT_OK) {
            // Nothing is sent unless the capture file exists.
            if (cameraImageFile != null && cameraImageFile.exists()) {
                final RoomSlothMsg msg = sendPictureMessage(cameraImageFile.getAbsolutePath(), 0);
                // Camera photos are uploaded with compression on; sendTextAsImage turns it off.
                uploadImageFile(cameraImageFile.getAbsolutePath(), true, msg);
            }
        } else if (resultCode == 20) {
            Logger.log("sloth,------REQUEST_FOR_THEME-----" + requestCode + "---" + resultCode + "---" + data);
            if (data != null) {
                String video_path = data.getStringExtra("video_path");
                int duration = data.getIntExtra("duration", 0);
                // Sent as 480 by 480 only when the path is non-empty and the duration is greater
                // than 2.
                if (StringUtils.isNotEmpty(video_path) && duration > 2) {
                    sendVideoMessage(video_path, 0, 0, 480, 480);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_VIDEO
                && resultCode == 11) {
            if (data != null) {
                Serializable localFile = data.getSerializableExtra("video");
                if (localFile instanceof LocalImageHelper.LocalVideoFile) {
                    LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) localFile;
                    // Height and width come from the file's metadata and fall back to 480 when
                    // missing or not a number.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(video.getPath());
                    String s_h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    int height = StringUtils.parseIntOrDefault(s_h, 480);
                    String s_w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    int width = StringUtils.parseIntOrDefault(s_w, 480);
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isLocal is 2 for picked videos, against 0 for recorded ones; height is
                    // passed before width here.
                    sendVideoMessage(video.getPath(), 2, 0, height, width);
                }
            }
        } else if (requestCode == REQUEST_FORWARD && data != null) {
            try {
                Bundle extras = data.getExtras();
                if (null != extras) {
                    long[] checkedItems = extras.getLongArray("friends");
                    if (forwardMode) {
                        // 这里是转发多选消息的用户选择返回
                        if (checkedItems != null && forwardMsgs.size() > 0) {
                            for (long checkedItem : checkedItems) {
                                int kind;
                                // Each target is sorted: 0 if it is in allFriends, 1 if it is in
                                // troops, otherwise 2, which is handled as a room.
                                if (ManagerContact.allFriends.containsKey(checkedItem))
                                    kind = 0;
                                else if (ManagerContact.troops.containsKey(checkedItem))
                                    kind = 1;
                                else
                                    kind = 2;
                                for (RoomSlothMsg message : (ArrayList<RoomSlothMsg>) forwardMsgs) {
                                    if (kind == 2) {
                                        
                                        // A room target gets a new RoomSlothMsg. Its body is
                                        // copied through a JSON round trip, so setting room_id and
                                        // uuid does not change the original message's body.
                                        RoomSlothMsg new_msg = new RoomSlothMsg();
                                        if (message != null) {
                                            MessageChatRoomBody body = (MessageChatRoomBody) message.gainBody();
                                            body = JSON.parseObject(JSON.toJSONString(body), body.getClass());
                                            body.setRoom_id(checkedItem);
                                            body.setUuid(UUID.randomUUID().toString());
                                            new_msg.allotBody(body);
                                            new_msg.setTalkerId(SlothChat.getInstance().getUserId());
                                            new_msg.setTalkerName(SlothChat.getInstance().getUserNickname());
                                            new_msg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                                            new_msg.setIsSend(1);
                                            new_msg.setMsgStatus(0);
                                            ManagerConversation.getInstance().addRoomSlothMsg(new_msg);
                                            SlothChatManager.getInstance().sendRoomSlothMsg(new_msg);
                                            // Only a forward into this same room refreshes and
                                            // scrolls the visible list.
                                            if (checkedItem == conversationId) {
                                                chatAdapter.refreshList(true);
                                                messageList.setSelection(messageList.getCount() - 1);
                                            }

                                        }
                                        continue;
                                    }
                                    // Friend and troop targets get a SlothMsg from the factory; a
                                    // null result sends nothing.
                                    SlothMsg new_msg = SlothMsgFactory.createSendSlothMsg(message, checkedItem, kind);
                                    if (new_msg != null) {
                                        ManagerConversation.getInstance().addSlothMsg(new_msg);
                                        SlothChatManager.getInstance().sendSlothMsg(new_msg);
                                    }
                                }
                            }
                            ToastUtils.showToast(R.string.pf);
                        }
                        // Cleared even when nothing was sent, so the next forward result takes the
                        // single-message path.
                        forwardMode = false;
                        return;
                    }
                    String msgId = extras.getString("msgId");
                    if (checkedItems != null && msgId != null) {
                        for (long checkedItem : checkedItems) {
                            int kind;
                            if (ManagerContact.allFriends.containsKey(checkedItem))
                                kind = 0;
                            else if (ManagerContact.troops.containsKey(checkedItem))
                                kind = 1;
                            else
                                kind = 2;
                            // The message is looked up in the cache by msgId for each target; if
                            // it is gone, room targets are skipped.
                            RoomSlothMsg message = ManagerConversation.getInstance().allRoomMessages.get(msgId);
                            if (kind == 2) {
                                RoomSlothMsg new_msg = new RoomSlothMsg();
                                if (message != null) {
                                    MessageChatRoomBody body = (MessageChatRoomBody) message.gainBody();
                                    body = JSON.parseObject(JSON.toJSONString(body), body.getClass());
                                    body.setRoom_id(checkedItem);
                                    body.setUuid(UUID.randomUUID().toString());
                                    new_msg.allotBody(body);
                                    new_msg.setTalkerId(SlothChat.getInstance().getUserId());
                                    new_msg.setTalkerName(SlothChat.getInstance().getUserNickname());
                                    new_msg.setTalkerHeadicon(SlothChat.getInstance().getUserAvatar());
                                    new_msg.setIsSend(1);
                                    new_msg.setMsgStatus(0);
                                    ManagerConversation.getInstance().addRoomSlothMsg(new_msg);
                                    SlothChatManager.getInstance().sendRoomSlothMsg(new_msg);
                                    if (checkedItem == conversationId) {
                                        chatAdapter.refreshList(true);
                                        messageList.setSelection(messageList.getCount() - 1);
                                    }

                                }
                                continue;
                            }
                            SlothMsg new_msg = SlothMsgFactory.createSendSlothMsg(message, checkedItem, kind);
                            if (new_msg != null) {
                                ManagerConversation.getInstance().addSlothMsg(new_msg);
                                SlothChatManager.getInstance().sendSlothMsg(new_msg);
                            }
                        }
                        ToastUtils.showToast(R.string.pf);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates an image message for a local path, caches and shows it, queues the database insert
     * and conversation update, and broadcasts the conversation change. It returns the message so
     * the caller can start the upload. Callers pass formType 0 for photos and 1 for text drawn as
     * an image.
     */
    private RoomSlothMsg sendPictureMessage(String picPath, int formType) {
        RoomSlothMsg msg = RoomSlothMsgFactory.createRoomImageMsg("", conversationId, picPath, formType);
        Logger.log("message showSendPicture " + msg.getMsgChatType());
        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                if (null != mconv) {
                    ImDbOpera.getInstance().updateRoomConv(mconv);
                }
            }
        });

        chatAdapter.refreshMessages(true, true);
        // Broadcast after the message is cached and shown, without waiting for the queued database
        // work.
        ManagerConversation.getInstance().sendRoomConvModifyBroadCast(conversationId);
        return msg;
    }

    /**
     * The factory builds the video message asynchronously and supplies the message plus a
     * thumbnail path. On the UI thread the message is cached, stored and shown, and then two
     * uploads start independently: the thumbnail, whose url goes into the body's content, and the
     * video file. A null message only shows a toast. The factory receives width before height, the
     * reverse of this method's parameter order.
     */
    final void sendVideoMessage(final String videoPath, int isLocal, int video_size, final int height, final int width) {

        RoomSlothMsgFactory.createSendVideoSlothMsg(videoPath, conversationId, isLocal, video_size, width, height, new RoomSlothMsgFactory.OnVideoMsgCreated() {
            @Override
            public void onSucceed(final RoomSlothMsg msg, final String pic_path) {
                if (msg != null) {
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ManagerConversation.getInstance().addRoomSlothMsg(msg);
                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                                    RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                                    if (null != mconv) {
                                        ImDbOpera.getInstance().updateRoomConv(mconv);
                                    }
                                }
                            });

                            chatAdapter.refreshMessages(true, true);

                            // Only the body and the database record are updated with the thumbnail
                            // url; this callback does not send the message.
                            if (StringUtils.isNotEmpty(pic_path)) {
                                ImageUploader.uploadImage(pic_path, true, 0, new SessionHelper.ResultCallback() {
                                    @Override
                                    public void onResult(boolean succ, Object result) {
                                        if (succ) {
                                            Logger.logf("sloth, --------上传视频截图后的地址: %s", result);
                                            if (result != null) {
                                                try {
                                                    String url = result.toString();
                                                    RoomMsgVideo videoBody = (RoomMsgVideo) msg.gainBody();
                                                    videoBody.setContent(url);
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                                        }
                                                    });
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            Logger.logf("sloth, --------开始上传小视频,本地path: %s", videoPath);

                            // uploadMediaFile sends the message once the server returns a key for
                            // the video.
                            uploadMediaFile(new File(videoPath), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);

                        }
                    });
                } else {
                    UiUtils.showToastWithDuration(R.string.A8, 0);
                }
            }
        });
    }

    /**
     * Creates, caches, stores and shows a voice message; the caller uploads the file afterwards.
     * len is the recorder's stop value divided by 1000, as computed in VoiceTouchListener.
     */
    private RoomSlothMsg sendVoiceMessage(String voicePath, int len) {
        final RoomSlothMsg msg = RoomSlothMsgFactory.createRoomVoiceMsg("", conversationId, len, voicePath);

        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
                RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg, true);
                if (null != mconv) {
                    ImDbOpera.getInstance().updateRoomConv(mconv);
                }
            }
        });
        chatAdapter.refreshMessages(true, true);
        // Marks RESULT_OK for whichever screen started this one.
        setResult(Activity.RESULT_OK);
        DebugLogger.logEvent("room_chat_voice");
        return msg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registerMessageReceiver ran.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }

        SlothChatManager.setNowRoomConversationId(0L);
    }

    /**
     * Shows moreButton when visible is true and hides it otherwise. Callers set sendButton to the
     * opposite state themselves.
     */
    private void setSendButtonVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        moreButton.setClickable(clickable);
        textModeButton.setClickable(clickable);
    }

    private void toggleMorePanel() {

        moreExpanded = !moreExpanded;
        moreLayout.setVisibility(moreExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches from voice to keyboard input: hides the tapped view, shows the text mode button,
     * focuses the input, then shows send or more depending on whether the input holds text.
     */
    public void setModeKeyboard(View view) {
        moreContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        textModeButton.setVisibility(View.VISIBLE);
        messageInput.requestFocus();
        voiceButton.setVisibility(View.GONE);

        if (TextUtils.isEmpty(messageInput.getText())) {
            setSendButtonVisible(true);
            sendButton.setVisibility(View.GONE);
        } else {
            setSendButtonVisible(false);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to voice input: hides the input container and the send button, shows the
     * hold-to-talk button and closes the emotion panel.
     */
    public void setModeVoice(View view) {
        moreContainer.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        voiceModeView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        setSendButtonVisible(true);
        voiceButton.setVisibility(View.VISIBLE);
        hideInputPanel();
    }

    /**
     * Called when an image upload returns its url. It writes the url into the body's remote_url
     * and the message's image path, then sends; it writes nothing to the database itself.
     */
    final void sendUploadedImage(String imageUrl, RoomSlothMsg msg) {
        MessageChatRoomBody body = (MessageChatRoomBody) msg.gainBody();
        RoomMsgImage msgImage = (RoomMsgImage) body;
        msgImage.setRemote_url(imageUrl);
        msg.setImgPath(imageUrl);
        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
    }

    /**
     * Cuts the text to 1000 characters, checks it for sensitive words before filtering, then sends
     * it as text or as a bubble image. If a sensitive word was found, a local reminder in the
     * current language follows.
     */
    private void onSendClick() {
        String text = messageInput.getRealText();
        // Example: a 1500-character text keeps its first 1000 characters.
        if (StringUtils.isNotEmpty(text) && text.length() > 1000) {
            text = text.substring(0, 1000);
        }
        // The check runs before TextFilter, so words the filter would mask still trigger the
        // reminder.
        boolean containsRisk = SensitiveWordChecker.getInstance().containsSensitive(text);
        text = TextFilter.getInstance().filter(text);
        if (richTextMode) {
            sendTextAsImage(text);
            // On the image path the input is cleared here at once; sendText clears it only after
            // the message is stored.
            messageInput.setText("");
            conversation.setDraft("");
        } else {
            sendText(text);
        }
        if (containsRisk) {
            sendRemindMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageIndex));
        }
    }

    /**
     * Draws the text, with emoji, onto a randomly chosen bubble drawable and saves it as a png
     * named by the current time. If the file is non-empty, it is sent as a picture message with
     * formType 1 and uploaded without compression. Empty text does nothing; any exception is
     * printed and nothing is sent.
     */
    private void sendTextAsImage(String text) {
        Bitmap bitmap = null;
        if (text != null && text.length() > 0) {
            try {
                Spannable sp = TextEmojiParser.parseEmoji(this, text);
                int[] bubbleImages = BitmapSaver.bubbleDrawables;
                // Math.random() is below 1, so the index stays between 0 and length - 1.
                int index = (int) (Math.random() * bubbleImages.length);
                bitmap = BitmapSaver.createBubble(this, sp, bubbleImages[index],
                        0xFF333333, 15, 256, 40, 46, 16, 5, 16, 5);
                String image_path = StorageUtils.getImageDir() + "/" + System.currentTimeMillis() + ".png";
                File tempSaveFile = new File(image_path);
                BitmapSaver.save(bitmap, tempSaveFile);
                File file = new File(image_path);
                if (file.exists() && file.length() > 0) {
                    final RoomSlothMsg msg = sendPictureMessage(tempSaveFile.getAbsolutePath(), 1);
                    uploadImageFile(tempSaveFile.getAbsolutePath(), false, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path does nothing; RoomImageUploadCallback finishes the message when the upload
     * answers.
     */
    private void uploadImageFile(String imagePath, boolean compress, RoomSlothMsg msg) {
        if (imagePath != null) {
            ImageUploader.uploadImage(imagePath, compress, 0, new RoomImageUploadCallback(this, msg));
        }
    }

    /**
     * Uploads through RoomSlothMsgUploadManager and reads "key" from the JSON response. A failure,
     * a null response or an empty key sets isDownload 4 and status -1, refreshes the list and
     * saves the message. For types 7005, 7007 and 7013 a key sets isDownload 5, becomes the body's
     * remote_url, and the message is sent and saved. Other types do nothing.
     */
    private void uploadVoiceFile(File file, BigFileUploadUtils.MediaType type, RoomSlothMsg msg) {
        RoomSlothMsgUploadManager.uploadFile(file, false, type, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean succ, Object data) {
                if (succ && (data != null)) {
                    JSONObject json_data = JSON.parseObject(data.toString());
                    // A null parse result is replaced by an empty object, which leaves key null
                    // and leads to the failure branch.
                    if (json_data == null) {
                        json_data = new JSONObject();
                    }
                    {
                        final String key = json_data.getString("key");
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (key == null || key.length() <= 0) {
                                    //失败
                                    msg.setIsDownload(4);
                                    msg.setMsgStatus(-1);
                                    chatAdapter.notifyDataChanged();
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                        }
                                    });
                                    return;
                                }
                                int msg_need_type = msg.getMsgChatType();
                                switch (msg_need_type) {
                                    case 7005:
                                    case 7007:
                                    case 7013:
                                        msg.setIsDownload(5);
                                        MessageChatRoomBody param = (MessageChatRoomBody) msg.gainBody();
                                        RoomMsgVoice voicemsg = (RoomMsgVoice) param;
                                        voicemsg.setRemote_url(key);
                                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                            }
                                        });
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    //失败
                    msg.setIsDownload(4);
                    msg.setMsgStatus(-1);
                    chatAdapter.notifyDataChanged();
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                        }
                    });
                }


            }
        });
    }

    /**
     * Listens for room message receive and recall actions as a non-exported receiver. Priority
     * 1000 places it early among receivers of the ordered broadcast, so it can abort the
     * broadcasts for its own room.
     */
    private void registerMessageReceiver() {
        messageReceiver = new RoomMsgReceiver();
        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        filter.addAction(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
        filter.setPriority(1000);
        registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Redraws the list, jumps to its last row and sets RESULT_OK; does nothing until both the
     * adapter and the list exist.
     */
    public void refreshAndScrollBottom() {
        if (this.chatAdapter != null && this.messageList != null) {
            chatAdapter.notifyDataChanged();
            messageList.setSelection(messageList.getCount() - 1);
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Carries out an action code built by showMessageMenu on the message at msgIndex. Every branch
     * ignores an index with no message, except copy: there the resulting exception is caught and
     * the failure toast is shown.
     */
    public void handleMessageAction(int msgIndex, int actionType) {
        if (actionType == 1) {
            // 复制文本消息
            try {
                RoomSlothMsg msg = chatAdapter.getItem(msgIndex);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The content is copied as plain text with an empty label.
                ClipData clip = ClipData.newPlainText("", msg.getContent());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showToast(R.string.r5);
            } catch (Exception e) {
                ToastUtils.showToast(R.string.q5);
            }
        } else if (actionType == 2) {
            // 删除消息
            RoomSlothMsg message = chatAdapter.getItem(msgIndex);
            if (message != null) {
                // When the newest message is deleted, the one before it is passed along as well;
                // for index 0 that is null.
                boolean isLast = (msgIndex == chatAdapter.getCount() - 1);
                ManagerConversation.getInstance().deleRoomSlothMsg(message, isLast, isLast && msgIndex > 0 ? chatAdapter.getItem(msgIndex - 1) : null);
                chatAdapter.refreshList(true);
                messageList.setSelection(msgIndex - 1);
            }
        } else if (actionType == 5) {
            // 撤回消息
            RoomSlothMsg message = chatAdapter.getItem(msgIndex);
            if (message != null) {
                // The five-minute limit is checked again at tap time, because the sheet may have
                // stayed open after the limit passed.
                if (System.currentTimeMillis() - message.getMsgTime() > 300000) {
                    DialogHelper.showOptionalCancelDialog(this, R.string.V7, null, false);
                } else {
                    recallMessage(message, msgIndex);
                }
            }
        } else if (actionType == 4) {
            // 重发消息
            final RoomSlothMsg target = chatAdapter.getItem(msgIndex);
            if (target != null) {
                // Resend runs on the database pool; resendMessage posts its own list refresh to
                // the UI thread.
                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        resendMessage(target, msgIndex);
                    }
                });
            }
        } else if (actionType == 3) {
            // 转发消息
            RoomSlothMsg message = chatAdapter.getItem(msgIndex);
            if (message != null) {
                // Your own messages that are not status 1 cannot be forwarded, except type 7001.
                if (message.getIsSend() == 1 && message.getMsgStatus() != 1 && message.getMsgChatType() != 7001) {
                    ToastUtils.showToast(R.string.h0);
                } else {
                    Intent intent = new Intent(this, ImFriChooseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 4);
                    if (MessageType.FORWARD_TYPES.contains(message.getMsgChatType()))
                        bundle.putBoolean("need_room", true);
                    bundle.putString("msgId", message.getMsgUniqueId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_FORWARD);
                }

            }
        } else if (actionType == 13) {
            // 批量操作
            if (chatAdapter != null) {
                // forwardMode is cleared so a later single forward result is not taken for a
                // batch.
                chatAdapter.enterSelectMode();
                multiSelectBar.setVisibility(LinearLayout.VISIBLE);
                multiSelectMode = true;
                forwardMode = false;
            }

        }
    }

    /**
     * Works only while the activity is in the foreground. Sends a recall message that points to
     * the original's time and id and registers it in allRoomRecallMessages. When the callback
     * reports success, the original is deleted and replaced by a reminder message that is cached
     * and stored, and the list refreshes on the UI thread.
     */
    private void recallMessage(final RoomSlothMsg sloth_msg, final int msgIndex) {
        if (!ActivityForegroundChecker.isForeground(this)) {
            DialogHelper.showTitleDialogOptionalCancel(this, R.string.Fc, null, false);
            return;
        }
        String content = "content";
        final RoomSlothMsg msg_recall = RoomSlothMsgFactory.createSendRecallMsg(conversationId, content, sloth_msg.getMsgTime(), sloth_msg.getMsgUniqueId());
        final RoomMsgRecall recallBody = (RoomMsgRecall) msg_recall.gainBody();
        recallBody.allotOnMsgReCallBack(new RoomMsgRecall.OnMsgReCallBack() {
            @Override
            public void onReCallBack(boolean succ) {
                if (succ) {
                    boolean is_latest_msg = false;
                    RoomSlothMsg previous = null;
                    // Whether the message is the newest is judged from the index recorded when the
                    // menu was used.
                    if (msgIndex == chatAdapter.getCount() - 1) {
                        is_latest_msg = true;
                        previous = msgIndex > 0 ? chatAdapter.getItem(msgIndex - 1) : null;
                    }
                    ManagerConversation.getInstance().deleRoomSlothMsg(sloth_msg, is_latest_msg, previous);
                    final RoomSlothMsg msg_new = recallBody.transferToRemindSloth(msg_recall, true);
                    if (msg_new != null) {
                        ManagerConversation.getInstance().addRoomSlothMsg(msg_new);
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                ImDbOpera.getInstance().insertRoomSlothMsg(msg_new);
                                RoomConversation mconv = ManagerConversation.getInstance().updateRoomConversationInfo(conversation, msg_new, true);
                                if (null != mconv) {
                                    ImDbOpera.getInstance().updateRoomConv(mconv);
                                }
                            }
                        });

                    }
                    UiUtils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.refreshList(true);
                            messageList.setSelection(msgIndex - 1);
                        }
                    });
                }

            }
        });


        // The callback is attached to the body before sending, so it is in place when the answer
        // arrives.
        SlothChatManager.getInstance().sendRoomSlothMsg(msg_recall);
        ManagerConversation.getInstance().allRoomRecallMessages.put(msg_recall.getMsgUniqueId(), msg_recall);
    }

    /**
     * Runs on the database pool. Sets status 0 and the resend flag, then handles the message by
     * type. 7003 is sent directly if isDownload is 1, otherwise its local path in getContent is
     * uploaded again. 7005 and 7007 are sent if isDownload is 5, otherwise their local_url file is
     * uploaded again. 7001, 7009 and 7015 are sent directly. Other types only get the status
     * change.
     */
    private void resendMessage(RoomSlothMsg msg, final int msgIndex) {
        if (msg != null) {
            msg.setMsgStatus(0);
            msg.setIsReSend(1);
            switch (msg.getMsgChatType()) {
                case 7001:
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    break;
                case 7003:
                    Logger.log("sloth,重新发送图片消息： " + msg.getIsDownload() + "---states == processing: " + (msg.getMsgStatus() == 0) + "---content: " + msg.getContent());
                    // msgStatus was just set to 0, so this condition comes down to isDownload ==
                    // 1.
                    if (msg.getIsDownload() == 1 && (msg.getMsgStatus() == 0)) {
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    } else if ((msg.getIsDownload() != 1) && (msg.getContent() != null)) {
                        uploadImageFile(msg.getContent(), true, msg);
                    }
                    break;
                case 7005: {
                    RoomMsgVideo msgvideo = (RoomMsgVideo) msg.gainBody();
                    // Status is 0 at this point, so != 1 holds and only isDownload decides.
                    if (msg.getIsDownload() == 5 && msg.getMsgStatus() != 1) {
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    } else if ((msg.getIsDownload() != 5) && (msgvideo.getLocal_url() != null)) {
                        uploadMediaFile(new File(msgvideo.getLocal_url()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                    }
                }
                break;
                case 7007: {
                    RoomMsgVoice msgvoice = (RoomMsgVoice) msg.gainBody();
                    if (msg.getIsDownload() == 5 && msg.getMsgStatus() != 1) {
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    } else if ((msg.getIsDownload() != 5) && (msgvoice.getLocal_url() != null)) {
                        uploadVoiceFile(new File(msgvoice.getLocal_url()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                    }
                }
                break;
                case 7009:
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    break;
                case 7015:
                    SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    break;

            }
            // Posted because this method runs on the database pool, not the UI thread.
            UiUtils.postOnUi(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.notifyDataChanged();
                    messageList.setSelection(msgIndex);
                }
            });
        }
    }

    /**
     * Uploads through SlothMsgUploadManager. Success needs data to be a fastjson JSON instance
     * with a non-empty key. For 7005 the key's cache path is stored in PrefsStore under the local
     * file path, then remote_url is set, isDownload becomes 5 and the message is sent. 7007 and
     * 7013 do the same without the PrefsStore entry. Failures set isDownload 4 and status -1,
     * refresh the list and save the message.
     */
    private void uploadMediaFile(File file, BigFileUploadUtils.MediaType type, RoomSlothMsg msg) {
        SlothMsgUploadManager.uploadFile(file, false, type, new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean succ, Object data) {
                Logger.logf("sloth,--------upload json: %s , data instanceof JSON: %s", data, data instanceof JSON);
                // A response that is not already a JSON object, such as a plain string, takes the
                // failure branch.
                if (succ && (data != null) && (data instanceof JSON)) {
                    JSONObject json_data = JSON.parseObject(data.toString());
                    if (json_data == null) {
                        json_data = new JSONObject();
                    }
                    {
                        final String key = json_data.getString("key");
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (key == null || key.length() <= 0) {
                                    //失败
                                    msg.setIsDownload(4);
                                    msg.setMsgStatus(-1);
                                    chatAdapter.notifyDataChanged();
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                                        }
                                    });
                                    return;
                                }
                                int msg_need_type = msg.getMsgChatType();
                                switch (msg_need_type) {
                                    case 7005:
                                        PrefsStore.put(file.getAbsolutePath(), SessionHelper.getCachePath(key));
                                        msg.setIsDownload(5);
                                        RoomMsgVideo param = (RoomMsgVideo) msg.gainBody();
                                        param.setRemote_url(key);
                                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                                        break;
                                    case 7007:
                                    case 7013:
                                        msg.setIsDownload(5);
                                        RoomMsgVideo msgvoice = (RoomMsgVideo) msg.gainBody();
                                        msgvoice.setRemote_url(key);
                                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    //失败
                    msg.setIsDownload(4);
                    msg.setMsgStatus(-1);
                    chatAdapter.notifyDataChanged();
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateRoomSlothMsg(msg);
                        }
                    });
                }


            }
        });
    }

    /**
     * Restores the camera file path before anything else, so a capture result delivered after
     * recreation still finds the file. Then come views, chat data, the receiver and the permission
     * checks, in that order. initView must run before initChatData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null) {
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));
        }
        initView();
        initChatData();
        registerMessageReceiver();
        checkStoragePermission();
    }

    /**
     * Index 0 sends a room invite; index 1 opens room info with the conversation as JSON under
     * request 1000, and a result of 1000 from it finishes this screen.
     */
    @Override
    protected void onTitleBarMenuClicked(int menuIndex) {
        super.onTitleBarMenuClicked(menuIndex);
        if (menuIndex == 0) {
            sendChatRoomInvite();
        } else if (menuIndex == 1) {

            Intent intent = new Intent(this, RoomConvInfoActivity.class);
            intent.putExtra("data", JSON.toJSONString(this.conversation));
            startActivityForResult(intent, 1000);

        }


    }

    /**
     * The order of these two icons sets the indexes 0 and 1 that onTitleBarMenuClicked handles.
     */
    @Override
    protected List myTitleBarMenus() {
        List menus = new ArrayList();
        LabelItem voiceCall = new LabelItem(R.drawable.l1);
        LabelItem videoCall = new LabelItem(R.drawable.P0);

        menus.add(voiceCall);
        menus.add(videoCall);

        return menus;
    }

    /**
     * Inserts an '@' mention with the user's id into the input; does nothing before initView has
     * run.
     */
    public void insertMention(String displayName, long userId) {
        if (this.messageInput != null) {
            messageInput.insertMentionText("@", displayName, userId);
        }
    }

    /**
     * Loads older messages when scrolling stops with the first row visible, one request at a time,
     * while every earlier page came back full. After a page of n rows the list refreshes and
     * selects row n, keeping the message that was at the top in view. Example: 20 rows keeps
     * paging open, 7 rows or 0 rows closes it.
     */
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && (view.getFirstVisiblePosition() == 0) && !loadingMore && hasMoreHistory) {
                try {

                    loadingMore = true;
                    // The oldest shown message's time is the paging cursor; any exception while
                    // starting the load is caught below and clears loadingMore.
                    conversation.loadMoreRoomMsg(chatAdapter.getItem(0).getMsgTime(), pageSize, new RoomConversation.OnLoadFinish() {
                        @Override
                        public void onFailed() {
                            Logger.log("sloth,加载消息失败！");
                            loadingMore = false;
                        }

                        @Override
                        public void onSucceed(Object msg) {
                            try {
                                // The success payload is the number of messages loaded.
                                final int length = (int) msg;
                                UiUtils.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingMore = false;
                                        if (length != 0) {
                                            chatAdapter.refreshList(true);
                                            messageList.setSelection(length);
                                            if (length != pageSize) {
                                                hasMoreHistory = false;
                                            }
                                        } else {
                                            hasMoreHistory = false;
                                        }
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    loadingMore = false;
                }
            }
        }
    }

    /**
     * Hold-to-talk. Touching down requests RECORD_AUDIO until it is granted, then starts recording
     * with the wake lock held. Sliding above the button switches the hint. Releasing either
     * discards the recording (finger above) or sends it if it is long enough, then disables the
     * button for 400 ms.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            Logger.logf("sloth------>view onTouch action: %d", event.getAction());
            if (!recordPermitted && event.getAction() == MotionEvent.ACTION_DOWN) {
                String audioPermission = "android.permission.RECORD_AUDIO";
                XXPermissions
                        .with(RoomConvChatActivity.this)
                        .permission(audioPermission)
                        .interceptor(new PermissionRationaleInterceptor(R.string.s4))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (allGranted) {
                                    recordPermitted = true;
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    XXPermissions.startPermissionActivity(RoomConvChatActivity.this, audioPermission);

                                } else {
                                    recordPermitted = false;
                                }
                            }
                        });
                // The permission answer comes back asynchronously, so the press that asked is
                // consumed without recording; the next press records.
                if (!recordPermitted)
                    return true;
            }
            if (!recordPermitted)
                return true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        view.setPressed(true);
                        view.setBackgroundResource(R.drawable.P1);
                        // Held for the whole press; released on up, on cancel, or in the catch
                        // when the recorder fails to start.
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordingView.setVisibility(View.VISIBLE);
                        recordingView.bringToFront();
                        recordingHint.setText(R.string.E8);
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecorder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                        recordingView.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(R.string.G8);
                        return false;
                    }
                    DebugLogger.logEvent("im_chat_voice");
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Y is measured from the button's top edge, so a negative value means the
                    // finger is above the button.
                    if (event.getY() < 0) {
                        recordingHint.setText(R.string.F8);
                        recordingHint.setBackgroundResource(R.drawable.I);
                    } else {
                        recordingHint.setText(R.string.E8);
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    view.setBackgroundResource(R.drawable.O1);
                    recordingView.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (event.getY() < 0) {
                        voiceRecorder.discardRecording();
                    } else {
                        // send voice file
                        try {
                            // The stop value divided by 1000 must be at least 1. Example: 1800
                            // gives 1 and is sent, 900 gives 0 and shows the too-short toast.
                            int length = voiceRecorder.stopRecorder() / 1000;

                            if (length >= 1) {

                                final RoomSlothMsg msg = sendVoiceMessage(voiceRecorder.getVoiceFilePath(), length);
                                // The message is shown first and the file uploaded after;
                                // uploadVoiceFile sends the message once a key returns.
                                uploadVoiceFile(new File(voiceRecorder.getVoiceFilePath()), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, msg);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.H8, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(R.string.Ec);
                        }
                    }
                    Logger.log("sloth,------------->set view unclickable!");
                    // The button ignores touches for 400 ms after release, then is enabled again.
                    view.setClickable(false);
                    view.setEnabled(false);
                    UiUtils.postDelayedOnUi(new Runnable() {
                        @Override
                        public void run() {
                            view.setClickable(true);
                            view.setEnabled(true);
                        }
                    }, 400);
                    return true;
                // Any other action hides the overlay and drops the recording.
                default:
                    recordingView.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null) {
                        voiceRecorder.discardRecording();
                    }
                    return false;
            }
        }
    }

    /**
     * Builds a local type-7000 reminder in this room, caches it and queues its database insert.
     * This method neither sends it through SlothChatManager nor updates the conversation row or
     * refreshes the list.
     */
    private void sendRemindMessage(String content) {
        RoomMsgRemind body = new RoomMsgRemind();
        body.room_id = conversationId;
        body.content = content;
        body.uuid = UUID.randomUUID().toString();

        RoomSlothMsg msg = new RoomSlothMsg();
        msg.setMsgChatType(7000);
        msg.body = body;
        msg.allotBody(body);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setMsgBigType(body.getType());

        ManagerConversation.getInstance().addRoomSlothMsg(msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().insertRoomSlothMsg(msg);
            }
        });
    }
    /**
     * Acts only on types 11013 and 7021 whose id equals this conversation, aborting the ordered
     * broadcast so lower-priority receivers do not get it. 11013 refreshes the list; 7021 removes
     * the message named by "msgid" from the cache and refreshes. Broadcasts for other rooms pass
     * on unchanged.
     */
    private class RoomMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    int type = intent.getIntExtra("type", 0);
                    long id = intent.getLongExtra("id", 0); //相应类型的id
                    Logger.log("sloth, Room聊天界面接受到广播type： " + type + "----id: " + id);
                    switch (type) {
                        case 11013:
                            if (id == conversationId) {
                                abortBroadcast();
                                chatAdapter.refreshMessages(true, true);
                            }
                            break;
                        case 7021:
                            if (id == conversationId) {
                                abortBroadcast();
                                String msgid = intent.getStringExtra("msgid");
                                if (StringUtils.isNotEmpty(msgid)) {
                                    ManagerConversation.getInstance().deleRoomSlothMsgInCache(msgid, conversationId);
                                    chatAdapter.refreshMessages(true, true);
                                }
                            }
                            break;
                        default:
                            Logger.log("sloth, Room消息类型好奇怪啊！");
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Logger.log("Error!  Room发来的广播有问题，intent的内容为null!");
            }
        }
    }
}
