/*
 * Hosts an in-app browser panel with a URL/search box, a WebView with back, home, close, copy-link
 * and bookmark controls, and a list of saved bookmarks. Typed text, bookmark taps and the home
 * button all set currentUrl and then call loadCurrentUrl, which shows the WebView and its page
 * controls. Close and back hide them again. The WebView is configured in onCreateView after
 * initView has bound the views. Its chrome client answers permission and file-chooser requests,
 * and its view client keeps navigation to http(s), drops ad requests, cancels SSL errors and swaps
 * in an error page. The bookmark list is reloaded from MusicFavorites after every add or remove,
 * the list/grid margin choice persists in an ImDbOpera setting, and hosts learn the panel should
 * close through OnPanelHideListener.
 */
package com.elnovio.room.music;

import common.UrlUtils;

import storage.StorageUtils;

import logging.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.adapter.VideoNetworkAdapter;
import com.elnovio.room.model.UrlFavorModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.SessionHelper;

import app.dialog.InputDialog;
import app.dialog.TutorialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AdBlockHelper;
import app.util.DialogHelper;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * Registers itself as the WebView's download listener. Its View.OnClickListener method is empty,
 * because each control gets its own listener in initView.
 */
public class NetworkVideoFragment extends Fragment implements View.OnClickListener, DownloadListener {

    private View rootView;
    private Activity activity;

    private TextView closeButton;
    private EditText urlEditText;

    private TextView backButton,homeButton;

    /**
     * Shared by the control handlers and both client classes. It is null until initView binds it,
     * which is why several handlers check it before use.
     */
    protected WebView webView;
    /**
     * Address the next loadCurrentUrl call opens. The search box, go button, bookmarks and home
     * button write it, and onReceivedError rewrites it in normalized form.
     */
    protected String currentUrl;

    private ImageView courseButton;
    private RelativeLayout panelLayout;
    private LayoutInflater inflater;
    private ImageView searchGoButton;

    private ListView favorListView;
    private TextView emptyTipView;

    private VideoNetworkAdapter favorAdapter;

    protected InputMethodManager inputMethodManager;
    private LinearLayout favorLayout;
    private LinearLayout copyUrlLayout;
    private OnPanelHideListener panelListener;

    private RelativeLayout topLayout;
    private LinearLayout layoutTypeLayout;
    /**
     * Picks the top margin in updateListLayoutMargins: true gives 80dp and false gives 210dp. It
     * is stored in the music_network_layout_type setting as 1 or 0.
     */
    private boolean isListLayout = false;

    private TutorialDialog courseDialog;

    /**
     * Set to true once a failed main-page load has been replaced with the not-found HTML.
     */
    private boolean loadFailed =false;

    /**
     * Holds the callback from the most recent file-chooser request made by the page.
     */
    private ValueCallback fileCallback;

    /**
     * Turns free text into a search-results URL with the keyword percent-encoded. For example,
     * "cat videos" becomes ...s?word=cat%20videos, while null or empty text gives the search
     * site's start page.
     */
    private String buildSearchUrl(String keyword) {
        return !StringUtils.isEmpty(keyword) ? String.format("http://www.baidu.com/s?word=%s", Uri.encode(keyword)) : "http://www.baidu.com/";
    }

    /**
     * Caches the host activity, the input method manager and the inflater. The activity falls back
     * to getActivity() when the context is not itself an Activity. The keyboard-hiding code in
     * every handler relies on inputMethodManager being set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            this.activity = this.getActivity();
        }
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is made clickable so taps on empty parts of the panel are consumed rather than
        // reaching views beneath it.
        this.rootView = inflater.inflate(R.layout.h2, container, false);
        this.rootView.setClickable(true);
        setupWebViewDataDirectory();

        // Order matters here: initView binds the webView field, and configureWebView then reads
        // it. Reversing these two calls would configure a null view.
        this.initView(this.rootView);
        this.onViewReady(this.rootView);
        this.configureWebView();
        Log.d("sloth-->","onCreateView NetWorkVideoFragment");
        return this.rootView;
    }

    // WebView data directories must differ per process
    private void setupWebViewDataDirectory() {
        // Data-directory suffixes exist only from API 28. The main process, whose name equals the
        // package name, keeps the default directory. Any other process uses its own process name
        // as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String pd = Application.getProcessName();
            if (getActivity().getPackageName().equals(pd)) return;
            // A failure here is printed and reported as an event, and setup continues with the
            // default directory.
            try {
                WebView.setDataDirectorySuffix(pd);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.logEvent("debug_weibview_activity_set_error");
            }
        }
    }

    private void onViewReady(View view) {
    }

    /**
     * Moves topLayout down 80dp in list mode or 210dp otherwise, converting dp to pixels. It does
     * nothing until topLayout has been bound.
     */
    private void updateListLayoutMargins() {
        if (topLayout != null) {
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topLayoutParams.setMargins(0, UiUtils.dpToPx(isListLayout ? 80 : 210), 0, 0);
            topLayout.setLayoutParams(topLayoutParams);
        }
    }

