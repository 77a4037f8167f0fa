/*
 * Shows a web page in a WebView and connects it to the app. The page URL comes from the "url"
 * intent extra and is rewritten by DomainReplacer. initWebView runs from onCreate after
 * super.onCreate: it sets the WebView settings, attaches PageViewClient and WebChromeHandler, and
 * exposes JsBridge as "jsBridgeChannel" only when the start URL passes isTrustedUrl.
 * updateJsBridge repeats that check on each http(s) navigation and on back navigation.
 * File-chooser requests share filePathCallback and cameraImageUri with onActivityResult under
 * request code 1, while code 30 sends the page link to chosen IM contacts. Downloads and links
 * with other schemes each go through a confirmation dialog first.
 */
package com.elnovio.webview;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import format.AudioDurationFormat;
import storage.StorageUtils;
import common.UrlUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.account.WithDrawActivity;
import com.elnovio.baseflutter.BasicFlutterActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DebugLogger;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.im.chat.ImUtils;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.ShareDialog;
import app.dialog.FourButtonDialog;
import app.dialog.MessageDialog2;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.AppMarketUtils;
import app.util.StringUtils;
import app.util.LocationUtils;
import app.util.LocaleUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.FileProviderUtils;
import app.util.VideoLog;

public class WebActivity extends BasicActivity implements DownloadListener {
    /**
     * Assigned from the layout in initWebView and null before that, which is why loadPageUrl and
     * onKeyDown check it.
     */
    protected WebView webView;
    /**
     * Start URL after the domain rewrite; onReceivedError overwrites it with its normalized form,
     * so later calls to loadPageUrl load that form.
     */
    protected String url;
    /**
     * From the "urlId" extra; when it is non-empty, the custom-scheme dialog launches this package
     * directly and also offers an app-market button.
     */
    String urlId;
    /**
     * Passed as the message content when the page link is sent to IM contacts in onActivityResult
     * (request code 30).
     */
    private String shareContent;
    /**
     * Custom-scheme dialog. It is rebuilt for each link unless one is already showing, so a second
     * link never stacks a second dialog.
     */
    FourButtonDialog dialog;
    /**
     * Pending callback from onShowFileChooser; handleFileChooserResult invokes it once and then
     * clears it.
     */
    private ValueCallback filePathCallback;
    /**
     * Single-Uri file callback served by the second branch of onActivityResult for request code 1.
     */
    private ValueCallback legacyFileCallback;
    /**
     * FileProvider Uri of the file a camera app is asked to write; it is the fallback result when
     * the chooser returns RESULT_OK without a data Uri.
     */
    private Uri cameraImageUri;
    /**
     * Created once on the first download; the positive button is re-set on every download so that
     * it captures that download's arguments.
     */
    private MessageDialog2 downloadDialog;
    /**
     * Page scripts reach JsBridge through window.jsBridgeChannel, and the geolocation reply calls
     * window.jsBridgeChannel.onGeoLocation on the same name.
     */
    private final String jsBridgeChannelName = "jsBridgeChannel";
    /**
     * Read from the "share" extra in onCreate.
     */
    private boolean shareMode = false;
    /**
     * Set once the error page is loaded; from then on onKeyDown no longer steps back through web
     * history and hands the back key to super.
     */
    private boolean errorPageShown = false;
    /**
     * Returned by needTitleBar; onCreate sets it from the "needTitleBar" extra (default true)
     * before calling super.onCreate.
     */
    private boolean titleBarEnabled = true;

    /**
     * 检查自定义scheme是否可以处理
     */
    public static boolean canHandleCustomScheme(String url) {
        // Returns true for every input, so in shouldOverrideUrlLoading every non-empty,
        // non-http(s) URL leads to the open-app dialog.
        return true;
    }


