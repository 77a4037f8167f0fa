/*
 * Fragment for an in-app browser used to find online videos. It offers an address or search bar,
 * recommended links paged four at a time, saved favorites and an add-video popup. Most UI paths
 * set currentUrl and then call loadCurrentUrl, which shows the WebView and its toolbar.
 * VideoWebViewClient inspects every request the page makes: it blocks ad URLs and either checks
 * video-like URLs directly, passing hits to PlayListener, or sniffs them into the horizontal
 * VideoListAdapter. The sniffing state in sniffedUrls and sniffedVideoList is cleared at each page
 * start. onCreateView must run initView before setupWebView, because setupWebView uses the webView
 * field that initView assigns.
 */
package com.elnovio.room.cinema;

import storage.StorageUtils;
import common.UrlUtils;

import logging.Logger;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.DebugLogger;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.cinema.adapter.VideoNetworkAdapter;
import com.elnovio.room.model.RecommendUrl;
import com.elnovio.room.model.UrlFavorModel;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.SessionHelper;

import app.dialog.InputDialog;
import app.dialog.TutorialDialog;
import data.RoomListHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AdBlockHelper;
import app.util.DialogHelper;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoUrlChecker;

public class CinemaFragment extends Fragment implements View.OnClickListener, DownloadListener {

    /**
     * Package-private so AddVideoCheckCallback can reach it; while null, selected videos and hide
     * requests are ignored.
     */
    PlayListener playListener;
    private RelativeLayout dimmedMask;
    private LinearLayout toggleLayout;
    protected WebView webView;
    RelativeLayout overlayLayout;
    private RelativeLayout networkLayout;
    private EditText urlInput;
    /**
     * Read by AddVideoClickListener when the add-video button is pressed.
     */
    EditText urlEdit, titleEdit;
    private ListView favoriteListView;
    private RecyclerView videoListView;
    private VideoListAdapter listAdapter;
    private RelativeLayout recommendRowOne, recommendRowTwo;
    private ImageView courseIcon, searchIcon, refreshIcon;
    private TutorialDialog courseDialog;
    /**
     * Set when the main page fails to load and the built-in not-found page is shown in its place.
     */
    private boolean loadFailed = false;
    private TextView
            closeButton,
            recommendTextOne, recommendTextTwo,
            recommendTextThree, recommendTextFour,
            recommendLabelOne, addVideoButton,
            favoriteHint, helpButton;
    /**
     * Package-private so AddVideoCheckCallback can restore it together with copyBar and
     * favoriteBar.
     */
    TextView backButton;
    private VideoNetworkAdapter favoriteAdapter;
    /**
     * Saved as 1 (grid) or 0 under the setting "cinema_network_layout_type"; it only chooses the
     * top margin applied in updateLayoutMargins.
     */
    private boolean useGridLayout = false;
    /**
     * Shown together with backButton whenever the browser is visible and the add-video popup is
     * hidden.
     */
    LinearLayout favoriteBar, copyBar;
    private LinearLayout layoutTypeBar; // 切换网络视频列表的显示方式
    // 网址
    protected String currentUrl, lastSniffUrl;
    // 记录嗅探的地址，以及嗅探的时间，限制10秒内同一地址只处理一次
    protected long lastSniffTime;

    // 键盘管理
    protected InputMethodManager inputManager;
    private View rootView;
    private Activity hostActivity;
    private LayoutInflater inflater;
    /**
     * Holds RecommendUrl items, replaced as a whole when fetchRooms returns a non-empty list and
     * read in slices of four.
     */
    ArrayList recommendList = new ArrayList();
    /**
     * Zero-based recommend page, kept between 0 and pageCount() by nextRecommendPage and reset to
     * 0 in onResume.
     */
    private int pageIndex = 0;
    /**
     * Filled by onShowFileChooser with the page's pending file-chooser callback.
     */
    private ValueCallback fileChooserCallback;
    // 已嗅探到的网址
    private Hashtable sniffedUrls = new Hashtable();
    // 最开始的列表，是空的
    private ArrayList sniffedVideoList = new ArrayList();

    /**
     * Returns the index of the last page, not the number of pages. With 9 items, 9/4 = 2 and 9%4 =
     * 1, so the result is 2 (pages 0, 1, 2 hold items 0-3, 4-7 and 8). With 8 items, 2 - 1 = 1.
     * Four items or fewer, or a null list, give 0.
     */
    private int pageCount() {
        if (recommendList != null) {
            int total = recommendList.size();
            if (total <= 4) {
                return 0;
            } else {
                int pages = total / 4;
                if (total % 4 == 0) {
                    pages -= 1;
                }
                return pages;
            }
        }
        return 0;
    }

    /**
     * 生成百度搜索地址
     */
    private String buildSearchUrl(@NonNull String keyword) {
        // The keyword is URI-encoded and put in place of %s in front of the fixed suffix, so "a b"
        // becomes "a%20b". An empty keyword opens the search home page instead.
        String urlFormat = "http://www.baidu.com/s?word=%s免费看";
        if (!StringUtils.isEmpty(keyword)) {
            return String.format(urlFormat, Uri.encode(keyword));
        } else {
            return "http://www.baidu.com/";
        }
    }

