/*
 * Base screen for browsing one user's space of folders and their files, with server calls to
 * create, rename and delete folders, set access rules and upload videos. Three data sources feed
 * it: one for the folder list, one for every file, and one for the files of the open folder. The
 * showState field decides which list is visible, which source the pull and scroll handlers load,
 * and which title bar menu is built. Subclasses must call initFolderAdapter and initDataSources
 * after onCreate, and implement onDataLoaded to render items. Load results come back through the
 * data source listener callbacks and are applied inside posted runnables.
 */
package com.elnovio.interact.space;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LabelItem;
import com.elnovio.customview.GridViewWithHeaderAndFooter;
import com.elnovio.customview.XListView;
import com.elnovio.data.DataSource;
import com.elnovio.interact.model.AllItemDataSource;
import com.elnovio.interact.model.FolderDataSource;
import com.elnovio.interact.model.FolderModel;
import com.elnovio.interact.model.SpaceItemDataSource;
import com.elnovio.interact.model.UploadRequestModel;
import com.elnovio.interact.model.VideoUploadReturnModel;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;

import app.dialog.MessageDialog2;
import common.UrlUtils;
import app.upload.FileUploader;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers must run initFolderAdapter before the folder source first reports, because both listener
 * callbacks write into folderAdapter without a null check.
 */
public abstract class SpaceActivity extends BasicActivity implements DataSource.OnDataSourceFinishListener, View.OnClickListener {
    /**
     * Five density-independent pixels converted to pixels once, when the class loads.
     */
    public static final int SPACING = UiUtils.dp(5);
    /**
     * Each source is created in initDataSources and reports back to this activity as its listener;
     * the callbacks tell them apart by reference identity.
     */
    protected FolderDataSource folderDataSource;
    protected SpaceItemDataSource spaceItemDataSource;
    protected AllItemDataSource allItemDataSource;
    /**
     * ALL_FILE shows contentView fed by allItemDataSource, ALL_FOLDER shows folderListView, and
     * SINGLE_FILES shows contentView fed by spaceItemDataSource.
     */
    public enum ShowState {
        ALL_FILE,                   // 显示全部的文件
        ALL_FOLDER,                 // 显示全部的文件夹
        SINGLE_FILES,               // 显示单一个文件夹内的资源
    }
    /**
     * Starts as ALL_FILE, so the first screen lists every file and the left button starts
     * unselected.
     */
    public ShowState showState = ShowState.ALL_FILE;
    /**
     * Points at pullListView until initDataSources switches it to gridView for image spaces; the
     * state switches show or hide whichever view it points at.
     */
    protected View contentView;
    protected XListView pullListView;
    protected XListView folderListView;
    protected GridViewWithHeaderAndFooter gridView;
    private TextView loadingView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView leftButton;
    private ImageView rightButton;

    /**
     * Created only in initFolderAdapter; its selectedFolder supplies the folder id used when
     * applying an access rule outside single mode.
     */
    public SpaceFolderAdapter folderAdapter;

    /**
     * Zero from the intent means the signed-in user's own space; onCreate replaces it with that
     * user's id.
     */
    protected long userId;
    protected String fromId;
    protected int fromType;
    public FolderModel currentFolder;

    protected Class itemClass;

    /**
     * Stays -1 until initDataSources sets it; type 0 is the video space, where adding opens the
     * picker or uploads a local file.
     */
    protected int type = -1;

    private MessageDialog2 folderDialog;
    /**
     * The folder picker popup, built in initFolderPicker after the first successful folder reload,
     * so it is null before then and the menu click skips showing it.
     */
    protected PopupWindow optionsPopup;
    protected ListView popupListView;
    public FolderListAdapter popupAdapter;
    private EditText folderNameEdit;
    private LinearLayout firstOptionLayout;
    private LinearLayout fourthOptionLayout;
    private LinearLayout secondOptionLayout;
    private LinearLayout thirdOptionLayout;
    /**
     * Inflated once and reused by buildOptionsPopup; its four option layouts are cached in the
     * fields above.
     */
    private PopupWindow optionsPopupWindow;
    private PopupItemListener popupListener;

    /**
     * Page size handed to all three data sources.
     */
    public  final int pageSize =18;

    /**
     * Chooses the access rule target: in single mode the request carries type 1 and keeps
     * currentFolderId as set, otherwise type 0 with the id of the adapter's selected folder.
     */
    protected  boolean singleMode = false;

    /**
     * Stays null until an access-rule result arrives with a folder selected in the adapter.
     */
    protected String currentFolderId =null;

    private boolean pendingLoad = false;

    // local video to upload
    private String localVideoPath ;

