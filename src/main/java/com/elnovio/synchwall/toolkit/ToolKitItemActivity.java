/*
 * Hosts a ToolKitFrag for the content type given in the launching intent and collects every picker
 * result that the fragment or its own title bar button starts. A title bar tap requests media
 * permissions, then opens the album, the video/file choice sheet or a file picker depending on
 * `type`. Each chosen item is forwarded to ShareActivity with request code 2. When ShareActivity
 * returns 1, the grid is refreshed and this activity reports 1 to its own caller.
 */
package com.elnovio.synchwall.toolkit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TitleBarMenuItem;
import com.elnovio.lover.R;
import com.elnovio.lover.ShareActivity;
import com.elnovio.resourcepick.photopicker.AlbumActivity;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;
import com.elnovio.resourcepick.videopicker.VideoSelectActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.ClickDelegate;

import sheet.ActionSheet;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import app.util.FileProviderUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolKitItemActivity extends BasicActivity {
    private ToolKitFrag fragment;
    private FrameLayout fragmentContainer;
    private ActionSheet choiceDialog;
    private ClickDelegate actionMenu;
    /**
     * Set from the intent extra "type" in onCreate and passed on to the fragment, so the title
     * button and the fragment's add button pick content the same way.
     */
    int type = 0;

    @Override
    protected int myLayoutId() {
        return R.layout.N0;
    }

    @Override
    protected List myTitleBarMenus() {
        // Only one menu entry exists, so onTitleBarMenuClicked ignores the index.
        List<TitleBarMenuItem> menus = new ArrayList<>();
        menus.add(new TitleBarMenuItem(R.drawable.K));
        return menus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album result: each LocalFile path becomes a file Uri and all are sent together as
        // ACTION_SEND_MULTIPLE. The result code is not checked, so any non-null data is forwarded.
        // For example, 3 chosen images become 3 Uris.
        if (requestCode == 0) {
            if (data != null) {
                List<LocalImageHelper.LocalFile> files = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
                ArrayList<Uri> uri_list = new ArrayList<>();
                int length = files.size();
                for (int i = 0; i < length; i++) {
                    LocalImageHelper.LocalFile d = files.get(i);
                    uri_list.add(Uri.fromFile(new File(d.getPath())));
                }
                Intent intent = new Intent(this, ShareActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri_list);
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 1 && resultCode == 11) {
            if (data != null) {
                Serializable media = data.getSerializableExtra("video");
                // Only a LocalVideoFile is shared. Any other serializable extra, or a missing one,
                // is ignored.
                if (media instanceof LocalImageHelper.LocalVideoFile) {
                    try {
                        LocalImageHelper.LocalVideoFile mediaSlid = (LocalImageHelper.LocalVideoFile) media;
                        String videoPath = mediaSlid.getPath();
                        Intent intent = new Intent(this, ShareActivity.class).setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri url = data.getData();
                try {
                    Intent intent = new Intent(this, ShareActivity.class).setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, url);
                    startActivityForResult(intent, 2);
                } catch (Exception e) {

                }
            }
        } else if (requestCode == 2 && resultCode == 1) {
            fragment.refresh();
            setResult(1, new Intent());
        } else if (requestCode == 1087 && data != null) {
            Uri uri = data.getData();
            Logger.log("sloth, uri: " + uri);
            if (uri != null) {
                try {
                    String videoPath = FileProviderUtils.resolvePath(this, uri);
                    Logger.log("sloth, videoPath: " + videoPath);
                    if (StringUtils.isNotEmpty(videoPath)) {
                        String suffix = com.cyranor.video.utils.VideoInfoUtils.getVideoRealSuffix(videoPath);
                        Logger.log("sloth, suffix: " + suffix);
                        if (StringUtils.isEmpty(suffix)) {
                            ToastUtils.show(R.string.sl);
                            return;
                        }
                        Intent intent = new Intent(this, ShareActivity.class).setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivityForResult(intent, 2);
                    } else ToastUtils.show(R.string.sl);
                } catch (Exception e) {
                    Logger.log("sloth, 文件选择错误！");
                    ToastUtils.show(R.string.sl);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the type is 2. Values other than 2, 3 and 4 keep the default title,
        // and the permission callback then does nothing.
        type = getIntent().getIntExtra("type", 2);
        if (type == 2) {
            setTitle(R.string.tl);
        } else if (type == 3) {
            setTitle(R.string.ul);
        } else if (type == 4) {
            setTitle(R.string.vl);
        }
        fragmentContainer = findViewById(R.id.t);
        fragment = new ToolKitFrag();
        // The type is set before the transaction commits, so it is in place when the fragment's
        // onCreateView builds its adapter.
        fragment.setType(type);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.t, fragment);
        transaction.commit();
    }

    @Override
    protected void onTitleBarMenuClicked(int index) {
        // The base handling runs first, and then permission is requested for any menu index.
        super.onTitleBarMenuClicked(index);
        // The title bar menu asks for image read permission, and for type 3 also for video, since
        // that type opens a video picker.
        XXPermissions.with(this)
                // 申请单个权限
                .permission(type == 3
                        ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                        : new String[]{"android.permission.READ_MEDIA_IMAGES"})
                .interceptor(new PermissionRationaleInterceptor(R.string.e4))
                .request(new ItemPermissionCallback(this));
    }

    /**
     * Offers the same two options as the fragment's sheet, but anchored on the fragment container
     * and launched from this activity directly.
     */
    private void showChoiceDialog(ClickDelegate listener) {
        if (choiceDialog == null)
            choiceDialog = new ActionSheet();

        List<String> items = new ArrayList<>();
        ArrayList<Integer> tags = new ArrayList<>();

        items.add(getString(R.string.E1));
        tags.add(1);

        items.add(getString(R.string.F1));
        tags.add(2);


        listener.setItems(tags);

        String[] sheets = items.toArray(new String[items.size()]);
        choiceDialog.show(sheets, this, fragmentContainer, listener);
    }

    final void showAddMenu() {
        if (actionMenu == null) {
            actionMenu = new ClickDelegate();
            actionMenu.setDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceDialog != null) choiceDialog.dismiss();
                    // The row tag is the index into the stored ids: 0 maps to 1 (video picker,
                    // code 1) and 1 maps to 2 (document picker, code 1087).
                    int tag = (Integer) v.getTag();
                    List<Integer> items = actionMenu.getItems();
                    if (items != null) {
                        int item = items.get(tag);
                        switch (item) {
                            case 1:
                                Intent intent = new Intent(ToolKitItemActivity.this, VideoSelectActivity.class).putExtra(VideoSelectActivity.EXTRA_EDIT_VIDEO, false);
                                startActivityForResult(intent, 1);
                                break;
                            case 2:
                                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent2.setType("*/*");
                                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent2, 1087);
                                break;
                        }
                    }
                }
            });
        }
        showChoiceDialog(actionMenu);
    }

    /**
     * Holds the activity explicitly so the posted lambda can read `type` and start activities.
     */
    class ItemPermissionCallback implements OnPermissionCallback {
        private final ToolKitItemActivity activity;


        ItemPermissionCallback(ToolKitItemActivity listener) {
            this.activity = listener;
        }

        @Override
        public void onGranted(List<String> permissions, boolean all) {
            // The branch depends only on `type`; a partial grant (`all` false) takes the same path
            // as a full one.
            UiUtils.runOnUi(() -> {
                if (activity.type == 2) {
                    Intent intent = new Intent(activity, AlbumActivity.class);
                    // The album picker allows up to 9 images, and its result returns here under
                    // request code 0.
                    intent.putExtra("max_count", 9);
                    activity.startActivityForResult(intent, 0);
                } else if (activity.type == 3) {
                    activity.showAddMenu();
                } else if (activity.type == 4) {
                    FileUtils.openFilePicker(activity, 24);
                }
            });
        }

        /**
         * A denial is silently ignored.
         */
        @Override
        public void onDenied(List<String> permissions, boolean never) {

        }
    }
}