    /**
     * 绑定推荐列表
     */
    private void bindRecommendViews(@NonNull View rootView) {
        // Binds the recommend row views and starts the remote fetch that fills recommendList.
        recommendRowOne = rootView.findViewById(R.id.Tu);
        recommendRowTwo = rootView.findViewById(R.id.Wu);
        recommendLabelOne = rootView.findViewById(R.id.Uu);

        refreshIcon = rootView.findViewById(R.id.Vu);
        recommendTextOne = rootView.findViewById(R.id.Pu);
        recommendTextTwo = rootView.findViewById(R.id.Qu);
        recommendTextThree = rootView.findViewById(R.id.Ru);
        recommendTextFour = rootView.findViewById(R.id.Su);

        // Both the label and the refresh icon move to the next page of four.
        recommendLabelOne.setOnClickListener(v -> nextRecommendPage());
        refreshIcon.setOnClickListener(v -> nextRecommendPage());

        // Each lambda reads the pageIndex field when clicked, so a slot always opens its item on
        // the page currently shown.
        recommendTextOne.setOnClickListener(v -> openRecommend(pageIndex, 0));
        recommendTextTwo.setOnClickListener(v -> openRecommend(pageIndex, 1));
        recommendTextThree.setOnClickListener(v -> openRecommend(pageIndex, 2));
        recommendTextFour.setOnClickListener(v -> openRecommend(pageIndex, 3));

        // An empty or null result keeps the current list. A new list replaces the old contents and
        // page 0 is drawn on the UI thread, because the callback may arrive on another thread.
        RoomListHelper.getInstance().fetchRooms(new RoomListHelper.RoomListCallback() {
            @Override
            public void onRoomsLoaded(List list) {
                if (list != null && !list.isEmpty()) {
                    if (recommendList == null) {
                        recommendList = new ArrayList();
                    }
                    recommendList.clear();
                    recommendList.addAll(list);// 添加到全局变量上
                    UiUtils.runOnUi(() -> showRecommendPage(0));
                }
            }
        });
    }

