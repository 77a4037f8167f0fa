package com.elnovio.room.workbench;

import app.rtc.base.RtcCallManager;
import app.rtc.base.SignalingListener;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.customview.EditTextPreIme;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.emotion.EmotionLayout;
import com.elnovio.customview.gift.queueview.GiftView;
import com.elnovio.customview.gift.svga.GiftSelectFragment;
import com.elnovio.customview.gift.svga.MemberSelectFragment;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothChatManager;
import com.elnovio.im.chat.chatbodys.MsgVideoCall;
import com.elnovio.im.service.VideoCallService;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.room.workbench.whiteboard.DrawToolType;
import com.elnovio.room.workbench.whiteboard.WhiteboardAction;
import com.elnovio.room.workbench.whiteboard.WhiteboardView;
import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.DrawElement;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.SynchElementsModel;
import com.elnovio.room.workbench.whiteboard.model.SynchFileInfo;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;
import com.elnovio.saleacty.model.ActModel;
import com.elnovio.synchshare.ScreenShareController;
import com.elnovio.synchshare.floatwindow.RoundOutlineProvider;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.cinema.CinemaCallController;
import app.alvenor.ConnectionListener;

import signaling.CinemaRoomHelper;
import signaling.SignalingClient;

import app.call.CallSignalListener;
import giftqueue.GiftQueueItem;
import manager.AppManager;
import imaging.BitmapUtils;
import common.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import app.util.EmotionController;
import app.util.KeyboardWatcher;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;
import app.util.VideoLog;

import filter.TextFilter;

/**
 * The activity is the sink for view clicks, RTC call state and messages, whiteboard edit callbacks
 * and the room signaling callbacks overridden below, so much of its state is written from several
 * callback paths.
 */
public class WorkbenchActivity extends BasicActivity implements android.view.View.OnClickListener, RtcCallManager.CallStateListener, RtcCallManager.CallMessageListener, WhiteboardAction, CinemaRoomHelper {


    // 中心视频区
    private SurfaceViewRenderer localView,remoteView;
    /**
     * Despite the name, its click handler asks the camera controller to restart ICE; it is shown
     * and hidden together with the remote renderer.
     */
    private ImageButton switchCameraButton;
    private RelativeLayout videoContainer;

    /**
     * Serialises the gift and member panel slides: it is set when a slide starts and cleared in
     * that slide's onAnimationEnd, and any open or close request made in between returns without
     * effect.
     */
    private boolean animating;

    /**
     * Tapping it opens the document list with request code 1000; loadDocument and initWebView hide
     * it once a document URL is being loaded.
     */
    private RelativeLayout docListPanel;

    /**
     * Created on first use by initWebView and destroyed in onDestroy; loadDocument falls back to
     * initWebView while it is still null.
     */
    private WebView docWebView;
    /**
     * The raw file URL last given to loadDocument; initWebView reads it, so it must be assigned
     * before the view is created.
     */
    private String docUrl;

    private LinearLayout cinemaBarTop, cinemaBarBottom;
    private AppCompatImageButton dragButton, penButton, colorButton;
    private AppCompatImageButton shapeButton, textButton;
    private AppCompatImageButton undoButton, redoButton, clearButton;
    private AppCompatImageButton eraserButton;
    private ImageView toolIcon;
    private TextView toolLabel;
    private LinearLayout drawToolLayout;
    private AppCompatImageButton penColorButton;
    private LinearLayout colorLayout;
    private LinearLayout textColorLayout;
    private LinearLayout shapeLayout;
    private AppCompatImageButton shapeColorButton;
    private AppCompatImageButton textColorButton;
    private View colorPreview;
    private TextView colorText;
    /**
     * Picks the target of the shared color row: switchPanel sets 1 for the pen, 2 for shapes and 3
     * for text, and applyColor ignores a pick while it is still 0.
     */
    private int toolMode = 0;

    /**
     * onJoinedRoom opens audio links only while the member count is at most this value; a seventh
     * member makes roomFull true instead.
     */
    private final int maxVisitors = 6;

    /**
     * Kept equal to members.size() by addMember, removeMember and onJoinedRoom; canInviteMembers
     * and the private-message rule in sendFileInfo and the paint callbacks read it.
     */
    private int memberCount;

    private long startTime = 0 ;
    /**
     * Read from the "type" extra in onCreate, default 1. A value above 0 requires a positive
     * target id, 1 shows the share control after joining, 0 makes a non-owner notify the owner on
     * join, and it selects the 0 or 1 flag sent with the private workbench message.
     */
    private int callType = 1;
    /**
     * Read from the "target_id" extra; passed to the room request in initCallSetup and used as the
     * recipient of the private workbench message.
     */
    private long targetId = 0;
    /**
     * Last seek bar position; applied through setMicVolume at once when possible and again
     * whenever onPeerError reports a peer connected.
     */
    private int volume = 50;
    /**
     * Created in startHeartbeat on the calling thread's looper; it stays null when WebRTC is
     * disabled, and checkP2pConnection then schedules no reconnects.
     */
    private Handler uiHandler;
    /**
     * Daemon timer started by startHeartbeat and cancelled in onDestroy through cancelHeartbeat.
     */
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;


    /**
     * Set in onJoinedRoom when the room holds more than maxVisitors; reconnectMember and
     * checkP2pConnection both return at once while it is true.
     */
    private boolean roomFull = false;

    //房间内所有的成员，包含自己
    private List<RoomMemberModel> members = new ArrayList<>();

    /**
     * Captured once when the activity object is built, so it reflects the session user at that
     * moment.
     */
    private long selfId = SessionManager.getInstance().getUserId();

    /**
     * Current host id: taken from room info, set to self when this user is alone on join, and
     * replaced by onHostChanged; isHost and the data-channel target for sendTo 1 both read it.
     */
    private long hostId ;

    /**
     * Cleared when a join attempt returns code 1016; from then on sendSignal drops every outgoing
     * command except type 10121.
     */
    private boolean roomAccessible = true;



    private final int initialMode = 1;
    /**
     * Room id sent with every signal and used as the suffix of the saved whiteboard key; while it
     * is 0, saveWhiteboard and restoreWhiteboard do nothing.
     */
    long roomId;
    /**
     * Set by onRoomInfoGot; null before that, so owner checks guarded with chatRoom != null treat
     * the user as a non-owner until the room info arrives.
     */
    private ChatRoomModel chatRoom;
    /**
     * Audio mesh manager; null when the "cinema_voice" setting disables WebRTC or its constructor
     * threw, and most callers check for null first.
     */
    RtcCallManager rtcManager;
    /**
     * Turns local SDP and ICE from rtcManager into MsgVideoCall signals; initRtcManager skips
     * setup when both this and rtcManager already exist.
     */
    private SignalingListener peerListener;


    private View shareLayout,volumeButton ;
    private RelativeLayout volumePanel,lvContainer;
    private SeekBar volumeSeekBar;
    private RecyclerView visitorList;
    /**
     * Reused between openings; a member picked in it is pushed into the gift panel through
     * showMember.
     */
    private MemberSelectFragment memberFragment;
    //礼物选择Fragment
    private GiftSelectFragment giftFragment;
    VisitorAdapter visitorAdapter;

    /**
     * Tracks whether the camera views are meant to be shown; setCameraVisible writes it inside a
     * posted runnable, while the camera branch of the 105 response sets it directly.
     */
    private boolean cameraOn = false;

    private boolean cameraOff = false;
    //声音
    private boolean speakerOn = true;
    //麦克风
    private boolean micMuted = false;
    private ImageView cameraIcon;

    private TextView voiceLabel,cameraLabel;

    //布局模式 0：双视窗 1：只本地窗 2：只远端窗。
    private int layoutMode = 0;


    private ImageView micIcon,speakerIcon;
    private View micLayout,cameraLayout;

    private TextView micLabel;

    //用户输入框
    private EditTextPreIme inputEdit;

    private View inputLayout;
    private ImageView emotionButton;
    private EmotionLayout emotionLayout;

    private EmotionController emotionBindManager;




    //svga
    private FrameLayout giftContainer;
    private SVGAImageView svgaView;
    private GiftView giftView;

    //被呼叫用户ID
    long peerId = 0L;

    /**
     * Together with firstConnectTime, decides whether an accepted audio response connects at once
     * or after 500 ms; see the 105 branch of onVideoCall.
     */
    private boolean firstConnection = true;
    private long firstConnectTime = 0;

    //是否开启语音功能
    private boolean voiceEnabled = true;

    //reconnect
    private HashMap reconnectCounts = new HashMap<>();
    /**
     * Like the other raw maps here, keyed by boxed Long user ids: lookups pass a long, which
     * autoboxes to Long, whereas an int key would box to Integer and never match. This one holds
     * the millisecond time a member was added, read for the ten-second reconnect hold-off.
     */
    private HashMap lastReconnectTimes = new HashMap<>();
    /**
     * Boolean connection state per user id, written by onPeerError and by signal 103; a missing
     * key counts as offline everywhere it is read.
     */
    private HashMap userOnline = new HashMap<>();
    /**
     * Connection UUID per user id from the latest connect report, so a late disconnect carrying an
     * older UUID can be told apart and ignored.
     */
    private HashMap userConnectionIds = new HashMap<>();
    /**
     * Any user id present here counts as ready for data-channel sends in allMembersAcked; the
     * stored Boolean value is not consulted there.
     */
    private HashMap dataChannelAckMap = new HashMap<>();


    /**
     * Static, so it is shared by every instance and reflects the last onResume or onPause of any
     * of them.
     */
    private static boolean foreground;
    /**
     * Each timestamp throttles its own error toast to one per 6000 ms; audio and record errors
     * share lastAudioErrorTime.
     */
    long lastFactoryErrorTime = 0L;
    long lastVideoErrorTime = 0L;
    long lastAudioErrorTime = 0L;
    private long lastSyncTime = 0L;
    /**
     * Added to local time by addClockOffset, which only feeds the clock-difference log in
     * onMemberChanged.
     */
    private long clockOffset;

    /**
     * Reset by closeGiftFragment when the member panel is not attached at the time of closing.
     */
    private boolean drawerOpen = false;

    /**
     * Keeps the private workbench message to one send: the first file share or path or shape
     * stroke while alone sends it, and any such event with two or more members just sets the flag.
     */
    private boolean sentPrivateMessage = false;



    /**
     * Socket-side client for room, RTC and kick commands; created by initSignaling, and the socket
     * state it reports drives the login and join chain.
     */
    private SignalingClient signalingClient;
    /**
     * Non-null only during a camera call; created by initCamera and dropped on call end, when the
     * room shrinks to one member, or in onDestroy.
     */
    private CinemaCallController cinemaController;


    /**
     * When true, initCallSetup creates no rtcManager and starts no heartbeat, and onJoinedRoom
     * sends no audio requests.
     */
    private boolean webRtcDisabled = false;


    /**
     * Last document shown; onMemberInOut sends it to a new member inside the full sync.
     */
    private SynchFileInfo currentFileInfo;


    /**
     * Full page URL built from the template; it is the target of the session cookie, the reference
     * host for isDocPageTrusted, and onReceivedError rewrites it in normalized form.
     */
    private String docLoadUrl;

    // 文档视图当前主页面地址
    private volatile String docPageUrl;

    /**
     * Compares hosts only: both URLs must be non-empty and UrlUtils.getHost must give the same
     * non-null host for each. A page reached by a link to another host makes it false, and
     * sendHttp then drops every request until navigation returns to the load URL's host.
     */
    private boolean isDocPageTrusted() {
        String pageUrl = docPageUrl;
        String loadUrl = docLoadUrl;
        if (StringUtils.isEmpty(pageUrl) || StringUtils.isEmpty(loadUrl)) {
            return false;
        }
        String pageHost = UrlUtils.getHost(pageUrl);
        return pageHost != null && pageHost.equals(UrlUtils.getHost(loadUrl));
    }


    private WhiteboardView whiteboardView;


    /**
     * Returns true unconditionally, so onBackPressed shows the save-or-leave dialog for owners and
     * other members alike.
     */
    private boolean isExitConfirmRequired() {
        return true;
    }


    /**
     * 1 shows the whiteboard and 0 the document panel; it is what sendPageChange and the full sync
     * send as current_page, and incoming page changes overwrite it.
     */
    private int docMode = 1;


    private ConnectionListener onlineStatusListener;



    /**
     * Lets the back key close the emoji panel and its input bar first; onBackPressed goes on to
     * the exit dialog only when this returns false.
     */
    private boolean closeEmotionPanelIfOpen() {
        if (emotionBindManager != null && emotionBindManager.isPanelOpen()) {
            emotionBindManager.hidePanel();
            if (inputLayout != null) {
                inputLayout.setVisibility(View.GONE);
            }
            return true; // 返回true表示已拦截返回操作
        }
        return false; // 表情面板未打开，返回false
    }

    /**
     * Short-circuits to false while chatRoom is still null; with a room, a permission other than 0
     * or a member count other than 2 also gives false.
     */
    private boolean canInviteMembers() {
        // 聊天室存在，且权限等于0，且聊天人数为2
        return chatRoom != null && chatRoom.getPermission() == 0  && memberCount == 2;
    }


    /**
     * Posted through UiUtils, so cameraOn changes only when the runnable runs and a caller reading
     * it right after this call still sees the old value. Showing first binds the renderers, then
     * follows layoutMode: 0 shows both views and the ICE button, 1 only the local view, 2 only the
     * remote view with the button.
     */
    final void setCameraVisible(final boolean visible) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                cameraOn = visible;
                cameraIcon.setSelected(cameraOn);
                if (visible) {
                    initVideoViews();
                    if (layoutMode == 0) {
                        remoteView.setVisibility(View.VISIBLE);
                        switchCameraButton.setVisibility(View.VISIBLE);
                        localView.setVisibility(View.VISIBLE);
                    } else if (layoutMode == 1) {
                        localView.setVisibility(View.VISIBLE);
                    } else if (layoutMode == 2) {
                        remoteView.setVisibility(View.VISIBLE);
                        switchCameraButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hiding uses INVISIBLE rather than GONE, so the renderers keep their space
                    // and layout params for the next show.
                    localView.setVisibility(View.INVISIBLE);
                    remoteView.setVisibility(View.INVISIBLE);
                    switchCameraButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }





    /**
     * Last player list accepted by reportPlayers; onMemberInOut resets it to "" so the first
     * report after any join or leave is accepted again.
     */
    private String lastPlayersJson;


    /**
     * 收到文件后根据接收到类型进行切换视图并显示文件
     */
    private void showDocumentView() {
        // Switches to document mode: docMode becomes 0, the mode toggle's icon and label swap, the
        // whiteboard container hides and the document panel shows. Callers include the page
        // toggle, onPageChanged, applyFileInfo and applySyncState.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                docMode = 0;
                // 设置图标为图片2
                ImageView docImage = findViewById(R.id.r4);
                docImage.setImageResource(R.drawable.z2);
                TextView tv = findViewById(R.id.s4);
                tv.setText(R.string.pp);
                if ( lvContainer != null ) {
                    lvContainer.setVisibility(View.GONE);
                }
                if ( docPanel != null ) {
                    docPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 加载文档
     * @param url
     */
    private void loadDocument(final String url) {
        // Builds the page URL from a template: the file URL is host-rewritten, URL-encoded and put
        // in place of OFFICE_FILE_URL, and TIME_STAMP becomes the current milliseconds. Encoding
        // turns a path such as /doc/a.pdf into %2Fdoc%2Fa.pdf so it stays a single query value,
        // and the timestamp gives each load a distinct URL.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Stored before the null check so that initWebView, in the else branch, finds the
                // URL and performs the same load itself.
                docUrl = url;
                if (docWebView != null) {
                    String doc_load_url = DomainReplacer.getInstance().rewriteToHostUrl("http://share.example/synch-game/index.html?game=office&t=TIME_STAMP&doc=OFFICE_FILE_URL#/pages/pdf/index");
                    String doc_url = URLEncoder.encode(DomainReplacer.getInstance().rewriteToHostUrl(docUrl));

                    if ( docListPanel != null ) {
                        docListPanel.setVisibility(View.GONE);
                    }

                    // The finished URL lands in docLoadUrl, which the cookie setup, the host check
                    // and the error handler all read.
                    docLoadUrl = doc_load_url.replace("OFFICE_FILE_URL", doc_url) ;
                    docLoadUrl = docLoadUrl.replace("TIME_STAMP", "" + System.currentTimeMillis()) ;
                    Logger.log("sloth......loadDocUrl: " + docLoadUrl );
                    docWebView.loadUrl(docLoadUrl);
                } else {
                    initWebView();
                }
            }
        });
    }

