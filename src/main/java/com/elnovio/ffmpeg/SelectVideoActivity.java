/*
 * Lets the user gather a row of videos and photos from four picker tabs or the camera, then either
 * returns the list to the caller or converts the photos to videos and opens VideoEditActivity.
 * Each tab's select listener, and the camera result, feed addPhoto, which appends to
 * selectedPhotos and redraws the thumbnail strip through refreshSelectedList. Each thumbnail's
 * delete button carries its list index as a tag, so onClick can remove it and rebuild the strip.
 * The title bar menu either returns the list as-is or runs processPhotos first, which swaps each
 * still photo for a generated video while keeping positions.
 */
package com.elnovio.ffmpeg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.chatgroup.GrpFileFragment;
import com.elnovio.customview.VideoSelectViewPager;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.customview.WebImageView;
import com.elnovio.ffmpeg.model.EditorPhoto;
import com.elnovio.ffmpeg.model.EditorVideo;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoUtils;

import mediapicker.MaterialFragment;
import mediapicker.OnPhotoSelectListener;
import mediapicker.PhotoPickerFragment;
import mediapicker.VideoPickerFragment;

public class SelectVideoActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Parsed in onCreate from the "troop" JSON extra; stays null if the extra is missing or
     * unparsable, which switches the group tab's init mode and omits the "troop" extra sent to
     * VideoEditActivity.
     */
    private Troop troop;
    private ViewPagerTab tabs;
    private VideoSelectViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * The four tab fragments sit in the pager in the order albumTab, photoTab, gridTab,
     * troopAlbumTab, so pages 0 to 3; onBackPressed relies on these page numbers.
     */
    private MaterialFragment albumTab;
    private VideoPickerFragment photoTab;
    private PhotoPickerFragment gridTab;
    private GrpFileFragment troopAlbumTab;

    private TextView countText;
    private RelativeLayout emptyView;
    /**
     * Created lazily by addPhoto, so it is null until the first pick; the StringUtils collection
     * checks elsewhere treat null and empty alike. Duplicates are not filtered.
     */
    private List selectedPhotos;

    private RelativeLayout photoContainer;
    private ImageView addButton;

    @Override
    protected int myLayoutId() {
        return R.layout.L0;
    }

    /**
     * The empty view is hidden before the strip is redrawn, so the first pick replaces the
     * placeholder with the thumbnail row.
     */
    private void addPhoto(EditorPhoto phot) {
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList(8);
        }
        if (this.emptyView.getVisibility() == View.VISIBLE) {
            this.emptyView.setVisibility(View.GONE);
        }
        this.selectedPhotos.add(phot);
        refreshSelectedList();
    }

    // Still photos are converted into videos before the list is handed on
    private void processPhotos(final List list, final SessionHelper.ResultCallback callback) {
        final List copy = new ArrayList(list);
        // Initial capacity only; the lists grow as needed.
        final List videoIndexList = new ArrayList(copy.size() / 2);
        final List photos = new ArrayList(copy.size() / 2);
        for (int i = 0; i < copy.size(); i++) {
            EditorPhoto phot = (EditorPhoto) copy.get(i);
            if (!(phot instanceof EditorVideo)) {
                photos.add(phot.getPath());
                videoIndexList.add(i);
            }
        }

        // Nothing to convert: the callback fires at once with the unchanged copy and no progress
        // dialog is shown.
        if (photos.size() <= 0) {
            if (callback != null) {
                callback.onResult(true, copy);
            }
            return;
        } else {
            // The progress dialog stays up until the conversion callback ends; dismissProgress
            // runs on both the success and failure branch.
            this.showProgress();
            VideoUtils.imagesToVideos(photos, 1f, new SessionHelper.ResultCallback() {
                public void onResult(boolean success, Object object) {
                    if (success) {
                        List lst = (List) object;
                        for (int j = 0; j < lst.size(); j++) {
                            String videoPath = (String) lst.get(j);
                            int index = (int) videoIndexList.get(j);
                            // Removing then inserting at the same index replaces one element, so
                            // list size and the remaining recorded indexes stay valid.
                            copy.remove(index);
                            EditorVideo video = new EditorVideo();
                            video.setPath(videoPath, true);
                            copy.add(index, video);
                        }
                        if (callback != null) {
                            callback.onResult(true, copy);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, copy);
                        }
                    }
                    SelectVideoActivity.this.dismissProgress();
                }
            });
        }
    }

    protected int myTitleBarTextMenu() {
        return R.string.Xd;
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        // Only menu index 9 is handled; other indexes do nothing.
        if (index == 9) {
            boolean flag = false;
            // getExtras() is null when the intent carries no extras, which throws here; the catch
            // leaves flag false so the convert-and-edit path is taken.
            try {
                int v = this.getIntent().getExtras().getInt("add_more", 0);
                if (v == 1) {
                    flag = true;
                }
            }catch (Exception e) {

            }

            // With add_more set to 1 the raw selection, photos included, is returned with result
            // code 1 and the activity closes; no conversion runs.
            if (flag) {
                if (StringUtils.isCollectionEmpty(selectedPhotos)) {
                    ToastUtils.show(this.getResources().getString(R.string.jf));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("videos", (Serializable) selectedPhotos);
                this.setResult(1, intent);
                this.finish();
            } else {
                if (StringUtils.isNotEmptyCollection(selectedPhotos)) {
                    processPhotos(selectedPhotos, new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object object) {
                            if (success) {
                                final Intent intent = new Intent(SelectVideoActivity.this, VideoEditActivity.class);
                                intent.putExtra("videos", (Serializable) object);
                                if (troop != null) {
                                    intent.putExtra("troop", JSON.toJSONString(troop));
                                }
                                // The edit screen is started by posting through
                                // UiUtils.runOnUiThread, since this code runs inside the
                                // conversion callback. On failure only a toast is shown and the
                                // selection is kept.
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                UiUtils.showToast(R.string.aa);
                            }
                        }
                    });
                } else {
                    ToastUtils.show(this.getResources().getString(R.string.jf));
                }
            }
        }
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 12 is the one launchVideoCapture uses.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                File file = new File(SessionHelper.getRootDir(),"take_video");
                if (file.exists()) {
                    // The capture is renamed to a timestamped name because the next
                    // launchVideoCapture deletes "take_video"; without this, the next capture
                    // would erase a clip still listed. If the rename fails, the original path is
                    // kept.
                    File kept = new File(SessionHelper.getRootDir(), "take_video_" + System.currentTimeMillis());
                    if (file.renameTo(kept)) {
                        file = kept;
                    }
                    EditorVideo video = new EditorVideo();
                    video.setPath(file.getAbsolutePath(), true);
                    addPhoto(video);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pages 1 to 3 first let their fragment consume back; page 0 and any unhandled back close
        // the activity.
        int page = this.viewPager.getCurrentItem();
        boolean isBack = false;
        if (page == 1) {
            isBack = this.photoTab.onBackPressed();
        } else if (page == 3) {
            isBack = this.troopAlbumTab.onBackPressed();
        } else if (page == 2) {
            isBack = this.gridTab.onBackPressed();
        }
        if (!isBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the position set in refreshSelectedList; unboxing to a primitive int selects
        // List.remove(int), removing by index rather than by object. The strip is rebuilt, so the
        // remaining buttons get fresh indexes.
        int index = (int) view.getTag();
        this.selectedPhotos.remove(index);
        this.refreshSelectedList();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            troop = JSON.parseObject(getIntent().getStringExtra("troop"),Troop.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        this.setTitle(R.string.v1);
        this.initViews();
    }

    private void initViews() {
        photoContainer = (RelativeLayout) this.findViewById(R.id.Hu);
        // Container height matches the item width refreshSelectedList computes: 25 dp equals its
        // five 5 dp edges. Example at density 3 on a 1080 px screen: (1080 - 75) / 4 = 251 px.
        int width = (ScreenUtil.screenWidth - UiUtils.dp2px(25)) / 4;
        photoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));

        this.addButton = (ImageView) this.findViewById(R.id.Iu);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               launchVideoCapture();
            }
        });

        this.viewPager = (VideoSelectViewPager) this.findViewById(R.id.Ou);
        // With four pages, a limit of 3 keeps every tab's fragment alive whichever page is shown,
        // so their selection state survives tab switches.
        this.viewPager.setOffscreenPageLimit(3);
        this.tabs = (ViewPagerTab) this.findViewById(R.id.Nu);
        // Language indexes 1 and 2 stretch the tabs to fill the width, 3 does not; any other index
        // keeps the ViewPagerTab default.
        if (AppConfig.languageIndex == 1
                || AppConfig.languageIndex == 2) {
            tabs.setShouldExpand(true);
        } else if (AppConfig.languageIndex == 3) {
            tabs.setShouldExpand(false);
        }

        this.photoTab = new VideoPickerFragment();
        photoTab.setOnPhotoSelectListener(new OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(EditorPhoto photo) {
                addPhoto(photo);
            }
        });
        this.gridTab = new PhotoPickerFragment();
        this.gridTab.setOnPhotoSelectListener(new OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(EditorPhoto photo) {
              addPhoto(photo);
            }
        });
        this.troopAlbumTab = new GrpFileFragment();
        // The group tab is initialised with mode 20 and the troop when one was passed, otherwise
        // with mode 320 and null.
        if (this.troop != null) {
            this.troopAlbumTab.initWithMode(20, troop);
        } else {
            this.troopAlbumTab.initWithMode(320, null);
        }
        this.troopAlbumTab.setVideoSelectListener(new OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(EditorPhoto photo) {
                addPhoto(photo);
            }
        });
        this.albumTab = new MaterialFragment();
        this.albumTab.setOnPhotoSelectListener(new OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(EditorPhoto photo) {
                addPhoto(photo);
            }
        });

        List lst = new ArrayList();
        lst.add(this.albumTab);
        lst.add(this.photoTab);
        lst.add(this.gridTab);
        lst.add(this.troopAlbumTab);
        // The fragment order in this list sets the page numbers used by onBackPressed; the titles
        // come from the R.array.i string array in the same order.
        this.pagerAdapter = new TabPagerAdapter(lst, this.getSupportFragmentManager(), this.getResources().getStringArray(R.array.i));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabs.setViewPager(this.viewPager);

        this.emptyView = (RelativeLayout) this.findViewById(R.id.Ju);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               launchVideoCapture();
            }
        });
        this.countText = (TextView) this.findViewById(R.id.Lu);
        // Starts the counter at zero before anything is selected.
        this.updateCountText(0);
    }

    private void launchVideoCapture() {
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // A leftover "take_video" is deleted so the exists() check in onActivityResult only finds
        // a file the camera app wrote for this request.
        File out = new File(SessionHelper.getRootDir(), "take_video");
        if (out.exists()) {
            out.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        startActivityForResult(intent, 12);
    }

    private void refreshSelectedList() {
        // The strip is rebuilt from scratch on every change, so tags and view ids always match
        // current list positions.
        photoContainer.removeAllViews();
        if (StringUtils.isCollectionEmpty(this.selectedPhotos)) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.addButton.setVisibility(View.INVISIBLE);
            this.updateCountText(0);
        } else {
            int size = selectedPhotos.size();
            this.updateCountText(size);
            this.addButton.setVisibility(View.VISIBLE);
            int edge = UiUtils.dp2px(5);
            // Four square items with a 5 dp left margin each fill the width minus one edge.
            // Example: 1080 px, edge 15 px gives (1080 - 75) / 4 = 251 px per item.
            int width = (ScreenUtil.screenWidth - 5 * edge) / 4;
            for (int i = 0; i < size; i++) {
                EditorPhoto photo = (EditorPhoto) selectedPhotos.get(i);
                View view = createPhotoItemView(this.getApplicationContext());
                WebImageView imageView = (WebImageView) view.findViewById(R.id.Xu);
                imageView.setMaxBitmapSize(width);
                String videoPath = photo.getThumbPath();
                if (photo instanceof EditorVideo) {
                    String cover = photo.getPath();
                    // Remote video paths are mapped to their local cache path before being used as
                    // the cover source.
                    if (cover.startsWith("http")) {
                        cover = SessionHelper.getCachePath(cover);
                    }
                    imageView.loadThumbnail(videoPath,cover);
                } else {
                    imageView.setImagePath(photo.getPath());
                }
                ImageView deleteBtn = (ImageView) view.findViewById(R.id.Yu);
                deleteBtn.setTag(Integer.valueOf(i));
                deleteBtn.setOnClickListener(this);
                // Ids are consecutive from R.id.Zu so each item can be placed right of the item
                // before it by id minus one.
                view.setId(R.id.Zu + i);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(width, width);
                // For fewer than 100 items only item 0 lacks the RIGHT_OF rule, so items chain
                // left to right in a single row starting at the container's left.
                if (i % 100 != 0) {
                    itemParams.addRule(RelativeLayout.RIGHT_OF, view.getId() - 1);
                }
                itemParams.leftMargin = edge;
                photoContainer.addView(view, itemParams);
            }
        }
    }

    /**
     * Builds one strip item: a centre-cropped image filling the cell and a 20 dp delete button
     * with 3 dp padding, pinned top-right with 2 dp margins. refreshSelectedList finds these
     * children by the ids R.id.Xu and R.id.Yu.
     */
    private View createPhotoItemView(Context con) {
        RelativeLayout container = new RelativeLayout(con);
        WebImageView imageView = new WebImageView(con);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.Xu);
        container.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView iv = new ImageView(con);
        iv.setId(R.id.Yu);
        iv.setImageResource(R.drawable.V);
        int wh = UiUtils.dp2px(20);
        int padding = UiUtils.dp2px(3);
        iv.setPadding(padding, padding, padding, padding);
        iv.setBackground(this.getResources().getDrawable(R.drawable.G));
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(wh, wh);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int mgn = UiUtils.dp2px(2);
        deleteParams.rightMargin = mgn;
        deleteParams.topMargin = mgn;
        container.addView(iv, deleteParams);
        return container;
    }

    private void updateCountText(int count) {
        // The count is formatted into R.string.g, then part of the text is coloured with R.color.M
        // using fixed character offsets chosen per language index.
        String text = String.format(this.getResources().getString(R.string.g), Integer.valueOf(count));
        SpannableString styledText = new SpannableString(text);
        if (AppConfig.languageIndex == 1
                || AppConfig.languageIndex == 2) {
            // Colours from index 4 up to three characters before the end, e.g. a 10-character text
            // is coloured at 4 to 7; indexes other than 1, 2 and 3 leave the text uncoloured.
            styledText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.M)), 4, styledText.length() - 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (AppConfig.languageIndex == 3) {
            styledText.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.M)), 15, styledText.length() - 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        this.countText.setText(styledText);
    }
}
