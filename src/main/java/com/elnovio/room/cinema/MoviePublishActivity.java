/*
 * Screen where a user picks a video, enters a title, intro and tag, accepts the protocol and
 * publishes the video as a movie. Choosing a file sets videoPath and the recommended upload mode.
 * The publish click then does one of three things: it queues a transcode (mode 2), runs the VIP
 * cover-and-audit chain before uploading (mode 1), or uploads directly. Later steps run in the
 * separate callback classes, which call back into uploadMovieFile, ensureCoverUploaded,
 * auditPicture and submitMovieInfo here. uploadLimit, fetched from the server at creation, is
 * added to the transfer manager's pending count to decide whether another video may be chosen.
 */
package com.elnovio.room.cinema;

import storage.StorageUtils;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.VideoInfoUtils;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.LabelItem;
import com.elnovio.customview.WebImageView;
import com.elnovio.data.VideoTag;
import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.room.model.MovieUploadModel;
import com.elnovio.tasklist.TransferListActivity;
import com.elnovio.tasklist.UploadVideoChooseActivity;
import com.elnovio.tasklist.TransferManager;
import com.elnovio.utils.BigFileUploadUtils;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.XXPermissions;

import app.dialog.TutorialDialog;
import app.dialog.ListMenu;

import sheet.ActionSheet;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;
import app.util.IntentLauncher;
import app.util.VideoTagRepository;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;
import app.util.StringUtils;
import app.util.FileUtils;
import app.util.FileProviderUtils;
import crypto.AesCrypto;

public class MoviePublishActivity extends BasicActivity implements View.OnClickListener {

    private final boolean histEnabled = false;
    /**
     * Built lazily in chooseVideo and reused. Its item list holds the source ids (1 = in-app video
     * picker, 2 = system file picker), whose positions match the labels shown in the action sheet.
     */
    private ListMenu sourcePicker;
    private ActionSheet sourcePickerPopup;
    private EditText titleInput;
    private EditText introInput;
    private ImageView protocolCheckBox;
    /**
     * Starts checked when the preference key holds any non-empty value; the publish click writes
     * "true" to it, so the box stays checked on later visits.
     */
    private boolean protocolChecked = StringUtils.isNotEmpty(PrefsStore.getString("isCheckProtocol_MoviePublish"));
    private View tagSelector;
    private TextView selectedTagText;
    private ListView tagList;
    private VideoTagAdapter tagAdapter;
    /**
     * Filled from the tag repository on creation; row positions in tagList index into this list,
     * which has the same content the adapter shows.
     */
    private List tags;
    /**
     * Id of the tag last picked from the list, 0 until one is chosen. It is read at publish time
     * and also later by TranscodeDoneCallback, so a tag change made while a transcode runs reaches
     * that upload.
     */
    long tagId;
    private WebImageView coverImage;
    private View coverLayout;
    private View selectVideoView;
    private ImageView previewView;
    /**
     * Path of the currently chosen video, set by either picker result; while it is empty,
     * publishing and the mode chooser are refused.
     */
    String videoPath;
    private LinearLayout uploadModeLayout;
    private TextView uploadModeText;
    //根据视频预估的推荐上传方式
    private int recommendMode = 0;
    //用户手动选择的上传方式
    private int uploadMode = 0;
    private TutorialDialog remindDialog;
    private TutorialDialog modeInfoDialog;
    private TutorialDialog uploadTipDialog;
    /**
     * Count reported by the quota request. It starts at 2, so until that request answers,
     * canUploadMore refuses a non-VIP user, because 2 plus any pending count is at least 2.
     */
    private int uploadLimit = 2;
    /**
     * Time of the last accepted publish click, used to drop repeats within 1000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Adds uploadLimit to the number of pending transfers and compares the sum with 2 for non-VIP
     * users and 12 for VIP users. When the sum reaches the cap, it shows the matching toast and
     * returns false. For example, a non-VIP user with uploadLimit 1 and one pending transfer gets
     * 1 + 1 = 2 and is refused.
     */
    private boolean canUploadMore() {
        if (!SessionManager.getInstance().isVip() && (uploadLimit + TransferManager.getInstance().getPendingCount() >= 2)) {
            UiUtils.showToastRes(R.string.G0);
            return false;
        }
        if (SessionManager.getInstance().isVip() && (uploadLimit + TransferManager.getInstance().getPendingCount() >= 12)) {
            UiUtils.showToastRes(R.string.H0);
            return false;
        }
        return true;
    }

