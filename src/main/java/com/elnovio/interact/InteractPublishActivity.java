/*
 * Lets the user compose a post made of text plus at most one kind of attachment, choose who sees
 * it, and send it through InteractPublisher. The attachment kinds are images, a camera photo,
 * music, video, a link or a room. onCreate reads the launch extras and calls initViews to wire the
 * buttons. Each button starts a picker activity with its own request code, and onActivityResult
 * routes the returned data into showAttachment, which sets publishType and draws the attachment
 * into contentContainer. The publish menu item then builds an Interact from these shared fields
 * and picks the upload call by publishType.
 */
package com.elnovio.interact;

import app.messaging.InteractPublisher;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.activity.ImFriChooseActivity;
import com.elnovio.interact.model.BaseContentModel;
import com.elnovio.interact.model.Interact;
import com.elnovio.interact.model.Music;
import com.elnovio.interact.model.SpaceVideoItem;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.musicpicker.MusicSelectActivity;
import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.elnovio.room.model.ChatRoomModel;
import com.elnovio.room.model.MovieModel;
import com.elnovio.webview.SessionHelper;

import app.dialog.ItemPickerDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.DialogHelper;

/**
 * 发布互动
 */
public class InteractPublishActivity extends BasicActivity implements View.OnClickListener, View.OnLongClickListener {

    private ImageView imageButton;
    private ImageView cameraButton;
    private ImageView musicButton;
    private ImageView videoButton;
    private ImageView groupToggleIcon;
    private ImageView hidePanelButton;
    private EditText contentEdit;
    private EditText titleEdit;
    /**
     * Chooses which content model is built on publish: 0 text (text required), 1 images, 2 video,
     * 5 link, 6 music, 7 room; any other value is sent as "text". It starts from the "type" extra
     * and is overwritten by each showAttachment call.
     */
    private int publishType;
    private String circleId;
    private boolean isPublish;
    /**
     * -1 when the "group_id" extra is absent; any value of 0 or more is added as a publish target,
     * and 0 also drives the special group-row UI in initViews.
     */
    private long groupId;
    /**
     * Raw list of local paths or http URLs; its order fixes tile positions, and the picker flow
     * keeps it near nine because the add tile only appears below nine and the album is asked for 9
     * minus the current count.
     */
    private List imagePaths = new ArrayList();
    private TextView headerText;
    private RelativeLayout contentContainer;
    /**
     * showAttachment sets this to -2 for both video kinds, and showLocalVideo then lowers it to -1
     * for recorded clips; it is sent unchanged in the video content.
     */
    private long videoId;
    private String videoUrl;
    private String videoCover;
    private WebImageView videoThumb;
    private ImageView videoPlayButton;
    private View videoLayout;
    private boolean panelHidden = false;
    private Music music;
    private TextView musicSingerView;
    private TextView musicDurationView;
    private TextView musicNameView;
    private WebImageView musicCover;
    private View musicLayout;
    private String linkTitle;
    private String linkUrl;
    private String linkIcon;
    private View linkLayout;
    private WebImageView linkIconView;
    private TextView linkTitleView;
    /**
     * False when the image or camera button replaced the set; true when the add tile opened the
     * picker.
     */
    private boolean appendImages;//追加图片，点击的是+号，则追加，否则是全部替换
    /**
     * Stored as a JSON string and parsed again on publish; it starts as {"type":1} and is replaced
     * by the permission screen result.
     */
    private String permissionJson;
    private TextView permissionText;
    /**
     * Filled by the friend chooser (request 101); each id becomes a publish target.
     */
    private long[] friendIds;
    /**
     * Filled by the circle chooser (request 102); a non-empty array makes the title mandatory.
     */
    private String[] circleIds;
    private TextView friendsText;
    private TextView circleText;
    private View groupToggleRow;
    private View friendsButton;
    private View circleButton;
    private View hintView;
    /**
     * Suffix of the temporary capture file name. Example: with count 0 the camera writes file "0";
     * when no data Uri comes back, the result handler reads "0" and the count becomes 1, so the
     * next capture gets a fresh file. It is saved and restored across recreation so the pending
     * file can still be found.
     */
    private int captureCount = 0;