    /**
     * True when the intent carries a non-empty local_video_path; then adding to a video folder
     * uploads that file instead of opening VideoSelectActivity.
     */
    private boolean isLocalVideo = false;


    /**
     * Receives the index 0 to 3 of the clicked option layout together with the type given to
     * buildOptionsPopup.
     */
    public interface PopupItemListener {
        void onPopupItemClick(int index, int type);
    }
    /**
     * Called with isReload true after a successful reload and false after a load-more or a switch
     * back to the all-files view; implementations read the source's list to render.
     */
    protected abstract void onDataLoaded(boolean isReload, DataSource dataSource);

    /**
     * Called from enterFolder only when a different FolderModel object is opened, so per-folder
     * state can be reset before the new load.
     */
    protected abstract void onFolderChanged();

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // Layouts here assume portrait, so rotation is locked before any view is built.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Unlogged users are prompted and the activity closes before reading extras or building
        // views.
        if (!SessionManager.getInstance().isLoggedInOrPrompt(true)) {
            finish();
            return;
        }

        // A missing or empty gender extra falls back to a default string so the title format
        // always gets an argument.
        String gender = getIntent().getStringExtra("gender");
        if (StringUtils.isEmpty(gender)) {
            gender = getString(com.elnovio.lover.R.string.Rg);
        }

        String title = getResources().getString(com.elnovio.lover.R.string.Kg);
        // The title string depends on the concrete subclass; the later check wins, and the chosen
        // string is formatted with the gender value.
        if (this instanceof SocialAlbumActivity) {
            title = getResources().getString(com.elnovio.lover.R.string.Jg);
        }
        if (this instanceof SocialVideoActivity) {
            title = getResources().getString(com.elnovio.lover.R.string.Lg);
        }
        setTitle(String.format(title, gender));

        Intent intent = getIntent();
        // from_type and from_id are passed through unchanged to every data source; a non-empty
        // from_id also removes the title bar menu.
        userId = intent.getLongExtra("user_id", 0);
        fromType = intent.getIntExtra("from_type", 0);
        fromId = intent.getStringExtra("from_id");
        VideoLog.warn("user id %s fromId = %s", userId, fromId);

        localVideoPath = getIntent().getStringExtra("local_video_path");
        if (StringUtils.isNotEmpty(localVideoPath)){
            isLocalVideo = true;
        }else {
            isLocalVideo = false;
        }

        // Zero means viewing one's own space; with no current user a toast is shown and finish is
        // requested.
        if (userId == 0) {
            // 看自己的空间
            if (SessionManager.getInstance().getCurrentUser() == null) {
                Toast.makeText(this, com.elnovio.lover.R.string.Ec, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                userId = SessionManager.getInstance().getCurrentUser().getUserId();
            }
        }

        // The toolbar menu is refreshed before views exist; it depends only on fromId and
        // showState at this point.
        updateToolbarMenu();

        initViews();
    }