    /**
     * Fetches the movie count and a server time. If that time is more than ten minutes (600,000
     * ms) older than the device clock, non-VIP users are reset to 2 while VIP users still take the
     * count; otherwise everyone takes the count. It then repeats canUploadMore's caps on the UI
     * thread, showing the VIP dialog instead of a toast. A failed request leaves uploadLimit
     * unchanged.
     */
    private void loadUploadQuota() {
        ApiRequest apiRequest = new ApiRequest("api/space/get_movie_count_code");
        apiRequest.setResponseType(MovieUploadModel.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    // The response is decoded with AppConfig.baseOneKey; a null model or a thrown
                    // exception leaves the limit untouched.
                    MovieUploadModel responseModel = (MovieUploadModel) request.getData(AppConfig.baseOneKey);
                    if (responseModel != null) {
                        long currentTime = System.currentTimeMillis();
                        // For example, a response stamped 11 minutes before now counts as stale,
                        // so a non-VIP user gets uploadLimit 2 and the VIP dialog below appears.
                        if (currentTime - responseModel.getTime() > 10 * 60000L) {
                            uploadLimit = 2;
                            if (SessionManager.getInstance().isVip()) {
                                uploadLimit = responseModel.getCount();
                            }
                        } else {
                            uploadLimit = responseModel.getCount();
                        }
                        UiUtils.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (!SessionManager.getInstance().isVip() && (uploadLimit + TransferManager.getInstance().getPendingCount() >= 2)) {
                                    DialogHelper.showVipDialog(MoviePublishActivity.this, getString(R.string.G0));
                                }
                                if (SessionManager.getInstance().isVip() && (uploadLimit + TransferManager.getInstance().getPendingCount() >= 12)) {
                                    DialogHelper.showVipDialog(MoviePublishActivity.this, getString(R.string.H0));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        apiRequest.execute();
    }

    /**
     * Called from PermissionCallback once the video permission is granted. It stops if the quota
     * check fails, builds the source menu once, and shows the action sheet on every call.
     */
    final void chooseVideo() {
        if (!canUploadMore()) {
            return;
        }
        if (sourcePicker == null) {
            sourcePicker = new ListMenu();
            sourcePicker.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sourcePickerPopup != null) {
                        sourcePickerPopup.dismiss();
                    }
                    // The clicked row's tag is its index, which maps through the menu items to
                    // source id 1 or 2; a null item list makes the click do nothing.
                    int index = (Integer) view.getTag();
                    ArrayList data = sourcePicker.getItems();
                    if (data == null) {
                        return;
                    }
                    switch ((int) data.get(index)) {
                        case 1: {
                            Intent intent = new Intent(MoviePublishActivity.this, VideoSelectActivity.class)
                                    .putExtra(VideoSelectActivity.EXTRA_EDIT_VIDEO, false);
                            // Request code 1 is handled in onActivityResult by reading the
                            // LocalVideoFile extra named video.
                            startActivityForResult(intent, 1);
                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");//设置类型，这里设置所有类型，就是所有文件
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Request code 1087 is handled in onActivityResult by resolving the
                            // returned Uri to a file path.
                            startActivityForResult(intent, 1087);
                            break;
                        }
                    }
                }
            });
        }
        showSourcePicker(sourcePicker);
    }

    /**
     * Rebuilds two parallel lists on each call: labels E1 and F1 for the sheet, and source ids 1
     * and 2 for the delegate, so label index i selects id i.
     */
    private void showSourcePicker(ListMenu clickDelegate) {
        if (sourcePickerPopup == null) {
            sourcePickerPopup = new ActionSheet();
        }
        ArrayList otherItems = new ArrayList(), sourceItems = new ArrayList();

        otherItems.add(getString(R.string.E1));
        sourceItems.add(1);

        otherItems.add(getString(R.string.F1));
        sourceItems.add(2);
        clickDelegate.setItems(sourceItems);

        String[] otherStrings = (String[]) otherItems.toArray(new String[otherItems.size()]);

        sourcePickerPopup.show(otherStrings, this, introInput, clickDelegate);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.O;
    }

    /**
     * Menu order matters: onTitleBarMenuClicked opens the transfer list for index 0 and the upload
     * tip dialog for index 1.
     */
    @Override
    protected List myTitleBarMenus() {
        List menus = new ArrayList();

        menus.add(new LabelItem(R.mipmap.d0));
        menus.add(new LabelItem(R.drawable.h1));

        return menus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests tags with argument 3 from the repository. Only a successful, non-empty answer
        // replaces tags and refreshes the adapter, which posts the change to the UI thread. The
        // quota request is started last.
        super.onCreate(savedInstanceState);
        setTitle(R.string.xn);
        initViews();
        VideoTagRepository.getInstance().requestTags(3, (success, list) -> {
            if (success && StringUtils.isNotEmptyCollection(list)) {
                tags = new ArrayList(list);
                tagAdapter.setTags(tags);
            }
        });
        loadUploadQuota();
    }

    private void initViews() {
        titleInput = (EditText) findViewById(R.id.Wd);
        introInput = (EditText) findViewById(R.id.Vd);
        protocolCheckBox = (ImageView) findViewById(R.id.Yd);
        // The check box image shows the stored protocol state before any click.
        protocolCheckBox.setImageResource(protocolChecked ? R.drawable.P : R.drawable.R);
        selectedTagText = (TextView) findViewById(R.id.ee);
        findViewById(R.id.Xd).setVisibility(View.GONE);
        tagSelector = findViewById(R.id.ce);
        tagList = (ListView) findViewById(R.id.de);
        tagAdapter = new VideoTagAdapter();
        tagList.setAdapter(tagAdapter);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                VideoTag tag = (VideoTag) tags.get(position);
                tagId = tag.getId();
                selectedTagText.setText(tag.getName());
                selectedTagText.setVisibility(View.VISIBLE);
                toggleTagList();
            }
        });
        coverLayout = findViewById(R.id.ge);
        // Sizes the cover area to a 16:9 box at full screen width. The integer division runs
        // first, so a width of 1080 gives 1080 / 16 = 67, times 9 = 603 pixels high.
        coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.screenWidth, ScreenUtil.screenWidth / 16 * 9));

        coverImage = (WebImageView) findViewById(R.id.fe);
        previewView = (ImageView) findViewById(R.id.he);

        selectVideoView = findViewById(R.id.Ud);
        selectVideoView.setOnClickListener(this);
        tagSelector.setOnClickListener(this);
        previewView.setOnClickListener(this);

        findViewById(R.id.be).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemindDialog();
            }
        });

        uploadModeLayout = (LinearLayout) findViewById(R.id.Jd);
        uploadModeText = (TextView) findViewById(R.id.Kd);
        findViewById(R.id.Ld).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeInfoDialog();
            }
        });
        // Opens the upload mode chooser only when a video is chosen, its recommended mode is
        // positive, and the file exists, is non-empty and can be probed. It passes the size in
        // bytes, the duration in seconds (the probed value divided by 1,000,000, so 125,000,000
        // gives 125) and both modes. The chooser's answer comes back to onActivityResult with
        // result code 19024.
        uploadModeLayout.setOnClickListener(v -> {
            if (StringUtils.isEmpty(videoPath) || recommendMode <= 0) {
                ToastUtils.showToast(R.string.zn);
                return;
            }
            File video = new File(videoPath);
            if (!video.exists() || video.length() <= 0) {
                ToastUtils.showToast(R.string.An);
                return;
            }
            VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(videoPath);
            if (videoInfo == null) {
                ToastUtils.showToast(R.string.An);
                return;
            }
            Log.d("otter", " videoInfo: " + videoInfo.toString());
            Intent intent = new Intent(MoviePublishActivity.this, UploadVideoChooseActivity.class);
            intent.putExtra("video_path", videoPath);
            intent.putExtra("video_size", video.length());
            intent.putExtra("video_duration", videoInfo.duration / 1000000L);
            intent.putExtra("video_recommend_mode", recommendMode);
            intent.putExtra("video_choose_mode", uploadMode);
            startActivityForResult(intent, 19023);
        });
        // The mode row stays hidden until updateUploadModeText shows it after a video is chosen.
        uploadModeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
                if (video != null) {
                    coverLayout.setVisibility(View.VISIBLE);
                    videoPath = video.getPath();
                    coverImage.loadThumbnail(video.getThumbnailPath(), video.getPath());
                    // Choosing a new video discards any mode picked by hand, since uploadMode is
                    // reset to the new recommendation.
                    recommendMode = VideoInfoUtils.getRecommendVideoCodecType(videoPath);
                    uploadMode = recommendMode;
                    updateUploadModeText();
                }
            }
        } else if (resultCode == 19024) {
            int type = data.getIntExtra("video_change_mode", 0);
            Log.d("otter", "onActivityResult RESULT_CODE_UPLOAD_MODE_TYPE: " + type);
            // A mode of 0 or less, which is also the default when the extra is missing, keeps the
            // current mode.
            if (type > 0) {
                uploadMode = type;
                updateUploadModeText();
            }
        } else if (requestCode == 1087) {
            if (data != null) {
                Uri fileuri = data.getData();
                Logger.log("otter, uri: " + fileuri);
                if (fileuri != null) {
                    try {
                        String pickedPath = FileProviderUtils.getPathFromUri(MoviePublishActivity.this, fileuri);
                        Logger.log("otter, videoPath: " + pickedPath);
                        // A Uri that resolves to no path and a path with no detectable video
                        // suffix are both rejected with the same toast.
                        if (!StringUtils.isNotEmpty(pickedPath)) {
                            ToastUtils.showToast(R.string.G1);
                            return;
                        }
                        String ext = VideoInfoUtils.getVideoRealSuffix(pickedPath);
                        Logger.log("otter, suffix: " + ext);
                        if (StringUtils.isEmpty(ext)) {
                            //兜底过滤
                            ToastUtils.showToast(R.string.G1);
                            return;
                        }
                        String videoName = FileUtils.getFileName(pickedPath);
                        // The cover file name is the video's file name with dots turned into
                        // underscores plus .jpg, so clip.mp4 gives clip_mp4.jpg; without a file
                        // name, the current time plus _video is used.
                        String coverName = (StringUtils.isNotEmpty(videoName) ? videoName.replace('.', '_') : (System.currentTimeMillis() + "_video")) + ".jpg";
                        String coverPath = StorageUtils.getCoverPath(coverName);
                        //获取视频封面
                        VideoInfoUtils.getVideoCover(MoviePublishActivity.this, pickedPath, coverPath);
                        coverImage.loadThumbnail(coverPath, pickedPath);
                        coverLayout.setVisibility(View.VISIBLE);
                        videoPath = pickedPath;
                        recommendMode = VideoInfoUtils.getRecommendVideoCodecType(videoPath);
                        uploadMode = recommendMode;
                        updateUploadModeText();
                    } catch (Exception e) {
                        Logger.log("otter, 文件选择错误！");
                        ToastUtils.showToast(R.string.G1);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while no video is chosen; otherwise it shows the mode row and labels the
     * current mode. Mode 1 uses tn, mode 2 uses un, and every other value, 0 included, uses vn. Bn
     * is appended when recommendMode equals that branch's mode (3 for the default branch), so
     * recommendMode 2 with uploadMode 1 shows tn alone.
     */
    private void updateUploadModeText() {
        if (StringUtils.isNotEmpty(videoPath)) {
            switch (uploadMode) {
                case 1:
                    uploadModeLayout.setVisibility(View.VISIBLE);
                    uploadModeText.setText(recommendMode == 1 ? getString(R.string.tn) + getString(R.string.Bn)
                            : getString(R.string.tn));
                    break;
                case 2:
                    uploadModeLayout.setVisibility(View.VISIBLE);
                    uploadModeText.setText(recommendMode == 2 ? getString(R.string.un) + getString(R.string.Bn)
                            : getString(R.string.un));
                    break;
                default:
                    uploadModeLayout.setVisibility(View.VISIBLE);
                    uploadModeText.setText(recommendMode == 3 ? getString(R.string.vn) + getString(R.string.Bn)
                            : getString(R.string.vn));
                    break;
            }
        }
    }

    /**
     * Built on first use and reused; both buttons only dismiss it.
     */
    public void showRemindDialog() {
        if (remindDialog == null) {
            remindDialog = new TutorialDialog(this);
            remindDialog.setTitle(R.string.dn);
            ArrayList<String> contents = new ArrayList<>();
            contents.add(getString(R.string.bn));
            contents.add(getString(R.string.cn));
            remindDialog.setItems(contents);
            remindDialog.setPositiveText(R.string.Yc);
            remindDialog.setNegativeListener((dialog, which) -> {
                dialog.dismiss();
            });
            remindDialog.setPositiveListener((dialog, which) -> {
                dialog.dismiss();
            });
        }
        remindDialog.show();
    }

    /**
     * Lists each mode label (tn, un, vn) with its explanation, using the same labels as
     * updateUploadModeText. Built once and reused.
     */
    public void showModeInfoDialog() {
        if (modeInfoDialog == null) {
            modeInfoDialog = new TutorialDialog(this);
            modeInfoDialog.setTitle(R.string.Sn);
            ArrayList<String> contents = new ArrayList<>();
            contents.add(getString(R.string.tn) + ":  " + getString(R.string.wn));
            contents.add(getString(R.string.un) + ":  " + getString(R.string.yn));
            contents.add(getString(R.string.vn) + ":  " + getString(R.string.Jn));
            contents.add(getString(R.string.Mn));
            contents.add(getString(R.string.Nn));
            modeInfoDialog.setItems(contents);
            modeInfoDialog.setPositiveText(R.string.Yc);
            modeInfoDialog.setNegativeListener((dialog, which) -> {
                dialog.dismiss();
            });
            modeInfoDialog.setPositiveListener((dialog, which) -> {
                dialog.dismiss();
            });
        }
        modeInfoDialog.show();
    }

    /**
     * Returns false without showing anything when remindUploadInfo is 1. The dialog is rebuilt on
     * each call, so the upload and showRemind values of that call set its listeners and neutral
     * button.
     */
    public boolean showUploadTipDialog(boolean upload, int remindUploadInfo, boolean showRemind) {
        if (remindUploadInfo == 1) {
            return false;
        }
        // Any earlier instance is dismissed and dropped so that the new listeners take effect; the
        // null check below therefore always builds a new dialog.
        if (uploadTipDialog != null) {
            uploadTipDialog.dismiss();
            uploadTipDialog = null;
        }
        if (uploadTipDialog == null) {
            uploadTipDialog = new TutorialDialog(this);
            uploadTipDialog.setTitle(R.string.Sn);
            ArrayList<String> contents = new ArrayList<>();
            contents.add(getString(R.string.On));
            contents.add(getString(R.string.Pn));
            contents.add(getString(R.string.Qn));
            contents.add(getString(R.string.Rn));
            // Touching outside does not dismiss it. Each button dismisses it and, when upload is
            // true, also finishes the activity.
            uploadTipDialog.setCanceledOnTouchOutside(false);
            uploadTipDialog.setItems(contents);
            uploadTipDialog.setPositiveText(R.string.th);
            uploadTipDialog.setNegativeListener((dialog, which) -> {
                dialog.dismiss();
                if (upload) {
                    finish();
                }
            });
            uploadTipDialog.setPositiveListener((dialog, which) -> {
                dialog.dismiss();
                if (upload) {
                    finish();
                }
            });
            if (showRemind) {
                uploadTipDialog.setNeutralText(R.string.vh);
                uploadTipDialog.setNeutralListener((dialog, which) -> {
                    // Stores 1 under remind_movie_upload_info. The publish click reads that
                    // setting, and with 1 it skips this dialog and finishes the activity right
                    // after starting the upload.
                    ImDbOpera.getInstance().updateIntegerSetting("remind_movie_upload_info", 1);
                    dialog.dismiss();
                    if (upload) {
                        finish();
                    }
                });
            }
        }
        uploadTipDialog.show();
        return true;
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        super.onTitleBarMenuClicked(index);
        switch (index) {
            case 0: {
                startActivity(new Intent(this, TransferListActivity.class));
                break;
            }
            case 1: {
                //弹窗提示信息
                showUploadTipDialog(false, 0, false);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.he) {
            IntentLauncher.playVideo(MoviePublishActivity.this, videoPath);
            return;
        }
        if (id == R.id.Ud) {
            // Asks for READ_MEDIA_VIDEO with a rationale; PermissionCallback opens chooseVideo
            // only when the permission is granted.
            XXPermissions.with(this)
                    .permission("android.permission.READ_MEDIA_VIDEO")
                    .interceptor(new PermissionRationaleInterceptor(R.string.l4))
                    .request(new PermissionCallback(MoviePublishActivity.this));
            return;
        }
        if (id == R.id.Yd) {
            protocolChecked = !protocolChecked;
            protocolCheckBox.setImageResource(protocolChecked ? R.drawable.P : R.drawable.R);
            return;
        }
        // Publish button. Clicks within 1000 ms of the last accepted click are dropped. Then the
        // video, title, intro and protocol are checked in that order, each failure showing its own
        // toast. lastClickTime is set before validation, so a failed attempt also starts the 1000
        // ms window.
        if (id == R.id.ae) {
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (StringUtils.isEmpty(videoPath)) {
                ToastUtils.showToast(R.string.Kn);
                return;
            }
            String title = titleInput.getEditableText().toString();
            if (StringUtils.isEmpty(title)) {
                ToastUtils.showToast(R.string.In);
                return;
            }
            String intro = introInput.getEditableText().toString();
            if (StringUtils.isEmpty(intro)) {
                ToastUtils.showToast(R.string.Hn);
                return;
            }
            if (!protocolChecked) {
                ToastUtils.showToast(R.string.Gn);
                return;
            }
            // Remembers protocol acceptance so the box starts checked next time.
            PrefsStore.putString("isCheckProtocol_MoviePublish", "true");
            // 0 means the upload tip should still be shown; 1 means the user chose not to see it
            // again.
            int uploadInfoRemind = ImDbOpera.getInstance().getIntegerSetting("remind_movie_upload_info", 0);
            // Mode 2 queues a transcode of the chosen file into the upload directory.
            // TranscodeCallback later runs the cover check and calls uploadMovieFile with
            // firstUpload false, so the tip dialog is shown here instead.
            if (uploadMode == 2) {
                TransferManager.getInstance().addTranscodeTask(videoPath, StorageUtils.getUploadDir(),
                        new TranscodeCallback(MoviePublishActivity.this, title, intro, 2, uploadInfoRemind));
                if (uploadInfoRemind == 0) {
                    showUploadTipDialog(true, uploadInfoRemind, true);
                }
            } else if (uploadMode == 1) {
                // Mode 1 runs the cover-and-audit chain first. The upload then uses transfer type
                // 4 when the cover passed the audit and 2 otherwise. Because firstUpload is true,
                // the tip dialog appears when that upload starts.
                ensureCoverUploaded(videoPath, auditOk -> uploadMovieFile(videoPath, title, intro, tagId, 2, auditOk ? 4 : 2, true, uploadInfoRemind));
                ToastUtils.showToast(R.string.Dn);
            } else {
                // Any other mode uploads directly with transfer type 1 and no cover check.
                uploadMovieFile(videoPath, title, intro, tagId, 2, 1, true, uploadInfoRemind);
            }
            // With reminders off, the screen closes right after the upload starts; otherwise the
            // tip dialog's buttons close it once it is shown.
            if (uploadInfoRemind == 1) {
                finish();
            }
            return;
        }
        if (id == R.id.ce) {
            toggleTagList();
            return;
        }
        if (id != R.id.Xd && id == R.id.Zd) {
            IntentLauncher.startYstLicence(MoviePublishActivity.this, AppConfig.ystLicenceUrl);
        }
    }

    /**
     * Slides the tag list down out of view over 200 ms when it is shown, or up into view when it
     * is hidden. Offsets are fractions of the list's own height, and the visibility changes at
     * once while the animation plays.
     */
    private void toggleTagList() {
        if (tagList.getVisibility() == View.VISIBLE) {
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1f);
            translate.setDuration(200);
            tagList.startAnimation(translate);
            tagList.setVisibility(View.GONE);
        } else {
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0);
            translate.setDuration(200);
            tagList.startAnimation(translate);
            tagList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports auditOk through callback after a chain of asynchronous steps: four-frame cover
     * capture (VideoCoverCallback), image upload (CoverUploadCallback) and picture audit
     * (PictureAuditCallback). It reports false at once for non-VIP users, empty paths, missing
     * files, thrown exceptions and sizes outside the range above 45 MiB up to 3 GiB. The callback
     * may be null.
     */
    final void ensureCoverUploaded(String videoPath, CompleteCallback callback) {
        if (StringUtils.isNotEmpty(videoPath) && SessionManager.getInstance().isVip()) {
            try {
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    long fileLength = videoFile.length();
                    // 45 * 1024 * 1024 = 47,185,920 bytes, and 3 * 1024 * 1024 * 1024L =
                    // 3,221,225,472 bytes; the trailing L makes the last product a long so it does
                    // not overflow int. A 40,000,000-byte file therefore skips the audit.
                    if (fileLength <= 45 * 1024 * 1024 || fileLength > 3 * 1024 * 1024 * 1024L) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                        return;
                    }
                    // The timestamped name gives each capture its own cover file;
                    // CoverUploadCallback deletes it after the upload attempt.
                    String videoName = System.currentTimeMillis() + "_video_pic";
                    String coverName = videoName + ".jpeg";
                    String coverPath = StorageUtils.getCoverPath(coverName);
                    VideoInfoUtils.getVideoFourCover(MoviePublishActivity.this, videoPath, coverPath, new VideoCoverCallback(MoviePublishActivity.this, coverPath, callback));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onComplete(false);
        }
    }

    /**
     * Queues a single-file video upload with the given transfer type, after which
     * TranscodedUploadCallback records the movie on the server. The tip dialog is shown only for a
     * first upload while reminders are still on. tagId is forwarded as the callback's movieType.
     */
    final void uploadMovieFile(String videoPath, String title, String intro, long tagId, int authType, int transferType, boolean firstUpload, int uploadInfoRemind) {
        List paths = new ArrayList();
        paths.add(videoPath);
        ToastUtils.showToast(R.string.Cn);
        if (firstUpload && uploadInfoRemind == 0) {
            showUploadTipDialog(true, uploadInfoRemind, true);
        }
        TransferManager.getInstance().uploadFiles(paths, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, transferType,
                new TranscodedUploadCallback(MoviePublishActivity.this, tagId, authType, title, intro, videoPath));
    }

    /**
     * Shows each VideoTag as a "#  name" row in a simple list item layout; the item id is the row
     * position.
     */
    class VideoTagAdapter extends BaseAdapter {

        private List items;

        public VideoTagAdapter() {
            this.items = new ArrayList();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public VideoTag getItem(int position) {
            return (VideoTag) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused through the ViewHolder stored in the view's
                // tag; text, size, colour and padding are set again on every bind.
                convertView = View.inflate(MoviePublishActivity.this, android.R.layout.simple_list_item_1, null);

                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            VideoTag item = getItem(position);
            holder.title.setText("#  " + item.getName());
            holder.title.setTextSize(18);
            holder.title.setTextColor(MoviePublishActivity.this.getResources().getColor(R.color.h));

            int padding = UiUtils.dp(20);
            holder.title.setPadding(padding, padding / 2, padding, padding / 2);
            holder.title.setTextColor(MoviePublishActivity.this.getResources().getColor(R.color.h));

            return convertView;
        }

        /**
         * Posts the copy to the UI thread, so the adapter's list only changes there; a null list
         * is ignored and keeps the current rows.
         */
        public void setTags(List source) {
            UiUtils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (source != null) {
                        items.clear();
                        items.addAll(source);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    static class ViewHolder {
        TextView title;
    }

    /**
     * Sends an image URL for audit. {"url": url} is AES-encrypted with AppConfig.baseOneKey,
     * URL-encoded and sent as the param field with executeMethod(1). If encryption throws, the
     * exception is ignored and the request is still executed without param. The outcome goes
     * straight to requestCallback.
     */
    public void auditPicture(String url, ApiRequest.RequestCallback requestCallback) {
        JSONObject params = new JSONObject();
        params.put("url", url);
        ApiRequest apiRequest = new ApiRequest("api/file/audit_picture");
        String paramsString = null;
        try {
            paramsString = URLEncoder.encode(AesCrypto.encrypt(params, AppConfig.baseOneKey));
            apiRequest.addParam("param", paramsString);
        } catch (Exception e) {

        }
        apiRequest.setCallback(requestCallback).executeMethod(1);
    }

    /**
     * End of the cover-and-audit chain: auditOk is true only when PictureAuditCallback saw the
     * audit request finish, and every earlier failure reports false.
     */
    public interface CompleteCallback {
        void onComplete(boolean auditOk);
    }

    /**
     * Records a video stored through CosUploader by sending its duration in seconds, cover URL,
     * play URL, name and intro. The result is only shown as a toast: Pl on success, Ml on failure.
     */
    final void submitMovieInfo(String videoPath, String coverUrl, String playUrl, String title, String intro) {
        VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(videoPath);
        // 600 seconds is sent when the video cannot be probed or reports no positive duration; a
        // duration of 90,000,000 becomes 90.
        long duration = 600;
        if (videoInfo != null) {
            if (videoInfo.duration > 0) {
                //微秒转秒
                duration = videoInfo.duration / 1000000L;
            }
        }
        ApiRequest apiRequest = new ApiRequest("api/space/upload_cos_movie_file");
        apiRequest.addParam("duration", duration);
        apiRequest.addParam("cover_url", coverUrl);
        apiRequest.addParam("play_url", playUrl);
        apiRequest.addParam("name", title);
        apiRequest.addParam("intro", intro);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                UiUtils.showToastRes(R.string.Ml);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.showToastRes(R.string.Pl);
            }
        }).executeMethod(1);
    }
}
