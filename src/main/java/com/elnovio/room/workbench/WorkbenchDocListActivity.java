/*
 * Shows the user's workbench documents in a one-column pull-to-refresh list filtered by five tabs.
 * Tapping an item returns it to the caller, and its select control offers rename and delete.
 * Picking a local file starts one of two routes. Word and PowerPoint files first fetch a converter
 * server and are converted to pdf, while Excel, CSV and PDF files go straight to a confirmation
 * dialog. After confirmation the file is uploaded, the returned url is recorded with the server,
 * and the list reloads. The helper callback classes and the data-source callbacks all report back
 * into this activity's fields and methods.
 */
package com.elnovio.room.workbench;

import format.AudioDurationFormat;
import common.UrlUtils;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.pullrefresh.PullToRefreshLayout;
import com.elnovio.customview.pullrefresh.pullableview.PullableGridView;
import com.elnovio.data.DataSource;
import com.elnovio.im.chat.SlothMsgUploadManager;
import com.elnovio.lover.R;
import com.elnovio.room.model.WorkbenchDocDataSource;
import com.elnovio.room.workbench.whiteboard.model.DocTransServerModel;
import com.elnovio.room.workbench.whiteboard.model.SynchFileInfo;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.ClickDelegate;
import app.dialog.InputDialog;

import sheet.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.DialogHelper;
import app.util.FilePicker;
import app.util.FileProviderUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

/**
 * @describe 工作台文档列表
 */
public class WorkbenchDocListActivity extends BasicActivity implements DataSource.OnDataSourceFinishListener {
    /**
     * Package-visible so RefreshListener and the finish tasks can close its indicators.
     */
    PullToRefreshLayout refreshLayout;
    protected PullableGridView gridView;
    LinearLayout emptyView;
    /**
     * Package-visible so the finish tasks can replace its items.
     */
    FileAdapter adapter;
    private ImageView addButton;
    private TextView titleView;

    /**
     * Created in initList; every reload path checks it for null before calling loadData.
     */
    protected WorkbenchDocDataSource dataSource;

    /**
     * Item list first handed to the adapter; the empty view's click opens the picker only while
     * this list is empty.
     */
    private List<SynchFileInfo> fileList = new ArrayList<>();

    private Button tabAll;
    private Button tabWord;
    private Button tabExcel;
    private Button tabPpt;
    private Button tabPdf;

    /**
     * Built once on first menu use and then reused; its id holds the grid position of the item the
     * menu was opened for.
     */
    private ClickDelegate itemPopup;
    private ActionSheet actionDialog;
    private boolean loading = false;

    /**
     * 0 all, 1 Word, 2 Excel, 3 PowerPoint, 4 PDF, matching the buttons in bindTabListeners; the
     * same value is passed to the data source as its type.
     */
    private int tabType = 0;
    /**
     * Lets the first onResume skip a reload, because initList has just started one.
     */
    private boolean firstResume = true;

    @Override
    protected int myLayoutId() {
        return R.layout.U0;
    }