    @Override
    protected int myLayoutId() {
        return R.layout.r;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.qg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            Uri uri;
            // When the camera returns no data Uri, the image is read from the file that openCamera
            // passed as EXTRA_OUTPUT, rebuilt from the same captureCount.
            if (intent != null && intent.getData() != null) {
                uri = intent.getData();
            } else {
                File file = new File(SessionHelper.getCaptureTempPath(String.valueOf(captureCount++)));
                uri = Uri.fromFile(file);
            }
            LocalImageHelper.LocalFile f = new LocalImageHelper.LocalFile();
            f.setUri(uri.toString());
            f.setPath(uri.getPath());
            // Replace mode drops earlier images, so only the new photo remains; in append mode it
            // is added after the existing ones.
            if (!appendImages) {
                imagePaths.clear();
            }
            imagePaths.add(f.getPath());
            // Redraws the whole tile grid from imagePaths, not just the new tile.
            showAttachment(1, imagePaths.toArray(new String[imagePaths.size()]));
        } else if (requestCode == 0 && resultCode == 10) {
            //choose from album.
            if (intent != null) {
                // Album result: a missing or empty "images" list leaves the current selection
                // untouched.
                List<LocalImageHelper.LocalFile> files = (List<LocalImageHelper.LocalFile>) intent.getSerializableExtra("images");
                if (files != null && files.size() > 0) {
                    if (!appendImages) {
                        imagePaths.clear();
                    }
                    for (LocalImageHelper.LocalFile f : files) {
                        imagePaths.add(f.getPath());
                    }
                    showAttachment(1, imagePaths.toArray(new String[imagePaths.size()]));
                }
            }
        } else if (requestCode == 6 && resultCode == 16) {
            if (intent != null) {
                Music audio = (Music) intent.getSerializableExtra("music");
                if (audio != null) {
                    showAttachment(6, audio);
                }
            }
        } else if (requestCode == 1 && resultCode == 11) {
            if (intent != null) {
                Serializable video = intent.getSerializableExtra("video");
                // A null or unexpected value still switches the view to the video layout but
                // leaves the video fields unchanged.
                showAttachment(2, video);
            }
        } else if (resultCode == 20) {
            if (intent != null) {
                String path = intent.getStringExtra("video_path");
                int duration = intent.getIntExtra("duration", 0);
                // Only a non-empty path with duration strictly above 3 is accepted: 3 is ignored,
                // 4 is shown.
                if (StringUtils.isNotEmpty(path) && duration > 3) {//视频时长大于3S
                    showLocalVideo(path);
                }
            }
        } else if (requestCode == 2 && resultCode == 12) {
            permissionJson = intent.getStringExtra("json");
            //显示
            JSONObject permission = JSON.parseObject(permissionJson);
            if (permission != null) {
                int type = 3;
                if (permission.containsKey("type")) {
                    type = permission.getIntValue("type");
                } else if (permission.containsKey("white")) {
                    type = 2;
                }
                int st = R.string.mg;
                switch (type) {
                    case 0:
                        st = R.string.ng;
                        break;
                    case 1:
                        st = R.string.og;
                        break;
                    case 2:
                        st = R.string.lg;
                        break;
                }
                String text = getString(st);
                permissionText.setText(text);
            }
        } else if (requestCode == 101 && resultCode == 101) {
            // Any null along intent, extras or the array lands in the catch and just clears the
            // label; friendIds then holds whatever getLongArray returned.
            try {
                Bundle extras = intent.getExtras();
                friendIds = extras.getLongArray("friends");
                friendsText.setText(String.format(getString(R.string.lf), Integer.valueOf(friendIds.length)));
            } catch (NullPointerException e) {
                friendsText.setText("");
            }
        } else if (requestCode == 102 && resultCode == -1) {
            try {
                Bundle extras = intent.getExtras();
                // The title field is shown only while circles are chosen, matching the rule in
                // publish that circle posts need a title.
                circleIds = extras.getStringArray("circle_ids");
                if (circleIds != null && circleIds.length > 0) {
                    titleEdit.setVisibility(View.VISIBLE);
                    circleText.setText(String.format(getString(R.string.kf), Integer.valueOf(circleIds.length)));
                } else {
                    titleEdit.setVisibility(View.GONE);
                    circleText.setText("");
                }
            } catch (NullPointerException e) {
                circleIds = null;
                titleEdit.setVisibility(View.GONE);
                circleText.setText("");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a capture started before recreation reads the right temporary
        // file.
        outState.putInt("captureCount", captureCount);
    }

    @Override
    public void onBackPressed() {
        // Closes straight away, with no discard prompt for the draft.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            captureCount = savedInstanceState.getInt("captureCount");
        }
        // Launch extras with defaults: no group (-1), text type (0), no circle, and publish mode
        // (true).
        groupId = getIntent().getLongExtra("group_id", -1);
        publishType = getIntent().getIntExtra("type", 0);//发布类型
        circleId = getIntent().getStringExtra("circle_id");
        isPublish = getIntent().getBooleanExtra("is_publish", true);
        initViews();
        // In non-publish mode the "obj" extra is shown as the initial attachment, using the type
        // from the intent.
        if (!isPublish) {
            Serializable attachment = getIntent().getSerializableExtra("obj");
            showAttachment(publishType, attachment);
        }
        setTitle(isPublish ? R.string.bb : R.string.Of);
        // Default audience {"type":1}, kept until the permission screen returns something else.
        JSONObject permission = new JSONObject();
        permission.put("type", (Integer) 1);
        permissionJson = permission.toJSONString();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuItem) {
        // Menu item 9 publishes: it validates the input, fills the Interact from the current
        // attachment state, collects the targets and hands off to InteractPublisher.
        if (menuItem == 9) {
            Interact interact = new Interact();
            String text = contentEdit.getEditableText().toString();
            interact.setContentText(text);
            String title = titleEdit.getEditableText().toString();
            interact.setTitle(title);
            interact.setPermissionJson(JSON.parseObject(permissionJson));
            // Text is mandatory only for plain text posts; posts with an attachment may have empty
            // text.
            if (publishType == 0) {//内容不可以为空
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.kg);
                    return;
                }
            }
            // A title is required when either the launch circle or any chosen circle is a target.
            if (StringUtils.isNotEmpty(circleId) || (circleIds != null && circleIds.length > 0)) {
                if (StringUtils.isEmpty(title)) {
                    ToastUtils.show(R.string.vd);
                    return;
                }
            }
            if (publishType == 1) {
                interact.setType("img");
                BaseContentModel.ImageContentModels content = new BaseContentModel.ImageContentModels();
                content.setImageUrls(imagePaths);
                interact.setContentObj(content);
            } else if (publishType == 2) {
                interact.setType("video");
                BaseContentModel.VideoContentModels content = new BaseContentModel.VideoContentModels();
                content.setVideoId(videoId);
                content.setVideoUrl(videoUrl);
                content.setImageUrl(videoCover);
                interact.setContentObj(content);
            } else if (publishType == 5) {
                interact.setType("link");
                BaseContentModel.LinkContentModels content = new BaseContentModel.LinkContentModels();
                content.setIconUrl(linkIcon);
                content.setTitle(linkTitle);
                content.setLinkUrl(linkUrl);
                interact.setContentObj(content);
            } else if (publishType == 6) {
                interact.setType("music");
                BaseContentModel.AudioContentModels content = new BaseContentModel.AudioContentModels();
                // The music id string is parsed to a long, and -1 is used when it cannot be
                // parsed.
                content.setAudioId(StringUtils.parseLongOrDefault(music.getId(), -1));
                content.setName(music.getName());
                content.setAuthor(music.getSingerName());
                content.setUrl(music.getUrl());
                content.setCoverImageUrl(music.getIconUrl());
                interact.setContentObj(content);
            } else if (publishType == 7) {
                // The room model is read again from the launch intent rather than from a field, so
                // this type relies on the "obj" extra.
                ChatRoomModel model = (ChatRoomModel) getIntent().getSerializableExtra("obj");
                interact.setType("sync");
                BaseContentModel.RoomContentModels content = new BaseContentModel.RoomContentModels();
                // Cover and intro come from the room's JSON content; a parse failure or a null
                // result (NPE inside the try) falls back to empty strings.
                try {
                    MovieModel mm = JSON.parseObject(model.getContent(), MovieModel.class);
                    content.setIcon(mm.getCover());
                    content.setIntro(mm.getIntro());
                } catch (Exception ex) {
                    content.setIcon("");
                    content.setIntro("");
                }
                content.setContent(JSON.toJSONString(model));
                content.setId(model.getId());
                content.setTitle(String.format(getString(R.string.Ke), model.getOwner().getUserName()));
                content.setType(model.getbType());
                interact.setContentObj(content);
            } else {
                interact.setType("text");
            }
            // Progress is dismissed in every case, but the screen closes only on success, leaving
            // the draft in place for a retry.
            SessionHelper.BooleanCallback callback = new SessionHelper.BooleanCallback() {
                @Override
                public void onResult(final boolean b) {
                    dismissProgress();
                    UiUtils.showToast(b ? R.string.cb : R.string.Za, 1);
                    if (b) {
                        finish();
                    }
                }
            };
            // Targets of mixed types, in order: group id (Long), launch circle id, friend ids
            // (Long), chosen circle ids. Example: groupId 0 with friends [7, 8] gives [0, 7, 8].
            // If the list is empty, a toast is shown and nothing is sent.
            List uploadItems = new ArrayList();
            if (groupId >= 0) {
                uploadItems.add(Long.valueOf(groupId));
            }
            if (StringUtils.isNotEmpty(circleId)) {
                uploadItems.add(circleId);
            }
            if (friendIds != null && friendIds.length > 0) {
                for (long id : friendIds) {
                    uploadItems.add(id);
                }
            }
            if (circleIds != null && circleIds.length > 0) {
                for (String id : circleIds) {
                    uploadItems.add(id);
                }
            }
            if (StringUtils.isNotEmptyCollection(uploadItems)) {
                showProgress(getString(R.string.rg));
                // Images, video and music each have their own upload call; text, link, room and
                // any other type go through publishToCircle.
                if (publishType == 1) {
                    InteractPublisher.uploadImages(interact, uploadItems, callback);
                } else if (publishType == 2) {
                    InteractPublisher.uploadVideo(interact, uploadItems, callback);
                } else if (publishType == 6) {
                    InteractPublisher.uploadMusic(interact, uploadItems, callback);
                } else {
                    InteractPublisher.publishToCircle(interact, uploadItems, callback);
                }
            } else {
                ToastUtils.show(R.string.pg);
            }
        }
    }

    /**
     * 请求打开内部相册
     */
    private void openAlbum(int maxCount) {
        // The album is expected to answer with result code 10 and an "images" list, handled in
        // onActivityResult.
        Intent albumIntent = new Intent(this, AlbumActivity.class);
        albumIntent.putExtra("max_count", maxCount);
        startActivityForResult(albumIntent, 0);
    }

    /**
     * 请求拍照
     */
    private void openCamera() {
        // The camera writes to the temporary file for the current captureCount.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", true);
        File path = new File(SessionHelper.getCaptureTempPath(captureCount + ""));
        // Deleting an old file of the same name keeps a stale photo from being read back if the
        // capture produces nothing new.
        if (path.exists()) {
            path.delete();
        }
        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
        startActivityForResult(intent, 5);
    }

    /**
     * Binds the views and sets their visibility from isPublish, groupId and circleId, which must
     * already be read from the intent.
     */
    private void initViews() {
        contentContainer = (RelativeLayout) findViewById(R.id.zh);
        hintView = findViewById(R.id.yh);
        groupToggleRow = findViewById(R.id.Dh);
        headerText = (TextView) findViewById(R.id.Eh);
        permissionText = (TextView) findViewById(R.id.Kh);
        groupToggleIcon = (ImageView) findViewById(R.id.Jh);
        contentEdit = (EditText) findViewById(R.id.Ah);
        titleEdit = (EditText) findViewById(R.id.Lh);
        groupToggleRow.setOnClickListener(this);
        //更多的按钮事件监听
        imageButton = (ImageView) findViewById(R.id.uh);
        cameraButton = (ImageView) findViewById(R.id.th);
        musicButton = (ImageView) findViewById(R.id.vh);
        videoButton = (ImageView) findViewById(R.id.xh);
        hidePanelButton = (ImageView) findViewById(R.id.wh);
        imageButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        hidePanelButton.setOnClickListener(this);
        // 好友选择
        friendsButton = findViewById(R.id.Gh);
        friendsButton.setOnClickListener(this);
        friendsText = (TextView) findViewById(R.id.Hh);
        circleButton = findViewById(R.id.Ih);
        circleButton.setOnClickListener(this);
        circleText = (TextView) findViewById(R.id.Fh);
        boolean hasCircle = StringUtils.isNotEmpty(circleId);
        // The title is shown only if a circle id came with the launch intent.
        titleEdit.setVisibility(hasCircle ? View.VISIBLE : View.GONE);
        // Publish mode shows the group row only for groupId 0 and hides both pickers. Other modes
        // show the group row and friend picker whenever a group id was given, and the circle
        // picker only with a launch circle.
        if (isPublish) {
            groupToggleRow.setVisibility(groupId == 0 ? View.VISIBLE : View.GONE);
            friendsButton.setVisibility(View.GONE);
            circleButton.setVisibility(View.GONE);
        } else {
            groupToggleRow.setVisibility(groupId != -1 ? View.VISIBLE : View.GONE);
            friendsButton.setVisibility(groupId != -1 ? View.VISIBLE : View.GONE);
            circleButton.setVisibility(hasCircle ? View.VISIBLE : View.GONE);
        }
        // groupId 0 gets special handling. In publish mode a fixed header and the hint are shown.
        // Otherwise a toggle icon switches groupId between 0 and -1, which adds or drops the group
        // from the publish targets.
        if (groupId == 0) {
            if (isPublish) {
                groupToggleIcon.setVisibility(View.GONE);
                headerText.setText(R.string.jg);
                hintView.setVisibility(View.VISIBLE);
            } else {
                groupToggleIcon.setVisibility(View.VISIBLE);
                headerText.setText(R.string.Wf);
                groupToggleIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with groupId 0 a tap sets it to -1, makes the row unclickable
                        // and shows drawable Q; a second tap restores 0.
                        boolean locked = groupId == 0;
                        groupId = locked ? -1 : 0;
                        groupToggleRow.setClickable(!locked);
                        groupToggleIcon.setImageDrawable(getResources().getDrawable(locked ? R.drawable.Q : R.drawable.P));
                    }
                });
                hintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets publishType and draws the attachment; the container is hidden only for type 0. The
     * link, music and video layouts are inflated once and reused, and are re-added only when
     * detached, which also clears any earlier tiles.
     */
    private void showAttachment(final int type, Serializable attachment) {
        contentContainer.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        publishType = type;
        switch (type) {
            case 1:
                contentContainer.removeAllViews();
                // Example: 4 paths give tiles 0 to 3 plus an add tile at index 4; 9 paths give no
                // add tile.
                if (attachment instanceof String[]) {//已经选好的图片
                    String[] files = (String[]) attachment;
                    for (int i = 0; i < files.length; i++) {
                        addImageTile(i, files[i]);
                    }
                    if (files.length < 9) {
                        addImageTile(files.length, null);
                    }
                    // Seeds imagePaths only when it is empty, as in the edit path from onCreate;
                    // in the picker results imagePaths already holds these paths.
                    if (imagePaths.size() == 0) {
                        imagePaths.addAll(Arrays.asList(files));
                    }
                }
                break;
            case 5:
            case 7:
                if (linkLayout == null) {
                    linkLayout = View.inflate(this, R.layout.f4, null);
                    linkIconView = (WebImageView) linkLayout.findViewById(R.id.Bh);
                    linkTitleView = (TextView) linkLayout.findViewById(R.id.Ch);
                }
                // Only a link model fills the link fields used on publish; a room only sets the
                // card, since its data is re-read from the intent on publish.
                if (attachment instanceof BaseContentModel.LinkContentModels) {
                    BaseContentModel.LinkContentModels lm = (BaseContentModel.LinkContentModels) attachment;
                    linkIconView.setImageUrl(lm.getIconUrl());
                    linkTitleView.setText(lm.getTitle());
                    linkTitle = lm.getTitle();
                    linkUrl = lm.getLinkUrl();
                    linkIcon = lm.getIconUrl();
                } else if (attachment instanceof ChatRoomModel) {
                    ChatRoomModel model = (ChatRoomModel) attachment;
                    linkIconView.setDefaultDrawable(R.drawable.S);
                    try {
                        // A missing or unparseable room cover keeps the default drawable set just
                        // above.
                        MovieModel mm = JSON.parseObject(model.getContent(), MovieModel.class);
                        linkIconView.setImageUrl(mm.getCover());
                    } catch (Exception ex) {
                    }
                    linkTitleView.setText(String.format(getString(R.string.Ke), model.getOwner().getUserName()));
                }
                if (linkLayout.getParent() == null) {
                    contentContainer.removeAllViews();
                    contentContainer.addView(linkLayout);
                }
                break;
            case 6:
                if (musicLayout == null) {
                    musicLayout = View.inflate(this, R.layout.g4, null);
                    musicCover = (WebImageView) musicLayout.findViewById(R.id.ph);
                    musicNameView = (TextView) musicLayout.findViewById(R.id.qh);
                    musicDurationView = (TextView) musicLayout.findViewById(R.id.sh);
                    musicSingerView = (TextView) musicLayout.findViewById(R.id.rh);
                }
                if (attachment instanceof Music) {
                    music = (Music) attachment;
                    musicCover.setImageUrl(music.getIconUrl());
                    musicNameView.setText(music.getName());
                    musicSingerView.setText(music.getSingerName());
                    musicDurationView.setText(music.getMusicDuration());
                }
                if (musicLayout.getParent() == null) {
                    contentContainer.removeAllViews();
                    contentContainer.addView(musicLayout);
                }
                break;
            case 2://视频选择
                if (videoLayout == null) {
                    videoLayout = View.inflate(this, R.layout.h4, null);
                    videoThumb = (WebImageView) videoLayout.findViewById(R.id.Mh);
                    videoPlayButton = (ImageView) videoLayout.findViewById(R.id.Nh);
                    videoPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentLauncher.playVideo(InteractPublishActivity.this, videoUrl);
                        }
                    });
                }
                // Both sources set videoId to -2. A remote item also records its cover, while a
                // local file keeps the earlier cover field.
                if (attachment instanceof SpaceVideoItem) {
                    SpaceVideoItem item = (SpaceVideoItem) attachment;
                    videoThumb.setImageUrl(item.getCover());
                    videoId = -2;
                    videoUrl = item.getPlayURL();
                    videoCover = item.getCover();
                } else if (attachment instanceof LocalImageHelper.LocalVideoFile) {
                    LocalImageHelper.LocalVideoFile local = (LocalImageHelper.LocalVideoFile) attachment;
                    if (StringUtils.isNotEmpty(local.getPath())) {
                        videoThumb.loadThumbnail(local.getThumbnailPath(), local.getPath());
                    }
                    videoId = -2;
                    videoUrl = local.getPath();
                }
                if (videoLayout.getParent() == null) {
                    contentContainer.removeAllViews();
                    int pad = UiUtils.dpToPx(25);
                    int margin = UiUtils.dpToPx(5);
                    // Width is two image tiles wide, because the one-column value is
                    // integer-divided before doubling. Example: if dpToPx gives 75 and 15, a 1080
                    // px screen gives (1080-150-30)/3*2 = 600, so the video square is 600 px.
                    int width = (ScreenUtil.screenWidth - pad * 2 - margin * 2) / 3 * 2;
                    int height = width;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    contentContainer.addView(videoLayout, layoutParams);
                }
                break;
            default:
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof ImageView) {
            final String tag = (String) view.getTag();
            if (StringUtils.isEmpty(tag)) {
                return false;
            } else {
                DialogHelper.showOptionalCancelDialog(this, R.string.Q4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        imagePaths.remove(tag);
                        showAttachment(1, imagePaths.toArray(new String[imagePaths.size()]));
                    }
                }, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {//键盘隐藏
            UiUtils.hideKeyboard(this);
        }
        if (view == imageButton) {
            appendImages = false;//从相册选择，替换
            openAlbum(9);
        } else if (view == cameraButton) {
            appendImages = false;//重新拍照，替换
            openCamera();//拍照
        } else if (view == musicButton) {
            Intent intent = new Intent(this, MusicSelectActivity.class);
            intent.putExtra("max_count", 1);
            startActivityForResult(intent, 6);
        } else if (view == videoButton) {
            startActivityForResult(new Intent(this, VideoSelectActivity.class), 1);
        } else if (view == hidePanelButton) {
            hidePanel();
        } else if (view == groupToggleRow) {
            // The group row has no click action of its own here.
        } else if (view == friendsButton) {
            Intent intent = new Intent(this, ImFriChooseActivity.class);
            intent.putExtra("mode", 4);
            intent.putExtra("selectType", 2);
            intent.putExtra("troop_circle_opened", 1);//显示圈子
            //只有新选择好友时才按这个覆盖，所以选择时不能之前的
            friendIds = null;
            startActivityForResult(intent, 101);
        } else if (view != circleButton && view instanceof ImageView) {
            // A tile with a path opens the viewer at that path's index. The add tile has a null
            // tag and offers camera or album in append mode. Example: with 4 images the album is
            // asked for up to 5.
            final String tag = (String) view.getTag();
            if (StringUtils.isNotEmpty(tag)) {
                IntentLauncher.showImages(this, imagePaths, imagePaths.indexOf(tag));
            } else {//追加图片
                ItemPickerDialog dialog = new ItemPickerDialog(this, new int[]{R.string.ig, R.string.fg});
                dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(Dialog selected, int pos) {
                        appendImages = true;//追加图片
                        if (pos == 0) {
                            openCamera();
                        } else {
                            openAlbum(9 - imagePaths.size());
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Hides the first child of the base layout.
     */
    private void hidePanel() {
        ((ViewGroup) getBaseLayout()).getChildAt(0).setVisibility(View.GONE);
        panelHidden = true;
    }

    /**
     * Order matters here: showAttachment sets videoId to -2, and it is then lowered to -1 to mark
     * a recorded clip. The panel hidden by hidePanel is shown again.
     */
    private void showLocalVideo(String path) {
        LocalImageHelper.LocalVideoFile video = new LocalImageHelper.LocalVideoFile();
        video.setPath(path);
        showAttachment(2, video);
        videoId = -1;
        ((ViewGroup) getBaseLayout()).getChildAt(0).setVisibility(View.VISIBLE);
        panelHidden = false;
    }

    /**
     * Places a tile in a three-column grid using absolute margins, with a width of one third of
     * the screen minus padding. Example: with width 300 and margin 15, index 4 is column 1, row 1,
     * so left and top are both 315. The tag holds the path, or null for the add tile, and the
     * click handlers rely on it; URLs starting with "http" load remotely.
     */
    private void addImageTile(int idx, String url) {
        int pad = UiUtils.dpToPx(25);
        int margin = UiUtils.dpToPx(5);
        int width = (ScreenUtil.screenWidth - pad * 2 - margin * 2) / 3;
        int height = width;
        WebImageView imageView = new WebImageView(this);
        imageView.setMaxBitmapSize(width);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url != null) {
            if (url.startsWith("http")) {//直接显示远程图片
                imageView.setImageUrl(url);
            } else {
                imageView.setImagePath(url);
            }
            imageView.setOnLongClickListener(this);
        } else {
            imageView.setImageResource(R.mipmap.N);
        }
        imageView.setOnClickListener(this);
        imageView.setTag(url);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = idx % 3 * (width + margin);
        layoutParams.topMargin = idx / 3 * (width + margin);
        contentContainer.addView(imageView, layoutParams);
    }
}
