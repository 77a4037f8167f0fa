/*
 * Loads a URL passed in the Intent into a full-screen WebView and lets the page call native
 * features through a JavaScript bridge. onCreate sets a per-process WebView data directory first,
 * then initWebView applies the settings, installs the clients and the bridge, writes the session
 * cookie and loads the page. The page gets answers through global functions it defines:
 * window.http_callback_<uid>, onUserInfo, onCertify, onWall and onBack. webView, pageUrl and the
 * two load flags are shared between the activity, the WebView client and the bridge. Bridge
 * methods that start screens with request codes 1, 101 or 201 are answered later in
 * onActivityResult.
 */
package com.elnovio.saleacty;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.WithDrawActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.VideoCallManager;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.CinemaChatWallActivity;
import com.elnovio.room.playroom.PlayWallActivity;
import com.elnovio.setting.verify.StudentVerifyActivity;
import com.elnovio.synchwall.SSPublishActivity;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import manager.AppManager;
import app.dialog.ShareDialog;
import common.UrlUtils;
import app.messaging.DeviceSecurity;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import java.util.HashMap;
import java.util.Set;

public class ActWebActivity extends BasicActivity {

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.X;
    }


    /**
     * js交互通道名
     */
    private final String bridgeName = "jsBridgeChannel";
    /**
     * Stays null if initWebView fails before the lookup, which is why most callbacks check it
     * before posting.
     */
    private WebView webView;
    /**
     * Start URL after domain rewriting. It is the cookie target, the reference host for link
     * handling, and onReceivedError overwrites it with its normalized form.
     */
    private String pageUrl;
    /**
     * Set by any reported load error, including errors from subresources.
     */
    private boolean loadFailed;
    /**
     * Set in onPageFinished only if no error was reported first. onBackPressed reads it to decide
     * whether the page handles back.
     */
    private boolean loadSucceeded;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            if (webView != null) {
                // Posting defers the script until the current callback returns. Its return value
                // is ignored.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        final String userInfo = JSON.toJSONString(SessionManager.getInstance().getCurrentUser());
                        webView.evaluateJavascript("javascript:window.onCertify()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            }
        } else if (requestCode == 101 && resultCode == 1) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onWall()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            }
        } else if (requestCode == 201 && resultCode == 1) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onWall()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful load, back is handed to the page's window.onBack and the activity is
        // not finished here. The page must call the bridge's exit() to close it. Before a load
        // finishes, or after an error, the default back action runs.
        if (loadSucceeded) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:window.onBack()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().start();
        DeviceSecurity.getInstance().appendLog(8, 1);
        // The data directory suffix must be applied before any WebView is created in this process,
        // so this runs before initWebView. If it is too late the platform throws, and the catch
        // below only logs it.
        applyProcessDataSuffix();
        initWebView();
    }


    /**
     * 避免 WebView 多进程 data 目录冲突
     */
    private void applyProcessDataSuffix() {
        // Application.getProcessName and WebView.setDataDirectorySuffix both exist only from API
        // 28, hence the gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String procName = Application.getProcessName();
            boolean isMainProcess = getPackageName().equals(procName);
            // The main process keeps the default directory. Each other process gets a suffix equal
            // to its own process name, so two processes never share one WebView data directory.
            if (!isMainProcess) {
                try {
                    WebView.setDataDirectorySuffix(procName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLogger.logEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    private void enableThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        // Third-party cookies are off by default from API 21. Enabling them lets frames from other
        // domains inside this page keep their cookies.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * 同步cookie到系统webview
     */
    private void syncWebCookies() {
        try {
            // createInstance must precede CookieSyncManager.getInstance() below. On newer
            // platforms the manager syncs by itself and these calls are kept for older ones.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (ScreenUtil.apiLevel >= 21) {
                enableThirdPartyCookies(cookieManager, webView);
            }
            // Every stored cookie is wiped first, so the page starts with only the session cookie
            // written next. The domain and path=/ attributes make it sent for every path on
            // AppConfig.host. For example, a cookie value k=v is stored as
            // k=v;domain=<host>;path=/.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(pageUrl, SessionHelper.getCookie() + ";domain=" + AppConfig.host + ";path=/");
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            // On failure the page still loads, just without the session cookie.
            ex.printStackTrace();
        }
    }


    /**
     * Turns on both file-URL cross-origin flags that initWebView switches off, for the given
     * WebView.
     */
    protected void allowFileUrlAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /**
     * 初始化 WebView
     */
    protected void initWebView() {
        try {
            pageUrl = getIntent().getStringExtra("url");
            // The raw url extra is rewritten by DomainReplacer before use, so every later host
            // comparison uses the rewritten host.
            pageUrl = DomainReplacer.getInstance().rewriteToHostUrl(pageUrl);
            webView = (WebView) findViewById(R.id.ch);
            // Scripts and DOM storage are needed for the bridge and for the page's own state.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            // These two settings exist only from API 16.
            if (ScreenUtil.apiLevel >= 16) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            // Compatibility mode lets the WebView decide which insecure subresources may load on a
            // secure page, instead of blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setWebViewClient(new PageWebViewClient());
            webView.setWebChromeClient(new PageChromeClient());
            // Must run after webView is assigned and before loadUrl. A JavaScript interface only
            // becomes visible to pages loaded after it is added, and the cookie has to be in place
            // for the first request.
            configureWebView();
            webView.loadUrl(pageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLogger.logEvent("debug_weibview_inflate_error");
            UiUtils.showMessage(R.string.Go);
        }
    }

    /**
     * 配置 webview
     */
    protected void configureWebView() {
        if (webView != null) {
            // Exposes JsBridge to the page as window.jsBridgeChannel. Only methods marked
            // @JavascriptInterface are callable, and they run on a WebView background thread
            // rather than the UI thread.
            webView.addJavascriptInterface(new JsBridge(), bridgeName);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Relies on pageUrl and webView both being set by initWebView beforehand.
            syncWebCookies();
        }
    }


    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            String host = UrlUtils.extractHost(url);
            if (host == null || !host.equals(UrlUtils.extractHost(pageUrl))) {
                try {
                    // If no app can handle the link, the exception is swallowed and the click does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed load, so the flag guards against marking an
            // error page as a success.
            if (!loadFailed) {
                loadSucceeded = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Set before any filtering, so even an ignored subresource failure keeps back handling
            // on the native side.
            loadFailed = true;
            //子资源加载失败也会回调这里，只有失败地址与主页面地址或域名一致时才显示错误页
            if (StringUtils.isNotEmpty(pageUrl) && StringUtils.isNotEmpty(failingUrl)) {
                String url1 = UrlUtils.normalizeUrl(failingUrl);
                // Both URLs are normalized before comparing, and pageUrl keeps the normalized form
                // for later calls.
                pageUrl = UrlUtils.normalizeUrl(pageUrl);
                // Failures whose normalized URL does not start with http are left alone.
                if (url1.startsWith("http")) {
                    if (!pageUrl.equals(url1)) {
                        if (!UrlUtils.extractHost(pageUrl).equals(UrlUtils.extractHost(url1))) {
                            return;
                        }
                    }
                    try {
                        view.stopLoading();
                        // History is cleared so back cannot return to the failed page.
                        // clearCache(false) drops the memory cache but keeps disk files.
                        view.clearHistory();
                        view.clearCache(false);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // Replaces the content with the app's built-in error HTML.
                    view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error aborts that load.
            handler.cancel();
        }
    }

    /**
     * Has no overrides, so default WebChromeClient handling applies.
     */
    private class PageChromeClient extends WebChromeClient {


    }

    /**
     * Methods the page calls through window.jsBridgeChannel. They run off the UI thread, so
     * anything touching webView is posted to it.
     */
    private class JsBridge {
        @JavascriptInterface
        public void sendHttp(String args) {
            VideoLog.info("sale web send http request" + args);
            JSONObject json = JSON.parseObject(args);
            String uid = json.getString("uid");
            String url = json.getString("url");
            JSONObject data = json.getJSONObject("data");
            String method = json.getString("method");
            boolean isGet = "get".equals(method);
            if (isGet) {
                HashMap<String, Object> params = new HashMap<>();
                // Each top-level key in data becomes one query parameter. Null or empty data sends
                // none.
                if (data != null && data.size() > 0) {
                    Set<String> keys = data.keySet();
                    for (String key : keys) {
                        params.put(key, data.get(key));
                    }
                }
                new ApiRequest(url, params).setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(final ApiRequest request) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoLog.info("sale web send http result" + request.getResponseBody());
                                // Encoding the body String with toJSONString turns it into a
                                // quoted, escaped JS string literal, so the page receives the raw
                                // body as a single string argument.
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(request.getResponseBody()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFailed(ApiRequest request, final int state, final String message) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                json.put("status", state);
                                json.put("message", message);
                                VideoLog.error("sale web send http result " + json.toJSONString());
                                // The {status, message} object is serialized and then encoded
                                // again as a string literal, so the callback receives JSON text it
                                // must parse itself.
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(json.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                    }
                }).setMethod(0);
            } else {
                ApiRequest request = new ApiRequest(url);
                // For POST, each key in data is added to the request with addParam.
                if (data != null && data.size() > 0) {
                    Set<String> keys = data.keySet();
                    for (String key : keys) {
                        request.addParam(key, data.get(key));
                    }
                }
                request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFinished(final ApiRequest req) {
                        // Successful POSTs to these exact relative paths add a device-security log
                        // entry with a per-path code. The comparison is on the url string as the
                        // page sent it, so a leading slash or an absolute URL won't match. The
                        // entry is written whatever the response body says.
                        if ("api/marketing/draw_invite_reward".equals(url)) {
                            DeviceSecurity.getInstance().appendLog(1, 1);
                        } else if ("api/marketing/with_draw".equals(url)) {
                            DeviceSecurity.getInstance().appendLog(2, 1);
                        } else if ("api/marketing/bind_inviter".equals(url)) {
                            DeviceSecurity.getInstance().appendLog(4, 1);
                        } else if ("api/marketing/sign_up".equals(url)) {
                            DeviceSecurity.getInstance().appendLog(6, 1);
                        } else if ("api/marketing/sign".equals(url)) {
                            DeviceSecurity.getInstance().appendLog(7, 1);
                        }
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoLog.info("sale web send http result " + req.getResponseBody());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(req.getResponseBody()) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void requestFailed(ApiRequest request, final int state, final String message) {
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject json = new JSONObject();
                                    json.put("status", state);
                                    json.put("message", message);
                                    VideoLog.error("sale web send http result " + json.toJSONString());
                                    webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(json.toJSONString()) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });
                        }
                    }
                }).setMethod(1);
            }
        }

        @JavascriptInterface
        public void bindAlipay() {
            // Opens WithDrawActivity without waiting for a result. The page is not notified when
            // it closes.
            startActivity(new Intent(ActWebActivity.this, WithDrawActivity.class));
        }

        @JavascriptInterface
        public void doTask(String task) {
            // "video" opens the publish screen. "synch" and "wall" open the wall screen with code
            // 101, unless a call is in progress, in which case only a toast is shown. "game" opens
            // code 201. Any other task is ignored.
            if ("video".equals(task)) {
                startActivity(new Intent(ActWebActivity.this, SSPublishActivity.class));
            } else if ("synch".equals(task) || "wall".equals(task)) {
                if (VideoCallManager.isBusy()) {
                    ToastUtils.showToast("你正在通话中，请结束后再上墙！");
                } else {
                    startActivityForResult(new Intent(ActWebActivity.this, CinemaChatWallActivity.class), 101);
                }
            } else if ("game".equals(task)) {
                startActivityForResult(new Intent(ActWebActivity.this, PlayWallActivity.class), 201);
            }

        }

        @JavascriptInterface
        public void addFriend(String data) {
            // data carries id, headicon and nickname. A missing id makes unboxing to int throw.
            // The request goes to the group id from ManagerContact, and the outcome is shown only
            // as a native message, not sent back to the page.
            JSONObject json = JSON.parseObject(data);
            int id = json.getInteger("id");
            String headicon = json.getString("headicon");
            String nickname = json.getString("nickname");
            ImUtils.sendAddFriendMsg(id, headicon, nickname, ManagerContact.getInstance().getOneGroupId(), new SessionHelper.ResultCallback() {
                @Override
                public void onResult(boolean isOk, Object errMsg) {
                    if (isOk) {
                        UiUtils.showMessage(R.string.D5);
                    } else {
                        UiUtils.showMessage(R.string.ad);
                    }
                }
            });
        }

        @JavascriptInterface
        public void buttonTrigger(String message) {
            // Only logged; no native action follows.
            VideoLog.info("sale web send buttonTrigger " + message);
        }

        @JavascriptInterface
        public void userInfo() {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
                            // With no signed-in user, no reply is sent and onUserInfo is never
                            // called. Otherwise id, nickname and headicon go to window.onUserInfo
                            // as a JSON string literal.
                            if (currentUser != null) {
                                JSONObject json = new JSONObject();
                                json.put("id", currentUser.getUserId());
                                json.put("nickname", currentUser.getNickname());
                                json.put("headicon", currentUser.getHeadIcon());
                                webView.evaluateJavascript("javascript:window.onUserInfo(" + JSON.toJSONString(json.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void toShare(String url) {
            // Does nothing if no user is signed in. The nickname is cut to a byte width of 10
            // before it is formatted into the share text, and the url comes straight from the
            // page.
            if (SessionManager.getInstance().getCurrentUser() != null) {
                String paramName = StringUtils.truncateByByteWidth(10, SessionManager.getInstance().getCurrentUser().getNickname());
                String content = String.format(getString(R.string.Uf), paramName);
                new ShareDialog(ActWebActivity.this,
                        getString(R.string.Sf),
                        url,
                        "",
                        content,
                        getString(R.string.Tf), 8, 0L).show();
            }
        }

        @JavascriptInterface
        public void exit() {
            // The page's way to close the activity, since back is handed to it after a successful
            // load.
            finish();
        }

        @JavascriptInterface
        public void toCertify(int accountVerify) {
            // accountVerify is passed on as the "aid" extra. Request code 1 makes a successful
            // result call window.onCertify.
            startActivityForResult(new Intent(ActWebActivity.this, StudentVerifyActivity.class).putExtra("aid", accountVerify), 1);
        }
    }
}