    /**
     * Queues a DownloadManager request after the user confirms in onDownloadStart. Any exception,
     * for example from an unparsable URL or an unavailable public directory, is caught and shows a
     * toast, posted through UiUtils.postToMain.
     */
    private void downloadFile(String url, String contentDisposion, String mimetype) {

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));//创建请求
            request.allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件，默认不允许。
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 下载完成后显示通知栏提示
            // Together with NETWORK_WIFI below, this keeps the download from running on metered or
            // mobile networks; it waits for Wi-Fi instead.
            request.setAllowedOverMetered(false);
            // The entry stays out of the system Downloads list, but the completion notification
            // set above still appears.
            request.setVisibleInDownloadsUi(false);
            request.setAllowedOverRoaming(true);// 设置是否允许在漫游状态下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            // For example, a URL ending in "/files/report.pdf" with no content disposition gives
            // "report.pdf", saved under the public Downloads directory.
            String filename = URLUtil.guessFileName(url, contentDisposion, mimetype);// 通过Url地址和contentDisposition推测文件名
            Logger.log("fileName: " + filename);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);// 存储在外部的公开目录

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE); // 获取DownloadManager
            // The returned id is only logged and not kept, so nothing in this class can later
            // query or cancel the download.
            long downid = downloadManager.enqueue(request); // 加入下载队列,加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务、获取下载的文件等等
            Logger.log("downloadId: " + downid);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.F5);
                }
            });
        }
    }

    /**
     * From API 28 (P), several processes of one app may not share a WebView data directory. When
     * this activity runs in a process whose name differs from the package name, that process name
     * becomes the directory suffix. The call throws if a WebView was already used in this process;
     * the exception is caught and only logged as an event, so onCreate calls this before
     * initWebView.
     */
    private void applyWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!this.getPackageName().equals(processName)) {//判断不等于默认进程名称
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.logEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{cameraImageUri};
            } else {
                final String filePath = intent.getDataString();

                final ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item clipItem = clipData.getItemAt(i);
                        results[i] = clipItem.getUri();
                    }
                }

                if (filePath != null) {
                    results = new Uri[]{Uri.parse(filePath)};
                }
            }
        }

        if (results != null) {
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            Uri[] value = resultCode == Activity.RESULT_OK ? new Uri[]{cameraImageUri} : null;
            filePathCallback.onReceiveValue(value);
            filePathCallback = null;
        }
    }

    /**
     * Builds a chooser whose main entry is an image GET_CONTENT picker, with one extra entry per
     * installed camera activity. Each camera intent carries EXTRA_OUTPUT = cameraImageUri, so a
     * photo lands in a temp file named "IMG_<millis>.jpg". The chooser is started with request
     * code 1, which onActivityResult routes to the file-chooser handling.
     */
    private void openCameraChooser() {
        final File cameraPath = new File(StorageUtils.getCaptureTempDir());
        if (!cameraPath.exists()) {
            cameraPath.mkdirs();
        }
        final File captureImageFile = new File(cameraPath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        // The Uri is fixed before any camera app starts, because the result handling falls back to
        // it when the camera returns no data.
        cameraImageUri = FileProviderUtils.getUriForFile(this, captureImageFile);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            //获取包名
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // An explicit component and package per resolved activity makes each camera app a
            // separate chooser entry instead of a nested chooser.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        // EXTRA_INITIAL_INTENTS expects a Parcelable array, hence the typed toArray.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, 1);
    }

    /**
     * Turns on both cross-file access flags. initWebView sets them to false, so they only end up
     * true if this runs afterwards, for example from onWebViewReady.
     */
    protected void enableUniversalFileAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /**
     * Order matters: read and rewrite the URL, configure settings, attach the clients and the
     * bridge, set the download listener, run the onWebViewReady hook, then load. Any exception,
     * such as a missing "url" extra leaving url null so that url.contains throws, logs an event
     * and shows a toast, and the page is never loaded.
     */
    protected void initWebView() {
        try {
            Intent intent = getIntent();
            url = intent.getStringExtra("url");
            url = DomainReplacer.getInstance().rewriteToHostUrl(url);
            webView = findViewById(R.id.kv);
            // Both branches pin text zoom at 100 percent, so the system font scale does not resize
            // page text.
            if (url.contains("game=near")) {
                webView.getSettings().setTextZoom(100);
            } else {
                webView.getSettings().setTextZoom(100);
            }
            //允许js
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            if (ScreenUtil.sdkInt >= 16) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // which strict mode would block.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            //添加监听,处理webview各种回调事件
            webView.setWebViewClient(new PageViewClient());
            WebChromeHandler client = new WebChromeHandler();
            webView.setWebChromeClient(client);
            // A URL that fails to parse skips the bridge but is still loaded below; the host check
            // only guards isTrustedUrl, which parses the URL again itself.
            try {
                URL currentUrl = new URL(url);
                String host = currentUrl.getHost();
                if (host != null) {
                    if (isTrustedUrl(url)) {
                        webView.addJavascriptInterface(new JsBridge(), jsBridgeChannelName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hands file downloads started by the page to onDownloadStart in this activity.
            webView.setDownloadListener(this);
            onWebViewReady();
            loadPageUrl();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.logEvent("debug_weibview_inflate_error");
            UiUtils.showToast(R.string.Go);
        }
    }

    /**
     * True for an exact match or a subdomain that ends at a dot boundary. With domain "a.example":
     * "a.example" and "m.a.example" match, while "xa.example" does not, because the suffix tested
     * is ".a.example". An empty domain matches nothing, so an empty AppConfig.host never counts as
     * a match.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (StringUtils.isEmpty(domain)) {
            return false;
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Parses with java.net.URL; a malformed string or unknown protocol throws, and the catch turns
     * that into false. The first test compares the URL authority, which includes any port, with
     * AppConfig.host; the others compare the bare host with a fixed list of domains.
     * WebChromeHandler also uses this for geolocation and media-permission origins.
     */
    private static boolean isTrustedUrl(String url) {
        try {
            URL currentUrl = new URL(url);
            String host = currentUrl.getHost();
            return host != null && (isHostInDomain(currentUrl.getAuthority(), AppConfig.host) || isHostInDomain(host, "alpha.example") || isHostInDomain(host, "bravo.example")
                    || isHostInDomain(host, "charlie.example") || isHostInDomain(host, "delta.example") || isHostInDomain(host, "echo.example")
                    || isHostInDomain(host, "foxtrot.example") || isHostInDomain(host, "golf.example") || isHostInDomain(host, "hotel.example"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds or removes the bridge to match pageUrl. WebView applies interface changes on the next
     * page load, which is why callers run this just before a navigation proceeds.
     */
    private void updateJsBridge(WebView view, String pageUrl) {
        if (isTrustedUrl(pageUrl)) {
            view.addJavascriptInterface(new JsBridge(), jsBridgeChannelName);
        } else {
            view.removeJavascriptInterface(jsBridgeChannelName);
        }
    }

    /**
     * Does nothing when url is empty or initWebView has not yet found the WebView.
     */
    public void loadPageUrl() {
        if (StringUtils.isNotEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Hook for subclasses; it runs after the settings, clients and download listener are in place
     * and just before the first load.
     */
    protected void onWebViewReady() {
    }

    @Override
    protected int myLayoutId() {
        return R.layout.M0;
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected boolean needTitleBar() {
        // Because onCreate assigns titleBarEnabled before super.onCreate, this already returns the
        // intent's value during the base class's onCreate.
        return titleBarEnabled;
    }


    /**
     * Grants geolocation and media permissions only to origins that pass isTrustedUrl, and routes
     * file inputs to the camera-or-gallery chooser.
     */
    private class WebChromeHandler extends WebChromeClient {

        /**
         * The third argument, retain = false, means the decision is not remembered, so the next
         * request from the origin is asked again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, isTrustedUrl(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Grants every requested resource at once when the origin passes isTrustedUrl; a null or
         * other origin is denied.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (request.getOrigin() != null && isTrustedUrl(request.getOrigin().toString())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        /**
         * 加载进度回调
         *
         * @param view
         * @param newProgress
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        //For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> uploadMsg,
                                         FileChooserParams fileChooserParams) {
            filePathCallback = uploadMsg;
            openCameraChooser();
            return true;
        }
    }

    /**
     * Request code 30 is the result of the IM contact picker; request code 1 is the file chooser,
     * served by the array callback if one is pending, otherwise by the single-Uri callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30) {
            // 分享到IM的回调
            if (data != null) {
                long[] sharedIds = data.getLongArrayExtra("friends");
                // Uses the page currently shown, so the shared link follows navigation; the start
                // URL is the fallback when WebView reports none.
                String sharedUrl = webView.getUrl();
                ImUtils.sendLinkMessage(this, sharedIds, webView.getTitle(), null, StringUtils.isEmpty(sharedUrl) ? this.url : sharedUrl, shareContent);
            }
        } else if (requestCode == 1) {
            // Returns early when no callback is pending, for example if the chooser result arrives
            // twice.
            if (legacyFileCallback == null && filePathCallback == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            // The array callback takes precedence and is handled completely by
            // handleFileChooserResult; the Uri computed above is then unused.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
                return;
            }
            if (legacyFileCallback != null) {

                // A picked content Uri is turned into a file path and then into a FileProvider
                // Uri. If nothing was returned or the result was not OK, cameraImageUri is passed
                // instead.
                if (result != null) {
                    String path = FileProviderUtils.getFilePathFromUri(getApplicationContext(), result);
                    File file = new File(path);
                    result = FileProviderUtils.getUriForFile(getApplicationContext(), file);
                    legacyFileCallback.onReceiveValue(result);
                } else {
                    legacyFileCallback.onReceiveValue(cameraImageUri);
                }
                legacyFileCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reached when onKeyDown passes the back key on to super, that is, when there is no web
        // history or the error page is shown.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate so that needTitleBar returns the intent's
        // value while the base class sets up.
        this.shareMode = getIntent().getBooleanExtra("share", false);
        titleBarEnabled = getIntent().getBooleanExtra("needTitleBar", true);
        urlId = getIntent().getStringExtra("urlId");
        super.onCreate(savedInstanceState);
        // The data-directory suffix is applied before initWebView starts using the WebView.
        applyWebViewDataSuffix();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String ua, String contentDisposion, String mimetype, long contentsize) {
        Logger.log("dev----------url: " + url);
        // 不允许下载apk
        if (StringUtils.isEmpty(url) || (url.contains(".apk") && !url.contains("charlie"))) {
            return;
        }
        if (downloadDialog == null) {
            downloadDialog = new MessageDialog2(this);
            downloadDialog.setNegativeButton(R.string.j0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadDialog.dismiss();
                }
            });
            downloadDialog.setCanceledOnTouchOutside(true);
        }
        // Re-set on every call so that the button downloads this URL, not the one from the first
        // dialog.
        downloadDialog.setPositiveButton(R.string.E5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadFile(url, contentDisposion, mimetype);
                ToastUtils.showToast(R.string.J5);

            }
        });
        String showUrl = AudioDurationFormat.getFileNameFromUrl(url);
        // The name shown is cut to 20 characters; "quarterly_sales_report.pdf" (26 characters) is
        // shown as "quarterly_sales_repo".
        if (StringUtils.isNotEmpty(showUrl) && showUrl.length() > 20) {
            showUrl = showUrl.substring(0, 20);
        }
        String downloadUrlTxt = String.format(getString(R.string.R4), showUrl);
        downloadDialog.setMessageText(downloadUrlTxt);
        downloadDialog.setTitle(R.string.G5);
        downloadDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                if (!errorPageShown) {
                    WebBackForwardList history = webView.copyBackForwardList();
                    updateJsBridge(webView, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause.
        LocaleUtils.wrapContextLocale(getApplication(), false);
    }

    @Override
    protected int showedTitleBarMenuCount() {
        return 1;
    }

    /**
     * Methods exposed to page script through jsBridgeChannel. WebView calls them on its own
     * background thread, so each one that touches the WebView or requests permissions first posts
     * to webView to run on the main thread.
     */
    private class JsBridge {

        /**
         * js调用app 添加好友
         */
        @JavascriptInterface
        public void addFriend(String friendJson) {
            // Expects JSON with "id", "headicon" and "nickname". A missing "id" makes the unboxing
            // of getInteger throw, and nothing here catches it.
            JSONObject friend = JSON.parseObject(friendJson);
            ImUtils.sendAddFriendMsg(friend.getInteger("id"), friend.getString("headicon"),
                    friend.getString("nickname"),
                    ManagerContact.getInstance().getOneGroupId(),
                    new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object extraData) {
                            if (success) {
                                UiUtils.showToast(R.string.D5);
                            } else {
                                UiUtils.showToast(R.string.ad);
                            }
                        }
                    });
        }

        /**
         * js调用提现方法
         */
        @JavascriptInterface
        public void bindAlipay() {
            // Opens WithDrawActivity directly, with no arguments from the page.
            Intent intent = new Intent(WebActivity.this, WithDrawActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void doTask(String taskJson) {
        }

        @JavascriptInterface
        public void exit() {
            finish();
        }

        @JavascriptInterface
        public void needGeoLocation() {
            // js调用原生的获取当前地址
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        XXPermissions.with(WebActivity.this)
                                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                .interceptor(new PermissionRationaleInterceptor(R.string.h4))
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // With a partial grant (for example only coarse location),
                                        // it returns without calling the page back at all.
                                        if (!all) {
                                            return;
                                        }
                                        LocationUtils.getLocation(WebActivity.this, false, new LocationUtils.LocationCallback() {
                                            @Override
                                            public void onFailed() {
                                                // An empty string tells the page that no location
                                                // could be obtained; denial below sends the same
                                                // value.
                                                webView.evaluateJavascript("javascript:window.jsBridgeChannel.onGeoLocation('')", new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLocationChanged(Location location) {

                                            }

                                            @Override
                                            public void onLocationGot(Location location) {
                                                double lat = location.getLatitude();
                                                double lng = location.getLongitude();
                                                JSONObject geoObj = new JSONObject();
                                                geoObj.put("lng", lng);
                                                geoObj.put("lat", lat);
                                                // For example, lng 10.5 and lat 20.25 give
                                                // {"lng":10.5,"lat":20.25}, placed inside single
                                                // quotes, so the page receives that JSON as a
                                                // string.
                                                String geoInfo = geoObj.toJSONString();
                                                webView.evaluateJavascript("javascript:window.jsBridgeChannel.onGeoLocation('" + geoInfo + "')", new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {

                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        webView.evaluateJavascript("javascript:window.jsBridgeChannel.onGeoLocation('')", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void openUserPage(String userJson) {
            try {
                JSONObject jsonObject = JSON.parseObject(userJson);
                Intent intent = new Intent(WebActivity.this, BasicFlutterActivity.class);
                intent.putExtra("entry", "entryForHost");
                intent.putExtra("id", jsonObject.getLong("id"));
                intent.putExtra("name", jsonObject.getString("name"));
                intent.putExtra("avatar", jsonObject.getString("avatar"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendHttp(String data) {
            VideoLog.info("sale web send http request" + data);
            JSONObject dataJson = JSON.parseObject(data);
            String sendUrl = dataJson.getString("url");
            String sendMethod = dataJson.getString("method");
            String uid = dataJson.getString("uid");
            JSONObject params = dataJson.getJSONObject("data");
            // The comparison is case-sensitive: "GET", a null method, or anything other than "get"
            // takes the second branch, which adds the params one by one and calls execute(1).
            if ("get".equals(sendMethod)) {
                HashMap<String, Object> getParams = new HashMap<>();
                if (params != null && params.size() > 0) {
                    for (String key : params.keySet()) {
                        getParams.put(key, params.get(key));
                    }
                }
                ApiRequest httpReq = new ApiRequest(sendUrl, getParams).setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errmsg) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject result = new JSONObject();
                                result.put("status", errorCode);
                                result.put("message", errmsg);
                                VideoLog.error("sale web send http result " + result.toJSONString());
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(result.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoLog.info("sale web send http result" + request.getResponse());
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(String.valueOf(request.getResponse())) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }
                });
                httpReq.execute(0);
            } else {
                ApiRequest httpReq = new ApiRequest(sendUrl);
                if (params != null && params.size() > 0) {
                    for (String key : params.keySet()) {
                        httpReq.addParam(key, params.get(key));
                    }
                }
                httpReq.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errmsg) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject result = new JSONObject();
                                result.put("status", errorCode);
                                result.put("message", errmsg);
                                VideoLog.error("sale web send http result " + result.toJSONString());
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(result.toJSONString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoLog.info("sale web send http result " + request.getResponse());
                                webView.evaluateJavascript("javascript:window.http_callback_" + uid + "(" + JSON.toJSONString(String.valueOf(request.getResponse())) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }
                });
                httpReq.execute(1);
            }
        }

        /**
         * js调用app的分享方法
         *
         * @param shareUrl
         */
        @JavascriptInterface
        public void toShare(String shareUrl) {
            if (SessionManager.getInstance().getCurrentUser() != null) {
                String formatStart = String.format(getString(R.string.Uf), StringUtils.truncateByByteWidth(10, SessionManager.getInstance().getCurrentUser().getNickname()));
                ShareDialog shareDialog = new ShareDialog(WebActivity.this, getString(R.string.Sf), shareUrl, "", formatStart, getString(R.string.Tf), 8, 0L);
                shareDialog.show();
            }
        }

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public void userInfo() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SocialContact currentUser = SessionManager.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            JSONObject userJson = new JSONObject();
                            userJson.put("id", currentUser.getUserId());
                            userJson.put("nickname", currentUser.getNickname());
                            userJson.put("headicon", currentUser.getHeadIcon());
                            webView.evaluateJavascript("javascript:window.onUserInfo(" + JSON.toJSONString(userJson.toJSONString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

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

    /**
     * Intercepts "#save" resources for a local cache, shows a local error page when the start URL
     * fails, rejects SSL errors, and routes links with other schemes to the open-app dialog.
     */
    class PageViewClient extends WebViewClient {

        //开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应。
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * On API 21 and above this overload does the cache lookup. The super call here falls
         * through to the String overload below, whose sdkInt check keeps it from resolving the
         * same URL a second time.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse resp = super.shouldInterceptRequest(view, request);
            if (ScreenUtil.sdkInt >= 21 && request != null && request.getUrl() != null) {
                return resolveCachedResource(resp, request.getUrl().toString());
            }
            return resp;
        }

        /**
         * Does the cache lookup only below API 21, where WebView calls this overload alone.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resp = super.shouldInterceptRequest(view, url);
            if (ScreenUtil.sdkInt < 21) {
                return resolveCachedResource(resp, url);
            }
            return resp;
        }

        // 以"#save"结尾的资源优先从本地缓存读取，不存在时在后台下载到缓存目录
        private WebResourceResponse resolveCachedResource(WebResourceResponse resp, String url) {
            if (url == null) {
                return resp;
            }
            if (url.endsWith("#save")) {
                int index = url.lastIndexOf("/");
                if (index != -1) {
                    try {
                        String name = url.substring(index + 1, url.length() - "#save".length());
                        String type = null;
                        if (name.endsWith(".js")) {
                            type = "application/x-javascript";
                        } else if (name.endsWith(".css")) {
                            type = "text/css";
                        } else if (name.endsWith(".png")) {
                            type = "image/png";
                        } else if (name.endsWith(".ttf") | name.endsWith(".woff")) {
                            type = "application/octet-stream";
                        } else if (name.endsWith(".eot")) {
                            type = "application/octet-stream";
                        } else if (name.endsWith(".svg")) {
                            type = "image/svg+xml";
                        }
                        if (type != null) {
                            String localPath;
                            // Only image/png ends the type test here, so PNG files alone get the
                            // ".cache" suffix on disk.
                            if ("image/png".endsWith(type)) {
                                localPath = StorageUtils.getResourceDir() + "/" + name + ".cache";
                            } else {
                                localPath = StorageUtils.getResourceDir() + "/" + name;
                            }
                            File rawFile = new File(localPath);
                            if (rawFile.exists()) {
                                try {
                                    FileInputStream fin = new FileInputStream(rawFile);
                                    resp = new WebResourceResponse(type, "UTF-8", fin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UiUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        SessionHelper.getNetworkManager().downloadResource(localPath, url, null);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return resp;
        }

        /**
         * 某个资源被加载时回调
         * @param view
         * @param url
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //获取html代码接口
            view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
        }

        /**
         * 断开或者拒绝访问时回调
         *
         * @param view
         * @param errorCode
         * @param description
         * @param failingUrl
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only failures of the start page count. Both URLs are normalized, then compared
            // exactly or by UrlUtils.getBaseUrl, and the failing URL must start with "http".
            // Failed subresources or other pages keep WebView's default behaviour.
            if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(failingUrl)) {
                String urlCmp = UrlUtils.normalizeUrl(failingUrl);
                url = UrlUtils.normalizeUrl(url);
                if (urlCmp.startsWith("http") && (url.equals(urlCmp) || UrlUtils.getBaseUrl(url).equals(UrlUtils.getBaseUrl(urlCmp)))) {
                    try {
                        view.stopLoading();
                        // Clearing history and setting errorPageShown stop back navigation from
                        // returning to the failed page; the back key then falls through to super.
                        view.clearHistory();
                        view.clearCache(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    errorPageShown = true;
                    view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                }
            }
        }

        /**
         * https请求访问回调
         *
         * @param view
         * @param handler
         * @param error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling makes the load fail instead of proceeding past the certificate error.
            handler.cancel(); // 证书校验失败时拒绝加载
        }

        /**
         * 拦截页面内的跳转链接
         *
         * @param view
         * @param url
         * @return
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 这里是监听网页中通过链接打开应用方式调用的三方业务应用，schema:appidxxx://

            Logger.log("dev----------url: " + url);

            // An empty URL is blocked rather than loaded.
            if (StringUtils.isEmpty(url)) {
                return true;
            }

            // WebView loads http(s) links itself; the bridge is updated first so the new page has
            // or lacks it according to isTrustedUrl.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                updateJsBridge(view, url);
                return false;
            }

            // Any other scheme is never loaded by WebView. The method returns true right after
            // posting the dialog, and the app launch happens later, only if the user taps the
            // positive button.
            if (canHandleCustomScheme(url)) {
                try {
                    UiUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // A dialog that is already showing is kept, so repeated links do not
                            // stack dialogs. Otherwise a new one is built, so its listeners
                            // capture the latest url.
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new FourButtonDialog(WebActivity.this);
                                dialog.setPositiveText("直接打开该APP");
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {

                                            // With a non-empty urlId, the package's launch intent
                                            // is used. If that package is not installed the intent
                                            // is null, startActivity throws, and the catch below
                                            // shows the failure toast.
                                            if (StringUtils.isNotEmpty(urlId)) {
                                                Intent intent = getPackageManager().getLaunchIntentForPackage(urlId);
                                                startActivity(intent);
                                            } else {
                                                // url为其他的本地app跳转协议
                                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                                intent.addCategory("android.intent.category.BROWSABLE");
                                                intent.setComponent(null);
                                                // 设置intent的Selector属性
                                                intent.setSelector(null);

                                                // An empty query result means no installed app can
                                                // open the link, so the toast is shown before any
                                                // launch is attempted.
                                                List infoList = getPackageManager().queryIntentActivities(intent, 0);
                                                if (infoList.size() <= 0) {
                                                    UiUtils.showToast("开启APP失败！");
                                                    return;
                                                }

                                                // Request code -1 means no result is expected; false
                                                // means the target could not be started.
                                                if (!startActivityIfNeeded(intent, -1)) {
                                                    UiUtils.showToast("开启APP失败！");
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            UiUtils.showToast("开启APP失败！");
                                        }

                                    }
                                });
                                // The app-market button is added only when a package id is known.
                                if (StringUtils.isNotEmpty(urlId)) {
                                    dialog.setNeutralText("从应用商店打开");
                                    dialog.setNeutralListener((dialog, which) -> {
                                        if (!AppMarketUtils.getInstance().jumpToAppMarket(WebActivity.this, urlId)) {
                                            UiUtils.showToast("应用商店开启失败！");
                                        }
                                    });
                                }
                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WebActivity.this.dialog.dismiss();
                                    }
                                });
                                dialog.setCanceledOnTouchOutside(true);
                            }
                            if (!dialog.isShowing()) {
                                dialog.setMessage(R.string.C5);
                                dialog.setTitle(R.string.B5);
                                dialog.show();
                            }
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 不处理的scheme直接拦截，不交给WebView加载
                return true;
            }


            // Reached only if posting the dialog throws; WebView then tries to load the URL
            // itself.
            return false;  //作为加载新页面方式
        }
    }

}