    /**
     * Binds every control and wires its handler. It must run before configureWebView and
     * loadCurrentUrl, which read the fields assigned here.
     */
    private void initView(final View view) {
        this.closeButton = view.findViewById(R.id.Se);
        // Close works in two stages. While a page is showing, a tap blanks and hides the WebView
        // and its page controls. A tap with no page showing asks the host to hide the whole panel.
        this.closeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    // Replacing the page with empty HTML stops its content from running while the
                    // view is hidden.
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    webView.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    copyUrlLayout.setVisibility(View.GONE);
                    favorLayout.setVisibility(View.GONE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } else {
                    // With no listener set, this tap does nothing at all.
                    if (panelListener != null) {
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        panelListener.onPanelHide();
                    }
                }
            }
        });

        this.backButton = view.findViewById(R.id.Re);
        // Steps back through WebView history while there is any. At the first page it hides the
        // WebView and page controls like close does, but without blanking the page.
        this.backButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    copyUrlLayout.setVisibility(View.GONE);
                    favorLayout.setVisibility(View.GONE);
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        this.emptyTipView = view.findViewById(R.id.Qt);
        this.favorListView = view.findViewById(R.id.Pt);
        this.favorAdapter = new VideoNetworkAdapter(this.activity,this.favorListView);
        // A bookmark tap opens its saved URL. A removal deletes it from MusicFavorites and then
        // refreshes the tip text and the adapter from a fresh load.
        this.favorAdapter.setItemListener(new VideoNetworkAdapter.ItemActionListener() {
            @Override
            public void onItemClick(UrlFavorModel favorItem) {
                currentUrl = favorItem.getUrl();
                loadCurrentUrl();
            }

            @Override
            public void onItemRemove(UrlFavorModel favorItem) {
                MusicFavorites.removeFavorite(favorItem);
                // The tip text is cleared when no bookmarks remain and set to the Z2 string
                // otherwise. The same rule runs on first fill and after each add.
                if (MusicFavorites.loadFavorites() == null || MusicFavorites.loadFavorites().isEmpty()) {
                    emptyTipView.setText("");
                } else {
                    emptyTipView.setText(R.string.Z2);
                }
                favorAdapter.setFavorites(MusicFavorites.loadFavorites());
            }
        });

        if (MusicFavorites.loadFavorites() == null || MusicFavorites.loadFavorites().isEmpty()) {
            emptyTipView.setText("");
        } else {
            emptyTipView.setText(R.string.Z2);
        }

        // Initial fill of the list from the stored bookmarks, done before the adapter is attached
        // to the ListView.
        this.favorAdapter.setFavorites(MusicFavorites.loadFavorites());
        this.favorListView.setAdapter(this.favorAdapter);
        this.favorLayout = view.findViewById(R.id.Sf);
        this.copyUrlLayout = view.findViewById(R.id.Tf);

        // 添加切换布局按钮的初始化
        layoutTypeLayout = view.findViewById(R.id.Uf);
        topLayout = view.findViewById(R.id.Ue);

        // 初始化布局样式，从数据库读取保存的设置
        isListLayout = ImDbOpera.getInstance().getBooleaSetting("music_network_layout_type") == 1;
        // Applies the stored choice straight away. A stored value of 1 means list mode, and any
        // other value gives the 210dp margin.
        updateListLayoutMargins();


        // 添加切换布局按钮的点击事件
        layoutTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, saves it, then re-applies the margin, so the choice also holds
                // the next time this fragment is created.
                isListLayout = !isListLayout;
                // 保存布局类型设置
                ImDbOpera.getInstance().updateBooleaSetting("music_network_layout_type", isListLayout ? 1 : 0);
                updateListLayoutMargins();
            }
        });

        this.copyUrlLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Copies the WebView's current address as a plain-text clip with an empty label.
                // After in-page navigation this address can differ from currentUrl.
                ClipboardManager clipboardManager = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", webView.getUrl());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.show(R.string.r5);
            }
        });

        this.favorLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Acts only while a page with a non-empty URL is showing; otherwise the tap is
                // ignored.
                if (webView != null && webView.getVisibility() == View.VISIBLE && StringUtils.isNotEmpty(webView.getUrl())) {
                    DebugLogger.logEvent("cinema_network_add_favorites");
                    int favoritesCount = MusicFavorites.getFavoriteCount();
                    // Non-members stop at 6 bookmarks and get a membership prompt formatted with 6
                    // and 40; members stop at 40. For example, a count of 6 without VIP gives the
                    // prompt, 40 with VIP gives a toast, and 5 opens the naming dialog.
                    if (favoritesCount >= 6 && !SessionManager.getInstance().isVip()) {
                        // VIP用户显示更高上限，普通用户显示基础上限
                        DebugLogger.logEvent("cinema_network_add_favo_over_vip");
                        DialogHelper.showVipDialog(getActivity(),String.format(getString(R.string.I0),6,40));
                    } else if (favoritesCount >= 40) {
                        // VIP用户也有上限，显示提示
                        UiUtils.showToast(R.string.a3);
                        DebugLogger.logEvent("cinema_network_favo_over");
                    } else {
                        // The naming dialog is prefilled with the page title, and its confirm
                        // listener below builds and saves the bookmark.
                        DialogHelper.showSingleLineDialog(getActivity(), getString(R.string.b3), webView.getTitle(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputDialog idia = ((InputDialog) dialog);

                                // The default name is the page title. When the page has no title,
                                // it is a fixed string followed by the current epoch milliseconds.
                                String text = webView.getTitle();
                                if (StringUtils.isEmpty(webView.getTitle())) {
                                    text = getString(R.string.c3) + System.currentTimeMillis();
                                } else {
                                    text = webView.getTitle();
                                }

                                // Any text from the dialog replaces the default after
                                // normalization. If normalizing leaves nothing, a toast appears
                                // and the method returns before dismiss, so the dialog stays open
                                // for another try.
                                if (idia.getText() != null) {
                                    text = UrlUtils.normalize(idia.getText().toString());
                                    if (StringUtils.isEmpty(text)) {
                                        ToastUtils.show(R.string.h9);
                                        return;
                                    }
                                }

                                if (StringUtils.isNotEmpty(text)) {
                                    // Names are capped at 20 characters; a 26-character title
                                    // keeps only its first 20.
                                    if (text.length() > 20) {
                                        text = text.substring(0, 20);
                                    }
                                }

                                // Saves the WebView's current address rather than currentUrl, so
                                // the bookmark points at the page actually on screen.
                                MusicFavorites.addFavorite(new UrlFavorModel(text, webView.getUrl()));
                                if (MusicFavorites.loadFavorites() == null || MusicFavorites.loadFavorites().isEmpty()) {
                                    emptyTipView.setText("");
                                } else {
                                    emptyTipView.setText(R.string.Z2);
                                }
                                favorAdapter.setFavorites(MusicFavorites.loadFavorites());
                                ToastUtils.show(R.string.Xb);

                                DebugLogger.logEvent("cinema_network_add_favorites_success");
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        this.courseButton = view.findViewById(R.id.Te);
        // Opens the tutorial dialog that showCourseDialog builds lazily.
        this.courseButton.setOnClickListener((View v) -> this.showCourseDialog());

        this.panelLayout = view.findViewById(R.id.Yf);
        // A tap on the panel background hides the keyboard and asks the host to close the panel,
        // the same as the second stage of close.
        this.panelLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (panelListener != null) {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    panelListener.onPanelHide();
                }
            }
        });

        this.urlEditText = view.findViewById(R.id.ag);
        this.urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to action ids 4 and 0 or an Enter key. Only text starting with http: or
                // https: (case-sensitive) is opened as typed; anything else becomes a search, so
                // "example.com" is searched rather than opened.
                if ((actionId == 4) || (actionId == 0) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (urlEditText.getEditableText() != null) {
                        final String keyword = urlEditText.getEditableText().toString();
                        if (keyword.startsWith("http:") || keyword.startsWith("https:")) {
                            currentUrl = keyword;
                            DebugLogger.logEvent("cinema_network_do_url");
                        } else {
                            currentUrl = buildSearchUrl(keyword);
                            DebugLogger.logEvent("cinema_network_do_search");
                        }
                    }

                    // When the box has no editable text, currentUrl is unchanged and the previous
                    // address is loaded again. Returning true consumes the action.
                    loadCurrentUrl();
                    return true;
                }
                return false;
            }
        });

        this.searchGoButton = view.findViewById(R.id.Zf);
        // Uses the same open-or-search rule as the keyboard action above, so both entry points
        // behave alike.
        this.searchGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (urlEditText.getEditableText() != null) {
                    final String keyword = urlEditText.getEditableText().toString();
                    if (keyword.startsWith("http:") || keyword.startsWith("https:")) {
                        currentUrl = keyword;
                        DebugLogger.logEvent("cinema_network_do_url");
                    } else {
                        currentUrl = buildSearchUrl(keyword);
                        DebugLogger.logEvent("cinema_network_do_search");
                    }
                }

                loadCurrentUrl();
            }
        });

        // Bound here but configured only later, in configureWebView.
        this.webView = view.findViewById(R.id.Vf);

        this.homeButton = view.findViewById(R.id.ju);
        this.homeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Opens a search for the fixed h3 string through the usual loadCurrentUrl path.
                currentUrl = buildSearchUrl(getString(R.string.h3));
                loadCurrentUrl();
            }
        });
    }

    protected void enableUniversalFileAccess(WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /**
     * Applies settings, clients, cookies and the download listener in one try block. Any
     * exception, a null webView included, is printed, logged as an event and shown as a toast, and
     * the settings after the failing call are not applied.
     */
    protected void configureWebView() {
        try {
            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            this.webView.getSettings().setDisplayZoomControls(false);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setAllowContentAccess(true);
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            // Cross-origin reads from file: pages are switched off on API 16 and above, while
            // plain file and content access stays on.
            if(ScreenUtil.sdkInt>=16){
                this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // instead of blocking all mixed content.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            this.webView.setWebViewClient(new CustomWebViewClient());
            this.webView.setWebChromeClient(new CustomWebChromeClient());

            CookieManager cookieManager =CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are set per WebView; the global setAcceptCookie call above does
            // not turn them on.
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
            this.webView.setDownloadListener(this);
        }catch (Exception e){
            e.printStackTrace();
            DebugLogger.logEvent("debug_weibview_inflate_error");
            UiUtils.showToast(R.string.Go);
        }

    }

   @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
       Logger.log("sloth----------url: " + url);

       //网页中的某个点击下载事件会回调这里

   }
    /**
     * Does nothing when currentUrl is empty or the WebView is unbound. Otherwise it makes the
     * WebView visible, loads the address and shows the back, copy and bookmark controls, which
     * close and back hide again.
     */
    public void loadCurrentUrl() {
        if (StringUtils.isNotEmpty(this.currentUrl) && this.webView != null) {
            this.webView.setVisibility(View.VISIBLE);
            this.webView.loadUrl(this.currentUrl);

            this.backButton.setVisibility(View.VISIBLE);
            this.copyUrlLayout.setVisibility(View.VISIBLE);
            this.favorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Until a listener is set, panel-background taps and close with no page showing have no
     * effect.
     */
    public void setPanelListener(OnPanelHideListener listener) {
        this.panelListener = listener;
    }

    /**
     * Builds the three-item tutorial dialog on the first call and reuses the same instance on
     * later calls. Both of its buttons only dismiss it.
     */
    public void showCourseDialog() {
        DebugLogger.logEvent("cinema_network_course");
        if (this.courseDialog == null) {
            this.courseDialog = new TutorialDialog(getActivity());
            this.courseDialog.setTitle(R.string.pc);

            ArrayList items = new ArrayList();
            items.add(this.getString(R.string.qc));
            items.add(this.getString(R.string.sc));
            items.add(this.getString(R.string.tc));

            this.courseDialog.setItems(items);
            this.courseDialog.setPositiveText(R.string.Yc);
            this.courseDialog.setNegativeListener((dialog, which) -> dialog.dismiss());
            this.courseDialog.setPositiveListener((dialog, which) -> dialog.dismiss());
        }

        this.courseDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.webView != null) {
                this.webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Implemented by the host to close the whole panel. It is always called after the keyboard has
     * been hidden.
     */
    public interface OnPanelHideListener {
        void onPanelHide();
    }

    /**
     * JavaScript alerts, confirms and prompts fall through to the default WebChromeClient
     * handling.
     */
    private class CustomWebChromeClient extends WebChromeClient {
       @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
           return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

       @Override
       public void onProgressChanged(WebView view, int newProgress) {
       }

       @Override
       public void onReceivedTitle(WebView view, String title) {
           super.onReceivedTitle(view, title);
       }
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            fileCallback = filePathCallback;
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            Activity host = getActivity();
            if (host == null || host.isFinishing()) {
                request.deny();
                return;
            }
            new AlertDialog.Builder(host)
                    .setMessage(request.getOrigin() + "\n" + TextUtils.join("\n", request.getResources()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request.grant(request.getResources()))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> request.deny())
                    .setOnCancelListener(dialog -> request.deny())
                    .show();
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        // remembers per URL whether it was recognised as an ad
        private Map resultCache;

        public CustomWebViewClient() {
            // A concurrent map is used because WebView calls shouldInterceptRequest on background
            // threads. Keys are lower-cased URLs and values are Boolean results.
            this.resultCache = new ConcurrentHashMap();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("sloth----------url: " + url);
            if (StringUtils.isEmpty(url)) {
                return true;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            return true;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page with a certificate error; there is no
            // path that proceeds.
            handler.cancel();
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(StringUtils.isNotEmpty(currentUrl)&&StringUtils.isNotEmpty(failingUrl)){
                String failedUrl = UrlUtils.normalize(failingUrl);
                currentUrl = UrlUtils.normalize(currentUrl);
                if(failedUrl.startsWith("http")&&(currentUrl.equals(failedUrl)||UrlUtils.compareKey(currentUrl).equals(UrlUtils.compareKey(failedUrl)))){
                    try{
                        // Stops the failed load and clears history and the in-memory cache (false
                        // keeps disk files), so back cannot return to the failed page. The
                        // not-found HTML is shown after that.
                        view.stopLoading();
                        view.clearHistory();

                        view.clearCache(false);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadFailed = true;
                    view.loadData(AppConfig.notFoundPage, "text/html", "UTF-8");
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(request.getUrl()!=null){
                Logger.log("sloth,-------shouldInterceptRequest1 : " + request.getUrl().toString());
                String url = request.getUrl().toString();
                boolean isAdUrl = false;
                if(StringUtils.isNotEmpty(url)){
                    // Lower-casing makes the cache case-insensitive, so URLs differing only in
                    // case share one entry.
                    url = url.toLowerCase();
                    try {
                        if (!this.resultCache.containsKey(url)) {
                            isAdUrl = AdBlockHelper.isAdUrl(url);
                            this.resultCache.put(url, isAdUrl);
                        } else if (this.resultCache.get(url) != null) {
                            isAdUrl = ((Boolean)this.resultCache.get(url)).booleanValue();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(isAdUrl){
                        return AdBlockHelper.emptyResponse();
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // String-based hook. On Lollipop and above it returns the default response unchanged,
            // and only older devices get the #save local-cache handling.
            WebResourceResponse response = super.shouldInterceptRequest(webView, url);
            if(ScreenUtil.sdkInt>= Build.VERSION_CODES.LOLLIPOP){
                return response;
            }
            return resolveLocalResource(response, url);
        }

        // serves "#save" resources from the local cache, or starts caching them
        private WebResourceResponse resolveLocalResource(WebResourceResponse response, String url) {
            if (url != null && url.endsWith("#save")) {
                int index = url.lastIndexOf("/");
                if (index != -1) {
                    try {
                        String fileName = url.substring(index + 1, url.length() - "#save".length());

                        String mimeType = null;
                        if (fileName.endsWith(".js")) {
                            mimeType = "application/x-javascript";
                        } else if (fileName.endsWith(".css")) {
                            mimeType = "text/css";
                        } else if (fileName.endsWith(".png")) {
                            mimeType = "image/png";
                        } else if ((fileName.endsWith(".ttf") | fileName.endsWith(".woff")) || fileName.endsWith(".eot")) {
                            mimeType = "application/octet-stream";
                        } else if (fileName.endsWith(".svg")) {
                            mimeType = "image/svg+xml";
                        }

                        if (mimeType != null) {
                            String dest;
                            // Only image/png passes this test among the types set above, so only
                            // PNG files get the .cache suffix on disk, e.g. logo.png.cache.
                            if ("image/png".endsWith(mimeType)) {
                                dest = StorageUtils.getCacheRoot() + "/" + fileName + ".cache";
                            } else {
                                dest = StorageUtils.getCacheRoot() + "/" + fileName;
                            }
                            final String finalDest = dest;

                            File f = new File(finalDest);
                            // When the file is already cached, the response streams it from disk.
                            // Otherwise this request gets the default response, and a download
                            // into the cache path starts on the main thread so later requests can
                            // be served locally.
                            if (f.exists()) {
                                try {
                                    FileInputStream is = new FileInputStream(f);
                                    response = new WebResourceResponse(mimeType, "UTF-8", is);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UiUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SessionHelper.getNetworkManager().download(finalDest, url, null);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }



        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page finishes, passes the body's HTML to getImageurl on the page's
            // window.image_selector object.
            view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
            Logger.log("sloth  URL监测----------page onPageFinished............url: "+url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Logger.log("sloth  URL监测----------page onPageStarted............url: "+url);
        }


    }
}