    @Override
    protected int myLayoutId() {
        return com.elnovio.lover.R.layout.h0;
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.elnovio.lover.R.id.mm);
        subtitleView = (TextView) findViewById(com.elnovio.lover.R.id.nm);
        leftButton = (ImageView) findViewById(com.elnovio.lover.R.id.k7);
        // Left button selected means the folder view is active; with the default ALL_FILE state it
        // starts unselected.
        if (showState == ShowState.ALL_FILE) {
            leftButton.setSelected(false);
        } else {
            leftButton.setSelected(true);
        }
        rightButton = (ImageView) findViewById(com.elnovio.lover.R.id.Ic);
        // Both branches leave the right button unselected.
        if (showState == ShowState.ALL_FILE) {
            rightButton.setSelected(false);
        } else {
            rightButton.setSelected(false);
        }
        pullListView = findViewById(com.elnovio.lover.R.id.Wl);
        pullListView.setPullRefreshEnable(true);
        pullListView.setPullLoadEnable(true);
        // Pull-to-refresh reloads and load-more pages the source that matches the state: the open
        // folder's source in SINGLE_FILES, otherwise the all-files source.
        pullListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                if (showState == ShowState.SINGLE_FILES) {
                    spaceItemDataSource.loadData(true);
                }else {
                    allItemDataSource.loadData(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (showState == ShowState.SINGLE_FILES) {
                    spaceItemDataSource.loadData(false);
                } else {
                    allItemDataSource.loadData(false);
                }
            }
        });
        folderListView = findViewById(com.elnovio.lover.R.id.Ul);
        // The folder list is reloaded by pulling down; paging is switched on only after a load
        // reports more pages.
        folderListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                folderDataSource.loadData(true);
            }

            @Override
            public void onLoadMore() {
                folderDataSource.loadData(false);
            }
        });
        folderListView.setPullRefreshEnable(true);
        // Paging stays off until a folder load reports that more pages exist.
        folderListView.setPullLoadEnable(false);
        gridView = findViewById(com.elnovio.lover.R.id.Vl);
        // Footer shown in the grid while a page is loading; hidden again by onLoadMoreDataFinish
        // or at start.
        loadingView = new TextView(getApplicationContext());
        loadingView.setText("Loading...");
        loadingView.setGravity(Gravity.CENTER);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dp(30)
        );
        loadingView.setLayoutParams(params);
        gridView.addFooterView(loadingView);
        setLoadingVisible(false);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // ALL_FILE pages the all-files source; any other state, including ALL_FOLDER,
                // pages the open folder's source.
                DataSource dataSource = showState == ShowState.ALL_FILE ? allItemDataSource : spaceItemDataSource;

                // Sources not yet created or with no further pages stop here, so the footer never
                // shows in those cases.
                if (dataSource == null || !dataSource.isHasMore()) {
                    return;
                }

                // Fires when the last visible index equals the last adapter index; for example
                // first 10 and 8 visible gives index 17, which matches a count of 18.
                if (firstVisibleItem + visibleItemCount - 1 == view.getAdapter().getCount() - 1) {   //滚动到底
                    // A load already running skips the request, so repeated scroll events at the
                    // bottom do not queue duplicate page loads.
                    if (dataSource.isLoading()) {
                        return;
                    }
                    setLoadingVisible(true);
                    dataSource.loadData(false);
                }
            }
        });

        // List mode is the default until initDataSources picks the grid for images.
        contentView = pullListView;

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the clicked button and sets the other to the opposite, so the two stay mutually
     * exclusive; left going from unselected to selected leaves right unselected.
     */
    private void toggleSelected(View view) {
        view.setSelected(!view.isSelected());
        if (view == rightButton) {
            leftButton.setSelected(!view.isSelected());
        } else {
            rightButton.setSelected(!view.isSelected());
        }
    }

    /**
     * Creates the three sources with the same page size, type, user and origin, then loads folders
     * and all files at once; the single-folder source only loads once a folder id is set in
     * enterFolder.
     */
    protected void initDataSources(int type, Class itemClass, boolean isImage) {
        this.type = type;
        this.itemClass = itemClass;
        // Images use the grid, anything else the pull list; this choice is what the state switches
        // later show or hide.
        if (isImage) {
            this.contentView = gridView;
        } else {
            this.contentView = pullListView;
        }
        // Visibility follows the current state, so a subclass that changes showState before this
        // call starts on the folder list.
        if (showState == ShowState.ALL_FILE) {
            folderListView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            folderListView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        folderDataSource = new FolderDataSource(pageSize, type, userId, fromType, fromId);
        folderDataSource.setListener(this);
        folderDataSource.loadData(true);

        spaceItemDataSource = new SpaceItemDataSource(pageSize, type, userId, fromType, fromId);
        spaceItemDataSource.setListener(this);
        allItemDataSource = new AllItemDataSource(pageSize, type, userId, fromType, fromId);
        allItemDataSource.setListener(this);
        allItemDataSource.loadData(true);
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public interface ItemActionListener {
        void onItemAction(View view, int position);
    }

    /**
     * Refreshes only the list currently on screen, using the same source choice as
     * pull-to-refresh.
     */
    protected void reloadCurrent() {
        if (showState == ShowState.SINGLE_FILES) {
            spaceItemDataSource.loadData(true);
        } else {
            allItemDataSource.loadData(true);
            }
        }

    @Override
    protected List myTitleBarMenus() {
        // A non-empty from_id gives no title bar menu at all, so onTitleBarMenuClicked is never
        // reached from the menu.
        if (StringUtils.isNotEmpty(fromId)) {
            return null;
        }
        // File views get one menu item and the folder view another, so index 0 means add file or
        // add folder depending on the state.
        if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
            List menus = new ArrayList();
            menus.add(new LabelItem(com.elnovio.lover.R.drawable.q1));
            return menus;
        } else {
            List menus = new ArrayList();
            menus.add(new LabelItem(com.elnovio.lover.R.drawable.K));
            return menus;
        }
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        // Index 0 in ALL_FILE opens the folder picker; in SINGLE_FILES it adds to the open folder;
        // in ALL_FOLDER it opens the new folder dialog.
        if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
            if (index == 0) {
                if (showState == ShowState.ALL_FILE) {
                    if (optionsPopup != null) {
                        optionsPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                } else {
                    // For video spaces either the picker is opened, with results returned to
                    // onActivityResult, or the local file from the intent is uploaded straight
                    // into currentFolder.
                    if (type == 0) {
                        if (!isLocalVideo) {
                            Intent intent = new Intent(this, VideoSelectActivity.class);
                            startActivityForResult(intent, 1);
                        }else {
                            uploadVideo();
                        }
                    }
                    // The hook runs after the video branch and for every type, not only video.
                    onFolderPicked();
                }
            }
        } else {
            if (index == 0) {
                if (folderDialog != null) {
                    folderDialog.show();
                }
            }
        }
    }

    /**
     * Empty hook for subclasses, called after a folder is chosen from the picker or when adding
     * inside an open folder.
     */
    protected void onFolderPicked() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 12 is handled; the result intent must carry a json extra holding the
        // chosen access rule.
        if (resultCode == 12) {
            JSONObject jsonObject = JSON.parseObject(data.getStringExtra("json"));
            int type = -1;
            String auth = null;
            if (jsonObject != null) {
                if (jsonObject.containsKey("type")) {
                    type = jsonObject.getIntValue("type");
                }
                // Incoming type 0 becomes 2 and 2 becomes 4, other values pass through; for
                // example {"type":2,"auth":"x"} is sent as type 4 with auth x.
                if (type == 0) {
                    type = 2;
                } else if (type == 2) {
                        type = 4;
                    }
                // auth is read only for mapped types of 2 or more; lower types always send a null
                // auth.
                if (type >= 2 && jsonObject.containsKey("auth")) {
                    auth = jsonObject.getString("auth");
                }

                // Outside single mode the target is the folder selected in the folder adapter; if
                // none is selected the previous currentFolderId stays.
                if (!singleMode) {
                    if (folderAdapter.selectedFolder != null) {
                        currentFolderId = folderAdapter.selectedFolder.getId();
                    }
                }

                // Types below 3 are sent without auth, 3 and above only with a non-empty auth; for
                // example {"type":3} with no auth returns here and sends nothing.
                if (type >= 3 && StringUtils.isNotEmpty(auth)) {
                    // 合法的auth，请求
                } else if (type < 3){
                    // 不需要auth，请求
                } else {
                    // 不合法的auth，不请求
                    return;
                }
                showProgress();
                // Both outcomes post a toast and dismiss the progress started just above, so the
                // spinner never stays up.
                setItemAuth(currentFolderId , singleMode ? 1 : 0, type, auth, 0, new ApiRequest.RequestCallback(){
                    @Override
                    public void requestFailed(ApiRequest request, int status, String errorTip) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(com.elnovio.lover.R.string.ad, Toast.LENGTH_SHORT);
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(com.elnovio.lover.R.string.Fb, Toast.LENGTH_SHORT);
                                dismissProgress();
                            }});
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the folder list instead of closing the activity;
        // switchShowState(false) takes its folder-list branch for SINGLE_FILES.
        if (showState == ShowState.SINGLE_FILES) {
            // 返回文件夹
            switchShowState(false);
        } else {
            super.onBackPressed();
        }
    }

    public PopupWindow getOptionsPopup(final int type) {

        return buildOptionsPopup(type, false);
    }

    /**
     * The view and its four option layouts are created on the first call only; later calls reuse
     * the same window.
     */
    public PopupWindow buildOptionsPopup(final int type, boolean forPublish) {

        if (optionsPopupWindow == null) {
            View optionsView = View.inflate(this, R.layout.R3, null);
            optionsPopupWindow = new PopupWindow(optionsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            optionsPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            firstOptionLayout = (LinearLayout) optionsView.findViewById(R.id.G);
            fourthOptionLayout = (LinearLayout) optionsView.findViewById(R.id.H);
            secondOptionLayout = (LinearLayout) optionsView.findViewById(R.id.D);
            thirdOptionLayout = (LinearLayout) optionsView.findViewById(R.id.E);

        }

        // Click listeners are bound again on every call, so each option reports the type of the
        // most recent call, with indexes 0 to 3 from the first to the fourth layout.
        firstOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onPopupItemClick(0, type);
                }
                optionsPopupWindow.dismiss();
            }
        });

        secondOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onPopupItemClick(1, type);
                }
                optionsPopupWindow.dismiss();
            }
        });

        thirdOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onPopupItemClick(2, type);
                }
                optionsPopupWindow.dismiss();
            }
        });

        fourthOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onPopupItemClick(3, type);
                }
                optionsPopupWindow.dismiss();
            }
        });

        return optionsPopupWindow;
    }

    /**
     * Rebuilds the picker popup, its adapter and the new folder dialog from scratch; it runs on
     * every successful folder reload, so earlier instances are replaced.
     */
    private void initFolderPicker() {
        View folderListView = View.inflate(this, com.elnovio.lover.R.layout.Q3, null);
        popupListView = folderListView.findViewById(com.elnovio.lover.R.id.I);
        popupAdapter = new FolderListAdapter(this, type);
        View addFolderView = View.inflate(this, com.elnovio.lover.R.layout.k4, null);
        // The add folder footer sits below the list items and has its own click listener, so it
        // closes the picker and opens the dialog instead of going to the item listener.
        addFolderView.setLayoutParams(new AbsListView.LayoutParams(UiUtils.dp(140), UiUtils.dp(46)));
        addFolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
                folderDialog.show();
            }
        });
        popupListView.addFooterView(addFolderView);
        popupListView.setAdapter(popupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                optionsPopup.dismiss();
                // With no header view, the clicked position indexes the adapter's folder list
                // directly.
                currentFolder = (FolderModel) popupAdapter.folders.get(position);
                onFolderPicked();
                // Video spaces continue straight into choosing or uploading a video for the chosen
                // folder.
                if (SpaceActivity.this.type == 0 ) {
                    if (!isLocalVideo) {
                        Intent intent = new Intent(SpaceActivity.this, VideoSelectActivity.class);
                        startActivityForResult(intent, 1);
                }else {
                    uploadVideo();
                }
            }
            }
        });
        // Fixed 260 by 270 dp, focusable, with a background set so it can be dismissed by touching
        // outside.
        optionsPopup = new PopupWindow(folderListView, UiUtils.dp(260), UiUtils.dp(270), true);
        optionsPopup.setBackgroundDrawable(new BitmapDrawable());

        folderDialog = new MessageDialog2(this);
        View addFolderContent = View.inflate(this, com.elnovio.lover.R.layout.V3, null);
        folderNameEdit = addFolderContent.findViewById(com.elnovio.lover.R.id.a6);
        folderDialog.setMessage(com.elnovio.lover.R.string.ag);
        folderDialog.setCustomContent(addFolderContent);
        // On success the field is cleared, the dialog closed and the folder list reloaded; on
        // failure a toast is shown.
        folderDialog.setPositiveButton(com.elnovio.lover.R.string.Yc,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createFolder(new ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (!success) {
                                    UiUtils.showToast(com.elnovio.lover.R.string.ad, Toast.LENGTH_SHORT);
                                    return;
                                }
                                folderNameEdit.setText("");
                                folderDialog.dismiss();
                                folderDataSource.loadData(true);
                            }
                        });
                    }
                });
        folderDialog.setNegativeButton(com.elnovio.lover.R.string.j0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the typed name so the next opening starts empty.
                        folderNameEdit.setText("");
                        folderDialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onLoadMoreDataFinish(final DataSource dataSource, final boolean isSuccess, int errorType, String errorTip) {
        final SpaceActivity spaceActivity = this;
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource == spaceActivity.folderDataSource) {
                    // Folder pages update both the main folder list and the picker list, and
                    // paging stays enabled only while the source has more.
                    folderAdapter.setFolders(folderDataSource.getUsedDataList());
                    folderListView.stopLoadMore();
                    folderListView.setPullLoadEnable(dataSource.isHasMore());
                    List folders = dataSource.getUsedDataList();
                    if (folders != null) {
                        popupAdapter.setFolders(folders);
                    }
                } else if (dataSource == spaceActivity.spaceItemDataSource) {
                    // Item pages hide the grid footer first, then hand the source to the subclass
                    // with isReload false.
                    setLoadingVisible(false);
                    onDataLoaded(false, spaceItemDataSource);
                } else if (dataSource == spaceActivity.allItemDataSource) {
                    setLoadingVisible(false);
                    onDataLoaded(false, allItemDataSource);
                }
            }
        });
    }

    /**
     * Dispatches by data source identity. Only a successful reload updates anything; any failure
     * stops the refresh, dismisses progress and shows a toast.
     */
    @Override
    public void onReloadDataFinish(final DataSource dataSource, final boolean isSuccess, int errorType, String errorTip) {
        final SpaceActivity spaceActivity = this;
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                if(isSuccess) {
                    if (dataSource == spaceActivity.folderDataSource) {
                        folderListView.stopRefresh();
                        folderListView.setPullLoadEnable(dataSource.isHasMore());
                        folderAdapter.setFolders(dataSource.getUsedDataList());
                        // The picker and dialog are rebuilt here before the list is handed to the
                        // fresh picker adapter, so the adapter created in initFolderPicker
                        // receives the new folders.
                        initFolderPicker();
                        List folders = dataSource.getUsedDataList();
                        if (folders != null) {
                            popupAdapter.setFolders(folders);
                        }
                        //如果是添加视频，设置navigationbar text
                        if (SpaceActivity.this.type == 0 && isLocalVideo) {
                            setTitle(getResources().getString(R.string.u1));
                        }
                    } else if (dataSource == spaceActivity.spaceItemDataSource) {
                        dismissProgress();
                        onDataLoaded(true, spaceItemDataSource);
                    } else if (dataSource == spaceActivity.allItemDataSource) {
                        dismissProgress();
                        onDataLoaded(true, allItemDataSource);
                    }
                } else {
                    if (dataSource == spaceActivity.folderDataSource) {
                        folderListView.stopRefresh();
                    } else {
                        pullListView.stopRefresh();
                        dismissProgress();
                    }
                    UiUtils.showToast(com.elnovio.lover.R.string.Dc, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Sends the folder or item id, whether it targets a folder or items, the rule type, the auth
     * value and whether the rule also applies to the folder's files.
     */
    public void setItemAuth(String parentId, int folderOrItems, int type, String auth, int isAllRefer, ApiRequest.RequestCallback callback) {
        ApiRequest authReq = new ApiRequest("api/space/set_space_item_auth");
        authReq.put("id", parentId);
        authReq.put("type", folderOrItems);
        authReq.put("auth_type", type);
        authReq.put("auth", auth);
        authReq.put("adapt_to_its_files", isAllRefer);

        authReq.setCallback(callback).send(1);
    }

    /**
     * Parameters are collected in a map here, and the request is started with execute instead of
     * send.
     */
    public void fetchFolderAuth(String id, int type, ApiRequest.RequestCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);

        ApiRequest req = new ApiRequest("api/space/get_space_folder_auth", params);
        req.setCallback(callback).execute();
    }

    /**
     * Sets singleMode from the type (1 means true, anything else false), then checks the response:
     * auth_type must be 1 to 4 and authority non-empty.
     */
    public void handleAuthResult(int type, ApiRequest req) {
        String reason = null;
        int status = 0;
        if (type == 1) {
            singleMode = true;
        } else {
            singleMode = false;
        }
        // A null request or empty body leaves status 0, which falls into the toast branch.
        if (req != null && StringUtils.isNotEmpty(req.getBody())) {
            JSONObject jsonObject = JSON.parseObject(req.getBody());
            if (jsonObject != null) {
                if (jsonObject.containsKey("auth_type")) {
                    status = jsonObject.getIntValue("auth_type");
                }
                if (jsonObject.containsKey("authority")) {
                    reason = jsonObject.getString("authority");
                }
            }
        }
        // For example {"auth_type":2,"authority":"a"} is accepted silently, while {"auth_type":5}
        // or a missing authority shows the toast.
        if (status > 0 && status < 5 && StringUtils.isNotEmpty(reason)) {
            // 合法状态
        } else {
            // 不应该出现的状态
            UiUtils.showToast(com.elnovio.lover.R.string.ad, Toast.LENGTH_SHORT);
        }
    }

    protected void initFolderAdapter(int type) {
        // The third argument is true only when from_id is empty.
        folderAdapter = new SpaceFolderAdapter(this, type, StringUtils.isEmpty(fromId));
        folderListView.setAdapter(folderAdapter);
    }

    /**
     * With showFolder true in SINGLE_FILES or ALL_FOLDER the all-files view is shown; any other
     * call made in ALL_FILE or SINGLE_FILES shows the folder list; false in ALL_FOLDER does
     * nothing.
     */
    public void switchShowState(boolean showFolder) {
        if (showFolder && (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FOLDER)) {
            UiUtils.post(new Runnable() {

                @Override
                public void run() {
                    // showState is set to ALL_FILE before the source is chosen below, so
                    // allItemDataSource is the one passed on.
                    showState = ShowState.ALL_FILE;
                    titleView.setText(com.elnovio.lover.R.string.jh);
                    subtitleView.setVisibility(View.INVISIBLE);
                    updateToolbarMenu();
                    contentView.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);
                    // Redraws the all-files list from data already loaded, with no new request.
                    onDataLoaded(true, showState == ShowState.SINGLE_FILES ? spaceItemDataSource : allItemDataSource);
                }
            });
        } else if (!(showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE)){
            return;
        }else {
            UiUtils.post(new Runnable() {

                @Override
                public void run() {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    showState = ShowState.ALL_FOLDER;
                    titleView.setText(com.elnovio.lover.R.string.kh);
                    subtitleView.setVisibility(View.INVISIBLE);
                    updateToolbarMenu();
                    contentView.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }
            });
            // The folder reload starts immediately, while the state and view changes wait in the
            // posted runnable until the main thread runs it.
            folderDataSource.loadData(true);
        }
    }

    /**
     * Touches views directly without posting, so call it on the UI thread. The progress shown here
     * is dismissed when spaceItemDataSource reports its reload, successful or not.
     */
    public void enterFolder(FolderModel folder) {
        // Sameness is reference identity; an equal but distinct FolderModel counts as a change.
        boolean inSameFolder = currentFolder == folder;
        currentFolder = folder;
        // The mode buttons are hidden inside a folder; they come back in the folder-list branch of
        // switchShowState.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        showState = ShowState.SINGLE_FILES;
        titleView.setText(com.elnovio.lover.R.string.kh);
        subtitleView.setText(currentFolder.getName());
        subtitleView.setVisibility(View.VISIBLE);
        updateToolbarMenu();
        if (!inSameFolder) {
            onFolderChanged();
        }
        contentView.setVisibility(View.VISIBLE);
        folderListView.setVisibility(View.GONE);
        showProgress();
        // Setting the folder id comes last, after all view changes and the progress display.
        spaceItemDataSource.setFolderId(folder.getId());
    }

    public void showUploadError() {
        UiUtils.post(new Runnable() {

            @Override
            public void run() {
                // Posted so it can be called from upload callbacks on any thread.
                Toast.makeText(SpaceActivity.this, com.elnovio.lover.R.string.Ml, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The resource is serialized to a JSON string; on success the folder list reloads after the
     * callback, so folder item counts refresh too.
     */
    protected void submitUpload(String folderId, Object resource, final ResultCallback callback) {
        ApiRequest req = new ApiRequest("api/space/upload_file_space");
        req.put("folder_id", folderId);
        req.put("resource", JSON.toJSONString(resource));

        req.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                callback.onResult(true);
                folderDataSource.loadData(true);
            }

            @Override
            public void requestFailed(ApiRequest request, int status, String errorTip) {
                callback.onResult(false);
            }
        }).send(1);
    }

    protected void createFolder(final ResultCallback callback) {
        // The encoded name only decides whether to send; the request carries the raw text. When
        // the encoded name is empty, nothing is sent and the callback is never called.
        String newFolderName = UrlUtils.encode(folderNameEdit.getText().toString());
        if (StringUtils.isNotEmpty(newFolderName)) {
            ApiRequest req = new ApiRequest("api/space/create_space_folder");
            req.put("name", folderNameEdit.getText().toString());
            req.put("type", type);

            req.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void requestFinished(ApiRequest request) {
                    callback.onResult(true);
                }

                @Override
                public void requestFailed(ApiRequest request, int status, String errorTip) {
                    callback.onResult(false);
                }
            }).send(1);
        }
    }

    /**
     * callback may be null; after a successful delete, only the all-files view reloads here, other
     * views rely on the caller.
     */
    public void deleteItem(int type, String targetId, final ResultCallback callback) {
        ApiRequest req = new ApiRequest("api/space/delete_space_item");
        req.put("type", type);
        req.put("target_id", targetId);

        req.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (callback != null) {
                    callback.onResult(true);
                }
                if (showState == ShowState.ALL_FILE) {
                    allItemDataSource.loadData(true);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int status, String errorTip) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }).send(1);
    }

    public void removeFolder(FolderModel folder) {
        // Only the picker list changes, through a posted removal; the main folder list is
        // untouched.
        popupAdapter.removeFolder(folder);
    }

    /**
     * Success runs the callback and reloads the folder list; on failure the callback is not
     * invoked.
     */
    public void renameFolder(final String folderId, String oldName, String newName, final ResultCallback callback) {
        ApiRequest req = new ApiRequest("api/space/alter_space_folder");
        req.put("id", folderId);
        req.put("new_name", newName);

        req.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {
                callback.onResult(true);
                folderDataSource.loadData(true);
            }

            @Override
            public void requestFailed(ApiRequest request, int status, String errorTip) {
                // do nothing
            }
        }).send(1);
    }

    public void setPopupListener(PopupItemListener listener) {
        popupListener = listener;
    }

    /**
     * Builds a new centered, focusable popup for the given view on every call, posted to the main
     * thread.
     */
    public void showPopUpWindow(View view) {
        final View popWindowView = view;
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                PopupWindow popWindow = new PopupWindow(popWindowView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Left, when not already selected, moves to the folder list from either file view; right, when
     * not selected, returns to all files from a folder or the folder list. Clicks on an already
     * selected button do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            if (!v.isSelected()) {
                toggleSelected(v);
                if (showState == ShowState.ALL_FILE || showState == ShowState.SINGLE_FILES) {
                    switchShowState(false);
                }
            } else {
                return;
            }
        } else if (v == rightButton) {
            if (!v.isSelected()) {
                if (showState == ShowState.SINGLE_FILES) {
                    toggleSelected(v);
                    switchShowState(true);
                } else if (showState == ShowState.ALL_FOLDER) {
                    toggleSelected(v);
                    switchShowState(true);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Backs the picker list; the count text is built from a format chosen once by type.
     */
    class FolderListAdapter extends BaseAdapter {
        private List folders = new ArrayList();
        private String countFormat = "";
        private Context context;

        public FolderListAdapter(Context context, int type) {
            this.context = context;
            // Types 0, 1 and 2 each pick a count format; any other type keeps the empty format,
            // which formats to an empty count.
            switch (type) {
                case 0: {
                    countFormat = context.getResources().getString(com.elnovio.lover.R.string.in);
                    break;
                }
                case 1: {
                    countFormat = context.getResources().getString(com.elnovio.lover.R.string.qd);
                    break;
                }
                case 2: {
                    countFormat = context.getResources().getString(com.elnovio.lover.R.string.fc);
                    break;
                }
            }
        }

        /**
         * Removal and replacement are posted so the list is changed and redrawn together on the
         * main thread.
         */
        public void removeFolder(FolderModel folder) {
            final FolderModel toRemove = folder;
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    folders.remove(toRemove);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Copies into the adapter's own list after clearing it, so later changes to the passed
         * list do not reach the adapter.
         */
        public void setFolders(final List folderList) {
            UiUtils.post(new Runnable() {
                @Override
                public void run() {
                    folders.clear();
                    folders.addAll(folderList);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their two text views cached in a holder tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(context, com.elnovio.lover.R.layout.g5, null);
                ViewHolder holder = new ViewHolder();
                holder.nameView = convertView.findViewById(com.elnovio.lover.R.id.kc);
                holder.countView = convertView.findViewById(com.elnovio.lover.R.id.jc);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nameView.setText(((FolderModel) folders.get(position)).getName());
            // The folder's count is substituted into the type's format string.
            holder.countView.setText(String.format(countFormat, ((FolderModel) folders.get(position)).getCount()));

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView countView;
        }
    }

    /**
     * Uploads localVideoPath as a video; currentFolder must already be set by enterFolder or the
     * picker, since the finished upload is attached to it.
     */
    public  void uploadVideo(){

            BigFileUploadUtils.upload(localVideoPath, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 1, new FileUploader.UploadListener() {
                @Override
                public void onFinished(boolean success, Object result) {
                    if (success) {
                        System.out.println("success");
                        System.out.println(result.toString());
                        // A JSON result means the upload ended; its id is wrapped in one request
                        // entry and attached to the current folder, and finishUpload runs once
                        // that request reports.
                        if (result instanceof JSON) {
                            VideoUploadReturnModel videoInfo = JSON.parseObject(result.toString(), VideoUploadReturnModel.class);
                            System.out.println("key:" + videoInfo.getKey() + " id:" + videoInfo.getId() + " url:" + videoInfo.getVideoImgUrl());
                            List<UploadRequestModel>  partialUploadRequest = new ArrayList<UploadRequestModel>();
                            String description ="";
                            // The entry uses the uploaded id, an empty description and the fixed
                            // values shown.
                            UploadRequestModel uploadRequestModel = new UploadRequestModel(videoInfo.getId(),description,"0",0);
                            partialUploadRequest.add(uploadRequestModel);


                            submitUpload(currentFolder.getId(), partialUploadRequest, new SpaceActivity.ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        reloadCurrent();
                                    } else {
                                        showUploadError();
                                    }
                                    finishUpload();
                                }
                            });
                            // Returns so the shared finishUpload at the end does not run before
                            // the attach request reports.
                            return;


                        } else {
                            // A non-JSON success result is read as a fraction of progress; for
                            // example 0.42 shows as 42%.
                            showProgress(String.format("%s%%", (int) (((float) result) * 100)));
                            return;
                        }
                    } else {
                        System.out.println("fail");

                    }
                    // Every final outcome, an ended attach request or a failed upload, dismisses
                    // progress, shows the same toast and finishes the activity.
                    finishUpload();

                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    // Bytes are converted to a whole percentage; 512 of 1024 gives 0.5 and shows
                    // 50%, and the float division means a zero total gives NaN or infinity rather
                    // than an exception.
                    showProgress(String.format("%s%%", (int) (((float) currentBytes / totalBytes) * 100)));
                }
            });
        }

    /**
     * Dismisses progress, posts the closing toast and then finishes, so the screen closes after
     * every upload outcome.
     */
    private void finishUpload() {
        dismissProgress();
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(SpaceActivity.this, getResources().getString(R.string.Rl));
            }
        });
        finish();
    }



}
