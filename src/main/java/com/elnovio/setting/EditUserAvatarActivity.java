/*
 * Lets the signed-in user change their avatar under server-side edit rules. On creation it shows
 * the current head icon and asks the server, through AnchorInfoCheckCallback, whether an edit is
 * allowed now; that callback sets canModify, checkModel and the status and price views. Tapping
 * the preview checks the media permission, offers camera or gallery, crops the image to a 480 by
 * 480 JPEG written back to photoUri, uploads it and submits the new URL together with the old one.
 * When editing is locked, the price row opens a recharge dialog whose confirmation calls
 * resetAnchorStatus through ResetAvatarListener.
 */
package com.elnovio.setting;

import permission.PermissionRationaleInterceptor;

import common.FileUtil;
import logging.Logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.setting.model.AnchorInfoCheckModel;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import app.dialog.ButtonDialog;
import app.dialog.ItemPickerDialog;
import app.dialog.RechargeDialog2;
import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改主播头像资料页
 */
public class EditUserAvatarActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Request code for the crop step; it differs from the camera code 5 and the gallery code 0, so
     * onActivityResult can tell the three results apart.
     */
    private int cropRequestCode = 1;

    /**
     * Current user from SessionManager; onCreate finishes the screen when it is null, so later
     * code can read its head icon.
     */
    private SocialContact contact;
    /**
     * 上次有效的内容
     */
    private String lastContent = "";
    /**
     * 新上传头像的地址
     */
    private String newAvatarUrl;
    /**
     * 头像图片
     */
    private WebImageView avatarImage;
    /**
     * One URI shared by the whole pick flow: the camera writes to it, a gallery pick is copied to
     * the file behind it, the cropper overwrites it and the uploader reads it; it is saved across
     * recreation in onSaveInstanceState.
     */
    private Uri photoUri;
    /**
     * true,可以修改资料
     */
    boolean canModify = false;
    /**
     * Hidden in onCreate, shown by AnchorInfoCheckCallback when editing is locked and the reset
     * price is positive, and hidden again by resetAnchorStatus.
     */
    RelativeLayout priceLayout;
    /**
     * 修改需要支付的费用
     */
    TextView priceText;
    /**
     * 修改状态文字提示
     */
    TextView modifyStatusText;
    /**
     * 新头像预览
     */
    WebImageView modifiedAvatarImage;
    private TextView tipText;

    /**
     * Result of the latest media permission check, read only right after it is written.
     */
    private boolean permissionGranted = false;
    /**
     * Set by AnchorInfoCheckCallback and null until the check reply arrives or when it fails to
     * decode, which the price row click and resetAnchorStatus both allow for.
     */
    AnchorInfoCheckModel checkModel;
    /**
     * Replaced with a new path on each choice in the source dialog; the camera writes to it
     * through its FileProvider URI and a gallery pick is copied into it.
     */
    private File tempPhotoFile;

    /**
     * Creates the dialog once and reuses it on later calls, setting title, message and positive
     * button each time; content is formatted into the message string.
     */
    void showPermissionNameRemind(String content, DialogInterface.OnClickListener onPositiveClickListener) {
        if (permissionDialog == null) {
            permissionDialog = new ButtonDialog(this);
        }
        permissionDialog.setCancelOnClick(true);
        permissionDialog.setTitle(R.string.md);
        permissionDialog.setMessage(getString(R.string.kd, content));
        permissionDialog.setPositiveButton(R.string.od, onPositiveClickListener);
        permissionDialog.show();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.C0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("kestrel,-----requestCode: " + requestCode + "---resultCode: " + resultCode
                + "--data:" + data + "---uriFile: " + photoUri);
        super.onActivityResult(requestCode, resultCode, data);

        // Camera (5) and gallery (0) results; -1 is Activity.RESULT_OK, so a cancelled capture or
        // pick does nothing.
        if (requestCode == 5 || requestCode == 0) {
            Uri uri = null;

            if (-1 == resultCode) {
                // The picked URI is copied into tempPhotoFile and replaced by that file's
                // FileProvider URI, so the cropper reads the local copy and its output, also
                // photoUri, lands in the same file.
                if (requestCode == 0) {
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        FileUtil.copyUriToFile(this, uri, tempPhotoFile);
                        uri = FileProviderUtils.getUriForFile(this, tempPhotoFile);
                        photoUri = uri;
                    }
                } else if (requestCode == 5) {
                    // The camera has already written to photoUri, which the restore in onCreate
                    // keeps set if the screen was recreated meanwhile.
                    uri = photoUri;
                }

                if (uri != null) {
                    cropImage(uri, requestCode == 5);
                }
            }
        }

        // Crop result: on success the cropped file behind photoUri is uploaded, and the success
        // path moves to the UI thread before it touches views and sends the modify request with
        // the returned URL.
        if (requestCode == cropRequestCode) {
            if (-1 == resultCode) {
                ImageUploader.uploadUri(photoUri, 2, new SessionHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean success, final Object result) {
                        if (success) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    newAvatarUrl = (String) result;
                                    modifiedAvatarImage.setImageUrl(newAvatarUrl);
                                    modifyAnchorInfo(newAvatarUrl);
                                }
                            });
                        } else {
                            UiUtils.showDurationToast(R.string.Ol, 0);
                        }
                    }
                });
            } else {
                // 未裁剪成功且不是取消时提示
                if (resultCode != 0) {
                    UiUtils.showDurationToast(R.string.t5, 1);
                }
            }
        }
    }

    /**
     * 对图片进行裁剪
     */
    private void cropImage(Uri uri, boolean fromCamera) {
        try {
            // Uses the implicit crop action; if no app handles it, startActivityForResult throws
            // and the catch shows a toast instead.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");
            // Square 1:1 crop scaled to 480 by 480 and written as JPEG to photoUri, overwriting
            // the picked image in place.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("output", photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(R.string.qm);
        }
    }

    private void showAvatarSourceDialog() {
        ItemPickerDialog dialog = new ItemPickerDialog(this,
                new int[]{R.string.ig, R.string.fg});
        dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(Dialog dialog, int position) {
                // A new temp path is taken on every choice, and its parent directory is created if
                // it is missing, before either source is started.
                tempPhotoFile = new File(SessionHelper.getCaptureTempPathNow());
                if (!tempPhotoFile.getParentFile().exists()) {
                    tempPhotoFile.getParentFile().mkdirs();
                }

                // Position 0, the first item, opens the camera once the CAMERA permission is
                // granted, and a denial does nothing; any other position opens the gallery.
                if (position == 0) {
                    XXPermissions.with(EditUserAvatarActivity.this)
                            .permission(Permission.CAMERA)
                            .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List permissions, boolean all) {

                                    try {
                                        // The capture is written to a FileProvider URI for the
                                        // temp file instead of coming back in the Intent, so the
                                        // result handler reads photoUri.
                                        photoUri = FileProviderUtils
                                                .getUriForFile(EditUserAvatarActivity.this, tempPhotoFile);
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        startActivityForResult(intent, 5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        UiUtils.showToast(R.string.nm);
                                    }
                                }

                                @Override
                                public void onDenied(List permissions, boolean never) {
                                }
                            });
                } else {
                    try {
                        // The gallery pick relies on the media permission checked before this
                        // dialog opened; its result comes back with request code 0 and the picked
                        // URI in the Intent data.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UiUtils.showToast(R.string.om);
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the current avatar opens the image preview with the current head icon; tapping
        // the new-avatar preview starts the change flow only while canModify is true.
        if (id == R.id.vc) {
            if (contact != null) {
                ArrayList<String> array = new ArrayList<String>();
                array.add(contact.getHeadIcon());
                IntentLauncher.previewImages(this, array, 0);
            }
        } else if (id == R.id.wc) {
            if (canModify) {
                checkMediaPermission();
            }
        }
    }

    private void checkMediaPermission() {
        // READ_MEDIA_IMAGES gates the source dialog: when it is granted the dialog opens at once,
        // otherwise it opens from the permission callback.
        permissionGranted = XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES);
        if (permissionGranted) {
            // 展示选择框
            showAvatarSourceDialog();
        } else {
            requestMediaPermission();
        }
    }

    ButtonDialog permissionDialog = null;

    public void requestMediaPermission() {
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List permissions, boolean all) {
                        // 展示选择框
                        showAvatarSourceDialog();
                    }

                    @Override
                    public void onDenied(List permissions, boolean never) {
                        // Only a permanent denial gets the reminder dialog, whose button opens the
                        // permission settings page and closes the dialog; an ordinary denial shows
                        // nothing.
                        if (never) {
                            // 有永久拒绝的权限需要弹框
                            showPermissionNameRemind(getString(R.string.pm),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            XXPermissions.startPermissionActivity(EditUserAvatarActivity.this,
                                                    Permission.READ_MEDIA_IMAGES);
                                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                                permissionDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the temp file and photo URI saved in onSaveInstanceState, so a camera, gallery
        // or crop result that arrives after recreation still finds the image.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("tempPhotoFile");
            if (tempPath != null) {
                tempPhotoFile = new File(tempPath);
            }
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setTitle(R.string.Ul);

        avatarImage = (WebImageView) findViewById(R.id.vc);
        // The bitmap size of each avatar view is capped at that view's layout width, and both are
        // drawn as circles.
        avatarImage.setMaxBitmapSize(avatarImage.getLayoutParams().width);
        avatarImage.setCircleMode(true, 0);
        avatarImage.setOnClickListener(this);

        modifiedAvatarImage = (WebImageView) findViewById(R.id.wc);
        modifiedAvatarImage.setMaxBitmapSize(modifiedAvatarImage.getLayoutParams().width);
        modifiedAvatarImage.setCircleMode(true, 0);
        modifiedAvatarImage.setOnClickListener(this);


        tipText = (TextView) findViewById(R.id.Cj);
        modifyStatusText = (TextView) findViewById(R.id.xc);
        // The tip string is formatted with the values 7 and 0.
        tipText.setText(String.format(getString(R.string.dm),
                7, 0));

        priceLayout = (RelativeLayout) findViewById(R.id.bi);
        priceText = (TextView) findViewById(R.id.ci);
        // The recharge dialog shows checkModel's avatar price once the check has arrived, and its
        // confirm listener leads to resetAnchorStatus.
        priceLayout.setOnClickListener(v -> {
            RechargeDialog2 dialog = new RechargeDialog2(EditUserAvatarActivity.this);
            if (checkModel != null) {
                dialog.setAmount(checkModel.getAvatar_price());
            }
            dialog.setListener(new ResetAvatarListener(EditUserAvatarActivity.this));
            dialog.show();
        });
        priceLayout.setVisibility(View.GONE);

        // With no current user the screen toasts and finishes, returning before the check request
        // is sent.
        contact = SessionManager.getInstance().getCurrentUser();
        if (contact == null) {
            ToastUtils.show(R.string.Al);
            finish();
            return;
        }
        // The head icon at load time is kept and sent as last_content with each modify request.
        lastContent = contact.getHeadIcon();
        avatarImage.setImageUrl(contact.getHeadIcon());

        loadAnchorInfoCheck();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempPhotoFile != null) {
            outState.putString("tempPhotoFile", tempPhotoFile.getAbsolutePath());
        }
        if (photoUri != null) {
            outState.putParcelable("photoUri", photoUri);
        }
    }

    /**
     * 查询相关类型资料修改状态
     */
    private void loadAnchorInfoCheck() {
        // setResultClass makes decodeResult in AnchorInfoCheckCallback return an
        // AnchorInfoCheckModel.
        ApiRequest httpRequest = new ApiRequest("api/synch/get_anchor_info_check");
        httpRequest.setResultClass(AnchorInfoCheckModel.class);
        AnchorInfoCheckCallback callback = new AnchorInfoCheckCallback(this);
        httpRequest.setCallback(callback).execute();
    }

    /**
     * Sends the head icon loaded at start as last_content and the uploaded URL as new_content,
     * with type 2, the same code the check callback passes to canModifyInfo.
     */
    private void modifyAnchorInfo(String newContent) {
        ApiRequest httpRequest = new ApiRequest("api/synch/modify_anchor_info");
        httpRequest.addParam("last_content", lastContent);
        httpRequest.addParam("new_content", newContent);
        httpRequest.addParam("type", 2);
        httpRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest httpRequest, int httpCode, String errorMsg) {
                UiUtils.showTextToast(errorMsg);
            }

            @Override
            public void requestFinished(ApiRequest httpRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(R.string.Vl);
                    }
                });
            }
        }).executeWithMode(1);
    }

    /**
     * 重置修改时间
     */
    final void resetAnchorStatus() {
        // Called from ResetAvatarListener after the recharge dialog is confirmed; on success it
        // unlocks editing locally without asking the server again: the price row is hidden, the
        // model's head icon time is set to 0 and canModify becomes true.
        ApiRequest httpRequest = new ApiRequest("api/synch/reset_anchor_status_v1");
        httpRequest.addParam("type", 2);
        httpRequest.setCallback(new ApiRequest.RequestCallback() {

            @Override
            public void requestFailed(ApiRequest httpRequest, int httpCode, String errorMsg) {
                UiUtils.showTextToast(errorMsg);
            }

            @Override
            public void requestFinished(ApiRequest httpRequest) {
                UiUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        priceLayout.setVisibility(View.GONE);
                        if (checkModel != null) {
                            checkModel.setHeadicon_time(0);
                        }
                        canModify = true;
                        modifyStatusText.setText(R.string.bm);
                        UiUtils.showToast(R.string.cm);
                    }
                });
            }
        }).executeWithMode(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