    /**
     * Android 9 以上，如果不同的进程使用了同一个数据目录，需要做区分，不然会 crash
     * P 中增加的设置，为了区分多个进程使用WebView，应该采用多个数据目录，多个数据目录的区分就是参数
     */
    private void setWebViewProcessSuffix() {
        // Runs only on API 28 and higher, and only in a process whose name differs from the
        // package name; that process name becomes the WebView data-directory suffix. A failure is
        // logged as an event so that creating the view still goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getActivity().getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.logEvent("debug_weibview_activity_set_error");
                }
            }
        }
    }

    /**
     * Maps a page and slot to a list index. Page 2, slot 1 gives 2*4 + 1 = 9. An index past the
     * end, a null entry or an empty URL does nothing.
     */
    private void openRecommend(int pageIndex, int position) {
        int index = pageIndex * 4 + position;
        if (index < recommendList.size()) {
            RecommendUrl recommendUrl = (RecommendUrl) recommendList.get(index);
            if (recommendUrl != null) {
                if (StringUtils.isNotEmpty(recommendUrl.getUrl())) {
                    currentUrl = recommendUrl.getUrl();
                    loadCurrentUrl();
                }
            }
        }
    }

    /**
     * Cycles through pages 0 to pageCount() and wraps. With 9 items the clicks go 0 → 1 → 2 → 0.
     */
    private void nextRecommendPage() {
        int count = pageCount();
        if (pageIndex < count) {
            pageIndex += 1;
        } else {
            pageIndex = 0;
        }
        showRecommendPage(pageIndex);
    }

    /**
     * 更新网络视频列表的上边距
     */
    private void updateLayoutMargins() {
        // Grid mode pulls the list up to an 80dp top margin, while list mode uses 210dp. This
        // assumes networkLayout's parent is a RelativeLayout.
        if (networkLayout != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) networkLayout.getLayoutParams();
            int marginTop = useGridLayout ? 80 : 210;
            params.setMargins(0, UiUtils.dpToPx(marginTop), 0, 0);
            networkLayout.setLayoutParams(params);
        }
    }

    /**
     * 显示某一个加载更多的页面
     */
    final void showRecommendPage(int pageIndex) {
        // Reads up to four names starting at pageIndex*4 (the parameter hides the field). With 6
        // items, page 1 reads indices 4 and 5, and slots three and four are hidden. INVISIBLE
        // keeps the layout space, so the buttons do not shift. Each read and the whole method
        // catch exceptions, so a bad entry only blanks its own slot.
        try {
            String title1 = null, title2 = null, title3 = null, title4 = null;
            int index = pageIndex * 4;
            int total = recommendList.size();
            // 第1个
            if (index < total) {
                try {
                    RecommendUrl urlOne = (RecommendUrl) recommendList.get(index);
                    if (urlOne != null) {
                        title1 = urlOne.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 第2个
            index++;
            if (index < total) {
                try {
                    RecommendUrl urlTwo = (RecommendUrl) recommendList.get(index);
                    if (urlTwo != null) {
                        title2 = urlTwo.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 第3个
            index++;
            if (index < total) {
                try {
                    RecommendUrl urlThree = (RecommendUrl) recommendList.get(index);
                    if (urlThree != null) {
                        title3 = urlThree.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 第4个
            index++;
            if (index < total) {
                try {
                    RecommendUrl urlFour = (RecommendUrl) recommendList.get(index);
                    if (urlFour != null) {
                        title4 = urlFour.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 第一个按钮显示或隐藏
            if (StringUtils.isNotEmpty(title1)) {
                recommendTextOne.setVisibility(View.VISIBLE);
                recommendTextOne.setText(title1);
            } else {
                recommendTextOne.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isNotEmpty(title2)) {
                recommendTextTwo.setVisibility(View.VISIBLE);
                recommendTextTwo.setText(title2);
            } else {
                recommendTextTwo.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isNotEmpty(title3)) {
                recommendTextThree.setVisibility(View.VISIBLE);
                recommendTextThree.setText(title3);
            } else {
                recommendTextThree.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isNotEmpty(title4)) {
                recommendTextFour.setVisibility(View.VISIBLE);
                recommendTextFour.setText(title4);
            } else {
                recommendTextFour.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and wires every click and editor handler. It needs hostActivity from
     * onAttach for the favorites adapter and must run before setupWebView.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(@NonNull View rootView) {
        // 标题区
        closeButton = rootView.findViewById(R.id.fu);
        // The close button backs out one level at a time. If the popup is open, it closes it and
        // restores the browser toolbar when the browser shows. Else, if the browser shows, it
        // empties and hides the browser, the toolbar and the sniffed list. Otherwise it asks the
        // listener to hide the whole fragment.
        closeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
                    overlayLayout.setVisibility(View.GONE);
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.VISIBLE);
                        copyBar.setVisibility(View.VISIBLE);
                        favoriteBar.setVisibility(View.VISIBLE);
                    }
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } else {
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        // Replaces the current page with an empty document, so the previous page
                        // does not stay loaded behind the hidden view.
                        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        webView.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        copyBar.setVisibility(View.GONE);
                        favoriteBar.setVisibility(View.GONE);
                        if (videoListView != null) {
                            videoListView.setVisibility(View.INVISIBLE);
                        }
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } else {
                        if (playListener != null) {
                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            playListener.onHide();
                        }
                    }
                }
            }
        });
        backButton = rootView.findViewById(R.id.bu);
        // Goes back in the WebView history when it can. Otherwise it closes the browser the same
        // way the close button does, keeping the list view's space with INVISIBLE.
        backButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (webView != null && webView.getVisibility() == View.VISIBLE
                        && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    copyBar.setVisibility(View.GONE);
                    favoriteBar.setVisibility(View.GONE);
                    if (videoListView != null) {
                        videoListView.setVisibility(View.INVISIBLE);
                    }
                }
                // The keyboard is hidden in both branches.
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // 网络链接收藏列表
        favoriteHint = rootView.findViewById(R.id.Qt);
        favoriteListView = rootView.findViewById(R.id.Pt);
        favoriteAdapter = new VideoNetworkAdapter(hostActivity, favoriteListView);
        // 点击列表中某一个进行播放，或者取消收藏
        favoriteAdapter.setItemListener(new VideoNetworkAdapter.ItemActionListener() {
            @Override
            public void onItemClick(UrlFavorModel urlFavor) {
                currentUrl = urlFavor.getUrl();
                loadCurrentUrl();
            }

            @Override
            public void onItemRemove(UrlFavorModel urlFavor) {
                CinemaRoomManager.removeFavorite(urlFavor);
                if (CinemaRoomManager.getFavorites() != null && !CinemaRoomManager.getFavorites().isEmpty()) {
                    favoriteHint.setText(R.string.Z2);
                } else {
                    favoriteHint.setText("");
                }
                favoriteAdapter.setFavorites(CinemaRoomManager.getFavorites());
            }
        });
        // The hint text is set only while at least one favorite exists; an empty or null list
        // clears it.
        if (CinemaRoomManager.getFavorites() != null && !CinemaRoomManager.getFavorites().isEmpty()) {
            favoriteHint.setText(R.string.Z2);
        } else {
            favoriteHint.setText("");
        }

        // 更新列表
        favoriteAdapter.setFavorites(CinemaRoomManager.getFavorites());
        favoriteListView.setAdapter(favoriteAdapter);

        // 显示浏览器的工具栏
        favoriteBar = rootView.findViewById(R.id.dg);
        copyBar = rootView.findViewById(R.id.eg);
        toggleLayout = rootView.findViewById(R.id.cg);
        layoutTypeBar = rootView.findViewById(R.id.fg);
        networkLayout = rootView.findViewById(R.id.iu);
        // 从本地设置读取网络视频列表的显示方式
        int networkListType = ImDbOpera.getInstance()
                .getBooleaSetting("cinema_network_layout_type");
        useGridLayout = (networkListType == 1);
        // 更新显示方式
        updateLayoutMargins();

        // 显示或隐藏添加视频框
        toggleLayout.setOnClickListener(v -> {
            if (overlayLayout != null) {
                if (overlayLayout.getVisibility() == View.VISIBLE) {
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.VISIBLE);
                        copyBar.setVisibility(View.VISIBLE);
                        favoriteBar.setVisibility(View.VISIBLE);
                    }
                    overlayLayout.setVisibility(View.GONE);
                } else {
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.GONE);
                        copyBar.setVisibility(View.GONE);
                        favoriteBar.setVisibility(View.GONE);
                    }
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 切换展示方式
        layoutTypeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, saves it as 1 or 0 so it survives restarts, then applies the
                // matching margin.
                useGridLayout = !useGridLayout;
                // 保存当前视频列表的显示方式
                ImDbOpera.getInstance().updateBooleaSetting(
                        "cinema_network_layout_type", useGridLayout ? 1 : 0);
                updateLayoutMargins();
            }
        });

        // 复制当前网址
        copyBar.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Copies the URL the WebView is showing now, which can differ from currentUrl
                // after redirects or in-page navigation, under an empty clip label.
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData clip = ClipData.newPlainText("", webView.getUrl());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showToast(R.string.r5);
            }
        });

        // 收藏当前网址
        favoriteBar.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Saving needs a visible browser with a non-empty URL. The VIP check runs first,
                // so a non-VIP user at 6 or more favorites gets the upgrade dialog, filled with 6
                // and 40. Anyone at 40 or more gets the limit toast. For example, a non-VIP user
                // with 40 favorites sees the VIP dialog, not the toast.
                if (webView != null && webView.getVisibility() == View.VISIBLE
                        && StringUtils.isNotEmpty(webView.getUrl())) {
                    DebugLogger.logEvent("cinema_network_add_favorites");
                    int curFavorite = CinemaRoomManager.getFavoriteCount();
                    if (curFavorite >= 6 && !SessionManager.getInstance().isVip()) {
                        DebugLogger.logEvent("cinema_network_add_favo_over_vip");
                        DialogHelper.showVipDialog(getActivity(), String.format(
                                getString(R.string.I0),
                                6, 40
                        ));
                        return;
                    }

                    if (curFavorite >= 40) {
                        UiUtils.showToast(R.string.a3);
                        DebugLogger.logEvent("cinema_network_favo_over");
                        return;
                    }
                    // The dialog is prefilled with the page title. Each confirm recomputes the
                    // title and saves the current page URL.
                    DialogHelper.showSingleLineDialog(getActivity(), getString(R.string.b3),
                            webView.getTitle(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InputDialog inputDialog = (InputDialog) dialog;
                                    String title;
                                    // The fallback title is the page title, or a fixed prefix plus
                                    // the current time in milliseconds when the page has no title.
                                    if (StringUtils.isEmpty(webView.getTitle())) {
                                        title = getString(R.string.c3) + System.currentTimeMillis();
                                    } else {
                                        title = webView.getTitle();
                                    }
                                    // Non-null dialog text, passed through UrlUtils.normalizeUrl,
                                    // replaces the fallback. If the result is empty, a toast is
                                    // shown and the method returns before dismiss, so the dialog
                                    // stays open for another try.
                                    if (inputDialog.getText() != null) {
                                        title = UrlUtils.normalizeUrl(inputDialog.getText().toString());
                                        if (StringUtils.isEmpty(title)) {
                                            ToastUtils.showToast(R.string.h9);
                                            return;
                                        }
                                    }
                                    // 最长20个字符，多的直接去掉
                                    String outTitle;
                                    // The title is cut to its first 20 characters: a 25-character
                                    // title keeps characters 0-19.
                                    if (StringUtils.isNotEmpty(title) && title.length() > 20) {
                                        // 截取前20个字母
                                        outTitle = title.substring(0, 20);
                                    } else {
                                        outTitle = title;
                                    }
                                    CinemaRoomManager.addFavorite(new UrlFavorModel(outTitle,
                                            webView.getUrl()));
                                    if (CinemaRoomManager.getFavorites() != null && !CinemaRoomManager.getFavorites().isEmpty()) {
                                        favoriteHint.setText(R.string.Z2);
                                    } else {
                                        favoriteHint.setText("");
                                    }
                                    favoriteAdapter.setFavorites(CinemaRoomManager.getFavorites());
                                    ToastUtils.showToast(R.string.Xb);
                                    DebugLogger.logEvent("cinema_network_add_favorites_success");
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        searchIcon = rootView.findViewById(R.id.gu);
        // Opens the tutorial dialog through showCourse.
        searchIcon.setOnClickListener(v -> {
            showCourse();
        });

        // 蒙板
        dimmedMask = rootView.findViewById(R.id.Yf);
        // Tapping the dimmed area asks the host to hide the fragment; with no listener it does
        // nothing.
        dimmedMask.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (playListener != null) {
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    playListener.onHide();
                }
            }
        });

        // 地址栏输入网址或搜索关键字后回车
        urlInput = rootView.findViewById(R.id.ag);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }
                    if (urlInput.getEditableText() != null) {
                        String input = urlInput.getEditableText().toString();
                        if (input.startsWith("http:") || input.startsWith("https:")) {
                            // 如果以"http:"或者"https:"开头，表示用户已经输入了地址，此时直接跳转到该地址
                            currentUrl = input;
                            // 用户通过地址栏输入了网址
                            DebugLogger.logEvent("cinema_network_do_url");
                        } else {
                            // 否则，表示用户输入的是搜索关键词，将关键词拼装到百度搜索url里去进行搜索
                            currentUrl = buildSearchUrl(input);
                            // 用户通过搜索栏输入了关键字
                            DebugLogger.logEvent("cinema_network_do_search");
                        }
                    }
                    loadCurrentUrl();
                    return true;
                }
                return false;
            }
        });

        // 搜索图标
        courseIcon = rootView.findViewById(R.id.Zf);
        // Runs the same URL-or-search logic as the address bar's editor action.
        courseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                if (urlInput.getEditableText() != null) {
                    String input = urlInput.getEditableText().toString();
                    if (input.startsWith("http:") || input.startsWith("https:")) {
                        // 如果以"http:"或者"https:"开头，表示用户已经输入了地址，此时直接跳转到该地址
                        currentUrl = input;
                        // 用户通过地址栏输入了网址
                        DebugLogger.logEvent("cinema_network_do_url");
                    } else {
                        // 否则，表示用户输入的是搜索关键词，将关键词拼装到百度搜索url里去进行搜索
                        currentUrl = buildSearchUrl(input);
                        // 用户通过搜索栏输入了关键字
                        DebugLogger.logEvent("cinema_network_do_search");
                    }
                }
                loadCurrentUrl();
            }
        });

        // 网页
        webView = rootView.findViewById(R.id.hg);

        // 添加视频的popup 框
        overlayLayout = rootView.findViewById(R.id.Kf);
        urlEdit = rootView.findViewById(R.id.Lf);
        titleEdit = rootView.findViewById(R.id.Xf);
        addVideoButton = rootView.findViewById(R.id.Wf);
        addVideoButton.setOnClickListener(new AddVideoClickListener(this));

        // 帮助
        helpButton = rootView.findViewById(R.id.ju);
        helpButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Searches for a fixed help phrase through buildSearchUrl.
                currentUrl = buildSearchUrl(getString(R.string.h3));
                loadCurrentUrl();
            }
        });

        // 网络视频资源列表：嗅探到的播放列表，横向滚动
        videoListView = rootView.findViewById(R.id.hu);
        // A horizontal list of sniffed videos that stays INVISIBLE until VideoListAdapter.setData
        // receives a non-empty list.
        videoListView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));
        listAdapter = new VideoListAdapter();
        videoListView.setAdapter(listAdapter);
        videoListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns on both file-URL cross-access flags; setupWebView sets them to false, so this takes
     * effect only when called after setupWebView.
     */
    protected void allowFileUrlAccess(@NonNull WebView webView) {
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    /**
     * Applies the WebView settings and installs both clients and the download listener. Everything
     * runs inside one try, so a failure part way through leaves the rest unset and shows an error
     * toast.
     */
    protected void setupWebView() {
        try {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // 缓存模式：
            // LOAD_DEFAULT： 以默认的方式加载，即引用缓存中未过期的数据；
            // LOAD_CACHE_ELSE_NETWORK：只要本地有，无论是否过期，或者no-cache，都使用缓存数据；
            // LOAD_NO_CACHE：不使用缓存；
            // LOAD_CACHE_ONLY：不使用网络，只读取本地数据；
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 是否启动Javascript解析
            webView.getSettings().setJavaScriptEnabled(true);
            // 是否设置启动支持插件
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // 是否显示缩放按钮
            webView.getSettings().setDisplayZoomControls(false);
            // 是否允许使用文件
            webView.getSettings().setAllowFileAccess(true);
            // 是否允许访问 Content Provider
            webView.getSettings().setAllowContentAccess(true);
            // 设置显示支持页面缩放
            webView.getSettings().setBuiltInZoomControls(false);
            // 以概览模式加载页面
            webView.getSettings().setLoadWithOverviewMode(true);
            // 缩放至屏幕的大小
            webView.getSettings().setUseWideViewPort(true);
            // 设置启用DOM存储API，默认值false
            webView.getSettings().setDomStorageEnabled(true);
            // 允许访问手机文件
            webView.getSettings().setAllowFileAccess(true);

            // These override the file-access settings above: file pages may read local files but
            // not other file URLs or other origins.
            if (ScreenUtil.apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }

            // Lets an HTTPS page load some HTTP subresources, as the platform's compatibility mode
            // allows.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            webView.setWebViewClient(new VideoWebViewClient());
            webView.setWebChromeClient(new VideoChromeClient());

            // Cookies, third-party ones included, are accepted so embedded players and logins can
            // keep sessions.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            //　下载监听
            webView.setDownloadListener(CinemaFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.logEvent("debug_weibview_inflate_error");
            UiUtils.showToast(R.string.Go);
        }
    }

    /**
     * Does nothing when currentUrl is empty or webView is null. Otherwise it shows the browser
     * with its toolbar and loads the URL. It does not close the add-video popup; callers that need
     * that hide it themselves.
     */
    public void loadCurrentUrl() {
        if (StringUtils.isNotEmpty(currentUrl)) {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(currentUrl);

                backButton.setVisibility(View.VISIBLE);
                copyBar.setVisibility(View.VISIBLE);
                favoriteBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /**
     * Builds the four-step tutorial dialog on first use and reuses the same instance later; both
     * buttons simply dismiss it.
     */
    public void showCourse() {
        DebugLogger.logEvent("cinema_network_course");
        if (courseDialog == null) {
            courseDialog = new TutorialDialog(getActivity());
            courseDialog.setTitle(R.string.j3);
            ArrayList list = new ArrayList();
            list.add(getString(R.string.k3));
            list.add(getString(R.string.l3));
            list.add(getString(R.string.m3));
            list.add(getString(R.string.n3));
            courseDialog.setItems(list);
            courseDialog.setPositiveText(R.string.Yc);
            courseDialog.setNegativeListener((dialog, which) -> dialog.dismiss());
            courseDialog.setPositiveListener((dialog, which) -> dialog.dismiss());
        }
        courseDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        } else {
            hostActivity = getActivity();
        }
        inputManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: the data-directory suffix is set first, then initView assigns webView and the
     * other views, bindRecommendViews starts the fetch, and setupWebView configures the webView
     * that initView found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.i2, container, false);
        // A clickable root consumes touches, so taps on empty areas do not fall through to views
        // beneath the fragment.
        rootView.setClickable(true);

        // 先设置 Web 视图的进程区别
        setWebViewProcessSuffix();

        initView(rootView);
        // 绑定推荐视图
        bindRecommendViews(rootView);
        // 初始化了浏览器控件
        setupWebView();
        return rootView;
    }

    /**
     * Child views are removed before destroy, and any exception is caught so teardown goes on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the URL; no download is started.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        Logger.log("sloth----------url: " + url);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every resume goes back to recommend page 0. Exceptions are caught because the list or the
     * views may not be ready yet.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            pageIndex = 0;
            showRecommendPage(pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口，当网络视频被选中时，通知外界进行播放
     */
    public interface PlayListener {
        /**
         * Receives a display title and a URL to play. It is called from the add-video check, from
         * a tap on a sniffed item, and from the direct video-URL check; onHide comes from the
         * close button and the dimmed mask.
         */
        void onVideoSelected(String title, String url);

        void onHide();
    }

    /**
     * 视频列表
     */
    public class VideoListAdapter extends RecyclerView.Adapter {

        /**
         * The adapter's own copy of the URLs; it changes only inside setData on the UI thread.
         */
        private List items = new ArrayList();

        /**
         * The label is a fixed string plus the 1-based position, so position 0 shows "...1". A tap
         * on an item with a non-empty URL plays it under the same default title that
         * AddVideoClickListener uses.
         */
        public void bindItem(UrlViewHolder viewHolder, int position) {
            if (position <= items.size() - 1) {
                String url = (String) items.get(position);
                viewHolder.titleView.setText(getString(R.string.o3) + (position + 1));
                if (StringUtils.isNotEmpty(url)) {
                    viewHolder.titleView.setOnClickListener(new OnNoMultiClickListener() {
                        @Override
                        public void onNoMultiClick(View v) {
                            Logger.log("sloth,   onNoMultiClick 点击要播放的链接视频: " + url);
                            if (playListener != null) {
                                DebugLogger.logEvent("cinema_network_input_url");
                                playListener.onVideoSelected(getString(R.string.e3), url);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.q1, null, false);
            return new UrlViewHolder(view);
        }

        /**
         * Posted to the UI thread because sniff results arrive from checker callbacks. The items
         * are cleared and then copied from the given list, and the RecyclerView is shown only when
         * that list is non-empty; null or empty hides it.
         */
        public void setData(@Nullable List videoList) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    if (videoList != null && !videoList.isEmpty()) {
                        if (videoListView != null) {
                            videoListView.setVisibility(View.VISIBLE);
                        }
                        items.addAll(videoList);
                    } else {
                        if (videoListView != null) {
                            videoListView.setVisibility(View.INVISIBLE);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((UrlViewHolder) holder, position);
        }

        class UrlViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public UrlViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.gg);
            }
        }
    }

    /**
     * 网页内容加载处理
     */
    private class VideoChromeClient extends WebChromeClient {

        /**
         * The three JavaScript dialog hooks keep WebChromeClient's default behavior.
         */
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

        // 文件选择回调，只保存回调
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileChooserCallback = filePathCallback;
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Requests are denied at once when no live activity can show a dialog.
            if (hostActivity == null || hostActivity.isFinishing()) {
                request.deny();
                return;
            }
            // Shows the origin and the requested resources, one per line. OK grants all of them,
            // while Cancel or dismissing the dialog denies, so each request gets exactly one
            // answer.
            new AlertDialog.Builder(hostActivity)
                    .setTitle(String.valueOf(request.getOrigin()))
                    .setMessage(TextUtils.join("\n", request.getResources()))
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> request.grant(request.getResources()))
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> request.deny())
                    .setOnCancelListener(dialog -> request.deny())
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }

        // 设置网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 视频地址处理
     */
    private class VideoWebViewClient extends WebViewClient {

        // 检测过的链接，避免频繁检测
        private Map<String, Boolean> checkedUrls = new ConcurrentHashMap<>();

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
            if (request.getUrl() != null) {
                Logger.log("sloth,-------shouldInterceptRequest1 : " + request.getUrl().toString());
                String url = request.getUrl().toString();
                if (StringUtils.isNotEmpty(url)) {
                    String lowerUrl = url.toLowerCase();
                    // 是否被屏蔽的
                    boolean blocked = false;
                    try {
                        // 未检测过的先检测并记录结果
                        if (!checkedUrls.containsKey(url)) {
                            // A new URL is checked once and the result stored; an exception leaves
                            // blocked false, so the request goes through.
                            blocked = AdBlockHelper.isBlockedUrl(url);
                            checkedUrls.put(url, blocked);
                        } else {
                            // The null test avoids unboxing a missing value.
                            if (checkedUrls.get(url) != null) {
                                blocked = checkedUrls.get(url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (blocked || lowerUrl.endsWith(".gif")) {
                        return AdBlockHelper.blockedResponse();
                    } else {
                        if (lowerUrl.contains(".js")  // js 脚本
                                || lowerUrl.contains(".css") // 样式
                                || lowerUrl.contains(".xml")  // 清单文件
                                || lowerUrl.contains(".json") // 网络文件
                                || lowerUrl.contains(".php")
                                || lowerUrl.contains(".jsp")
                                || lowerUrl.contains(".jpg") // 图片
                                || lowerUrl.contains(".png") // 图片
                                || lowerUrl.contains(".webp") // 图片
                                || lowerUrl.contains(".gif") // 图片
                                || lowerUrl.contains(".ico") // 网站小图标
                                || lowerUrl.contains(".woff") // 网页字体文件
                                || lowerUrl.contains(".html")  // 网页
                                || lowerUrl.contains(".htm")  // 网页
                                || lowerUrl.contains(".image")
                                || lowerUrl.contains(".jpeg") // 图片
                        ) {
                            // 这些链接中带有视频关键词的才进行嗅探
                            if (lowerUrl.contains("mp4")
                                    || lowerUrl.contains("m3u8")
                                    || lowerUrl.contains("flv")
                                    || lowerUrl.contains("mov")
                                    || lowerUrl.contains("m4v")
                                    || lowerUrl.contains("3gp")
                                    || lowerUrl.contains("wmv")
                                    || lowerUrl.contains("mkv")
                                    || lowerUrl.contains("video")
                                    || lowerUrl.contains("content")) {
                                final String oldUrl = url;
                                // Moved to the UI thread because webView.getUrl() must be called
                                // there; the check uses the top page's URL, not the request URL.
                                UiUtils.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The test runs on the original-case URL, so ".ts" segment
                                        // requests are skipped but ".TS" ones are not.
                                        if (!oldUrl.endsWith(".ts")) {
                                            // 只在支持的页面网站中嗅探
                                            if (VideoUrlChecker.isSupportedPage(webView.getUrl())){
                                                sniffUrl(oldUrl);
                                            }
                                        }
                                    }
                                });
                            }
                        } else if (lowerUrl.contains(".mp4")
                                || lowerUrl.contains("m3u8")
                                || lowerUrl.contains(".flv")
                                || lowerUrl.contains(".mov")
                                || lowerUrl.contains(".m4v")
                                || lowerUrl.contains(".3gp")
                                || lowerUrl.contains(".wmv")
                                || lowerUrl.contains(".mkv")) {
                            Logger.log("sloth,-------shouldInterceptRequest1 valid: " + true);
                            // 同一链接10秒内只处理一次
                            boolean lt1 = (StringUtils.isNotEmpty(lastSniffUrl)
                                    && lastSniffUrl.equals(url)
                                    && (System.currentTimeMillis() - lastSniffTime) < 10 * 1000);
                            if (!lt1) {
                                lastSniffTime = System.currentTimeMillis();
                                lastSniffUrl = url;
                                UiUtils.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The title is read before the asynchronous check, so the
                                        // result keeps the title of the page that made the
                                        // request.
                                        final String title = webView.getTitle();
                                        if (playListener != null && VideoUrlChecker.isSupportedPage(webView.getUrl())){
                                            VideoUrlChecker.checkVideoUrl(url, new VideoUrlChecker.CheckCallback() {
                                                @Override
                                                public void onCheck(boolean success, Object object) {
                                                    // 查询到可疑地址
                                                    if (success){
                                                        try{
                                                            // A page with no title gets a fixed fallback title.
                                                            // A non-null result object is cast to String and
                                                            // played in place of the requested URL.
                                                            String videoTile = StringUtils.isEmpty(title) ? "链接视频" : title;
                                                            if (playListener != null) {
                                                                String playUrl = url;
                                                                if (object != null){
                                                                    playUrl = (String) object;
                                                                }
                                                                DebugLogger.logEvent("cinema_network_add_video");
                                                                playListener.onVideoSelected(videoTile, playUrl);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else { // 后缀名验证可以播放视频，不需要再验证了
                                                        // When the check fails, a URL that ends with a video
                                                        // extension, or contains ".m3u8" anywhere, is still
                                                        // listed for the user. For example, "a.m3u8?t=1" is
                                                        // listed, while "a.mp4?t=1" is not.
                                                        if (lowerUrl.endsWith(".mp4")
                                                                || lowerUrl.endsWith("m3u8")
                                                                || lowerUrl.contains(".m3u8")
                                                                || lowerUrl.endsWith(".flv")
                                                                || lowerUrl.endsWith(".mov")
                                                                || lowerUrl.endsWith(".m4v")
                                                                || lowerUrl.endsWith(".3gp")
                                                                || lowerUrl.endsWith(".wmv")
                                                                || lowerUrl.endsWith(".mkv")){
                                                            UiUtils.runOnUi(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (sniffedVideoList != null) {
                                                                        sniffedVideoList.add(url);
                                                                    }
                                                                    if (listAdapter != null) {
                                                                        listAdapter.setData(sniffedVideoList);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else {
                            // Requests that match neither the resource extensions nor the video
                            // extensions are all sniffed, on supported pages only and except ".ts"
                            // segments.
                            final String oldUrl = url;
                            UiUtils.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (!oldUrl.endsWith(".ts")) {
                                        // 只在支持的页面网站中嗅探
                                        if (VideoUrlChecker.isSupportedPage(webView.getUrl())){
                                            sniffUrl(oldUrl);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull String url) {
            // The result from the base class is passed on unchanged, except below API 21, where
            // resources marked with the save suffix may be served from the local cache.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            // 可能要做缓存
            if (ScreenUtil.apiLevel < 21) {
                return loadCachedResource(response, url);
            } else {
                return response;
            }
        }

        /**
         * 猜测该 url 是否是可播放的网络视频
         */
        private void sniffUrl(@NonNull final String url) {
            // 可疑链接池
            if (sniffedUrls != null && !sniffedUrls.containsKey(url)) {
                // key值代表可疑的链接
                sniffedUrls.put(url, false);
                VideoUrlChecker.sniffVideoUrl(url, new VideoUrlChecker.CheckCallback() {
                            @Override
                            public void onCheck(boolean success, Object object) {
                                // 查询到可疑地址
                                if (success){
                                    Logger.log("sloth snifferVideoUrlValid 嗅探到一个可播放视频: " + object);
                                    // A playable result is kept only if that exact URL is a key of
                                    // sniffedUrls. Results that arrive after onPageStarted cleared
                                    // the map are dropped, and so is a result URL that differs
                                    // from every candidate.
                                    if (sniffedUrls.containsKey((String)object)){
                                        sniffedVideoList.add((String) object);
                                        UiUtils.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listAdapter != null){
                                                    listAdapter.setData(sniffedVideoList);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Logger.log("sloth snifferVideoUrlValid 嗅探到链接不可播放");
                                }
                            }
                        });

            }
        }

        // 读取以 #save 结尾的资源的本地缓存，没有缓存时下载
        private WebResourceResponse loadCachedResource(WebResourceResponse response, String url) {
            // 缓存关键词定义
            if (url != null && url.endsWith("#save")) {
                int valid = url.lastIndexOf("/");
                if (valid != -1) {
                    try {
                        // 先把"#save"去掉后获取文件名
                        String fileName = url.substring(valid + 1, url.length() - 5);
                        String mimeType = null;
                        if (fileName.endsWith(".js")) {
                            mimeType = "application/x-javascript";
                        } else if (fileName.endsWith(".css")) {
                            mimeType = "text/css";
                        } else if (fileName.endsWith(".png")) {
                            mimeType = "image/png";
                        } else if (fileName.endsWith(".ttf") | fileName.endsWith(".woff") | fileName.endsWith(".eot")) {
                            mimeType = "application/octet-stream";
                        } else if (fileName.endsWith(".svg")) {
                            mimeType = "image/svg+xml";
                        }

                        if (mimeType != null) {
                            String filePath;
                            // This holds only for "image/png", so only PNG files are stored under
                            // the name plus ".cache".
                            if ("image/png".endsWith(mimeType)) {
                                filePath = StorageUtils.getCacheDir() + "/" + fileName + ".cache";
                            } else {
                                filePath = StorageUtils.getCacheDir() + "/" + fileName;
                            }
                            File file = new File(filePath);
                            if (file.exists()) {
                                try {
                                    // The open stream is handed to the WebResourceResponse, which
                                    // the WebView reads from.
                                    FileInputStream input = new FileInputStream(file);
                                    response = new WebResourceResponse(mimeType, "UTF-8", input);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // When the file is missing, a download to the cache path starts on
                                // the UI thread, and this request gets the unchanged response;
                                // later requests can then be served from the file.
                                String localPath = filePath;
                                UiUtils.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        SessionHelper.getNetworkManager().download(localPath, url, null);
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
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 调用页面中 image_selector 的 getImageurl 方法，传入页面内容
            view.loadUrl("javascript:window.image_selector.getImageurl(document.body.innerHTML);");
            Logger.log("sloth  URL监测----------page onPageFinished............url: " + url);
            Logger.log("sloth,  嗅探到的可疑链接： " + sniffedUrls.size() + "");
            Logger.log("sloth,  嗅探到的可疑链接： " + sniffedUrls + "");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start resets the checker and clears both sniffing collections, so the
            // sniffed list covers only the page now loading. The adapter is emptied on the UI
            // thread, which also hides the list.
            Logger.log("sloth  URL监测----------page onPageStarted............url: " + url);
            // 浏览器页面开始打开了，重置视频链接检测
            VideoUrlChecker.reset();
            if (sniffedUrls != null) {
                sniffedUrls.clear();
            }
            if (sniffedVideoList != null) {
                sniffedVideoList.clear();
            }
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 先清空视频列表
                        listAdapter.setData(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (StringUtils.isNotEmpty(currentUrl) && StringUtils.isNotEmpty(failingUrl)) {
                String newFailUrl = UrlUtils.normalizeUrl(failingUrl);
                currentUrl = UrlUtils.normalizeUrl(currentUrl);
                if (newFailUrl.startsWith("http") &&
                        (currentUrl.equals(newFailUrl)
                                || UrlUtils.getHost(currentUrl).equals(UrlUtils.getHost(newFailUrl)))) {
                    // 完全一样，或者主域名一样，这里避免外链引起的错误导致显示 404 页码
                    try {
                        // Stops the load, drops the history and clears the in-memory cache (false
                        // leaves disk files) before the error page goes in.
                        view.stopLoading();
                        view.clearHistory();
                        view.clearCache(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 加载失败了，直接显示 404 页面
                    loadFailed = true;
                    view.loadData(AppConfig.notFoundPage,"text/html", "UTF-8");
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("sloth----------url: " + url);
            if (StringUtils.isEmpty(url)) {
                return true;
            } else {
                boolean result = url.startsWith("http:") || url.startsWith("https:");
                if (!result) {
                    // 阻止启动外部 app
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
