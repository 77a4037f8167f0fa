/*
 * Shows the videos stored in VideoPtpStore for one ptpId and lets the user add, clear,
 * sync-toggle, filter and get help on them. Adding runs a quota check, a media permission request,
 * a source menu, then onActivityResult, which passes the chosen path to a naming dialog; that
 * dialog builds slice models, stores them and queues cut tasks when there is more than one slice.
 * The adapter, connected flag and connectionListener are shared between the setters and initView,
 * so values set before the view exists are applied once the adapter is built. VideoSliceManager
 * updates reach the list only between onResume and onPause, when ptpListener is registered.
 */
package com.elnovio.cinemaptp;

import common.UrlUtils;

import storage.StorageUtils;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ptp.PtpUsageCounter;
import app.alvenor.VideoPtpStore;

import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.basic.DebugLogger;
import com.elnovio.im.table.VideoPtpModel;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.ListMenu;
import app.dialog.OptionInputDialog2;
import app.dialog.TutorialDialog;

import sheet.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.FileProviderUtils;
import app.util.FileUtils;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class VideoPtpFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private LayoutInflater inflater;
    private Activity activity;

    private TextView closeText;
    private RelativeLayout closeLayout;
    private ListView listView;
    PtpAdapter adapter;
    PtpFragmentListener listener;
    PtpAdapter.ConnectionListener connectionListener;

    private CheckBox syncCheckBox;
    private TextView addButton;
    private TextView cleanButton;
    private ImageView helpIcon;

    private ListMenu sourceMenu;
    private ActionSheet popupMenu;
    private TutorialDialog helpDialog;

    /**
     * Created once in onCreate so that onResume and onPause add and remove the same instance.
     */
    private VideoSliceManager.VideoSliceListener ptpListener;

    private CheckBox filterCheckBox;

    /**
     * Overwritten from the store in initView; it only holds the default until the view is built.
     */
    boolean syncEnabled = true;
    /**
     * Kept across view recreation so the filter checkbox gets its last state back.
     */
    boolean filterChecked = false;

    private List items = new ArrayList<>();

    /**
     * Volatile because updateP2PStatus may be called off the UI thread; initView copies it into
     * each new adapter.
     */
    private volatile boolean connected = false;

    long ptpId;

    /**
     * With this constructor ptpId stays 0, and that id is then used for every store query.
     */
    public VideoPtpFragment(){}

    public VideoPtpFragment(long ptpId) {
        this.ptpId = ptpId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slice updates may arrive on any thread, so the callback hops to the UI thread before
        // redrawing the list.
        ptpListener = new VideoSliceManager.VideoSliceListener() {
            @Override
            public void onModelUpdated(VideoPtpModel model) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.j2, container, false);
        // A clickable root consumes taps, so they do not fall through to views beneath the
        // fragment.
        rootView.setClickable(true);
        initView(rootView);
        Log.d("otter-->", "onCreateView VideoPtpFragment");
        return rootView;
    }

    private void initView(View rootView) {
        closeText = (TextView) rootView.findViewById(R.id.Du);
        closeText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        closeLayout = (RelativeLayout) rootView.findViewById(R.id.Eu);
        closeLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.Cu);
        // Relies on onAttach having already set activity, which it has by the time onCreateView
        // runs.
        adapter = new PtpAdapter(activity, listView);
        adapter.setData(VideoPtpStore.getInstance().getVideos(this.ptpId));
        adapter.setConnected(connected);

        // Applies a connection listener that was set before this adapter existed;
        // setConnectionListener covers the opposite order.
        if (connectionListener != null) {
            adapter.setConnectionListener(connectionListener);
        }

        listView.setAdapter(adapter);

        syncEnabled = VideoPtpStore.getInstance().isSyncEnabled(this.ptpId);
        syncCheckBox = (CheckBox) rootView.findViewById(R.id.su);
        syncCheckBox.setChecked(syncEnabled);
        // Flips the field instead of reading the checkbox, then writes the value to the store and
        // back to the box so all three agree.
        syncCheckBox.setOnClickListener(v -> {
            syncEnabled = !syncEnabled;
            VideoPtpStore.getInstance().setSyncEnabled(syncEnabled, ptpId);
            syncCheckBox.setChecked(syncEnabled);
            ToastUtils.showResource(syncEnabled ? R.string.B3 : R.string.C3);
        });

        filterCheckBox = (CheckBox) rootView.findViewById(R.id.Gu);
        filterCheckBox.setChecked(filterChecked);
        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterChecked = isChecked;
                if (adapter != null) {
                    adapter.setFilterChecked(filterChecked);
                }
            }
        });

        addButton = (TextView) rootView.findViewById(R.id.tu);
        // Non-VIP users pass only while the usage count is below 6. For example, a count of 5
        // reaches the size check, and a count of 6 shows the VIP dialog.
        addButton.setOnClickListener(v -> {
            // 非会员添加次数限制
            if (SessionManager.getInstance().isVip() || PtpUsageCounter.getCount() < 6) {
                // Caps the list at 10 rows. With 10 already shown, a message dialog appears and no
                // picker opens.
                if (adapter != null && adapter.getCount() >= 10) {
                    DialogHelper.showMessageDialog(getActivity(), getString(R.string.F3),
                        getString(R.string.G3), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 确认处理
                                dialog.dismiss();
                            }
                        });
                } else {
                    // 处理权限
                    XXPermissions.with(getActivity())
                            .permission("android.permission.READ_MEDIA_VIDEO")
                            .permission("android.permission.READ_MEDIA_IMAGES")
                            .interceptor(new PermissionRationaleInterceptor(R.string.g4))
                            .request(new OnPermissionCallback() {
                                // The all flag is not checked, so any granted permission from the
                                // request opens the source menu.
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    pickVideo();
                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When denial is permanent, the app settings page is opened
                                    // instead of showing the toast.
                                    if (never) {
                                        // 权限被永久拒绝，尝试打开设置页面
                                        XXPermissions.startPermissionActivity(getActivity(), new String[]{"android.permission.READ_MEDIA_VIDEO"});
                                        return;
                                    }
                                    ToastUtils.showResource(R.string.Kc);
                                }
                            });
                }
            } else {
                DialogHelper.showMessageDialog(getActivity(),
                        getString(R.string.D3),
                        getString(R.string.E3),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // Logs the event and opens the VIP page, then closes the dialog.
                                DebugLogger.logEvent("vip_buy_page_from_ptp");
                                IntentLauncher.startVipFlutter(getActivity());
                                dialog.dismiss();
                            }
                        });
            }
        });

        cleanButton = (TextView) rootView.findViewById(R.id.uu);
        cleanButton.setOnClickListener(v -> {
            // Both the adapter and the listener change only when clearVideos reports success. A
            // failed clear leaves the list as it was.
            DialogHelper.showMessageDialog(activity, getString(R.string.H3),
                    getString(R.string.D1), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean suc = VideoPtpStore.getInstance().clearVideos(ptpId);
                            if (suc) {
                                if (adapter != null) {
                                    // Passing null empties the list view without querying the
                                    // store again.
                                    adapter.setData(null);
                                }
                                if (listener != null) {
                                    DebugLogger.logEvent("cinema_local_clean_ptp_video");
                                    listener.onVideosCleared();
                                }
                            }
                        }
                    });
        });

        helpIcon = (ImageView) rootView.findViewById(R.id.Fu);
        helpIcon.setOnClickListener(v -> {
            showHelpDialog();
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to getActivity when the context is not an Activity, which keeps activity set
        // for the dialogs and intents used later.
        if (context instanceof Activity){
            activity = (Activity) context;
        }else{
            activity = getActivity();
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * The menu and its delegate are built on the first call and reused. showSourceMenu refreshes
     * their items each time.
     */
    final void pickVideo() {
        if (sourceMenu == null) {
            sourceMenu = new ListMenu();
            sourceMenu.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }

                    // The tag is a row index. It maps through the item ids set in showSourceMenu,
                    // so index 0 gives id 1 (video picker) and index 1 gives id 2 (document
                    // chooser).
                    int index = (int) v.getTag();
                    ArrayList<Integer> optItems = sourceMenu.getItems();

                    int tag = -1;
                    if (optItems != null) {
                        tag = optItems.get(index);
                        switch (tag) {
                            // Request code 1 must match the branch in onActivityResult that reads
                            // the "video" extra.
                            case 1: {
                                Intent intent = new Intent(activity, VideoSelectActivity.class);
                                Bundle b = new Bundle();
                                b.putBoolean(VideoSelectActivity.EXTRA_EDIT_VIDEO, false);
                                intent.putExtras(b);
                                startActivityForResult(intent, 1);
                            } break;
                            // Request code 24 goes through the content-URI branch of
                            // onActivityResult, which resolves a file path before uploading.
                            case 2: {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                // 跳转下一个Activity
                                startActivityForResult(intent, 24);
                            } break;
                        }
                    }
                }
            });
        }

        showSourceMenu(sourceMenu);
    }



    /**
     * Labels and ids are added in the same order, so each label's position lines up with the id
     * the click delegate reads.
     */
    private void showSourceMenu(ListMenu delegate) {
        if (popupMenu == null) {
            popupMenu = new ActionSheet();
        }
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Integer> items = new ArrayList<>();

        labels.add(getString(R.string.E1));
        items.add(1);

        labels.add(getString(R.string.F1));
        items.add(2);

        delegate.setItems(items);
        String[] tmp = new String[labels.size()];
        tmp = labels.toArray(tmp);
        // Anchored to the add button; the delegate receives the row click.
        popupMenu.show(tmp, getActivity(), addButton, delegate);
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. loadAll true reloads rows from
     * the store, and false only redraws the rows the adapter already holds.
     */
    public void refresh(boolean loadAll) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (loadAll) {
                        adapter.setData(VideoPtpStore.getInstance().getVideos(ptpId));
                    } else {
                        // 局部刷新
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Asks for a name for the chosen file, then stores its slice models. The dialog is pre-filled
     * with the file name.
     */
    private void uploadVideo(String path) {
        DialogHelper.showTitledDialog(activity,
                getString(R.string.H1),
                FileUtils.getFileName(path),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            // Relies on showTitledDialog handing back an OptionInputDialog2;
                            // another dialog type would throw here.
                            OptionInputDialog2 inputDialog2 = (OptionInputDialog2) dialog;
                            // A name that is empty before or after UrlUtils.clean is rejected with
                            // a toast, and nothing is stored.
                            if (StringUtils.isEmpty(inputDialog2.getInputText())
                                    || StringUtils.isEmpty(UrlUtils.clean(
                                    inputDialog2.getInputText().toString()
                            ))) {
                                ToastUtils.showText(getString(R.string.I1));
                                dialog.dismiss();
                                return;
                            }
                            String fileName = UrlUtils.clean(inputDialog2.getInputText().toString());
                            long memSize = StorageUtils.getAvailableSize();
                            File videoFile = new File(path);
                            long fileSize = videoFile.length();
                            boolean optionChecked = inputDialog2.isOptionOneSelected();
                            // Option one unchecked means cut starts true. Checking it sets cut
                            // false, unless the space check below sets it back.
                            boolean cut = !optionChecked;
                            if (memSize > 0 || optionChecked) {
                                if (videoFile.exists()) {
                                    // Needs free space of twice the file size. For example, a 600
                                    // MB file needs 1200 MB; with 1000 MB free, cut is forced to
                                    // true.
                                    long size = 2 * fileSize;
                                    if (size > memSize) {
                                        // 大于剩余可用空间
                                        if (fileSize > 2.898264064E08) {
                                            ToastUtils.showText(getString(R.string.J1));
                                        }
                                        cut = true;
                                    }
                                }
                            }

                            // Models are stored and the list reloaded before cutting starts, so
                            // progress updates from ptpListener find their rows.
                            List<VideoPtpModel> list = VideoSliceManager.createSliceModels(path, fileName, ptpId, 200, 500, cut);
                            VideoPtpStore.getInstance().addVideos(list);
                            adapter.setData(VideoPtpStore.getInstance().getVideos(ptpId));

                            // A single model is not queued for cutting; only multi-slice results
                            // get cut tasks.
                            if (list != null && list.size() > 1) {
                                VideoSliceManager.getInstance().addCutTasks(list);
                            }

                            // Only non-VIP uploads count toward the 6-use limit checked by the add
                            // button.
                            if(!SessionManager.getInstance().isVip()){
                                PtpUsageCounter.increase();
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause so only a visible fragment redraws on slice
        // updates.
        VideoSliceManager.getInstance().addListener(ptpListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoSliceManager.getInstance().removeListener(ptpListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void setListener(PtpFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Stored for a later initView and also pushed to a live adapter. This covers calls made before
     * or after the view is created.
     */
    public void setConnectionListener(PtpAdapter.ConnectionListener listener) {
        this.connectionListener = listener;
        if (listener != null && adapter != null) {
            adapter.setConnectionListener(listener);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The tutorial dialog is built and filled on the first call only. Later calls just show it
     * again.
     */
    public void showHelpDialog() {
        DebugLogger.logEvent("cinema_local_ptp_course");
        // 显示帮助信息
        if (helpDialog == null) {
            helpDialog = new TutorialDialog(getActivity());
            helpDialog.setTitle(R.string.K1);
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.L1));
            items.add(getString(R.string.M1));
            items.add(getString(R.string.O1));
            helpDialog.setItems(items);
            helpDialog.setPositiveText(R.string.Yc);
            helpDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            helpDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        helpDialog.show();
    }

    /**
     * Saves the state even when there is no adapter yet, so initView can apply it when the view is
     * built.
     */
    public void updateP2PStatus(boolean connected) {
        this.connected = connected;
        Logger.log("otter-->ptp, updateP2PStatus， connected： " + connected + "  mAdapter: " + adapter);
        if (adapter != null) {
            adapter.setConnected(connected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 returns a serialized video object from VideoSelectActivity; an empty path is
        // ignored.
        if (requestCode == 1) {
            if (data != null) {
                LocalImageHelper.LocalVideoFile file =
                        (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
                if (file != null) {
                    String videoPath = file.getPath();
                    file.getThumbnailFilePath();
                    if (!StringUtils.isEmpty(videoPath)) {
                        // 上传文件
                        uploadVideo(videoPath);
                    }
                }
            }
        } else if (requestCode == 24) {
            if (data != null) {
                // Path lookup and the dialog run on the UI thread, which uploadVideo needs.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = data.getData();
                        Logger.log("otter, uri: " + uri);
                        if (uri != null) {
                            try {
                                // Resolves the content URI to a file path. An empty result shows
                                // the same toast as an unknown suffix.
                                String videoPath = FileProviderUtils.getPath(getActivity(), uri);
                                Logger.log("otter, videoPath: " + videoPath);
                                if (StringUtils.isNotEmpty(videoPath)) {
                                    // The suffix comes from the file's real type, so a file with
                                    // no video suffix is refused before the naming dialog.
                                    String suffix = VideoInfoUtils.getVideoRealSuffix(videoPath);
                                    Logger.log("otter, suffix: " + suffix);
                                    if (StringUtils.isEmpty(suffix)) {
                                        ToastUtils.showResource(R.string.G1);
                                        return;
                                    }
                                    uploadVideo(videoPath);
                                } else {
                                    ToastUtils.showResource(R.string.G1);
                                }
                            } catch (Exception e) {
                                Logger.log("otter, 文件选择出错！");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host, which gets onClose from either close view and onVideosCleared after
     * a successful clear.
     */
    public interface PtpFragmentListener {
        void onVideosCleared();
        void onClose();
    }
}