    private void showWhiteboardView() {
        // Mirror of showDocumentView: docMode becomes 1, the toggle icon and label swap back, the
        // whiteboard container shows and the document panel hides.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                docMode = 1;
                // 设置图标为图片1
                ImageView docImage = findViewById(R.id.r4);
                docImage.setImageResource(R.drawable.y2);
                TextView tv = findViewById(R.id.s4);
                tv.setText(R.string.Tg);
                if ( lvContainer != null ) {
                    lvContainer.setVisibility(View.VISIBLE);
                }
                if ( docPanel != null ) {
                    docPanel.setVisibility(View.GONE);
                }
            }
        });
    }




    /**
     * The body runs only while docWebView is null, so repeated calls do not reconfigure the view.
     * JavaScript and DOM storage are enabled for the document page, and any failure during setup
     * is caught and reported with a toast.
     */
    protected void initWebView() {
        try {
            if ( docWebView == null ) {
                docWebView = findViewById(R.id.lg);
                docWebView.getSettings().setTextZoom(100);
                docWebView.getSettings().setJavaScriptEnabled(true);
                docWebView.getSettings().setBuiltInZoomControls(false);
                docWebView.getSettings().setDomStorageEnabled(true);
                docWebView.getSettings().setAllowFileAccess(true);

                // The two file-URL cross-access switches are applied only from API 16, where those
                // settings exist.
                if( ScreenUtil.sdkInt >= 16 ){
                    configureWebSettings(docWebView);
                }

                // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
                // blocking all of them.
                docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                // The custom clients filter link schemes, track the current page URL, stop on
                // certificate errors and swap failed loads for the not-found page.
                docWebView.setWebViewClient(new WorkbenchWebViewClient());
                docWebView.setWebChromeClient(new WorkbenchChromeClient());

                // 加载文档
                if ( StringUtils.isNotEmpty(docUrl)) {
                    if ( docListPanel != null ) {
                        docListPanel.setVisibility(View.GONE);
                    }
                    // Same URL build as loadDocument, used when a document was requested before
                    // the view existed.
                    docLoadUrl = DomainReplacer.getInstance().rewriteToHostUrl("http://share.example/synch-game/index.html?game=office&t=TIME_STAMP&doc=OFFICE_FILE_URL#/pages/pdf/index");
                    String doc_url = URLEncoder.encode(DomainReplacer.getInstance().rewriteToHostUrl(docUrl));

                    docLoadUrl = docLoadUrl.replace("OFFICE_FILE_URL", doc_url) ;
                    docLoadUrl = docLoadUrl.replace("TIME_STAMP", "" + System.currentTimeMillis()) ;
                    Logger.log("sloth...initWebView...loadDocUrl: " + docLoadUrl );
                    // the settings set the page's cookie for its address, so they come once it is known
                    initWebSettings();
                    docWebView.loadUrl(docLoadUrl);
                } else {
                    // Without a document the bridge, viewport settings and cookies are still
                    // installed, so a later loadDocument can reuse the view as it is.
                    initWebSettings();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(R.string.Go);
        }

    }

    /**
     * From Android P, a process other than the app's main one must give WebView its own data
     * directory suffix before the first WebView is created in it; the process name is used as the
     * suffix and the main process keeps the default. Failures are only logged.
     */
    private void setWebViewDataDirectory() {
        // 针对不同API版本的兼容处理
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                if (!getPackageName().equals(processName)) {
                    try {
                        WebView.setDataDirectorySuffix(processName);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        DebugLogger.logEvent("debug_weibview_activity_set_error");
                    }
                }
            }
        }catch ( Exception e ) {
            e.printStackTrace();
        }

    }


    protected void configureWebSettings(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
    }


    /**
     * Clears every cookie in the WebView store, then sets the session cookie for docLoadUrl with
     * the domain from AppConfig.host and path /, and syncs. docLoadUrl must already be built,
     * otherwise the cookie has no target URL.
     */
    private void initCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookie acceptance can only be set from API 21.
            if (ScreenUtil.sdkInt >= 21) {
                setThirdPartyCookies(cookieManager, docWebView);
            }
            cookieManager.removeAllCookie();
            cookieManager.setCookie(docLoadUrl, SessionHelper.getCookie() + ";domain=" + AppConfig.host + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }


    /**
     * Lets the document page send cookies in requests to hosts other than its own.
     */
    private void setThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }


    /**
     * Handles navigation filtering, page-start tracking, certificate errors and load errors for
     * the document view.
     */
    private class WorkbenchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for any scheme other than http or https stops the WebView from
            // loading it, and nothing here opens it elsewhere, so such links do nothing.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded at each page start, so isDocPageTrusted compares against the page actually
            // shown after redirects or link navigation, not only the URL first loaded.
            docPageUrl = url;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels on any certificate error, so the load stops and no fallback page is shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 渲染失败后，加载错误页面
            if ( ! StringUtils.isNotEmpty(docLoadUrl) || ! StringUtils.isNotEmpty(failingUrl) ) {
                // Nothing to compare when either URL is missing.
                return;
            }

            // Both sides are normalized before the comparisons; note that the docLoadUrl field
            // itself is overwritten with its normalized form, which later host checks then use.
            failingUrl  = UrlUtils.normalizeUrl(failingUrl);
            docLoadUrl = UrlUtils.normalizeUrl(docLoadUrl);


            // Only http and https failures are handled; other schemes are left as they are.
            if ( failingUrl.startsWith("http")) {
                // A failure of the document page itself stops loading, clears history and cache
                // and shows AppConfig.notFoundPage in its place.
                if ( docLoadUrl.equals(failingUrl)) {
                    try {
                        view.stopLoading();
                        view.clearHistory();
                        view.clearCache(false);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                    return;
                }

                //检测用户访问的域名是否和出错页面的域名一样
                String userUrlDomain = UrlUtils.getHost(docLoadUrl);
                // A failing resource on the same host as the document page gets the same
                // replacement; failures on other hosts are ignored.
                String failingUrlDomain = UrlUtils.getHost(failingUrl);
                if ( userUrlDomain.equals(failingUrlDomain) ) {
                    try {
                        view.stopLoading();
                        view.clearHistory();
                        view.clearCache(false);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                    view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                }
            }

        }

    }

    private class WorkbenchChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Answers every geolocation prompt with allow and retain false, so the page is asked
            // again on its next request.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }


    /**
     * Exposes JsBridge in the page as window.jsBridgeChannel, sets viewport options and then the
     * cookies; replies to the page call functions on that same object, such as onUserInfosUpdate.
     */
    protected void initWebSettings() {
        docWebView.addJavascriptInterface(new JsBridge(), jsBridgeChannelName);
        docWebView.setHorizontalScrollBarEnabled(false);
        docWebView.getSettings().setDisplayZoomControls(false); // 隐藏缩放按钮
        docWebView.getSettings().setUseWideViewPort(true);
        docWebView.getSettings().setLoadWithOverviewMode(true);
        initCookies();
    }

    private class JsBridge {

        @JavascriptInterface
        public void needAllUserInfos() {
            // Sends the full member list to the page as {"type":"all","data":[...]} with headicon,
            // id, nickname, isHost and isMe per member. isHost compares with the room owner's id,
            // not hostId, and chatRoom must already be set.
            final JSONObject mainJson = new JSONObject();
            mainJson.put("type", "all");
            JSONArray mArray = new JSONArray();
            long roomOmnerId = WorkbenchActivity.this.chatRoom.getOwner().getUserId() ;
            for (RoomMemberModel data : WorkbenchActivity.this.members ) {
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("headicon", data.getHeadIcon());
                tmpObj.put("id", data.getUserId());
                tmpObj.put("nickname", data.getUserName());
                tmpObj.put("isHost", data.getUserId() == roomOmnerId );
                tmpObj.put("isMe", data.getUserId() == WorkbenchActivity.this.selfId );
                mArray.add(tmpObj);
            }
            mainJson.put("data", mArray);
            VideoLog.info("web send " + mainJson.toJSONString());
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    // JSON.toJSONString on the already-serialized text wraps it as a quoted
                    // JavaScript string literal with escaped quotes, so the page function receives
                    // a string such as "{\"type\":\"all\"}" and has to parse it.
                    docWebView.evaluateJavascript("javascript:window." + jsBridgeChannelName + ".onUserInfosUpdate(" + JSON.toJSONString(mainJson.toJSONString()) + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    handleResult(s);
                                }

                                public void handleResult(String data) {

                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void reportPlayers(String playerIds) {
            // Accepts a JSON array of player ids from the page; the checks below drop reports that
            // are too short or unchanged.
            VideoLog.info("sloth-->GameJsObject reportPlayers " + playerIds);
            JSONArray jsonArray = JSON.parseArray(playerIds);
            // A null result, an empty array or an array with one entry is ignored and does not
            // update lastPlayersJson.
            if ( jsonArray == null || jsonArray.size() == 0 || jsonArray.size() == 1 ) {
                return;
            }
            // Exact string comparison: "[7,9]" reported twice is ignored the second time, while
            // "[9,7]" counts as a new report.
            if ( playerIds.equals(lastPlayersJson) ) {
                return;
            }

            lastPlayersJson = playerIds;

            List<Long> ids = new ArrayList<>();
            for ( int i = 0; i < jsonArray.size(); i++ ) {
                // Entries that cannot be read as numbers become 0 through the default value.
                ids.add(StringUtils.toLong(jsonArray.get(i), 0L));
            }

            // Sorted ascending with a comparator that returns 0 for equal ids and 1 or -1
            // otherwise.
            Collections.sort(ids, new Comparator<Long>() {
                @Override
                public int compare(Long o1, Long o2) {
                    return compareLongs(o1, o2);
                }

                public int compareLongs(Long first, Long second) {
                    if (first.equals(second)) {
                        return 0;
                    }
                    return first > second ? 1 : -1;
                }
            });

        }

        @JavascriptInterface
        public void reportGameData(final String data) {
            // Relays a game payload to all room members with type 10151 and sendTo 0; receivers
            // handle it as type 10153 in onMemberChanged, which passes it to the page's
            // onGameDataReceived.
            VideoLog.info("sloth-->GameJsObject reportGameData " + data);

            HashMap map = new HashMap();
            map.put("data", data);
            sendSignal(10151, 0L, map);
        }

        @JavascriptInterface
        public void saveBase64(String base64) {
            // Expects a data URL such as "data:image/png;base64,<payload>": splitting on the comma
            // must give exactly two parts, and the second part is decoded. Any other shape shows
            // the failure toast.
            final String[] splits = base64.split(",");
            if (splits.length == 2) {
                Bitmap bitmap = BitmapUtils.decodeBase64(splits[1]);
                if (bitmap != null) {
                    try {
                        // The decoded bitmap is written as a quality-100 JPEG at a path from
                        // SessionHelper, whatever format the page sent, then copied into the
                        // gallery and scanned.
                        File file = new File(SessionHelper.getStoragePath("jpg"));
                        // Creates missing parent folders; the result of mkdirs is not checked, so
                        // a failure surfaces as the createNewFile or stream exception below and
                        // the failure toast.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        file.createNewFile();

                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // compress reports failure by returning false rather than throwing;
                            // the IOException routes that case to the same failure toast and skips
                            // the gallery steps.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                throw new IOException("compress failed");
                            }
                            fos.flush();
                            fos.close();
                        } catch(Exception e){
                            e.printStackTrace();
                            UiUtils.showToastLength(R.string.Pe, Toast.LENGTH_SHORT);
                            return;
                        }

                        try {
                            // Insertion into MediaStore is best-effort: its exception is only
                            // printed, and the scan and success toast still follow.
                            MediaStore.Images.Media.insertImage(WorkbenchActivity.this.getContentResolver(),
                                    file.getAbsolutePath(), String.valueOf(System.currentTimeMillis()), null);
                        } catch(Exception e){
                            e.printStackTrace();
                        }

                        // 保存图片后发送广播通知更新数据库
                        MediaScannerConnection.scanFile(SlothChat.getInstance().getAppContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // After the scan finishes, the content URI it produced is
                                // broadcast with ACTION_MEDIA_SCANNER_SCAN_FILE.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(uri);
                                WorkbenchActivity.this.sendBroadcast(mediaScanIntent);
                            }
                        });

                        UiUtils.showToastLength(R.string.Qe, Toast.LENGTH_SHORT);

                    } catch ( Exception e ) {
                        e.printStackTrace();
                        UiUtils.showToastLength(R.string.Pe, Toast.LENGTH_SHORT);
                    }

                } else {
                    UiUtils.showToast(R.string.Pe);
                }
            } else {
                UiUtils.showToast(R.string.Pe);
            }

        }

        @JavascriptInterface
        public void needActivityInfos() {

            // Replies only when the intent carries a wall_id and activity type 3 is enabled; the
            // reply carries the current activity's game time as "seconds" to
            // onActivityInfosReceived.
            String wallID = WorkbenchActivity.this.getIntent().getStringExtra("wall_id");
            if (StringUtils.isEmpty(wallID)) {
                return;
            }

            final ActModel actModel = AppManager.getInstance().getCurrentAct();

            if (!(AppManager.getInstance().isActEnabled(3))) {
                return;
            }
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    final JSONObject mainJson = new JSONObject();
                    mainJson.put("seconds", actModel.getGame_time());
                    docWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            docWebView.evaluateJavascript("javascript:window." + jsBridgeChannelName + ".onActivityInfosReceived(" + JSON.toJSONString(mainJson.toJSONString()) + ")",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            handleResult(s);
                                        }

                                        public void handleResult(String data) {

                                        }
                                    });
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void reportActivityOK() {
            // Reports completion of activity type 3; on success the returned golds go to the
            // page's onActivityGoldsReceived, and on failure the page gets no reply.
            AppManager.getInstance().reportAct(3, new SessionHelper.ResultCallback() {
                @Override
                public void onResult(boolean success, final Object golds) {
                    if ( success ) {

                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                final JSONObject mainJson = new JSONObject();
                                mainJson.put("golds", golds);

                                docWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        docWebView.evaluateJavascript("javascript:window." + jsBridgeChannelName + ".onActivityGoldsReceived(" + JSON.toJSONString(mainJson.toJSONString()) + ")",
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String s) {
                                                        handleResult(s);
                                                    }

                                                    public void handleResult(String data) {

                                                    }
                                                });
                                    }
                                });
                            }
                        });

                    }
                }
            });
        }

        @JavascriptInterface
        public void sendHttp(String dataText) {
            try{
                // Requests are proxied only while the current page shares the load URL's host.
                if (!isDocPageTrusted()) {
                    return;
                }
                VideoLog.info("sale web send http request" + dataText );
                // Expected input is {"url":...,"uid":...,"method":...,"data":{...}}; malformed
                // JSON throws into the catch at the end, which discards it, so the page never
                // hears back. The uid names the reply function: uid "42" is answered by calling
                // window["http_callback_42"] with the response text.
                final JSONObject mainJson = JSON.parseObject(dataText) ;
                final String url = mainJson.getString("url");
                final String uid = mainJson.getString("uid");
                final JSONObject tmpData = mainJson.getJSONObject("data") ;
                String method = mainJson.getString("method") ;

                // The match is exact and case-sensitive: "get" builds a params map and calls
                // start(0); anything else, including "GET" or a missing method, adds each entry
                // with addParam and calls start(1).
                if ( "get".equals(method) ) {
                    HashMap params = new HashMap() ;
                    if ( tmpData != null &&  tmpData.size() > 0) {
                        for (String key : tmpData.keySet()) {
                            params.put(key, tmpData.get(key));
                        }
                    }
                    (new ApiRequest(url, params)).setCallback(new ApiRequest.RequestCallback() {
                        // A failure reaches the page as {"status":errCode,"message":errmsg},
                        // double-encoded into a string like the other replies.
                        @Override
                        public void requestFailed(ApiRequest request, int errCode, String errmsg) {
                            docWebView.post(new Runnable() {
                                @Override
                                public void run() {

                                    JSONObject result = new JSONObject();
                                    result.put("status", errCode);
                                    result.put("message", errmsg);
                                    VideoLog.error("sale web send http result " + result.toJSONString());
                                    docWebView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(result.toJSONString()) + ")",
                                            new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String data) {

                                                }
                                            });
                                }
                            });
                        }

                        @Override
                        public void requestFinished(ApiRequest apiRequest) {
                            docWebView.post(new Runnable() {
                                @Override
                                public void run() {

                                    VideoLog.info("sale web send http result" + apiRequest.getResponse());
                                    // Success passes the raw response through String.valueOf, so a
                                    // null response arrives as the text "null".
                                    docWebView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(String.valueOf(apiRequest.getResponse())) + ")",
                                            new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String data) {

                                                }
                                            });
                                }
                            });

                        }
                    }).start(0);

                } else {
                    ApiRequest request = new ApiRequest(url);
                    if ( tmpData != null &&  tmpData.size() > 0) {
                        for (String key : tmpData.keySet()) {
                            request.addParam(key, tmpData.get(key));
                        }
                    }
                    request.setCallback(new ApiRequest.RequestCallback() {
                        @Override
                        public void requestFailed(ApiRequest request, int errCode, String errmsg) {
                            docWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject result = new JSONObject();
                                    result.put("status", errCode);
                                    result.put("message", errmsg);
                                    VideoLog.error("sale web send http result " + result.toJSONString());
                                    docWebView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(result.toJSONString()) + ")",
                                            new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String data) {

                                                }
                                            });

                                }
                            });

                        }

                        @Override
                        public void requestFinished(ApiRequest apiRequest) {
                            docWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoLog.info("sale web send http result " + apiRequest.getResponse());
                                    docWebView.evaluateJavascript("javascript:window[" + JSON.toJSONString("http_callback_" + uid) + "](" + JSON.toJSONString(String.valueOf(apiRequest.getResponse())) + ")",
                                            new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String data) {

                                                }
                                            });
                                }
                            });

                        }
                    }).start(1);
                }

            } catch ( Exception e ) {
            }

        }

    }

    // 初始化布局组件
    private void initViews() {
        // Binds the views and listeners used later; callbacks that run before this would meet null
        // fields, so onCreate calls it before any call or signaling setup.
        setTitle(R.string.a9);

        docPanel = findViewById(R.id.kg);
        docListPanel = findViewById(R.id.w);
        // The list screen's result comes back in onActivityResult under request code 1000 as a
        // "synch_file_info" JSON extra.
        docListPanel.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                final Intent intent = new Intent(WorkbenchActivity.this, WorkbenchDocListActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        //消息编辑框
        inputLayout = findViewById(R.id.Q2);
        this.inputEdit = (EditTextPreIme) findViewById(R.id.R2);
        this.emotionButton = (ImageView) findViewById(R.id.Z2);
        emotionLayout = findViewById(R.id.T2);

        // The controller receives the emoji layout, its button, the text field and the input bar;
        // the keyboard events registered below are forwarded to it.
        emotionBindManager = new EmotionController(emotionLayout, emotionButton,
                inputEdit, inputLayout);


        micLayout = findViewById(R.id.t3);
        micIcon = findViewById(R.id.v3);
        micLabel = findViewById(R.id.w3);

        speakerIcon = findViewById(R.id.j4);

        cameraLayout = findViewById(R.id.h4);
        voiceLabel = findViewById(R.id.k4);

        cameraIcon = findViewById(R.id.J2);
        shareLayout = findViewById(R.id.I2);
        cameraLabel = findViewById(R.id.O2);
        volumeButton = findViewById(R.id.C4);


        volumePanel = findViewById(R.id.D4);
        volumeSeekBar = findViewById(R.id.E4);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is applied immediately when rtcManager exists; otherwise it is only
                // stored, and onPeerError applies it when the next peer connects.
                volume = progress;
                if (rtcManager != null) {
                    rtcManager.setMicVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        visitorList = findViewById(R.id.A4);

        giftContainer = findViewById(R.id.m7);

        if (cameraIcon != null) {
            cameraIcon.setSelected(cameraOn);
        }
        if (speakerIcon != null) {
            speakerIcon.setSelected(speakerOn);
        }
        // speakerOn starts true, so the first label shown is the enabled one.
        voiceLabel.setText(speakerOn ? R.string.K3 : R.string.J3);



        visitorAdapter = new VisitorAdapter();
        visitorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        visitorList.setAdapter(visitorAdapter);


        // The stored "cinema_voice_state" setting starts the microphone muted for any value other
        // than 1; 1 is also the default when nothing is stored.
        micMuted = ImDbOpera.getInstance().getBooleaSetting("cinema_voice_state", 1) != 1;

        if (micIcon != null) {
            micIcon.setSelected(!micMuted);
        }
        micLabel.setText(!micMuted ? R.string.y1 : R.string.x1);

        // 注册键盘显示/隐藏监听
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content), this);
        keyboardWatcher.setListener(new KeyboardWatcher.KeyboardListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                // Passes both the measured keyboard height and the one ScreenUtil reports, leaving
                // the choice to the controller.
                emotionBindManager.onKeyboardOpened(
                        keyboardHeight, ScreenUtil.getKeyboardHeight(WorkbenchActivity.this)
                );
            }

            @Override
            public void onSoftKeyboardClosed() {

                Logger.log("sloth, onSoftKeyboardClosed..... emotionBindManager.getCurrentStatus(): " + emotionBindManager.getCurrentStatus() );

                // 状态为2时保持当前面板
                if ( emotionBindManager.getCurrentStatus() == 2 ) {
                    // Any other status closes all panels and hides the input bar.
                    return;
                }
                emotionBindManager.closeAll();
                inputLayout.setVisibility(View.GONE);
                boolean isRoomFull = WorkbenchActivity.this.roomFull;
            }
        });


        svgaView = findViewById(R.id.J7);
        giftView = findViewById(R.id.H7);
        // Configured with a view count of 2 and started here; gift display later only enqueues
        // items into it.
        giftView.setViewCount(2);
        giftView.start();


        // One loop, so onFinished fires after a single play and hides the view; a tap on the view
        // stops and hides it early.
        svgaView.setLoops(1);
        svgaView.setCallback(new SVGACallback() {

            @Override
            public void onStep(int frame, double v) {
                Logger.log("sloth, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                svgaView.stopAnimation(true);
                svgaView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");
            }

        });
        svgaView.setOnClickListener(v -> {
            Logger.log("sloth, SVGACallback setOnClickListener ");
            if (svgaView != null) {
                svgaView.stopAnimation(true);
                svgaView.setVisibility(View.GONE);
            }
        });


        videoContainer = findViewById(R.id.M2);

        lvContainer = findViewById(R.id.lv);


        // 工具栏
        // 白板
        whiteboardView = findViewById(R.id.mv);
        cinemaBarTop = findViewById(R.id.Cr);
        cinemaBarBottom = findViewById(R.id.cr);

        drawToolLayout = findViewById(R.id.Eg);
        colorLayout = findViewById(R.id.J4);
        shapeLayout = findViewById(R.id.Gl);
        textColorLayout = findViewById(R.id.Zq);

        // Local edits come back through onAddPathPaint, onAddShapePaint, onAddTextPaint,
        // onDragPaint and onEditTextView, which broadcast them or open the text input.
        whiteboardView.setWhiteboardAction(this);

        textColorButton = findViewById(R.id.R1);
        textColorButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // The button toggles: if the text palette is showing it fades out, otherwise
                // switchPanel(3) makes text color the palette target and shows it.
                if (textColorLayout.getVisibility() == View.VISIBLE) {
                    hideTextColors();
                } else {
                    switchPanel(3);
                }
            }
        });

        toolIcon = findViewById(R.id.R4);
        toolLabel = findViewById(R.id.Vr);
        colorPreview = findViewById(R.id.N4);
        colorText = findViewById(R.id.Ur);
        // Order matters: the toolbar buttons must be bound before setupToolClicks attaches
        // handlers, and the popup rows, which create penColorButton and shapeColorButton, are
        // built before any label or color refresh runs.
        bindToolButtons();
        setupToolClicks();
        populateDrawTools();
        populateColorPalette();
        populateTextColors();
        populateShapeTools();
        updateToolLabel();
        updateStyleColors();
        updatePenButton();
        updateMainColorButton();
        setupWhiteboardTouch();
    }

    private void setupWhiteboardTouch() {
        // Any touch on the board fades out all popup rows first.
        whiteboardView.setOnTouchListener((v, event) -> {
            hideAllPanels();
            return false; // 继续传递触摸事件，不影响绘制
        });
    }

    private void switchPanel(int panel) {
        // Records the panel as toolMode, which applyColor later reads to decide whether a picked
        // color goes to the pen, shapes or text.
        toolMode = panel;

        // Panel 1 shows the pen row with the color row below it; panel 2 shows the shape row with
        // the same color row below it; panel 3 shows only the text color row.
        if (panel == 1) {
            // 显示颜色面板和绘制工具
            colorLayout.setVisibility(View.VISIBLE);
            drawToolLayout.setVisibility(View.VISIBLE);
            textColorLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.GONE);

            // 设置颜色面板在绘制工具下方
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorLayout.getLayoutParams();
            // The single color row is re-anchored below whichever row is open; the new BELOW rule
            // replaces the one set for the other row.
            params.addRule(RelativeLayout.BELOW, R.id.Eg);
            colorLayout.setLayoutParams(params);

            fadeIn(colorLayout);
        } else if (panel == 2) {
            colorLayout.setVisibility(View.VISIBLE);
            drawToolLayout.setVisibility(View.GONE);
            textColorLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.VISIBLE);

            // 设置颜色面板在shapeLayout下方
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.Gl);
            colorLayout.setLayoutParams(params);

            fadeIn(colorLayout);
        } else if (panel == 3) {
            drawToolLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            textColorLayout.setVisibility(View.VISIBLE);
            fadeIn(textColorLayout);
        }
    }

    private void setupToolClicks() {
        // Drag, eraser and text select a tool directly; the pen and shape buttons open their rows;
        // the main color button opens the palette in pen mode.
        dragButton.setOnClickListener(v -> {
            selectTool(DrawToolType.DRAG);
        });
        penButton.setOnClickListener(v -> {
            toggleDrawTools();
        });
        eraserButton.setOnClickListener(v -> {
            selectTool(DrawToolType.ERASER);
        });
        colorButton.setOnClickListener(v -> {
            toggleToolPanel(colorButton, 1);
        });
        shapeButton.setOnClickListener(v -> {
            toggleShapeTools();
        });
        textButton.setOnClickListener(v -> {
            selectTool(DrawToolType.TEXT);
        });
        undoButton.setOnClickListener(v -> {
            // Undo is applied locally and broadcast; receivers undo their own latest step, since
            // onRemoteUndo ignores the element it is given.
            whiteboardView.undo();
            sendUndo();
            pulseView(undoButton);
        });
        redoButton.setOnClickListener(v -> {
            whiteboardView.redo();
            pulseView(redoButton);
        });
        clearButton.setOnClickListener(v -> {
            confirmClearWhiteboard();
            pulseView(clearButton);
        });
    }

    public void sendUndo( ) {
        // Builds a marker element with tool type "recall", a fresh UUID, this user's id and a time
        // in whole seconds (5123 ms gives 5). Sent as 10261, it reaches peers over the data
        // channel as 10263.
        DrawElement elem = new DrawElement();
        elem.setToolType("recall");
        elem.setUserId(SessionManager.getInstance().getUserId());
        elem.setId(UUID.randomUUID().toString());
        elem.setTime(System.currentTimeMillis()/1000);

        HashMap map = new HashMap();
        map.put("element_data", elem);
        map.put("canvas_size", whiteboardView.getCanvasSize());
        sendSignal(10261, 0L, map);
    }

    private void confirmClearWhiteboard() {
        // On confirm the local board is cleared, the emoji and text-color panels close, the input
        // bar hides and the clear is broadcast.
        DialogHelper.showSimpleDialog(this, "清空白板", (dialog, which) -> {
            whiteboardView.clear();
            if (emotionBindManager != null) {
                emotionBindManager.closeAll();
            }
            if (inputLayout != null) {
                hideTextColors();
                inputLayout.setVisibility(View.GONE);
            }
            sendClear();
            showToast("白板已清空");
        });
    }

    public void sendClear() {
        // Same shape as sendUndo but with tool type "delete" and type 10271; peers handle it as
        // 10273 and clear their whole board.
        DrawElement elem = new DrawElement();
        elem.setToolType("delete");
        elem.setUserId(SessionManager.getInstance().getUserId());
        elem.setId(UUID.randomUUID().toString());
        elem.setTime(System.currentTimeMillis()/1000);

        HashMap map = new HashMap();
        map.put("element_data", elem);
        map.put("canvas_size", whiteboardView.getCanvasSize());
        sendSignal(10271, 0L, map);
    }


    private void bindToolButtons() {
        // Must run before setupToolClicks, which dereferences these fields.
        dragButton = findViewById(R.id.F1);
        penButton = findViewById(R.id.D1);
        colorButton = findViewById(R.id.C1);
        shapeButton = findViewById(R.id.E1);
        textButton = findViewById(R.id.Q1);
        undoButton = findViewById(R.id.S1);
        redoButton = findViewById(R.id.K1);
        clearButton = findViewById(R.id.B1);
        eraserButton = findViewById(R.id.G1);
    }

    private void selectTool(DrawToolType type) {
        // Used by the toolbar's direct tools (drag, eraser, text): the whiteboard gets the tool,
        // the label updates, every popup row fades out and the selected state moves to the
        // matching button.
        currentTool = type;
        whiteboardView.setCurrentTool(type);
        updateToolLabel();

        hideAllPanels();

        pulseView(getToolButton(type));
        updateToolSelection();
    }

    private AppCompatImageButton getToolButton(DrawToolType type) {
        // Pen-family and shape tools fall through to the pen button.
        switch (type) {
            case DRAG:
                return dragButton;
            case TEXT:
                return textButton;
            case ERASER:
                return eraserButton;
            default:
                return penButton;
        }
    }

    private void updateStyleColors() {
        // Assumes the preview's background is a GradientDrawable; any other drawable type throws
        // ClassCastException. colorText receives the text color string as the whiteboard stores
        // it.
        GradientDrawable preview = (GradientDrawable) colorPreview.getBackground();
        if (preview != null) {
            preview.setColor(Color.parseColor(whiteboardView.getCurrentColor()));
        }
        colorText.setText(whiteboardView.getCurrentTextColor());
        updateMainColorButton();
    }

    private void showToast(String msg) {
        android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    private void showDrawTools() {
        // Shows only the pen row and hides the other three rows at once, without fading them.
        drawToolLayout.setVisibility(View.VISIBLE);
        colorLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        textColorLayout.setVisibility(View.GONE);
        fadeIn(drawToolLayout);
    }

    private void hideDrawTools() {
        fadeOut(drawToolLayout);
    }

    private void toggleDrawTools() {
        // A row that is still fading out reads as VISIBLE, so a quick second tap starts another
        // fade-out instead of reopening it.
        if (drawToolLayout.getVisibility() == View.VISIBLE) {
            hideDrawTools();
        } else {
            showDrawTools();
        }
        pulseView(penButton);
    }

    private void toggleToolPanel(AppCompatImageButton button, int mode) {
        // Whatever mode the color row is open for, a tap here closes it; with the pen palette
        // open, tapping the shape color button hides the row rather than retargeting it to shapes.
        if (colorLayout.getVisibility() == View.VISIBLE) {
            hideColorPalette();
        } else {
            switchPanel(mode);
        }
        pulseView(button);
    }

    private void showShapeTools() {
        // Unlike showDrawTools this leaves textColorLayout as it is.
        shapeLayout.setVisibility(View.VISIBLE);
        drawToolLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        fadeIn(shapeLayout);
    }

    private void hideShapeTools() {
        fadeOut(shapeLayout);
    }

    private void toggleShapeTools() {
        if (shapeLayout.getVisibility() == View.VISIBLE) {
            hideShapeTools();
        } else {
            showShapeTools();
        }
        pulseView(shapeButton);
    }

    private void hideAllPanels() {
        // Rows already GONE just animate alpha to 0 and are set GONE again.
        hideDrawTools();
        hideColorPalette();
        hideTextColors();
        hideShapeTools();
    }

    private void hideColorPalette() {
        fadeOut(colorLayout);
    }

    private void fadeIn(View view) {
        // Alpha is reset to 0 first because fadeOut leaves a view at alpha 0; a view made VISIBLE
        // without this call stays transparent.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(200).start();
    }

    private void fadeOut(View view) {
        // Visibility changes to GONE only when the 200 ms fade ends, so visibility checks during
        // the fade still see VISIBLE.
        view.animate().alpha(0f).setDuration(200).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    private void pulseView(View view) {
        // Scales the view 1 → 0.8 → 1 over 200 ms as tap feedback, setting both axes on every
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
        animator.start();
    }

    private void updateToolLabel() {
        // Starts from the pencil icon and name, so any tool not matched below shows as pencil; the
        // PENCIL case keeps the default name.
        int icon = R.drawable.z1;
        String name = "铅笔";
        switch (currentTool) {
            case DRAG:
                icon = R.drawable.v1;
                name = "拖拽";
                break;
            case TEXT:
                icon = R.drawable.D1;
                name = "文本";
                break;
            case ERASER:
                icon = R.drawable.w1;
                name = "橡皮擦";
                break;
            case PENCIL:
                icon = R.drawable.z1;
                break;
            case PEN:
                icon = R.drawable.y1;
                name = "钢笔";
                break;
            case MARKER:
                icon = R.drawable.x1;
                name = "马克笔";
                break;
            case SQUARE:
                icon = R.drawable.B1;
                name = "正方形";
                break;
            case CIRCLE:
                icon = R.drawable.u1;
                name = "圆形";
                break;
            case TRIANGLE:
                icon = R.drawable.F1;
                name = "三角形";
                break;
            case PENTAGON:
                icon = R.drawable.A1;
                name = "五边形";
                break;
            case STAR:
                icon = R.drawable.C1;
                name = "五角星";
                break;
            case ARROW:
                icon = R.drawable.t1;
                name = "箭头";
                break;
            default:
                break;
        }

        toolIcon.setImageResource(icon);
        toolLabel.setText(name);
    }

    private String getToolName(DrawToolType tool) {
        // Searches only the pen tool list; SQUARE or ERASER, for example, return "未知".
        for (int i = 0; i < penTools.length; i++) {
            if (penTools[i] == tool) {
                return penNames[i];
            }
        }
        return "未知";
    }

    private void updateToolSelection() {
        // Clears all five toolbar buttons first, so exactly one group ends up selected, or none
        // for a tool outside the listed cases.
        dragButton.setSelected(false);
        penButton.setSelected(false);
        textButton.setSelected(false);
        shapeButton.setSelected(false);
        eraserButton.setSelected(false);

        switch (currentTool) {
            case DRAG:
                dragButton.setSelected(true);
                break;
            case TEXT:
                textButton.setSelected(true);
                break;
            case ERASER:
                eraserButton.setSelected(true);
                break;
            case PENCIL:
            case PEN:
            case MARKER:
                penButton.setSelected(true);
                break;
            case SQUARE:
            case CIRCLE:
            case TRIANGLE:
            case PENTAGON:
            case STAR:
            case ARROW:
                shapeButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void setToolWithPanel(DrawToolType tool) {
        // Used by the pen row: applies the tool, swaps the pen button's icon and selection, and
        // pulses the pen button rather than the row button tapped.
        currentTool = tool;
        whiteboardView.setCurrentTool(currentTool);
        updatePenButton();
        updateToolLabel();
        pulseView(penButton);
    }

    private void setToolNoPanel(DrawToolType tool) {
        // Used by the shape row: applies the tool and moves the selected state to the shape button
        // without touching the pen icon.
        currentTool = tool;
        whiteboardView.setCurrentTool(currentTool);
        updateToolLabel();
        updateToolSelection();
    }

    private void updatePenButton() {
        // Pencil, pen, marker and eraser have their own icons; any other tool leaves the pencil
        // icon on the pen button, and the content description comes from getToolName.
        int icon = R.drawable.z1;
        switch (currentTool) {
            case PEN:
                icon = R.drawable.y1;
                break;
            case MARKER:
                icon = R.drawable.x1;
                break;
            case ERASER:
                icon = R.drawable.w1;
                break;

            case PENCIL:
                icon = R.drawable.z1;
                break;
            default:
                break;
        }
        penButton.setImageResource(icon);
        penButton.setContentDescription(getToolName(currentTool));
        updateToolSelection();
    }


    private void populateColorPalette() {
        // Rebuilt from scratch: one 26 dp circle per colorPalette entry with a light-grey ring.
        // Each entry must be a string Color.parseColor accepts, such as "#FF3B30", or building the
        // row throws.
        colorLayout.removeAllViews();
        for (int i = 0; i < colorPalette.length; i++) {
            androidx.appcompat.widget.AppCompatImageButton button = new androidx.appcompat.widget.AppCompatImageButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(26), dp(26));
            params.setMargins(dp(3), 0, dp(3), 0);
            button.setLayoutParams(params);

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor(colorPalette[i]));
            circle.setStroke(dp(2), Color.parseColor("#E0E0E0"));
            button.setBackground(circle);

            final String color = colorPalette[i];
            // The color is copied to a final local so each listener keeps its own entry.
            button.setOnClickListener(v -> {
                applyColor(color);
                hideColorPalette();
                pulseView(button);
            });
            colorLayout.addView(button);
        }
    }

    private void updateMainColorButton() {
        // Shows the pen color, whatever palette mode was used last.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(whiteboardView.getCurrentColor()));
        circle.setStroke(dp(2), Color.parseColor("#E0E0E0"));
        colorButton.setImageDrawable(circle);
    }

    private void applyColor(String color) {
        // A toolMode outside 1 to 3 makes the pick a no-op; each branch also repaints the small
        // color button of that tool row.
        if (toolMode == 1) {
            whiteboardView.setCurrentColor(color);
            setColorButton(penColorButton, color);
        } else if (toolMode == 2) {
            whiteboardView.setCurrentShapeColor(color);
            setColorButton(shapeColorButton, color);
        } else if (toolMode == 3) {
            whiteboardView.setCurrentTextColor(color);
            setColorButton(textColorButton, color);
        }
    }

    private void setColorButton(AppCompatImageButton button,String color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(color));
        circle.setStroke(dp(2), Color.parseColor("#E0E0E0"));
        button.setImageDrawable(circle);
    }

    private void populateTextColors() {
        // Uses the same colorPalette as the main row, but a pick here closes this row; applyColor
        // still routes by toolMode, which switchPanel(3) has set to 3.
        textColorLayout.removeAllViews();
        for (int i = 0; i < colorPalette.length; i++) {
            AppCompatImageButton button = new AppCompatImageButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(26), dp(26));
            params.setMargins(dp(3), 0, dp(3), 0);
            button.setLayoutParams(params);

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor(colorPalette[i]));
            circle.setStroke(dp(2), Color.parseColor("#E0E0E0"));
            button.setBackground(circle);

            final String color = colorPalette[i];
            button.setOnClickListener(v -> {
                applyColor(color);
                hideTextColors();
                pulseView(button);
            });
            textColorLayout.addView(button);
        }
    }


    private void populateDrawTools() {
        // One 38 dp button per penTools entry, taking the icon and name at the same index from
        // penIcons and penNames, followed by a color button that opens the palette in pen mode.
        drawToolLayout.removeAllViews(); // 清空原有按钮，重新绘制
        for (int i = 0; i < penTools.length; i++) {
            final AppCompatImageButton button = new AppCompatImageButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(38), dp(38));
            params.setMargins(dp(2), 0, dp(2), 0);
            button.setLayoutParams(params);
            int padding = UiUtils.dp2px(3);
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setImageResource(penIcons[i]);
            button.setContentDescription(penNames[i]);
            button.setBackgroundResource(R.drawable.t2);

            final DrawToolType type = penTools[i];
            button.setOnClickListener(v -> {
                setToolWithPanel(type);
                hideDrawTools();
                pulseView(button);
            });
            drawToolLayout.addView(button);
        }

        penColorButton = createColorButton(whiteboardView.getCurrentColor());

        penColorButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                toggleToolPanel(penColorButton,1);
            }
        });

        drawToolLayout.addView(penColorButton);
    }

    private void populateShapeTools() {
        // Same layout for shapeTools with shapeIcons and shapeNames, icons tinted dark grey,
        // ending with a color button for palette mode 2.
        shapeLayout.removeAllViews();
        for (int i = 0; i < shapeTools.length; i++) {
            AppCompatImageButton button = new AppCompatImageButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
            params.setMargins(dp(2), 0, dp(2), 0);
            button.setLayoutParams(params);
            button.setImageResource(shapeIcons[i]);
            button.setContentDescription(shapeNames[i]);
            button.setBackgroundResource(R.drawable.E1);
            button.setColorFilter(Color.parseColor("#333333"));
            final DrawToolType type = shapeTools[i];
            button.setOnClickListener(v -> {
                setToolNoPanel(type);
                hideShapeTools();
                pulseView(button);
            });
            shapeLayout.addView(button);
        }

        shapeColorButton = createColorButton(whiteboardView.getCurrentShapeColor());
        shapeColorButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                toggleToolPanel(shapeColorButton,2);
            }
        });
        shapeLayout.addView(shapeColorButton);
    }

    private AppCompatImageButton createColorButton(String currentColor) {
        // The second setLayoutParams below replaces the first, so the button ends up 40 × 40 dp
        // with no margins.
        final AppCompatImageButton colorBtn = new AppCompatImageButton(this);
        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(dp(38), dp(38));
        colorParams.setMargins(dp(2), 0, dp(2), 0);
        colorBtn.setLayoutParams(colorParams);
        int p = UiUtils.dp2px(6);
        colorBtn.setPadding(p, p, p, p);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(currentColor));
        circle.setStroke(dp(2), Color.parseColor("#E0E0E0"));
        colorBtn.setImageDrawable(circle);
        colorBtn.setBackgroundResource(R.drawable.t2);
        colorBtn.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        return colorBtn;
    }


    private void hideTextColors() {
        fadeOut(textColorLayout);
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, rounded; dp(26) at density 2.75 is 71.5,
        // which rounds to 72.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }



    // 初始化视频视图
    private void initVideoViews() {
        // Binds only when the renderers are unbound and a controller exists; every camera teardown
        // sets localView back to null, so the next session binds again.
        if (localView == null && cinemaController != null) {
            localView = findViewById(R.id.L2);
            remoteView = findViewById(R.id.K2);
            switchCameraButton = findViewById(R.id.N2);
            switchCameraButton.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View view) {
                    if (cinemaController != null) {
                        try {
                            // Errors from restartIce are printed and otherwise ignored.
                            cinemaController.restartIce();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // 圆角
            int corner = UiUtils.dp2px(10);
            // Both renderers are clipped to rounded outlines with a 10 dp radius.
            float radius = corner;
            localView.setOutlineProvider(new RoundOutlineProvider(radius));
            localView.setClipToOutline(true);
            remoteView.setOutlineProvider(new RoundOutlineProvider(radius));
            remoteView.setClipToOutline(true);



            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the local view toggles between both views (mode 0) and local only
                    // (mode 1).
                    if (layoutMode == 0) {
                        layoutVideoViews(1);
                    } else {
                        layoutVideoViews(0);
                    }
                }
            });
            remoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the remote view toggles between both views and remote only (mode 2).
                    if (layoutMode == 0) {
                        layoutVideoViews(2);
                    } else {
                        layoutVideoViews(0);
                    }
                }
            });
            // Reads the container size at that moment; before the container has been laid out both
            // values are 0 and the views get zero size.
            int containerHeight = videoContainer.getHeight();
            // 获取宽度
            int containerWidth = videoContainer.getWidth();

            RelativeLayout.LayoutParams localParams = (RelativeLayout.LayoutParams) localView.getLayoutParams();
            localParams.addRule(RelativeLayout.CENTER_VERTICAL);
            localParams.height = (int) (containerHeight * 0.9);
            // Height is 90% of the container and width follows 9:16 with integer division: a 1000
            // px container gives height 900 and width 900/16*9 = 56*9 = 504, not 506. The left
            // margin splits the leftover width into thirds, so a 1200 px container gives (1200 -
            // 1008)/3 = 64.
            localParams.width = localParams.height / 16 * 9;
            localParams.setMargins((containerWidth - (localParams.width * 2)) / 3, 0, 0, 0);
            localView.setLayoutParams(localParams);
            RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) remoteView.getLayoutParams();
            remoteParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteParams.height = localParams.height;
            remoteParams.width = localParams.height / 16 * 9;
            // Mirrors the local margin on the right, so the gaps at both edges and between the
            // views are equal.
            remoteParams.setMargins(0, 0, (containerWidth - (localParams.width * 2)) / 3, 0);
            remoteView.setLayoutParams(remoteParams);

            // From here on the controller renders into these two views.
            cinemaController.setLocalRenderer(localView);
            cinemaController.setRemoteRenderer(remoteView);

        }
    }


    private void layoutVideoViews(int layoutMode) {
        // The parameter shadows the field; the field is updated only at the end, after the views
        // are placed.
        int containerHeight = videoContainer.getHeight();
        // 获取宽度
        int containerWidth = videoContainer.getWidth();
        if (layoutMode == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) localView.getLayoutParams();
            // Rules added by the single-view modes are removed so the local view sits at its left
            // margin and the remote view aligns right.
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.height = (int) (containerHeight * 0.9);
            layoutParams.width = layoutParams.height / 16 * 9;
            layoutParams.setMargins((containerWidth - (layoutParams.width * 2)) / 3, 0, 0, 0);
            localView.setLayoutParams(layoutParams);
            localView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) remoteView.getLayoutParams();
            remoteParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            remoteParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            remoteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remoteParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteParams.height = layoutParams.height;
            remoteParams.width = layoutParams.height / 16 * 9;
            remoteParams.setMargins(0, 0, (containerWidth - (layoutParams.width * 2)) / 3, 0);
            remoteView.setLayoutParams(remoteParams);
            remoteView.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
        } else if (layoutMode == 1) {
            // Local only: pinned left with no margin, remote view and ICE button hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) localView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.height = (int) (containerHeight * 0.9);
            layoutParams.width = layoutParams.height / 16 * 9;
            layoutParams.setMargins(0, 0, 0, 0);
            localView.setLayoutParams(layoutParams);
            localView.setVisibility(View.VISIBLE);
            remoteView.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
        } else if (layoutMode == 2) {

            // Remote only: the right alignment is removed and the view pinned left at full height,
            // with the local view hidden.
            RelativeLayout.LayoutParams remoteParams = (RelativeLayout.LayoutParams) remoteView.getLayoutParams();
            remoteParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            remoteParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remoteParams.height = (int) (containerHeight * 0.9);
            remoteParams.width = remoteParams.height / 16 * 9;
            remoteParams.setMargins(0, 0, 0, 0);
            remoteView.setLayoutParams(remoteParams);
            remoteView.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            localView.setVisibility(View.INVISIBLE);
        }
        this.layoutMode = layoutMode;
    }


    private boolean isHost() {
        return hostId == selfId;
    }




    private void updateHeadIcon(String icon) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dropping keep-screen-on here and restoring it in onResume keeps the display awake only
        // while this screen is in front.
        foreground = false;

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;

        try {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showGiftWithSvga(GiftDataModel gift, RoomMemberModel member) {
        // Used for type 3 gifts: the SVGA animation is played from the gift URL and a banner with
        // the gift preview, sender avatar and name, and R.string.u6 followed by the gift name is
        // queued.
        if ( svgaView != null ) {
            svgaView.setVisibility(View.VISIBLE);
            playGiftSvga(gift.getGiftUrl());
        }
        if ( giftView != null && member != null ) {
            giftView.setVisibility(View.VISIBLE);
            GiftQueueItem item = new GiftQueueItem(
                    1,
                    gift.getGiftPreview(),
                    member.getHeadIcon(),
                    member.getUserName(),
                    getResources().getString(R.string.u6) + gift.getName()
            );

            giftView.enqueueGift(item);
        }
    }

    private void showGiftAnimation(GiftDataModel gift, RoomMemberModel member) {
        // For gift types 0 to 2 only the banner is queued, using the gift URL as its image.
        if ( giftView != null  && member != null ) {
            giftView.setVisibility(View.VISIBLE);
            GiftQueueItem item = new GiftQueueItem(
                    1,
                    gift.getGiftUrl(),
                    member.getHeadIcon(),
                    member.getUserName(),
                    getResources().getString(R.string.u6)
            );

            giftView.enqueueGift(item);
        }
    }


    private synchronized void addMember(RoomMemberModel member) {

        for (RoomMemberModel model : members) {
            if (model.getUserId() == member.getUserId()) {
                return;
            }
        }
        lastReconnectTimes.put(member.getUserId(), System.currentTimeMillis());
        members.add(member);
        memberCount = members.size();

        visitorAdapter.setMembers(members);
    }

    private synchronized void reconnectMember(long userId) {
        try {
            //房间已满，不继续重连
            if (roomFull) {
                Logger.log("sloth, reconnectOneMember 房间满了: " + roomFull);
                return;
            }

            // 用户在线不重连。
            if (userOnline != null && userOnline.containsKey(userId) && (Boolean) userOnline.get(userId)) {
                Logger.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                return;
            }
            // The old peer connection is removed before reconnecting, and the attempt counter is
            // raised first so the next heartbeat sees the new count.
            if (rtcManager != null) {
                try {
                    rtcManager.removePeerConnection(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);
                incrementReconnectCount(userId);
                rtcManager.reconnectPeer(userId, true, micMuted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void removeMember(RoomMemberModel member) {
        // Matches by user id. Returning right after the remove keeps the for-each loop from
        // touching the list again, which would throw ConcurrentModificationException.
        for (RoomMemberModel model : members) {
            if (model.getUserId() == member.getUserId()) {
                members.remove(model);
                memberCount = members.size();
                // With one member left the camera call has no peer: the controller is dropped, the
                // views hidden and the renderers unbound.
                if (memberCount == 1) {
                    if (cinemaController != null) {
                        cinemaController.onConnectionLost();
                        cinemaController = null;
                        setCameraVisible(false);
                        remoteView = null;
                        localView = null;
                    }
                }
                visitorAdapter.setMembers(members);
                return;
            }
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.V0;
    }

    @Override
    protected boolean getCreateNewContext() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the pen, palette or shape row is visible, back only fades the rows out; otherwise
        // it closes, in order, the gift or member panel, the emoji panel, and then asks whether to
        // save before leaving.
        if (drawToolLayout.getVisibility() != View.VISIBLE && colorLayout.getVisibility() != View.VISIBLE
                && shapeLayout.getVisibility() != View.VISIBLE) {
            try {
                if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") != null) {
                    closeGiftFragment();
                    return;
                }
                if (!closeEmotionPanelIfOpen()) {
                    if (chatRoom != null && (chatRoom.getOwner() == null || chatRoom.getOwner().getUserId() == selfId)) {
                        if (isExitConfirmRequired()) {
                            DialogHelper.showTitleDialogWithCancel(this, R.string.Y9, (dialog, which) -> {
                                // The positive choice saves the board locally before finishing;
                                // the negative one finishes without saving.
                                saveWhiteboard();
                                showToast(getString(R.string.Z9));
                                finish();
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            return;
                        }
                        finish();
                        return;
                    }
                    if (isExitConfirmRequired()) {
                        DialogHelper.showTitleDialogWithCancel(this, R.string.Y9, (dialog, which) -> {
                            saveWhiteboard();
                            showToast(getString(R.string.Z9));
                            finish();
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        return;
                    }
                    super.onBackPressed();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        hideAllPanels();
    }

    /**
     * 保存白板内容到本地。
     */
    private void saveWhiteboard() {
        try {
            // Stores the current board under "whiteboard_<roomId>" in raw view coordinates, unlike
            // the full sync, which normalizes them; an empty board stores "" so a later restore
            // finds nothing to load. A room id of 0 skips saving.
            SynchElementsModel elementsModel = buildWhiteboardModel();
            if (roomId > 0L) {
                if (StringUtils.hasItems(elementsModel.getElements())) {
                    JSONObject mainJson = new JSONObject();
                    mainJson.put("draw_info", elementsModel);
                    ImDbOpera.getInstance().updateStringSetting("whiteboard_" + roomId, JSON.toJSONString(mainJson));
                } else {
                    ImDbOpera.getInstance().updateStringSetting("whiteboard_" + roomId, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SynchElementsModel buildWhiteboardModel() {
        // Packs offset, scale and a snapshot of the elements into the model shared by saving and
        // full sync.
        CanvasTransform currentTransform = whiteboardView.getCurrentTransform();
        SynchElementsModel elementsModel = new SynchElementsModel();
        elementsModel.setCanvasOffset(currentTransform.getCanvasOffset());
        elementsModel.setCanvasScale(currentTransform.getCanvasScale());
        elementsModel.setElements(whiteboardView.getSnapshot());
        return elementsModel;
    }

    @Override
    public void onClick(View v) {
        // Handles the bottom-bar controls: mic and speaker toggles, camera, gift panel, text send,
        // volume panel, the page toggle and the document list.
        int id = v.getId();
        // Both the icon and its layout toggle the mic; without rtcManager a tap changes nothing,
        // so the icon keeps matching the manager's mute state.
        if (id == R.id.u3 || id == R.id.t3) {
            if (rtcManager != null) {
                micMuted = !micMuted;
                micIcon.setSelected(!micMuted);
                micLabel.setText(!micMuted ? R.string.y1 : R.string.x1);
                rtcManager.setAudioMute(micMuted);
                DebugLogger.logEvent("cinema_set_micro_mode");
            }
            return;
        } else if (id == R.id.I2) {
            DebugLogger.logEvent("cinema_click_photo_btn");
            // A tap while the camera is on disables the media and hides the views but keeps the
            // controller for a later re-enable.
            if (cameraOn) {
                cinemaController.disableMedia();
                setCameraVisible(false);
                return;
            }
            //打开摄像头
            //判断房间人数
            if (members.size() == 2) {
                // A camera call needs exactly two members: the other one becomes peerId. With one
                // or three members peerId becomes 0 and only a toast is shown.
                for (RoomMemberModel member : members) {
                    if (member.getUserId() != selfId) {
                        peerId = member.getUserId();
                        break;
                    }
                }
            } else {
                peerId = 0L;
            }
            if (peerId == 0) {
                ToastUtils.showToast(R.string.v2);
                return;
            }
            // No controller yet means a fresh call: non-VIP users get a dialog, VIP users are
            // asked for camera permission, and on grant a video request goes to the peer.
            if (cinemaController == null) {
                //检查VIP权限
                if (SessionManager.getInstance().isVip()) {
                    XXPermissions.with(this).permission("android.permission.CAMERA")
                            .interceptor(new PermissionRationaleInterceptor(R.string.q4))
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    sendVideoRequest();
                                    UiUtils.showToast(R.string.w2);

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {

                                }
                            });
                } else {
                    DialogHelper.showVipDialog(this, getString(R.string.F0));
                }
            } else {
                //重新打开摄像头
                cinemaController.enableMedia();
                // An existing controller is re-enabled without sending a new request.
                setCameraVisible(true);
            }
            return;
        } else if (id == R.id.i4 || id == R.id.h4) {
            // Toggles playback of remote audio; without rtcManager the tap is ignored.
            if (rtcManager != null) {
                speakerOn = !speakerOn;
                speakerIcon.setSelected(speakerOn);
                voiceLabel.setText(speakerOn ? R.string.K3 : R.string.J3);
                rtcManager.setRemoteAudioEnabled(speakerOn);
                DebugLogger.logEvent("cinema_set_voice_mode");
            }
        } else if (id == R.id.l3) {
            DebugLogger.logEvent("cinema_click_gift_btn");
            openGiftPanel();
            return;
        } else if (id == R.id.e3) {
            sendChatText();
            return;
        } else if (id == R.id.C4) {

            DebugLogger.logEvent("cinema_click_volume");
            // Shows or hides the seek bar panel.
            if (volumePanel != null) {
                if (volumePanel.getVisibility() == View.VISIBLE) {
                    volumePanel.setVisibility(View.GONE);
                } else {
                    volumePanel.setVisibility(View.VISIBLE);
                }
            }

        } else if(id == R.id.q4) { // 切换双人白板和PPT

            // Flips between document and whiteboard and tells peers the new page through
            // sendPageChange; the show methods repeat the docMode assignment.
            if (docMode == 1) {
                docMode = 0;
                showDocumentView();
            } else {
                docMode = 1;
                showWhiteboardView();
            }

            sendPageChange(docMode);
        } else if(id == R.id.j3) {
            final Intent intent = new Intent(this, WorkbenchDocListActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    private void initCallSetup() {
        // Sets up audio and the room: reads the voice setting, creates the RTC manager unless
        // disabled, requests a room for callType and targetId, refreshes the toolbar, dismisses
        // the screen-share overlay and starts the heartbeat when WebRTC is on.
        AppRTCAudioManager.getInstance().setAudioEnabled(true);


        try {
            // A stored value other than 1 disables WebRTC; a read error leaves it enabled.
            webRtcDisabled = ImDbOpera.getInstance().getBooleaSetting("cinema_voice", 1) != 1;
        } catch ( Exception e ) {
        }

        if (!webRtcDisabled) {
            initRtcManager();
        }

        AudioSpareE.requestRoom(callType, targetId, new RoomIdCallback(this));



        updateToolbarMenu();

        ScreenShareController.getInstance().dismissOverlay();

        if (!webRtcDisabled) {
            startHeartbeat();
        }
    }

    private void initRtcManager() {
        // Idempotent: a second call returns when both the listener and the manager already exist.
        if (rtcManager != null && peerListener != null) {
            return;
        }
        //创建监听，负责信令的发送
        peerListener = new SignalingListener() {

            /**
             * 发送answer
             */
            @Override
            public void onOffer(long userId, SessionDescription sessionDescription) {
                // Sends the local description with signal type 101, which onVideoCall on the
                // receiving side parses as an answer; the onAnswer callback below sends type 100,
                // which is parsed as an offer.
                MsgVideoCall videoCall = new MsgVideoCall();
                videoCall.setContent(sessionDescription.description);
                videoCall.setSignal_type(101);
                videoCall.setSender_id(selfId);
                videoCall.setReceiver_id(userId);
                videoCall.setType(9071);
                videoCall.setBusiness_type(1);
                VideoLog.info("sloth->workenchsendAnswerSdp userId:" + userId);
                signalingClient.sendRtcSignal(1, roomId, userId, videoCall);
            }

            /**
             * 发送offer
             */
            @Override
            public void onAnswer(long userId, SessionDescription sessionDescription) {
                MsgVideoCall videoCall = new MsgVideoCall();
                videoCall.setContent(sessionDescription.description);
                videoCall.setSignal_type(100);
                videoCall.setSender_id(selfId);
                videoCall.setReceiver_id(userId);
                videoCall.setType(9071);
                videoCall.setBusiness_type(1);
                VideoLog.info("sloth->workenchsendOfferSdp userId:" + userId);
                signalingClient.sendRtcSignal(1, roomId, userId, videoCall);
            }

            /**
             * 发送ICE候选地址
             */
            @Override
            public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                MsgVideoCall videoCall = new MsgVideoCall();
                // The candidate is serialized with fastjson; the receiving onVideoCall reads sdp,
                // sdpMid and sdpMLineIndex back out and skips candidates missing any of them.
                videoCall.setContent(JSON.toJSONString(iceCandidate));
                videoCall.setSignal_type(102);
                videoCall.setSender_id(selfId);
                videoCall.setReceiver_id(userId);
                videoCall.setType(9071);
                videoCall.setBusiness_type(1);
                VideoLog.info("sloth->workenchsendLocalIceCandidate userId:" + userId);
                signalingClient.sendRtcSignal(1, roomId, userId, videoCall);
            }

        };

        // A constructor failure leaves rtcManager null and shows a toast; callers check for null.
        try {
            //初始化RTC，用于处理P2P音视频通话的创建。
            rtcManager = new RtcCallManager(this, getApplicationContext(),
                    peerListener, null, null, false, roomId, 2, 1, this, this);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.bl);
            e.printStackTrace();
        }

    }



    private String sendAudioResponse(long userId, boolean enable, int frelay, String relay) {
        // Answers an audio request with type 105, is_agree taken from voiceEnabled and the relay
        // values echoed; onVideoCall stores the returned message UUID with the participant info
        // through storeParticipantInfo.
        MsgVideoCall videoCall = new MsgVideoCall();

        videoCall.setSignal_type(105);
        videoCall.setSender_id(selfId);
        videoCall.setIs_agree(enable ? 1 : 0);
        videoCall.setReceiver_id(userId);
        videoCall.setType(9071);
        videoCall.setBusiness_type(1);
        videoCall.setFrelay(frelay);
        videoCall.setRelay(relay);
        VideoLog.info("sloth->workenchsendAudioResponse userId:" + userId);
        signalingClient.sendRtcSignal(1, roomId, userId, videoCall);
        return videoCall.getUuid();
    }

    private void sendAudioRequest(long userId) {
        // Asks one member for an audio link with type 104, carrying this side's biz type as frelay
        // when the manager exists; the member's agreeing 105 reply creates the peer connection.
        MsgVideoCall videoCall = new MsgVideoCall();
        videoCall.setSignal_type(104);
        videoCall.setSender_id(selfId);
        videoCall.setReceiver_id(userId);
        if (rtcManager != null) {
            videoCall.setFrelay(rtcManager.getBizType());
        }
        videoCall.setType(9071);
        videoCall.setBusiness_type(1);
        VideoLog.info("sloth->workenchsendAudioRequest userId:" + userId);
        signalingClient.sendRtcSignal(1, roomId, userId, videoCall);
    }


    /**
     * 定时检测是否有用户需要重连。
     */
    private void checkP2pConnection() {
        // Runs on each heartbeat. A full room is never reconnected; a dropped socket is
        // reconnected and the peer pass is skipped for that round.
        if (roomFull) {
            return;
        }
        if (signalingClient != null && !signalingClient.isConnected()) {

            try {
                Logger.log("sloth, checkP2pConnection 当前WS连接状态: false");
                signalingClient.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        Logger.log("sloth, checkP2pConnection 当前WS连接状态: true");
        // Nothing to check without members.
        if (members == null || members.size() <= 0) {
            return;
        }

        // Reconnects are staggered: the first eligible member is scheduled after 2000 ms, the
        // second after 4000 ms, and so on.
        int delayIndex = 1;
        for (RoomMemberModel user : members) {
            // Skips null entries, ids of 0 or below and this user.
            if (user == null || user.getUserId() <= 0 || user.getUserId() == selfId) {
                continue;
            }
            try {
                long userId = user.getUserId();
                // Members marked online, or with an existing peer connection, need nothing.
                if (userOnline != null && userOnline.containsKey(userId) && (Boolean) userOnline.get(userId)) {
                    continue;
                }
                if (rtcManager != null && rtcManager.hasPeerConnection(userId)) {
                    continue;
                }
                // 10秒内发起过重连的用户不处理；只重连ID比自己大的用户
                if (lastReconnectTimes != null && lastReconnectTimes.containsKey(userId)
                        && System.currentTimeMillis() - (Long) lastReconnectTimes.get(userId) < 10000L
                        || userId <= selfId) {
                    // && binds tighter than ||, so a member is skipped when added within the last
                    // 10 s or when its id is not above our own. Only the side with the smaller id
                    // starts reconnects, so a pair does not both start one: selfId 5 skips member
                    // 3 and may schedule member 7.
                    continue;
                }

                int reconnectCount = getReconnectCount(userId);
                // More than ten attempts stops retries for that member until a connection clears
                // its count or onHangUp clears all counts.
                if (reconnectCount > 10) {
                    Logger.log("sloth, reconnectOneMember 用户达到最大重连次数: " + reconnectCount);
                    continue;
                }

                Logger.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);
                // Without a handler, as when WebRTC is off, nothing can be scheduled.
                if (uiHandler == null) {
                    continue;
                }
                // The message carries the user id as a boxed Long, which the handler unboxes for
                // reconnectMember.
                Message message = uiHandler.obtainMessage(msgTryReconnect, userId);
                long delay = delayIndex * 2000;
                delayIndex++;
                uiHandler.sendMessageDelayed(message, delay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logs whether at least one reconnect was scheduled in this pass.
        Logger.log("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + (delayIndex != 1));

    }

    private void startHeartbeat() {

        // Created on the calling thread's looper, so checks and reconnects run on that thread;
        // onCreate reaches this through initCallSetup on the main thread.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int msgWhat = msg.what;
                // Two message kinds: a connection check, and a reconnect whose obj is the user id.
                if (msgWhat == msgCheckP2pConnection) {
                    checkP2pConnection();
                } else if (msgWhat == msgTryReconnect) {
                    if (msg.obj != null) {
                        reconnectMember((Long) msg.obj);
                    }
                }

            }
        };

        // Daemon timer: first run after ten seconds, then every ten seconds.
        heartbeatTimer = new Timer(true);
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                if (uiHandler != null) {
                    // A pending check is removed before a new one is sent, so checks cannot pile
                    // up if the handler thread falls behind.
                    uiHandler.removeMessages(msgCheckP2pConnection);
                    uiHandler.sendEmptyMessage(msgCheckP2pConnection);
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask, 10 * 1000, 10 * 1000);
    }

    private void cancelHeartbeat() {

        try {
            // Cancelling the timer stops new heartbeat checks from being posted.
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void incrementReconnectCount(long userId) {
        // Ids of 0 or below are not counted. A first attempt stores 1 and the next raises it to 2;
        // values are Integers under boxed Long keys.
        if (userId <= 0) {
            return;
        }
        try {
            if (reconnectCounts != null) {
                if (reconnectCounts.containsKey(userId)) {
                    int count = (int) reconnectCounts.get(userId);
                    reconnectCounts.put(userId, ++count);
                } else {
                    reconnectCounts.put(userId, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getReconnectCount(long userId) {
        // Unknown ids and ids of 0 or below report 0 attempts.
        if (userId <= 0) {
            return 0;
        }
        try {
            if (reconnectCounts != null && reconnectCounts.containsKey(userId)) {
                return (int) reconnectCounts.get(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void clearReconnectInfo(long userId) {
        // Called when a member connects, so its attempt count starts from zero after a later drop.
        try {
            Logger.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);
            if (userId > 0 && reconnectCounts != null) {
                reconnectCounts.remove(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyRoomJoin() {
        // onJoinedRoom uses this when the owner joins a room that already has other members.
        if (signalingClient != null) {
            signalingClient.notifyRoom(1, roomId);
        }
    }

    private void sendChatText() {
        // The text does not go into a chat but becomes a text element on the whiteboard. Empty
        // input shows a toast; otherwise the field clears and the emoji panel and input bar close.
        String text = inputEdit.getEditableText().toString();
        if (text.isEmpty()) {
            ToastUtils.showText(getString(R.string.h9));
            return;
        }

        addTextToWhiteboard(text);



        inputEdit.setText("");


        if(emotionBindManager.isPanelOpen()) {
            emotionBindManager.hidePanel();
        }

        inputLayout.setVisibility(View.GONE);
    }

    private void addTextToWhiteboard(String text) {
        // TextFilter runs before the board sees the text, so only the filtered string is drawn.
        String filtered = TextFilter.getInstance().filter(text);
        Logger.log("sloth 确认输入文本 sendText....text : " + filtered);
        if (whiteboardView != null) {
            whiteboardView.addText(filtered);
        }
    }



    private void sendVideoRequest() {
        // Camera request (type 104, rtc_type 3) to peerId; the peer shows a prompt, and an
        // agreeing 105 with rtc_type 3 makes this side call initCamera(true).
        MsgVideoCall videoCall = new MsgVideoCall();
        videoCall.setSignal_type(104);
        videoCall.setRtc_type(3);
        videoCall.setSender_id(selfId);
        videoCall.setReceiver_id(peerId);
        videoCall.setType(9071);
        videoCall.setBusiness_type(1);
        signalingClient.sendRtcSignal(1, roomId, peerId, videoCall);
    }

    final void sendVideoResponse(boolean enable) {
        // Reply to a camera request with is_agree 1 or 0, sent to peerId.
        MsgVideoCall videoCall = new MsgVideoCall();
        videoCall.setSignal_type(105);
        videoCall.setRtc_type(3);
        videoCall.setSender_id(selfId);
        videoCall.setIs_agree(enable ? 1 : 0);
        videoCall.setReceiver_id(peerId);
        videoCall.setType(9071);
        videoCall.setBusiness_type(1);
        signalingClient.sendRtcSignal(1, roomId, peerId, videoCall);
    }

    final void initCamera(boolean caller) {
        // Creates the camera controller for peerId; caller is true when this side sent the
        // request. Its listener turns local SDP and ICE into rtc_type-tagged signals and handles
        // connect and end.
        VideoLog.info("cinema camera init CameraController");
        cinemaController = new CinemaCallController(this, caller, peerId, new CallSignalListener() {
            @Override
            public void sendSdp(SessionDescription sessionDescription, int rtcType, long receiveId, boolean isOfferSdp, boolean sendFinish) {
                if (signalingClient == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalSDP isOffer:" + isOfferSdp);
                MsgVideoCall videoCall = new MsgVideoCall();
                videoCall.setContent(sessionDescription.description);
                // Offers go out as 100 and answers as 101, matching how onVideoCall parses them.
                videoCall.setSignal_type(isOfferSdp ? 100 : 101);
                videoCall.setSender_id(selfId);
                videoCall.setReceiver_id(receiveId);
                videoCall.setType(9071);
                videoCall.setBusiness_type(1);
                videoCall.setRtc_type(rtcType);
                signalingClient.sendRtcSignal(1, roomId, receiveId, videoCall);
            }

            @Override
            public void onRttUpdated(double currentTimeSec) {

            }

            @Override
            public void onCallEnded(long receiveId, boolean connectStatus, boolean isInitiative) {
                VideoLog.info("cinema camera onSourceError");
                // 无法建立连接，释放摄像头连接
                if (cinemaController != null) {
                    // An ended call drops the controller; the view reset is posted and nulls the
                    // renderers so the next call binds them again.
                    cinemaController.onConnectionLost();
                    cinemaController = null;
                }

                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        setCameraVisible(false);
                        remoteView = null;
                        localView = null;
                    }
                });
            }

            @Override
            public void sendCandidate(IceCandidate iceCandidate, int rtcType, long receiveId, boolean sendFinish) {
                if (signalingClient == null) {
                    return;
                }
                VideoLog.info("cinema camera onLocalCandidate");
                MsgVideoCall videoCall = new MsgVideoCall();
                videoCall.setContent(JSON.toJSONString(iceCandidate));
                videoCall.setSignal_type(102);
                videoCall.setSender_id(selfId);
                videoCall.setReceiver_id(receiveId);
                videoCall.setType(9071);
                videoCall.setBusiness_type(1);
                videoCall.setRtc_type(rtcType);
                signalingClient.sendRtcSignal(1, roomId, receiveId, videoCall);
            }

            @Override
            public void onCallConnected(long connectId, boolean isReceiver, boolean fromScreenShare) {
                VideoLog.info("cinema camera onConnected");
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Binds the renderers on first connect and shows both views and the ICE
                        // button, whatever layoutMode was.
                        initVideoViews();
                        localView.setVisibility(View.VISIBLE);
                        remoteView.setVisibility(View.VISIBLE);
                        switchCameraButton.setVisibility(View.VISIBLE);
                    }
                });
            }

        });

        if (rtcManager != null) {
            // Reuses the relay settings this peer sent with its audio request, if rtcManager
            // stored any.
            RtcCallManager.ParticipantInfo receiver = rtcManager.getParticipantInfo(peerId);
            if (receiver != null) {
                cinemaController.setRelayConfig(receiver);
            }
        }

        // Starts negotiation right after creation.
        cinemaController.onRenegotiate(false, false);
    }


    final void initSignaling() {

        // Creates the client with this activity as listener and connects; the socket state then
        // arrives through setSpeakerOn, which logs in.
        signalingClient = new SignalingClient(this);
        //监听当前WS的连接状态
        signalingClient.connect();

    }

    private void sendSignal(int type, long sendTo, HashMap params) {
        // Commands are dropped while the room is inaccessible, except type 10121.
        if (roomAccessible || type == 10121) {
            // Data-channel messages use the type plus 2, so 10241 travels as 10243, the code
            // onSignalingMessage handles; when the channel cannot take the message, the socket
            // gets the original type.
            int dataChannelType = type + 2;
            if (sendThroughDataChannel(dataChannelType, 1, roomId, sendTo, params)) {
                VideoLog.debug("sloth  信令分流 通过dataChannel发送信令 " + dataChannelType);
                return;
            }
            if (signalingClient != null) {
                VideoLog.debug("sloth  信令分流 通过ws发送信令 " + type);
                signalingClient.sendCommand(type, 1, roomId, sendTo, params);
            }
        }
    }

    private boolean sendThroughDataChannel(int bType, int rTypt, long roomId, long senderTo, HashMap params) {

        List<Long> userIds = new ArrayList<>();
        // sendTo 0 means every member, 1 means the host, and any other value that member if it is
        // in members.
        if (senderTo == 0) {
            for (RoomMemberModel m : members) {
                userIds.add(m.getUserId());
            }
        } else if (senderTo == 1) {
            userIds.add(hostId);
        } else {
            for (RoomMemberModel m : members) {
                if (m.getUserId() == senderTo) {
                    userIds.add(m.getUserId());
                }
            }
        }

        // 去除自己
        userIds.remove(Long.valueOf(selfId));
        // Self was removed by value, since the boxed id selects remove(Object) rather than
        // remove(index). An empty list, as for a user alone in the room, returns false and the
        // socket is used.
        if (userIds.isEmpty()) {
            return false;
        }
        // Sending needs every target in the acknowledgement map and an existing rtcManager.
        boolean canPost = allMembersAcked(userIds);
        if (canPost) {
            // Envelope fields are written first and params merged over them, so a param named
            // "type" or "room_id" would replace the header value.
            final JSONObject mainJson = new JSONObject();
            mainJson.put("time", System.currentTimeMillis() / 1000L);
            mainJson.put("type", bType);
            mainJson.put("b_type", rTypt);
            mainJson.put("room_id", roomId);
            mainJson.put("send_to", senderTo);
            mainJson.put("user_id", SessionManager.getInstance().getUserId());
            if (params != null) {
                for (Object key : params.keySet()) {
                    mainJson.put((String) key, params.get(key));
                }
            }
            VideoLog.debug("sloth->workenchpostThroughDataChannel: " + mainJson.toJSONString());

            if (rtcManager == null) {
                canPost = false;
            } else {
                // The result is what sendTextToPeers reports; false sends sendSignal on to the
                // socket path.
                canPost = rtcManager.sendTextToPeers(userIds, mainJson.toJSONString());
            }
        }
        VideoLog.debug("sloth dataChannel postThroughDataChannel result:" + canPost);
        return canPost;
    }

    private boolean allMembersAcked(List<Long> userIds) {
        if (rtcManager == null) {
            return false;
        }
        // Works on a copy: removing each acknowledged id leaves only the unacknowledged ones.
        // Targets [7, 9] with only 7 acknowledged leave [9], so the result is false.
        List<Long> itemList = new ArrayList<>(userIds);
        for (Object key : dataChannelAckMap.keySet()) {
            itemList.remove(key);
        }

        return itemList.isEmpty();
    }

    // 发送画布拖动信令
    public void sendDragData(CanvasTransform transform, int[] size) {
        // Sends the canvas transform normalized against the whiteboard's pixel size, with the
        // canvas size alongside, as type 10231.
        HashMap params = new HashMap();
        params.put("canvas_size", size);
        params.put("element_data", transform.gainNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight()));
        sendSignal(10231, 0L, params);
    }

    /**
     * 发送新增的绘制元素
     */
    public void sendPathPaint(PathDrawElement element, int[] size) {
        // Path, shape and text elements all go out as type 10241 after normalization; the receiver
        // picks the element class from its tool type.
        HashMap params = new HashMap();
        params.put("canvas_size", size);
        params.put("element_data", element.gainNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight()));
        sendSignal(10241, 0L, params);
    }
    public void sendShapePaint(ShapeDrawElement element, int[] size) {
        HashMap params = new HashMap();
        params.put("canvas_size", size);
        params.put("element_data", element.gainNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight()));
        sendSignal(10241, 0L, params);
    }
    public void sendTextPaint(TextDrawElement element, int[] size) {
        HashMap params = new HashMap();
        params.put("canvas_size", size);
        params.put("element_data", element.gainNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight()));
        sendSignal(10241, 0L, params);
    }

    public void sendFileInfo(SynchFileInfo file) {

        // The private workbench message goes to targetId once, on the first share while alone,
        // with flag 0 for callType 1 and 1 otherwise.
        if (!sentPrivateMessage && memberCount<=1) {
            ImUtils.sendPrivateWorkBenchMessage(this, targetId, callType == 1 ? 0 : 1, roomId);
            sentPrivateMessage = true;
        } else if(memberCount >= 2) {
            sentPrivateMessage = true;
        }

        HashMap params = new HashMap();
        params.put("file_info", file);
        // File info goes out as 10221, and the page change that follows switches peers to the
        // document.
        sendSignal(10221, 0L, params);

        //切换到文档页
        sendPageChange(0);
    }

    public void sendPageChange(int currentPage) {
        // Peers handle it as 10213 in onPageChanged: 1 shows the whiteboard, any other value the
        // document.
        HashMap params = new HashMap();
        params.put("current_page", currentPage);
        sendSignal(10211, 0L, params);
    }

    /**
     * 全量同步
     * @param currentPage
     * @param elemetModel
     */
    public void sendFullSync(SynchFileInfo fileInfo, SynchElementsModel elemetModel, int currentPage, long sendTo) {
        // Full state for one member or everyone: page, optional file and the drawing normalized to
        // this view's size, sent as type 10201. Receivers scale the drawing back to their own size
        // in applySyncState.
        HashMap params = new HashMap();
        params.put("current_page", currentPage);
        if ( fileInfo != null ) {
            params.put("file_info", fileInfo);
        }
        params.put("draw_info", elemetModel.gainNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight()));
        sendSignal(10201, sendTo, params);
    }


    // 选中视窗拖动事件
    @Override
    public void onDragPaint(CanvasTransform transform) {
        // Every drag reported by the board is broadcast with the current canvas size.
        Logger.log("sloth onDragPaint.... : " + JSON.toJSONString(transform));
        // 拖动回调，将拖动信号发送给其他成员
        sendDragData(transform, whiteboardView.getCanvasSize());
    }

    @Override
    public void onAddTextPaint(TextDrawElement element) {
        // Text elements are broadcast but, unlike paths and shapes, do not trigger the private
        // workbench message.
        Logger.log("sloth onAddTextPaint.... : " + JSON.toJSONString(element));
        sendTextPaint(element, whiteboardView.getCanvasSize());
    }


    @Override
    public void onAddPathPaint(PathDrawElement element) {
        Logger.log("sloth onAddPathPaint.... : " + JSON.toJSONString(element));
        sendPathPaint(element, whiteboardView.getCanvasSize());
        // The first stroke while alone sends the private message once, as in sendFileInfo.
        if (!sentPrivateMessage && memberCount<=1) {
            ImUtils.sendPrivateWorkBenchMessage(this, targetId, callType == 1 ? 0 : 1, roomId);
            sentPrivateMessage = true;
        }  else if(memberCount >= 2) {
            sentPrivateMessage = true;
        }
    }

    @Override
    public void onAddShapePaint(ShapeDrawElement element) {
        Logger.log("sloth onAddShapePaint.... : " + JSON.toJSONString(element));
        sendShapePaint(element, whiteboardView.getCanvasSize());
        if (!sentPrivateMessage && memberCount<=1) {
            ImUtils.sendPrivateWorkBenchMessage(this, targetId, callType == 1 ? 0 : 1, roomId);
            sentPrivateMessage = true;
        } else if(memberCount >= 2) {
            sentPrivateMessage = true;
        }
    }

    @Override
    public void onEditTextView(TextDrawElement element) {
        // 绘制文字编辑
        inputLayout.setVisibility(View.VISIBLE);
        // Editing a text element opens the input bar and clicks the field programmatically.
        inputEdit.callOnClick();
    }


    /**
     * 恢复页面加载的白板信息。
     */
    private void restoreWhiteboard() {

        // Loads the saved board for this room, rebuilds each element as its concrete class and
        // applies transform and elements through runOnMain. Stored data is in raw coordinates, so
        // nothing is de-normalized here; any parse error is printed and the board stays as it was.
        try {
            if ( roomId > 0L ) {
                String json = ImDbOpera.getInstance().getStringSetting("whiteboard_" + roomId, "");
                Logger.log("restoreWhiteBoard roomId： " + roomId + " value: " + json );
                if ( StringUtils.isNotEmpty(json) ) {
                    final JSONObject mainJson = JSON.parseObject(json);
                    SynchElementsModel elementsModel = null ;
                    if ( mainJson.containsKey("draw_info")) {
                        // draw_info may be stored as a nested JSON string or as an object; both
                        // forms are accepted.
                        if ( mainJson.get("draw_info") instanceof String) {
                            elementsModel = JSON.parseObject(mainJson.getString("draw_info"), SynchElementsModel.class);
                        } else {
                            elementsModel = mainJson.getObject("draw_info", SynchElementsModel.class);
                        }
                        // The list is emptied and refilled below, each element parsed into its
                        // concrete class by tool type.
                        elementsModel.setElements(new ArrayList<>());
                        JSONObject jsonObject = mainJson.getJSONObject("draw_info");
                        if ( jsonObject.containsKey("elements")) {
                            JSONArray elements = jsonObject.getJSONArray("elements") ;
                            Logger.logFormat("sloth 初始化加载白板 elementsArray: %s", JSON.toJSONString(elements));
                            DrawElement element = null;
                            for (int i = 0; i < elements.size(); i++) {
                                if ( elements.get(i) instanceof String ) {
                                    element = JSON.parseObject((String) elements.get(i), DrawElement.class);
                                } else {
                                    element = JSON.parseObject(JSON.toJSONString(elements.get(i)), DrawElement.class);
                                }
                                // "text" becomes a TextDrawElement; "pen", "pencil", "marker" and
                                // "eraser" become PathDrawElements; the six shape names become
                                // ShapeDrawElements. Elements with any other tool type are
                                // dropped.
                                if ( "text".equals(element.getToolType())) {
                                    // 纯文本
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), TextDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), TextDrawElement.class));
                                    }
                                } else if ( "pen".equals(element.getToolType()) || "pencil".equals(element.getToolType())) {
                                    // 线条
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), PathDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), PathDrawElement.class));
                                    }
                                } else if ( "marker".equals(element.getToolType())) {
                                    // 线条
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), PathDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), PathDrawElement.class));
                                    }
                                } else if ( "eraser".equals(element.getToolType())) {
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), PathDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), PathDrawElement.class));
                                    }
                                } else if ( "square".equals(element.getToolType())
                                || "circle".equals(element.getToolType())
                                || "triangle".equals(element.getToolType())
                                || "pentagon".equals(element.getToolType())
                                || "star".equals(element.getToolType())
                                || "arrow".equals(element.getToolType())) {
                                    // 形状
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), ShapeDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), ShapeDrawElement.class));
                                    }
                                }
                            }

                        }

                    }

                    // Without draw_info there is nothing to restore.
                    if ( elementsModel != null ) {
                        final SynchElementsModel finalElementsModel = elementsModel;
                        UiUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                CanvasTransform transform = new CanvasTransform();
                                transform.setCanvasOffset(finalElementsModel.getCanvasOffset());
                                transform.setCanvasScale(finalElementsModel.getCanvasScale());
                                whiteboardView.setCurrentTransform(transform);
                                whiteboardView.restoreSnapshot(finalElementsModel.getElements());
                            }
                        });
                    }

                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }



    /**
     * Container shown in document mode and hidden in whiteboard mode.
     */
    private RelativeLayout docPanel;

    /**
     * Name under which JsBridge is exposed in the page, and the object whose functions the replies
     * call.
     */
    private final String jsBridgeChannelName = "jsBridgeChannel";

    /**
     * Horizontal member strip; holds its own copy of the member list.
     */
    public class VisitorAdapter extends RecyclerView.Adapter {
        private List members = new ArrayList<>();


        public void setMembers(final List members) {
            // The copy is made inside the posted runnable, so it reflects the list when that runs.
            // Duplicates by equals are skipped, and a null or empty list leaves the previous rows
            // in place and only refreshes.
            UiUtils.post(() -> {
                if (members != null && members.size() > 0) {
                    List<RoomMemberModel> src = new ArrayList<>(members);
                    VisitorAdapter.this.members.clear();
                    for (Object item : src) {
                        if (!VisitorAdapter.this.members.contains(item)) {
                            VisitorAdapter.this.members.add(item);
                            VideoLog.debug("cinema VisitorAdapter add " + JSON.toJSONString(item));
                        }
                    }
                }
                notifyDataSetChanged();
            });
        }

        public void bindMember(VisitorViewHolder viewHolder, final int position) {
            // Positions past the end of the list are ignored.
            if (position > members.size() - 1) {
                return;
            }
            final RoomMemberModel member = (RoomMemberModel) members.get(position);
            if (member == null) {
                return;
            }

            boolean isOnline = false;
            if (userOnline.containsKey(member.getUserId())) {
                isOnline = (Boolean) userOnline.get(member.getUserId());
            }
            // The icon is visible while userOnline marks the member connected, and hidden
            // otherwise, including when no status is known.
            viewHolder.micMutedIcon.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            viewHolder.avatar.setImageUrl(member.getHeadIcon());
            // The remove button appears only for the room owner, and never on the owner's own row
            // or the host's row.
            if (chatRoom == null || selfId != chatRoom.getOwner().getUserId()) {
                viewHolder.removeButton.setVisibility(View.GONE);
            } else {
                // 移除按钮
                if (member.getUserId() == selfId || member.getUserId() == hostId) {
                    viewHolder.removeButton.setVisibility(View.GONE);
                } else {
                    viewHolder.removeButton.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.removeButton.setOnClickListener(v -> {
                confirmRemoveMember(member);
            });
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public VisitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(WorkbenchActivity.this).inflate(R.layout.t1, null, false);
            return new VisitorViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindMember((VisitorViewHolder) viewHolder, position);
        }

        class VisitorViewHolder extends RecyclerView.ViewHolder {
            private WebImageView avatar;
            private ImageView micMutedIcon;
            private ImageView removeButton;

            /**
             * Avatars are capped at 40 dp and drawn as circles.
             */
            public VisitorViewHolder(View view) {
                super(view);
                avatar =  view.findViewById(R.id.z4);
                avatar.setMaxBitmapSize(UiUtils.dp2px(40));
                avatar.setCircleMode(true, 0);
                micMutedIcon = view.findViewById(R.id.x4);
                removeButton = view.findViewById(R.id.y4);
            }
        }

    }

    /**
     * 确认移除成员。
     */
    public void confirmRemoveMember(RoomMemberModel model) {
        // The host cannot be removed; on confirm, sendRoomRequest asks signaling to kick the
        // member.
        if(model.getUserId() == hostId) return;//主播无法移除

        DialogHelper.showOptionalCancelDialog(this, R.string.U4, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendRoomRequest(model.getUserId());
            }
        }, true);
    }

    private void sendRoomRequest(long userId) {
        if (signalingClient != null) {
            // No-op while signaling has not been created.
            signalingClient.kickMember(1, userId, roomId);
        }
    }








    private void openGiftPanel() {
        // Ignored while a slide is running; the same fragment instance is reused and refreshed
        // with the current members each time.
        if (animating) return;

        if (null == this.giftFragment) {
            this.giftFragment = new GiftSelectFragment();
        }
        this.giftFragment.setData(10,this.members);
        this.giftFragment.setListener(new GiftSelectFragment.GiftSelectListener() {

            @Override
            public void onUserClick() {
                openMemberSelect();
            }

            @Override
            public void onGiftSent(GiftDataModel gift, RoomMemberModel member) {
                // After sending, the gift is also shown locally with this user as sender, built
                // from the session's contact data, and the panel closes.
                if ( gift != null && member != null ) {
                    DebugLogger.logEvent("cinema_click_gift");
                    if ( signalingClient != null ) {
                        gift.setSend_to(member);
                        signalingClient.sendGift(1, roomId, 0L, gift);
                    }

                    SocialContact contact = SessionManager.getInstance().getSocialContact() ;
                    if ( contact != null ) {
                        RoomMemberModel self = new RoomMemberModel() ;
                        self.setHeadIcon(contact.getHeadIcon());
                        self.setUserId(contact.getUserId());
                        self.setUserName(contact.getNickname());
                        showGift(gift, self);
                    }

                    closeGiftFragment();
                }
            }

            @Override
            public void onDismiss() {
                // 触发关闭礼物选择面板的事件
                closeGiftFragment();
            }
        });



        // Both panels use the tag "FRAGMENT_TAG", which onBackPressed and removeGiftFragment look
        // up to close whichever is attached.
        if (!giftFragment.isAdded()) {
            giftContainer.bringToFront();
            if (!giftFragment.isAdded()) {
                // 第一次添加Fragment
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.m7, giftFragment, "FRAGMENT_TAG")
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(giftFragment)
                        .commitAllowingStateLoss();
            }

            showFragmentContainer();
        }
    }

    /**
     * 显示成员选择面板
     *
     */
    private void openMemberSelect() {
        // Same pattern as openGiftPanel; picking a member passes it to the gift panel and closes
        // this panel.
        if (animating) return;

        if (null == this.memberFragment) {
            this.memberFragment = new MemberSelectFragment();
        }
        this.memberFragment.setMembers(this.members);
        this.memberFragment.setSelectionListener(new MemberSelectFragment.OnMemberSelectListener() {
            @Override
            public void onMemberSelected(RoomMemberModel member) {
                // 通过回调接收选中的成员信息
                if ( giftFragment != null ) {
                    giftFragment.showMember(member);
                }
                // 触发关闭礼物选择面板的事件
                closeGiftFragment();
            }

            @Override
            public void onConfirm() {
                // 触发关闭礼物选择面板的事件
                closeGiftFragment();
            }
        });

        if (!memberFragment.isAdded()) {
            giftContainer.bringToFront();
            if (!memberFragment.isAdded()) {
                // 第一次添加Fragment
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.m7, memberFragment, "FRAGMENT_TAG")
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(memberFragment)
                        .commitAllowingStateLoss();
            }

            showFragmentContainer();
        }
    }



    /**
     * 显示面板容器
     */
    private void showFragmentContainer() {
        // Holds animating until the slide-in ends, blocking other open and close calls meanwhile.
        if (animating) return;
        animating = true;

        giftContainer.setVisibility(View.VISIBLE);

        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        giftContainer.startAnimation(slideIn);

        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * 隐藏面板
     */
    private void closeGiftFragment() {
        // Ignored while a slide runs; the fragment is removed only when the slide-out has ended.
        if (animating) return;

        Fragment selectFragment = memberFragment;
        // True when the member panel is not attached; only then is drawerOpen reset.
        boolean keepButtonsVisible = selectFragment != null && selectFragment.isAdded() ? false : true ;
        animating = true;

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        giftContainer.startAnimation(slideOut);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                removeGiftFragment();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });


        // 抽屉状态更新
        if (drawerOpen && keepButtonsVisible) {
            drawerOpen = false;
        }
    }

    private void removeGiftFragment() {
        // Removes the first fragment found under the shared tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }


    private void showGift(GiftDataModel model, RoomMemberModel member) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Gifts need a URL: types 0, 1 and 2 show a banner, type 3 also plays SVGA, and
                // other types show nothing.
                if (model != null && StringUtils.isNotEmpty(model.getGiftUrl())) {
                    if (model.getType() == 1 || model.getType() == 0 || model.getType() == 2) {
                        showGiftAnimation(model, member);
                    } else if (model.getType() == 3) {
                        showGiftWithSvga(model, member);
                    }
                }
            }
        });

    }

    private void playGiftSvga(String giftUrl) {
        try {

            // Decodes from the URL with the shared parser at a 100 × 100 frame size; an error
            // hides the view, success shows it and plays from frame 0.
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(100, 100);
            parser.decodeFromURL(new URL(giftUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    //异常无法加载SVGA
                    if (svgaView != null) {
                        svgaView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {

                    if (svgaView != null) {
                        svgaView.setVisibility(View.VISIBLE);
                        svgaView.setVideoItem(videoEntity);
                        svgaView.stepToFrame(0, true);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMemberMessage(int messageType, int memberCount, RoomMemberModel fromUser, String message) {
        // Forwarded to onMemberEvent; the member count parameter is not passed on.
        onMemberEvent(messageType, fromUser, message);
    }

    @Override
    public void onMemberInOut(int roomId, RoomMemberModel model, long joinTime, boolean isJoin, boolean pc) {
        // Any join or leave makes the next player report count as new.
        lastPlayersJson = "";
        if (model == null) return;

        VideoLog.info("sloth->workenchonSomeoneInOut:" + isJoin + "  id:" + model.getUserId());
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                if (isJoin) {
                    // On join the member is added; when joinTime equals this user's id, a full
                    // sync of page, file and board goes to the new member after 2000 ms. On leave
                    // the member and their peer connection are removed.
                    addMember(model);
                    try {
                        if ( joinTime == SessionManager.getInstance().getUserId() ) {
                            UiUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SynchElementsModel elementsModel = buildWhiteboardModel();
                                    sendFullSync(currentFileInfo, elementsModel, docMode, model.getUserId());
                                }
                            }, 2000);
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } else {
                    removeMember(model);
                }

                if ((!isJoin) && rtcManager != null) {
                    rtcManager.removePeerConnection(model.getUserId());
                }
            }
        });


        // The page also gets an "enter" or "leave" event with the member's fields and the pc flag
        // as "active"; chatRoom must be set here.
        if ( docWebView != null ) {
            long roomOmnerId = chatRoom.getOwner().getUserId() ;
            final JSONObject mainJson = new JSONObject();
            final JSONObject tmpObj = new JSONObject();
            tmpObj.put("headicon", model.getHeadIcon());
            tmpObj.put("id", model.getUserId());
            tmpObj.put("nickname", model.getUserName());
            tmpObj.put("isHost", model.getUserId() == roomOmnerId );
            tmpObj.put("isMe", model.getUserId() == WorkbenchActivity.this.selfId );
            mainJson.put("data", tmpObj);
            mainJson.put("type", isJoin ? "enter" : "leave");
            mainJson.put("active", pc);
            VideoLog.info("sloth web send " + mainJson.toJSONString() + "  joinIn: " + isJoin);
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    docWebView.evaluateJavascript("javascript:window." + jsBridgeChannelName + ".onUserInfosUpdate(" + JSON.toJSONString(mainJson.toJSONString()) + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    handleResult(s);
                                }

                                public void handleResult(String data) {

                                }
                            });
                }
            });
        }
    }

    @Override
    public void onPermissionChanged(final int roomId, final int permission) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Updates the room permission and shows one of two toasts depending on whether it
                // is 0.
                chatRoom.setPermission(permission);
                ToastUtils.showToast(permission == 0 ? R.string.O3 : R.string.Zc);
            }
        });
    }


    @Override
    public void onMemberKicked(int roomId, RoomMemberModel fromUser) {

        // 被移除的是自己则直接退出
        UiUtils.post(() -> {
            // A kick of this user closes the screen; any other kick just removes that member.
            if ((fromUser).getUserId() == selfId) {
                ToastUtils.showToast(R.string.wp);
                finish();
                return;
            }
            removeMember(fromUser);
        });

    }

    @Override
    public synchronized void onPeerError(long peerId, boolean connect, String connectionUUID) {
        // Despite its name this handles per-peer connection status. A connect stores the
        // connection UUID; a disconnect carrying a UUID other than the stored one belongs to an
        // older connection and is ignored. With "B" stored, a disconnect for "A" returns early and
        // a disconnect for "B" clears the entry.
        VideoLog.info("sloth->workenchonUserConnectionStatus userId:" + peerId + " connect:" + connect + " connectionUUID: " + connectionUUID);
        if (connect) {
            userConnectionIds.put(peerId, connectionUUID);
        } else {
            try {
                if (userConnectionIds != null && userConnectionIds.containsKey(peerId)) {
                    String currentClientID = (String) userConnectionIds.get(peerId);
                    if (currentClientID != null && !currentClientID.equals(connectionUUID)) {
                        VideoLog.info("sloth->workenchonUserConnectionStatus userId:" + peerId + " 需要释放的连接已经过期了currentClientID :" + currentClientID + " connectionUUID: " + connectionUUID);
                        return;
                    }
                    userConnectionIds.remove(peerId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Online state changes only after the staleness check.
        userOnline.put(peerId, connect);
        if (connect) {
            // On connect, the reconnect counter resets and mute, speaker and volume are reapplied
            // to the manager.
            clearReconnectInfo(peerId);
            if (rtcManager != null) {
                rtcManager.setAudioMute(micMuted);
                rtcManager.setRemoteAudioEnabled(speakerOn);
                rtcManager.setMicVolume(volume);
            }
        }
        if (onlineStatusListener != null) {
            onlineStatusListener.onConnectionStatusChanged(peerId, connect);
        }

        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Refreshes the online icons; a disconnect also removes the peer connection,
                // leaving the heartbeat to reconnect it.
                visitorAdapter.notifyDataSetChanged();

                if (connect == false) {
                    if (rtcManager != null) {
                        rtcManager.removePeerConnection(peerId);
                    }
                }

            }
        });
    }

    @Override
    public void onRemoteAudioState(long user, boolean micMuted) {
        // Audio state reports are what mark a member as ready for data-channel sends.
        setMemberState(user, micMuted);
    }

    private synchronized void setMemberState(long sender, boolean state) {
        // Any report, muted or not, adds the sender.
        dataChannelAckMap.put(sender, state);
    }



    @Override
    public void onSignalingMessage(String text) {
        // Entry point for data-channel text and, through onMemberChanged, for board messages from
        // the socket. Pings are skipped; codes above 11000 are acks (ending in 2) or member
        // messages (ending in 3); codes from 10001 to 11000 must end in 3 and go to the board
        // handlers. Every parse error is caught and printed.
        VideoLog.debug("sloth-->ptp Workbench dataChannel onMsgFromDataChannel:" + text);
        if (StringUtils.isEmpty(text))
            return;

        try {

            final JSONObject mainJson = JSON.parseObject(text);
            if ( mainJson.get("type") instanceof String && "ping".equals(mainJson.getString("type")) ) {
                return;
            }

            // Room id from "room_id", or from the nested room object when that is 0.
            long msgRoomId = mainJson.getLongValue("room_id");
            if (msgRoomId == 0) {
                ChatRoomModel room = mainJson.getObject("room", ChatRoomModel.class);
                if ( room != null ) {
                    msgRoomId = room.getId();
                }
            }
            int type = mainJson.getIntValue("type");
            int bType = mainJson.getIntValue("b_type");
            long time = mainJson.getLongValue("clock");
            int statusCode = mainJson.getIntValue("code");
            Logger.log("sloth-->ptp Workbench dataChannel onMsgFromDataChannel type:" + type + " bType:" + bType + " clock:" + time + " code:" + statusCode);
            if (type > 11000) {
                if (type % 10 == 2) {
                    long receiveId = mainJson.getLongValue("id");
                    onRoomAck(type, bType, statusCode, receiveId);
                } else if (type % 10 == 3) {
                    onMemberMessage(type, bType, mainJson.getObject("user", RoomMemberModel.class), mainJson.getString("content"));
                }
                return;
            }
            // Codes of 10000 or below, or not ending in 3, are ignored, as is the 10241 form that
            // travels over the socket.
            if (type <= 10000 || type % 10 != 3) {
                return;
            }

            if (type == 10203) { // 全量
                // Full sync: page mode, optional file info and the drawing; file and draw info may
                // each arrive as a JSON string or an object.
                SynchElementsModel elementsModel = null ;
                SynchFileInfo fileInfo = null ;
                int currentPage = 0;
                try {
                    currentPage = mainJson.getIntValue("current_page");
                    if ( mainJson.containsKey("file_info")) {
                        if ( mainJson.get("file_info") instanceof String) {
                            fileInfo = JSON.parseObject(mainJson.getString("file_info"), SynchFileInfo.class);
                        } else {
                            fileInfo = mainJson.getObject("file_info", SynchFileInfo.class);
                        }
                        Logger.logFormat("sloth 收到全量推送 fileInfo: %s", fileInfo);
                    }
                    if ( mainJson.containsKey("draw_info")) {
                        if ( mainJson.get("draw_info") instanceof String) {
                            elementsModel = JSON.parseObject(mainJson.getString("draw_info"), SynchElementsModel.class);
                        } else {
                            elementsModel = mainJson.getObject("draw_info", SynchElementsModel.class);
                        }
                        // Element list rebuilt by tool type as in restoreWhiteboard; this data is
                        // normalized, and applySyncState scales it to this view.
                        elementsModel.setElements(new ArrayList<>());
                        JSONObject jsonObject = mainJson.getJSONObject("draw_info");
                        if ( jsonObject.containsKey("elements")) {
                            JSONArray elements = jsonObject.getJSONArray("elements") ;
                            Logger.logFormat("sloth 收到全量推送 elementsArray: %s", JSON.toJSONString(elements));
                            DrawElement element = null;
                            for (int i = 0; i < elements.size(); i++) {
                                if ( elements.get(i) instanceof String ) {
                                    element = JSON.parseObject((String) elements.get(i), DrawElement.class);
                                } else {
                                    element = JSON.parseObject(JSON.toJSONString(elements.get(i)), DrawElement.class);
                                }
                                if ( "text".equals(element.getToolType())) {
                                    // 纯文本
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), TextDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), TextDrawElement.class));
                                    }
                                } else if ( "pen".equals(element.getToolType()) || "pencil".equals(element.getToolType())
                                        || "marker".equals(element.getToolType()) || "eraser".equals(element.getToolType()) ) {
                                    // 线条
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), PathDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), PathDrawElement.class));
                                    }
                                } else if ( "square".equals(element.getToolType())
                                        || "circle".equals(element.getToolType())
                                        || "triangle".equals(element.getToolType())
                                        || "pentagon".equals(element.getToolType())
                                        || "star".equals(element.getToolType())
                                        || "arrow".equals(element.getToolType())) {
                                    // 形状
                                    if ( elements.get(i) instanceof String ) {
                                        elementsModel.addElement(JSON.parseObject((String) elements.get(i), ShapeDrawElement.class));
                                    } else {
                                        elementsModel.addElement(JSON.parseObject(JSON.toJSONString(elements.get(i)), ShapeDrawElement.class));
                                    }
                                }
                            }

                        }
                    }
                    applySyncState(fileInfo,elementsModel, currentPage);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            } else if (type == 10213) { // 翻页
                try {
                    // Page change: 1 shows the whiteboard, anything else the document.
                    onPageChanged(mainJson.getIntValue("current_page"));
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            } else if (type == 10223) { // 同步文件
                try {
                    SynchFileInfo fileInfo;
                    // File info as string or object; applyFileInfo switches to the document and
                    // loads it.
                    if ( mainJson.get("file_info") instanceof String) {
                        fileInfo = JSON.parseObject(mainJson.getString("file_info"), SynchFileInfo.class);
                    } else {
                        fileInfo = mainJson.getObject("file_info", SynchFileInfo.class);
                    }
                    applyFileInfo(fileInfo);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            } else if (type == 10233) { //拖动

                // The element payload is parsed as a CanvasTransform and applied as a remote drag.
                if ( mainJson.get("element_data") instanceof String) {
                    DrawElement drawElement = JSON.parseObject(mainJson.getString("element_data"), DrawElement.class);
                } else {
                    DrawElement drawElement = mainJson.getObject("element_data", DrawElement.class);
                }
                CanvasTransform canvasTransform;
                if ( mainJson.get("element_data") instanceof String) {
                    canvasTransform = JSON.parseObject(mainJson.getString("element_data"), CanvasTransform.class);
                } else {
                    canvasTransform = mainJson.getObject("element_data", CanvasTransform.class);
                }
                onRemoteDrag(canvasTransform);
            } else if(type == 10243){ //文本 画笔 形状
                Logger.log("sloth 收到添加元素 type: 10243 :  " + mainJson.get("element_data"));
                DrawElement element ;
                // Parsed first as a generic element to read the tool type, then again as its
                // concrete class; unknown tool types are ignored.
                if ( mainJson.get("element_data") instanceof String) {
                    element = JSON.parseObject(mainJson.getString("element_data"), DrawElement.class);
                } else {
                    element = mainJson.getObject("element_data", DrawElement.class);
                }

                if ( "text".equals(element.getToolType())) {
                    TextDrawElement drawElement;
                    if ( mainJson.get("element_data") instanceof String) {
                        drawElement = JSON.parseObject(mainJson.getString("element_data"), TextDrawElement.class);
                    } else {
                        drawElement = mainJson.getObject("element_data", TextDrawElement.class);
                    }
                    Logger.log("sloth 收到添加元素 onText:  " + JSON.toJSONString(drawElement));
                    onRemoteText(drawElement);
                } else if ( "pen".equals(element.getToolType()) || "pencil".equals(element.getToolType())
                        || "marker".equals(element.getToolType()) || "eraser".equals(element.getToolType()) ) {
                    PathDrawElement drawElement;
                    if ( mainJson.get("element_data") instanceof String) {
                        drawElement = JSON.parseObject(mainJson.getString("element_data"), PathDrawElement.class);
                    } else {
                        drawElement = mainJson.getObject("element_data", PathDrawElement.class);
                    }
                    Logger.log("sloth 收到添加元素 onPathPaint:  " + JSON.toJSONString(drawElement));
                    onRemotePath(drawElement);
                } else if ( "square".equals(element.getToolType())
                        || "circle".equals(element.getToolType())
                        || "triangle".equals(element.getToolType())
                        || "pentagon".equals(element.getToolType())
                        || "star".equals(element.getToolType())
                        || "arrow".equals(element.getToolType())) {
                    ShapeDrawElement drawElement;
                    if ( mainJson.get("element_data") instanceof String) {
                        drawElement = JSON.parseObject(mainJson.getString("element_data"), ShapeDrawElement.class);
                    } else {
                        drawElement = mainJson.getObject("element_data", ShapeDrawElement.class);
                    }
                    Logger.log("sloth 收到添加元素 onShapePaint:  " + JSON.toJSONString(drawElement));
                    onRemoteShape(drawElement);
                }
            } else if (type == 10253) {
                // 10253 is dropped here.
                return;
            } else if(type == 10263) { //撤销
                // Undo and clear carry no element; the local board undoes its latest step or
                // clears everything.
                onRemoteUndo(null);
            } else if (type == 10273) { // 清空
                onRemoteClear(null);
            } else {
                // Remaining codes go to onMemberChanged with the "data" text and the sender id;
                // 10153 game data arrives this way.
                HashMap biz = new HashMap();
                biz.put("data", mainJson.getString("data"));
                long receiveId = mainJson.getLongValue("user_id");
                RoomMemberModel member = new RoomMemberModel();
                member.setUserId(receiveId);

                onMemberChanged(type, bType, time, member, biz);
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMemberChanged(int type, int bType, long clock, RoomMemberModel member, HashMap params) {
        // Board messages that came over the WebSocket are applied like those of the data channel.
        if (type >= 10203 && type <= 10273 && type % 10 == 3 && type != 10253) {
            // Board messages that came by socket are handed to onSignalingMessage as a JSON object
            // built from params. Each code this test admits (10203 to 10273 ending in 3, except
            // 10253) has its own branch there, so none comes back here; a code in that range
            // without a branch there could be passed back to this method again.
            onSignalingMessage(new JSONObject(params).toJSONString());
            return;
        }
        if (type == 10153) {
            final JSONObject mainJson = new JSONObject();
            mainJson.put("uid", member.getUserId());
            // Double quotes in the game data become '#' before the page sees it, so {"a":1}
            // arrives as {#a#:1}.
            mainJson.put("data", StringUtils.asString(params.get("data")).replace("\"", "#"));
            VideoLog.info("web send " + mainJson.toJSONString());
            docWebView.post(new Runnable() {
                @Override
                public void run() {
                    docWebView.evaluateJavascript("javascript:window." + jsBridgeChannelName + ".onGameDataReceived(" + JSON.toJSONString(mainJson.toJSONString()) + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    handleResult(s);
                                }

                                public void handleResult(String data) {

                                }
                            });
                }
            });
        }
        if (type > 10000) {
            // For every code above 10000, logs the sender clock against local time plus
            // clockOffset.
            long localClock = addClockOffset(System.currentTimeMillis());
            Log.d("sloth->workench", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d",
                    type, clock, localClock, localClock - clock));
        }
    }

    private long addClockOffset(long time) {
        return time + clockOffset;
    }

    @Override
    public void onPeerConnected(long peer) {
        // Reports the peer as disconnected to the status listener, if one is set.
        VideoLog.info("sloth->workenchonUserConnectionError userId:" + peer);
        if (onlineStatusListener != null) {
            onlineStatusListener.onConnectionStatusChanged(peer, false);
        }
    }

    @Override
    public void onHostChanged(int currentRoom, long hostId) {
        // Applied inside a posted runnable; an unchanged host id changes nothing.
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                onHostChanged(hostId);
            }
        });
    }

    private void onHostChanged(long hostId) {
        // Records the new host in the field and the room, then refreshes the member strip so
        // remove buttons follow the new host.
        if (this.hostId != hostId) {
            this.hostId = hostId;
            isHost();
            chatRoom.setHost(hostId);
            if (!isHost()) {
                canInviteMembers();
            }
            for (RoomMemberModel member : members) {
                if (member.getUserId() == hostId) {
                    updateHeadIcon(member.getHeadIcon());
                    break;
                }
            }
            visitorAdapter.setMembers(members);
        }
    }


    @Override
    public void onVideoCall(int roomId, RoomMemberModel fromUser, MsgVideoCall signal) {

        // Drops every RTC signal while voice is disabled.
        if (!voiceEnabled) {
            VideoLog.error("sloth->workench 收到rtc信令，但用户关闭语音。 userId:" + fromUser.getUserId());
            return;
        }
        SessionDescription sdp;
        IceCandidate iceCandidate;
        JSONObject mainJson;
        // rtc_type 3 routes offers, answers and candidates to the camera controller; anything else
        // goes to rtcManager keyed by sender id. Signals for a controller or manager that does not
        // exist are dropped.
        switch (signal.getSignal_type()) {
            case 201:
                DialogHelper.showTextOkDialog(this, "对方拒绝了视频请求");
                break;
            case 100://OFFER
                sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), signal.getContent());
                VideoLog.info("sloth->workenchon OFFER userId:" + fromUser.getUserId());
                if (signal.getRtc_type() == 3) {
                    if (cinemaController != null) {
                        VideoLog.info("cinema camera on OFFER");
                        cinemaController.onRemoteSdp(sdp, true, 3);
                    }
                } else {
                    if (rtcManager != null) {
                        rtcManager.setRemoteDescription(signal.getSender_id(), sdp);
                    }
                }
                break;
            case 101://ANSWER
                sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), signal.getContent());
                VideoLog.info("sloth->workenchon ANSWER userId:" + fromUser.getUserId());
                if (signal.getRtc_type() == 3) {
                    if (cinemaController != null) {
                        VideoLog.info("cinema camera on ANSWER");
                        cinemaController.onRemoteSdp(sdp, false, 3);
                    }
                } else {
                    if (rtcManager != null) {
                        rtcManager.setRemoteDescription(signal.getSender_id(), sdp);
                    }
                }
                break;
            case 102://CANDIDATE
                mainJson = JSON.parseObject(signal.getContent());
                // Candidates missing any of sdp, sdpMid or sdpMLineIndex are skipped.
                if (mainJson != null && mainJson.containsKey("sdp") && mainJson.containsKey("sdpMid")
                        && mainJson.containsKey("sdpMLineIndex")) {
                    iceCandidate = new IceCandidate(mainJson.getString("sdpMid"),
                            mainJson.getIntValue("sdpMLineIndex"),
                            mainJson.getString("sdp"));
                    VideoLog.info("sloth->workenchon CANDIDATE userId:" + fromUser.getUserId());
                    if (signal.getRtc_type() == 3) {
                        if (cinemaController != null) {
                            VideoLog.info("cinema camera on CANDIDATE");
                            cinemaController.sendIceCandidate(iceCandidate, 3);
                        }
                    } else {
                        if (rtcManager != null) {
                            rtcManager.addRemoteIceCandidate(signal.getSender_id(), iceCandidate);
                        }
                    }
                }
                break;
            case 103:
                // Type 103 marks the sender offline and refreshes their row.
                userOnline.put(fromUser.getUserId(), Boolean.FALSE);
                UiUtils.post(new RefreshMemberTask(this, fromUser));
                break;
            case 104://REQUEST
                // A camera request opens a prompt through CallPromptTask; an audio request is
                // answered at once and the sender's relay data stored under the reply's UUID.
                if (signal.getRtc_type() == 3) {
                    UiUtils.post(new CallPromptTask(this, signal));
                } else {
                    VideoLog.info("sloth->workenchon REQUEST userId:" + fromUser.getUserId());
                    try {
                        String uuid = sendAudioResponse(fromUser.getUserId(), voiceEnabled, signal.getFrelay(), signal.getRelay());
                        if (rtcManager != null) {
                            VideoLog.info("sloth->workenchon REQUEST userId:" + fromUser.getUserId() + " frelay: " + signal.getFrelay() + " relay: " + signal.getRelay());
                            rtcManager.storeParticipantInfo(
                                    fromUser.getUserId(),
                                    signal.getFrelay(),
                                    signal.getRelay(),
                                    uuid
                            );
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }

                }
                break;
            case 105://RESPONSE
                VideoLog.info("sloth->workenchsloth on RESPONSE userId:" + fromUser.getUserId());

                if (signal.getRtc_type() == 3) {
                    // Camera agreed: this side becomes the caller, creates the controller and
                    // shows the views; a refusal shows a toast.
                    if (signal.getIs_agree() == 1) {
                        // 对方同意视频请求，直接创建自己视频
                        cameraOn = true;
                        cameraIcon.setSelected(true);
                        initCamera(true);
                        setCameraVisible(true);
                    } else {
                        UiUtils.showToast(R.string.x2);
                    }
                } else {
                    if (signal.getIs_agree() == 1 && rtcManager != null) {
                        VideoLog.info("sloth->workenchon RESPONSE userId:" + fromUser.getUserId() + " frelay: " + signal.getFrelay() + " relay: " + signal.getRelay());
                        // Audio agreed: the first response opens a 500 ms window and connects
                        // after 500 ms, as does any response inside that window; later ones
                        // connect on the next post. Responses at 0 ms and 200 ms each connect
                        // about 500 ms after arriving, while one at 900 ms connects right away.
                        if (!firstConnection && (System.currentTimeMillis() - firstConnectTime) >= 500) {
                            UiUtils.post(() -> {
                                try {
                                    if (rtcManager != null) {
                                        rtcManager.addPeerConnection(
                                                fromUser.getUserId(),
                                                true,
                                                micMuted,
                                                signal.getFrelay(),
                                                signal.getRelay(),
                                                signal.getUuid());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            firstConnection = false;
                            // Keeps the time of the very first response; later responses inside
                            // the window do not move it.
                            if (firstConnectTime <= 0) {
                                firstConnectTime = System.currentTimeMillis();
                            }
                            UiUtils.postDelayed(() -> {
                                try {
                                    if (rtcManager != null) {
                                        rtcManager.addPeerConnection(
                                                fromUser.getUserId(),
                                                true,
                                                micMuted,
                                                signal.getFrelay(),
                                                signal.getRelay(),
                                                signal.getUuid());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 500);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageChanged(int currentPage) {
        try {
            // Stores the page and shows the matching view; 1 is the whiteboard.
            docMode = currentPage;
            if ( currentPage == 1 ) {
                showWhiteboardView();
            } else {
                showDocumentView();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }


    // 清空回调
    @Override
    public void onRemoteClear(DrawElement element) {
        // The element argument is not used; the whole local board is cleared.
        if (whiteboardView != null) {
            whiteboardView.clear();
        }
    }

    // 撤销回调
    @Override
    public void onRemoteUndo(DrawElement element) {
        // Undoes the latest local step, whoever drew it.
        if (whiteboardView != null) {
            whiteboardView.undo();
        }
    }

    @Override
    public void onRemoteDrag(CanvasTransform transform) {
        Logger.log("sloth onDrag from remote.... : " + JSON.toJSONString(transform));
        // Remote drags and elements go to the whiteboard's addRemote methods.
        if (whiteboardView != null) {
            whiteboardView.addRemoteDrag(transform);
        }
    }

    @Override
    public void onRemoteText(TextDrawElement element) {
        if (whiteboardView != null) {
            whiteboardView.addRemoteText(element);
        }
    }

    @Override
    public void onRemotePath(PathDrawElement element) {
        if (whiteboardView != null) {
            whiteboardView.addRemotePathPaint(element);
        }
    }

    @Override
    public void onRemoteShape(ShapeDrawElement element) {
        if (whiteboardView != null) {
            whiteboardView.addRemoteShapePaint(element);
        }
    }

    @Override
    public void onAudioError() {
        // Shows the toast at most once per 6000 ms; the analytics event is logged every time.
        if (System.currentTimeMillis() - lastAudioErrorTime > 6000) {
            UiUtils.showToast(R.string.dl);
            lastAudioErrorTime = System.currentTimeMillis();

        }
        DebugLogger.logEvent("multi_audio_audio_error");
    }
    @Override
    public void onAudioRecordError() {
        // Shares the throttle with onAudioError, so either error suppresses the other's toast for
        // 6 s.
        if (System.currentTimeMillis() - lastAudioErrorTime > 6000) {
            UiUtils.showToast(R.string.dl);
            lastAudioErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_record_error");
    }
    @Override
    public void onVideoCaptureError() {
        if (System.currentTimeMillis() - lastVideoErrorTime > 6000) {
            UiUtils.showToast(R.string.fl);
            lastVideoErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_video_error");
    }
    @Override
    public void onFactoryError() {
        if (System.currentTimeMillis() - lastFactoryErrorTime > 6000) {
            UiUtils.showToast(R.string.el);
            lastFactoryErrorTime = System.currentTimeMillis();
        }
        DebugLogger.logEvent("multi_audio_factory_error");
    }
    @Override
    public void setSpeakerOn(boolean isConnected) {
        Logger.log("sloth, WS server status: " + isConnected);
        // Despite the name, this reports socket state; on connect it logs in with this user's id
        // and cookie.
        if (isConnected) {
            if (signalingClient != null) {
                signalingClient.login(selfId, SlothChat.getInstance().getCookie());
            }
        }
    }


    @Override
    public void onHangUp() {
        // Despite the name, this is logged as a login event: with a room id it fetches room info,
        // which leads to onRoomInfoGot, and it clears all reconnect counters.
        VideoLog.debug("sloth->workench onLogin roomId:" + roomId);
        if (roomId > 0 && signalingClient != null) {
            signalingClient.getRoomInfo(1, roomId);
        }
        clearReconnectCounts();
    }

    private void clearReconnectCounts() {
        if (reconnectCounts != null) {
            reconnectCounts.clear();
        }
    }

    @Override
    public void onJoinInOut(int code, int bType, ChatRoomModel room) {
        VideoLog.info("sloth->workenchonJoinInOut code:" + code + "  bType: " + bType + " room: " + room);
        // Code 0 continues with onJoinedRoom on a posted runnable; 1016 marks the room
        // inaccessible and hides the member strip; other codes are ignored.
        if (code == 0) {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    onJoinedRoom(room);
                }
            });
            return;
        }
        if (code == 1016) {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showToast(R.string.Rb);
                    roomAccessible = false;
                    visitorList.setVisibility(View.GONE);
                }
            });
        }
    }

    private void onJoinedRoom(ChatRoomModel room) {
        VideoLog.info("sloth->workench加入房间成功");
        // A non-owner who entered with callType 0 sends the owner an IM message (signal 104,
        // message type 7025) with the room id and the wall and history ids from the intent; a
        // missing wall id becomes 0 and a missing history id "".
        if (callType == 0) {
            //自己不是房主，则向房主发送提示
            if (chatRoom != null && chatRoom.getOwner().getUserId() != selfId) {
                MsgVideoCall slothBody = new MsgVideoCall();
                slothBody.setReceiver_id(chatRoom.getOwner().getUserId());
                slothBody.setSender_id(selfId);
                if (rtcManager != null) {
                    slothBody.setFrelay(rtcManager.getBizType());
                }
                slothBody.setSignal_type(104);
                slothBody.setMessage_type(7025);
                slothBody.setType(9071);
                slothBody.setBusiness_type(1);
                slothBody.setMultiRoomId(roomId);

                String wallID = getIntent().getStringExtra("wall_id");
                if (wallID == null) {
                    wallID = "";
                }
                slothBody.setWallId(StringUtils.parseLongOrDefault(wallID, 0L));

                String historyID = getIntent().getStringExtra("history_id");
                if (historyID == null) {
                    historyID = "";
                }
                slothBody.setHistoryId(historyID);
                slothBody.setUserAuto();
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(slothBody);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
        }
        // The member list is replaced from the room; a lone member becomes host and restores the
        // saved board, while an owner with others present announces the room.
        members.clear();
        members.addAll(Arrays.asList(room.getMembers()));
        memberCount = members.size();
        visitorAdapter.setMembers(members);
        if (memberCount == 1) {
            if (chatRoom != null) {
                chatRoom.setHost(selfId);
            }
            hostId = selfId;
            UiUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    restoreWhiteboard();
                }
            });
        } else {
            if (chatRoom != null && chatRoom.getOwner().getUserId() == selfId) {
                notifyRoomJoin();
            }
        }
        if (chatRoom != null) {
            String icon = getHeadIcon(hostId);
            if (icon != null) {
                updateHeadIcon(icon);
            }
        }
        // Up to six members: audio requests to each other member unless WebRTC is off, mic and
        // camera controls shown, share only for callType 1. More than six marks the room full.
        if (memberCount <= maxVisitors) {
            if (!webRtcDisabled) {
                for (RoomMemberModel member : members) {
                    long memberId = member.getUserId();
                    if (memberId != selfId) {
                        sendAudioRequest(memberId);
                    }
                }
            }
            micLayout.setVisibility(View.VISIBLE);

            cameraLayout.setVisibility(View.VISIBLE);

            if (callType == 1) {
                shareLayout.setVisibility(View.VISIBLE);
            }

        } else {
            roomFull = true;
        }
    }

    /**
     * null when the id is not among the members.
     */
    private String getHeadIcon(long userId) {
        if (members != null && !members.isEmpty()) {
            for (RoomMemberModel model : members) {
                if (model.getUserId() == userId) {
                    return model.getHeadIcon();
                }
            }
        }

        return null;
    }

    @Override
    public void onRoomUpdate(int type, int code, int bType, long fromUserId) {
        // Only updates with bType 1 are passed on to the error handler.
        if (bType == 1) {
            onErrorCode(code, type);
        }
    }

    private void onMemberEvent(int roomId, RoomMemberModel fromUser, String data) {
    }

    @Override
    public void onGiftSent(int bType, int code, RoomMemberModel fromUser, GiftDataModel model) {
    }

    @Override
    public void onGiftReceived(int bType, RoomMemberModel fromMember, GiftDataModel message) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("sloth, 收到有人送礼物消息，member: " + String.valueOf(fromMember) + " model: " + String.valueOf(message));

                if (fromMember != null && message != null) {
                    WorkbenchActivity.this.getString(R.string.C2);
                    if (message.getSend_to() != null && StringUtils.isNotEmpty(message.getSend_to().getUserName())) {
                        message.getSend_to().getUserName();
                    }
                    showGift(message, fromMember);
                }
            }
        });
    }

    @Override
    public void onHeartbeat(long clock) {
    }

    @Override
    public void onMemberUpdate(long userId) {
    }

    @Override
    public void onBinaryMessage(long userId, byte[] data) {
    }

    @Override
    public void onAudioToggled(int roomId) {
    }

    @Override
    public void onRoomMessage(int roomId, String data) {
    }

    @Override
    public void onRoomCreated(int code, int bType, ChatRoomModel room) {

    }

    @Override
    public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
        VideoLog.info("sloth->workenchonRoomInfoGot room: " + room + " code: " + code);
        if (code == 0) {
            this.chatRoom = room;
            if (this.chatRoom != null) {
                UiUtils.post(() -> {
                    if (chatRoom.getOwner().getUserId() == selfId) {
                        updateToolbarMenu();
                    }
                });
                hostId = this.chatRoom.getHost();
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        String icon = getHeadIcon(hostId);
                        if (icon != null) {
                            updateHeadIcon(icon);
                        }
                    }
                });
                if (signalingClient != null) {
                    signalingClient.joinRoom(bType, selfId, roomId, true);
                }
            }
        } else {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.r6);
                }
            });

        }
    }

    @Override
    public void applyFileInfo(SynchFileInfo fileInfo) {
        showDocumentView();
        if ( fileInfo != null && StringUtils.isNotEmpty(fileInfo.getUrl()) ) {
            currentFileInfo = fileInfo ;
            loadDocument(fileInfo.getUrl());
        }
    }

    @Override
    public void applySyncState(SynchFileInfo fileInfo, SynchElementsModel element, int pageMode) {
        // Applies a full sync through runOnMain: page mode, then file, then board. The drawing is
        // scaled from its normalized form to this whiteboard's width and height before the
        // snapshot replaces the board.
        UiUtils.runOnMain(new Runnable() {
            @Override
            public void run() {

                // 切换页面模式
                docMode = pageMode;
                if ( docMode == 1 ) {
                    showWhiteboardView();
                } else {
                    showDocumentView();
                }

                if ( fileInfo != null && StringUtils.isNotEmpty(fileInfo.getUrl()) ) {
                    currentFileInfo = fileInfo ;
                    loadDocument(fileInfo.getUrl());
                }

                // 恢复白板内容
                if ( element != null ) {
                    // 转换真实数据
                    SynchElementsModel realModel = element.gainDeNormalizationShape(whiteboardView.getWidth(),whiteboardView.getHeight());
                    CanvasTransform transform = new CanvasTransform();
                    transform.setCanvasOffset(realModel.getCanvasOffset());
                    transform.setCanvasScale(realModel.getCanvasScale());
                    whiteboardView.setCurrentTransform(transform);
                    whiteboardView.restoreSnapshot(realModel.getElements());
                }

            }
        });
    }

    @Override
    public void onRoomAck(int type, int bType, int code, long toUserId) {
    }

    private void onErrorCode(int code, int type) {
        // Only type 2001 shows a toast; the code argument is not used.
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                if (type == 2001) {
                    ToastUtils.showToast(R.string.qf);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The document list returns a SynchFileInfo as JSON; it is shown and loaded locally and
        // then shared with peers.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                String json = data.getStringExtra("synch_file_info");
                if (StringUtils.isNotEmpty(json)) {

                    SynchFileInfo file = JSON.parseObject(json, SynchFileInfo.class);
                    showDocumentView();
                    currentFileInfo =file;
                    loadDocument(file.getUrl());

                    sendFileInfo(file);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Teardown order: camera, heartbeat, leave room, dispose audio, destroy WebView, stop the
        // call service. Each step has its own try, so one failure does not skip the rest.
        try {
            if (cinemaController != null) {
                cinemaController.onConnectionLost();
                cinemaController = null;
                setCameraVisible(false);
                remoteView = null;
                localView = null;
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        cancelHeartbeat();

        try {
            if (signalingClient != null) {
                signalingClient.leaveRoom(1, selfId, roomId);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        try {
            if (rtcManager != null) {
                rtcManager.disposeAll();
                rtcManager = null;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        try {
            if ( docWebView != null ) {
                docWebView.destroy();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        VideoCallService.stopCall(this);
        super.onDestroy();
    }


    /**
     * Message codes for uiHandler: a heartbeat check, and a delayed reconnect whose obj is a user
     * id.
     */
    private static final int msgCheckP2pConnection = 1234;//检查用户重连情况
    private static final int msgTryReconnect = 1235;//尝试重连

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before any code here creates or configures the document WebView.
        setWebViewDataDirectory();

        initViews();

        // "type" defaults to 1 and "target_id" to 0. A positive type without a positive target
        // ends the screen at once with a toast; type 0 needs no target.
        this.callType = getIntent().getIntExtra("type", 1);
        this.targetId = getIntent().getLongExtra("target_id", 0L);

        if (this.callType > 0 && this.targetId <= 0) {
            UiUtils.showToast(R.string.Al);
            finish();
            return;
        }

        // Call and room setup come first, then the call service, then the whiteboard as the
        // starting page.
        initCallSetup();

        VideoCallService.startCall(this);

        showWhiteboardView();



        // A "file_path" extra is shown, loaded and shared 1500 ms later, as if picked from the
        // document list.
        final String filePath = getIntent().getStringExtra("file_path") ;
        if (StringUtils.isNotEmpty(filePath)) {
            UiUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SynchFileInfo file = new SynchFileInfo();
                    file.setUrl(filePath);
                    showDocumentView();
                    currentFileInfo =file;
                    loadDocument(file.getUrl());

                    sendFileInfo(file);
                }
            }, 1500);

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each entry must be a valid Color.parseColor string; both palette rows and their buttons use
     * this list.
     */
    private final String[] colorPalette = new String[]{"#000000","#FF3B30","#4CD964","#007AFF","#5856D6","#FF2D55","#FF9500","#8E8E93","#5AC8FA"};
    /**
     * shapeTools, shapeIcons and shapeNames are parallel arrays read by index, so they must keep
     * the same length and order.
     */
    private final DrawToolType[] shapeTools = new DrawToolType[]{DrawToolType.SQUARE, DrawToolType.CIRCLE, DrawToolType.TRIANGLE, DrawToolType.PENTAGON, DrawToolType.STAR, DrawToolType.ARROW};
    private final int[] shapeIcons = new int[]{R.drawable.B1, R.drawable.u1, R.drawable.F1, R.drawable.A1, R.drawable.C1, R.drawable.t1};
    private final String[] shapeNames = new String[]{"正方形","圆形","三角形","五边形","五角星","箭头"};

    /**
     * Same rule for penTools, penIcons and penNames; getToolName also relies on the shared index.
     */
    private final DrawToolType[] penTools = new DrawToolType[]{
            DrawToolType.PENCIL, DrawToolType.PEN, DrawToolType.MARKER
    };
    private final int[] penIcons = new int[]{
            R.drawable.z1,
            R.drawable.y1,
            R.drawable.x1
    };
    private final String[] penNames = new String[]{
            "铅笔", "钢笔", "马克笔"
    };
    /**
     * Starts as pencil; updateToolLabel, updateToolSelection and updatePenButton switch on it, so
     * it must not become null.
     */
    private DrawToolType currentTool = DrawToolType.PENCIL;


}