    /**
     * Called from onResume and from pull-to-refresh. The first call only clears firstResume, and
     * later calls reload with loadData(true). Any exception during a reload is printed rather than
     * thrown.
     */
    public void reloadOnResume() {
        if (firstResume) {
            firstResume = false;
        } else {
            try {
                if (dataSource != null) {
                    dataSource.loadData(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The layout supplies its own back and title views, and both close the screen.
     */
    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first because the other steps use the views it finds; updateTabStyles
        // then highlights tab 0.
        initViews();
        initList();
        bindTabListeners();
        updateTabStyles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadOnResume();
    }

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.Ph);
        gridView = (PullableGridView) findViewById(R.id.Dv);
        emptyView = (LinearLayout) findViewById(R.id.p6);
        addButton = (ImageView) findViewById(R.id.lc);
        titleView = (TextView) findViewById(R.id.Qr);

        //bind listener
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        //返回事件
        findViewById(R.id.Fc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //标题事件
        findViewById(R.id.Qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabAll = (Button) findViewById(R.id.w1);
        tabWord = (Button) findViewById(R.id.A1);
        tabExcel = (Button) findViewById(R.id.x1);
        tabPpt = (Button) findViewById(R.id.y1);
        tabPdf = (Button) findViewById(R.id.z1);
    }

    /**
     * Shows items in a single column and wires the item actions. A plain tap returns the item to
     * the caller, while the select control opens the rename/delete sheet for that position.
     */
    private void initList() {
        adapter = new FileAdapter();
        adapter.setItems(fileList);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);

        adapter.setListener(new FileAdapter.ItemActionListener() {
            @Override
            public void onItemClick(SynchFileInfo item) {
                returnResult(item);
            }

            @Override
            public void onItemLongClick(SynchFileInfo item) {

            }

            @Override
            public void onSelectClick(SynchFileInfo item, View convertView, int position) {
                WorkbenchDocListActivity.this.onItemClick(item, convertView, position);
            }
        });

        // loadData(true) is the full-reload call used throughout, and loadData(false) is used only
        // by load-more.
        dataSource = new WorkbenchDocDataSource(20);
        dataSource.setListener(this);
        dataSource.loadData(true);
    }

    private void bindTabListeners() {
        // The add button always opens the picker, but the empty view opens it only while fileList
        // is empty.
        addButton.setOnClickListener(v -> requestStoragePermission());
        emptyView.setOnClickListener(v -> {
            if (fileList.isEmpty()) {
                requestStoragePermission();
            }
        });
        tabAll.setOnClickListener(v -> selectTab(0));
        tabWord.setOnClickListener(v -> selectTab(1));
        tabExcel.setOnClickListener(v -> selectTab(2));
        tabPpt.setOnClickListener(v -> selectTab(3));
        tabPdf.setOnClickListener(v -> selectTab(4));
    }

    /**
     * Asks for READ_MEDIA_IMAGES with a rationale interceptor. On grant it opens the file picker
     * with request code 1001, which onActivityResult checks. A permanent denial opens the
     * permission settings screen, and an ordinary denial shows the Kc toast.
     */
    private void requestStoragePermission() {
        XXPermissions.with(this)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .interceptor(new PermissionRationaleInterceptor(R.string.e4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        FilePicker.pickFile(WorkbenchDocListActivity.this, 1001);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity(WorkbenchDocListActivity.this,
                                    new String[]{"android.permission.READ_MEDIA_IMAGES"});
                        } else {
                            ToastUtils.show(R.string.Kc);
                        }
                    }
                });
    }

    /**
     * Handles only request 1001 with data. The path resolved from the uri gives the name, and the
     * text after its last dot, lower-cased, picks the route. For example, Report.v2.DOCX gives
     * docx and is converted first, and data.csv gives csv and goes straight to confirmation.
     * notes.txt, or a name without a dot, gets the unsupported-suffix toast. An empty path does
     * nothing, and any exception is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {
            Uri uri = data.getData();
            Logger.log("sloth, uri: " + uri);
            if (uri != null) {
                try {
                    String filePath = FileProviderUtils.getPath(this, uri);
                    Logger.log("sloth, filePath: " + filePath);
                    if (StringUtils.isNotEmpty(filePath)) {
                        String fileName = AudioDurationFormat.getFileName(filePath);
                        if (StringUtils.isNotEmpty(fileName) && fileName.contains(".")) {
                            String format = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

                            if (isPpt(format) || isWord(format)) {
                                File file = new File(filePath);
                                // 需要转换文档类型给转换
                                requestConverterAndConvert(file, filePath, fileName, format);
                                // Returning here keeps the unsupported-suffix toast below from
                                // also showing.
                                return;
                            }
                            if (isExcel(format) || isPdf(format)) {
                                // 需要上传的类型
                                File file = new File(filePath);
                                confirmUpload(file, filePath, fileName, format);
                                return;
                            }
                        }
                        UiUtils.showToastText("文件后缀不支持");
                    }
                } catch (Exception e) {
                    Logger.log("sloth, 文件上传错误！");
                }
            }
        }
    }

    /**
     * word，ppt 文档类型转换
     */
    private void requestConverterAndConvert(File file, String filePath, String fileName, String format) {
        // Only the server list is fetched here; ConvertRequestCallback picks a server and starts
        // the conversion once the reply arrives.
        ApiRequest request = new ApiRequest("api/file/get_office_server");
        request.setResultClass(DocTransServerModel.class);
        request.setCallback(new ConvertRequestCallback(this, filePath, fileName, format)).execute(0);
    }

    /**
     * Asks for confirmation with the file name as the message. On confirm, filePath is turned into
     * a File and checked again, so a file removed in the meantime shows the Ml toast instead of
     * uploading. For converted documents, filePath is the converted file's absolute path.
     */
    final void confirmUpload(File file, String filePath, String fileName, String format) {
        DialogHelper.showMessageDialog(this, getString(R.string.N), fileName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(filePath);
                Logger.log("sloth, 文件---file: " + file.getAbsolutePath() + "---本地路径： " + filePath + "----是否存在：" + file.exists() );
                if (file.exists()) {
                    uploadFile(fileName, format, file, BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE);
                } else {
                    UiUtils.showToast(R.string.Ml);
                }
            }
        });
    }

    /**
     * 上传本地文件
     */
    private void uploadFile(String fileName, String format, File file, BigFileUploadUtils.MediaType mediaType) {
        // The result arrives in UploadCallback, which keeps the name, format and file for the
        // later recording step.
        SlothMsgUploadManager.uploadFile(file, false, mediaType, new UploadCallback(this, fileName, format, file));
    }

    /**
     * Records an uploaded file in the workbench space with its byte size, storage url, name and
     * format. csv is sent as xlsx: data.csv goes out with name data.csv and format xlsx. Success
     * shows the Pl toast and reloads the list on the UI thread, and failure shows the Ml toast.
     */
    final void uploadOfficeFile(String fileName, String url, String format, long fileSize) {
        String suffix = format;
        if ("csv".equals(suffix)) {
            // 统一格式保存
            suffix = "xlsx";
        }
        ApiRequest request = new ApiRequest("api/space/upload_office_file");
        request.addParam("size", fileSize);
        request.addParam("url", url);
        request.addParam("name", fileName);
        request.addParam("format", suffix);
        request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorType, String message) {
                        UiUtils.showToast(R.string.Ml);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        UiUtils.showToast(R.string.Pl);
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (dataSource != null) {
                                    dataSource.loadData(true);
                                }
                            }
                        });
                    }
                })
                .execute(1);
    }

    /**
     * position is the grid position; it is stored in itemPopup so the chosen menu entry can find
     * the item later.
     */
    private void onItemClick(SynchFileInfo item, View convertView, int position) {
        showItemPopup(position, convertView);
    }

    // 重命名或删除菜单
    private void showItemPopup(int id, View convertView) {
        // The click handler is attached once. Each click passes the tapped entry's tag to
        // onItemMenuClick and then closes the sheet.
        if (itemPopup == null) {
            itemPopup = new ClickDelegate();
            itemPopup.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkbenchDocListActivity.this.onItemMenuClick((Integer) v.getTag());
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                }
            });
        }

        // The position is stored before showing, because onItemMenuClick reads it back through
        // getId.
        itemPopup.setId(id);
        showActionDialog(id, itemPopup, convertView);
    }

    /**
     * The sheet is created lazily but its entries are rebuilt on every show, with the two names
     * and the two ids added in the same order.
     */
    private void showActionDialog(int id, ClickDelegate delegate, View convertView) {
        if (actionDialog == null) {
            actionDialog = new ActionSheet();
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        names.add(getString(R.string.hg));
        names.add(getString(R.string.gg));

        ids.add(1);
        ids.add(2);

        delegate.setItems(ids);
        String[] dialogTitle = names.toArray(new String[names.size()]);
        actionDialog.show(dialogTitle, this, convertView, delegate);
    }

    /**
     * 重命名或删除item
     *
     * @param id 菜单项索引
     */
    private void onItemMenuClick(int id) {
        switch (id) {
            case 0: {
                // The item is looked up by the position saved in itemPopup when the menu opened.
                final SynchFileInfo info = adapter.getItem(itemPopup.getId());

                DialogHelper.showSingleLineDialog(this, getString(R.string.hg), info.getName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputDialog inputDialog = (InputDialog) dialog;
                        if (inputDialog.getText() != null) {
                            String title = inputDialog.getText().toString();
                            // filterText runs before the empty check, so input it reduces to
                            // nothing gets the h9 toast and no rename.
                            title= UrlUtils.filterText(title);
                            if (StringUtils.isEmpty(title)) {
                                ToastUtils.show(R.string.h9);
                            } else {
                                if (StringUtils.isNotEmpty(title)) {
                                    // Names longer than 20 characters are cut: a 25-character name
                                    // keeps its first 20.
                                    if (title.length() > 20) {
                                        title = title.substring(0, 20);
                                    }
                                }

                                renameOfficeFile(info.getId(), title);
                            }
                        }
                    }
                });
                break;
            }
            case 1: {
                SynchFileInfo info = adapter.getItem(itemPopup.getId());
                // Deletion goes by the item's server id, not by its position.
                deleteOfficeFile(info.getId());
                break;
            }
        }
    }

    /**
     * 删除
     */
    private void deleteOfficeFile(String id) {
        // Success shows the y5 toast and then a full reload so the list drops the item; failure
        // shows w5.
        ApiRequest request = new ApiRequest("api/space/del_office_file");
        request.addParam("id", id);
        request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorType, String message) {
                        UiUtils.showToast(R.string.w5);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        UiUtils.showToast(R.string.y5);
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (dataSource != null) {
                                    dataSource.loadData(true);
                                }
                            }
                        });
                    }
                })
                .execute(1);
    }

    /**
     * 重命名
     */
    private void renameOfficeFile(String id, String name) {
        // Success shows Fb and reloads the list so the new name appears; failure shows Bb.
        ApiRequest request = new ApiRequest("api/space/modify_office_file");
        request.addParam("id", id);
        request.addParam("name", name);
        request.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorType, String message) {
                        UiUtils.showToast(R.string.Bb);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        UiUtils.showToast(R.string.Fb);
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (dataSource != null) {
                                    dataSource.loadData(true);
                                }
                            }
                        });
                    }
                })
                .execute(1);
    }

    /**
     * success and the error details are ignored; the list is refreshed from the source either way,
     * on the UI thread.
     */
    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int errorType, String message) {
        UiUtils.runOnUi(new LoadMoreFinishedTask(this, dataSource));
    }

    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean success, int errorType, String message) {
        UiUtils.runOnUi(new LoadDataFinishedTask(this, dataSource));
    }

    /**
     * Stores the tab and restyles the buttons, then passes the type to the data source and reloads
     * from the start.
     */
    private void selectTab(int type) {
        tabType = type;
        updateTabStyles();
        if (dataSource != null) {
            dataSource.setType(type);
            dataSource.loadData(true);
        }
    }

    /**
     * Every tab is reset first, so only the selected one ends with the k2 background and w colour;
     * a tabType outside 0 to 4 leaves all tabs in the reset style.
     */
    private void updateTabStyles() {
        resetTabStyles();
        switch (tabType) {
            case 1:
                tabWord.setBackgroundResource(R.drawable.k2);
                tabWord.setTextColor(getColor(R.color.w));
                break;
            case 2:
                tabExcel.setBackgroundResource(R.drawable.k2);
                tabExcel.setTextColor(getColor(R.color.w));
                break;
            case 3:
                tabPpt.setBackgroundResource(R.drawable.k2);
                tabPpt.setTextColor(getColor(R.color.w));
                break;
            case 4:
                tabPdf.setBackgroundResource(R.drawable.k2);
                tabPdf.setTextColor(getColor(R.color.w));
                break;
            case 0:
                tabAll.setBackgroundResource(R.drawable.k2);
                tabAll.setTextColor(getColor(R.color.w));
                break;
        }
    }

    private void resetTabStyles() {
        int mainColor = getColor(R.color.x);
        tabAll.setBackgroundResource(R.drawable.j2);
        tabWord.setBackgroundResource(R.drawable.j2);
        tabExcel.setBackgroundResource(R.drawable.j2);
        tabPpt.setBackgroundResource(R.drawable.j2);
        tabPdf.setBackgroundResource(R.drawable.j2);
        tabAll.setTextColor(mainColor);
        tabWord.setTextColor(mainColor);
        tabExcel.setTextColor(mainColor);
        tabPpt.setTextColor(mainColor);
        tabPdf.setTextColor(mainColor);
    }

    /**
     * The suffix is lower-cased in onActivityResult before these checks, so only lower-case forms
     * are listed.
     */
    private boolean isWord(String suffix) {
        return "doc".equals(suffix) || "docx".equals(suffix);
    }

    private boolean isPdf(String suffix) {
        return "pdf".equals(suffix);
    }

    private boolean isExcel(String suffix) {
        return "xls".equals(suffix) || "xlsx".equals(suffix) || "csv".equals(suffix);
    }

    private boolean isPpt(String suffix) {
        return "ppt".equals(suffix) || "pptx".equals(suffix);
    }

    /**
     * The item goes back as fastjson text under synch_file_info with RESULT_OK, and the screen
     * closes.
     */
    private void returnResult(SynchFileInfo item) {
        Bundle bundle = new Bundle();
        bundle.putString("synch_file_info", JSON.toJSONString(item));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null for a null or empty list, otherwise an element chosen uniformly: with three
     * servers, nextInt(3) yields 0, 1 or 2. A new Random is made on each call.
     */
    public static String pickRandom(ArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Random random = new Random();
        return list.get(random.nextInt(list.size()));
    }

}
