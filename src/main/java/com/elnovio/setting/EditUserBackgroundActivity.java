/*
 * Lets the user replace the profile background. The current image comes from the "background"
 * intent extra, and the second slot, once the server allows it, starts a pick, crop, upload and
 * submit chain. A tap on that slot checks the media-images permission and then offers camera or
 * gallery. Both sources end as a FileProvider URI to tempFile, and the system crop activity
 * overwrites that file with a 720x720 JPEG, which is uploaded, shown and sent to the server.
 * cameraUri and tempFile are shared across these activity results and saved in
 * onSaveInstanceState, so a recreated activity can continue the chain.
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
import android.widget.TextView;

import app.dialog.ButtonDialog;
import app.dialog.ItemPickerDialog;
import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditUserBackgroundActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Written only by AnchorCheckCallback. It stays false until the check request succeeds and
     * allows the change, so taps on the picked slot do nothing before then.
     */
    boolean canModify = false;
    AnchorInfoCheckModel anchorInfo;
    WebImageView pickedBackground; //未审核画像
    TextView statusText;//状态文字
    /**
     * Content URI for tempFile. It serves as the camera output, the crop input and output, and the
     * upload source.
     */
    private Uri cameraUri;
    private File tempFile;
    /**
     * Request code for the crop activity. It must differ from 5 (camera) and 0 (gallery), because
     * onActivityResult tests these codes in separate, non-exclusive if blocks.
     */
    private int cropRequestCode = 1;
    private WebImageView currentBackground;//当前画像
    /**
     * Replaced in onCreate by the "background" extra, which is null when the extra is absent. The
     * value is sent as last_content on submit.
     */
    private String backgroundUrl = "";
    private SocialContact currentUser;
    private String uploadedUrl;
    private TextView tipText210;
    private boolean permissionGranted = false;
    /**
     * Created on first use and reused by showPermissionNameRemind, so a repeated permanent denial
     * reconfigures one dialog instead of building another.
     */
    ButtonDialog permissionDialog = null;

    @Override
    protected int myLayoutId() {
        return R.layout.D0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target after recreation, for example when the process was dropped
        // while the camera app was in front. Without it, onActivityResult would find tempFile and
        // cameraUri null.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("tempFile");
            if (tempPath != null) {
                tempFile = new File(tempPath);
            }
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setTitle(R.string.em);
        currentBackground = (WebImageView) findViewById(R.id.oc);
        currentBackground.setMaxBitmapSize(currentBackground.getLayoutParams().width);
        currentBackground.setCircleMode(false, 0);
        currentBackground.setOnClickListener(this);

        pickedBackground = (WebImageView) findViewById(R.id.pc);
        pickedBackground.setMaxBitmapSize(pickedBackground.getLayoutParams().width);
        pickedBackground.setCircleMode(false, 0);
        pickedBackground.setOnClickListener(this);

        tipText210 = (TextView) findViewById(R.id.yj);
        statusText = (TextView) findViewById(R.id.qc);

        tipText210.setText(String.format(this.getString(R.string.dm), 7, 0));

        currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            ToastUtils.show(R.string.Al);
            finish();
        }

        backgroundUrl = this.getIntent().getStringExtra("background");
        // Only a non-empty URL is loaded, and onClick applies the same check before opening the
        // viewer.
        if (StringUtils.isNotEmpty(backgroundUrl)) {
            currentBackground.setImageUrl(backgroundUrl);
        }

        // Started after statusText and pickedBackground are bound, because the callback writes to
        // both.
        loadAnchorInfo();
    }

    private void loadAnchorInfo() {
        ApiRequest request = new ApiRequest("api/synch/get_anchor_info_check");
        request.setResultClass(AnchorInfoCheckModel.class);
        request.setCallback(new AnchorCheckCallback(this)).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
        if (cameraUri != null) {
            outState.putParcelable("cameraUri", cameraUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int pressId = view.getId();
        // The current image opens the image viewer at index 0 only when a URL exists. The picked
        // slot is ignored until canModify is true.
        if (pressId == R.id.oc) {
            if (StringUtils.isNotEmpty(backgroundUrl)) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(backgroundUrl);
                IntentLauncher.showImages(this, urls, 0);
            }
        } else if (pressId == R.id.pc) {
            if (canModify) {
                checkMediaPermission();
            }
        }
    }

    private void checkMediaPermission() {
        // The assignment caches the check in permissionGranted. If the permission is granted, the
        // source dialog opens at once; otherwise requestMediaPermission opens it from onGranted.
        if ((permissionGranted = XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES))) {
            showImageSourceDialog();
        } else {
            requestMediaPermission();
        }
    }

    private void showImageSourceDialog() {
        // Position 0 starts the camera and any other position opens the gallery. Both first
        // prepare a fresh tempFile.
        ItemPickerDialog dialog = new ItemPickerDialog(this, new int[]{R.string.ig, R.string.fg});
        dialog.setItemSelectListener(new ItemPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(Dialog d, int position) {
                // A new capture path is taken on every selection. Its parent directory is created
                // if missing, so the camera, the gallery copy and the crop can all write there.
                tempFile = new File(SessionHelper.getCaptureTempPathNow());
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                if (position == 0) {
                    // The camera permission is requested on each camera choice, and a denial is
                    // ignored.
                    XXPermissions.with(EditUserBackgroundActivity.this)
                            .permission(Permission.CAMERA)
                            .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    try {
                                        // The camera writes into a FileProvider URI for tempFile
                                        // instead of returning a bitmap, so onActivityResult reads
                                        // the photo through cameraUri. Any failure while building
                                        // the URI or starting the camera ends in a toast.
                                        cameraUri = FileProviderUtils.getUriForFile(EditUserBackgroundActivity.this, tempFile);
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                        startActivityForResult(intent, 5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        UiUtils.showToast(R.string.nm);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {

                                }
                            });
                } else {
                    try {
                        //开启系统相册
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 0 marks a gallery pick. The returned content URI is copied
                        // into tempFile in onActivityResult.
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

    public void requestMediaPermission() {
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        showImageSourceDialog();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Only a permanent denial shows the reminder, whose button opens the app's
                        // permission settings. An ordinary denial does nothing, so a later tap
                        // asks again.
                        if (never) {
                            showPermissionNameRemind(getString(R.string.pm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    XXPermissions.startPermissionActivity(EditUserBackgroundActivity.this, new String[]{Permission.READ_MEDIA_IMAGES});
                                    // The dialog is dismissed after settings are launched, guarded
                                    // in case it is already closed.
                                    if (permissionDialog != null && permissionDialog.isShowing()) {
                                        permissionDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    void showPermissionNameRemind(String value, DialogInterface.OnClickListener listener) {
        if (permissionDialog == null) {
            permissionDialog = new ButtonDialog(this);
        }
        permissionDialog.setCancelOnClick(true);
        permissionDialog.setTitle(R.string.md);
        // The permission name passed in is inserted into the kd message format.
        permissionDialog.setMessage(this.getString(R.string.kd, value));
        permissionDialog.setPositiveButton(R.string.od, listener);
        permissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("sloth,-----requestCode: " + requestCode + "---resultCode: " + resultCode + "--data:" + data + "---uriFile: " + cameraUri);
        super.onActivityResult(requestCode, resultCode, data);
        //拍照或相册返回
        if (requestCode == 5 || requestCode == 0) {
            // -1 is Activity.RESULT_OK, so a cancelled or failed pick falls through without
            // cropping.
            if (-1 == resultCode) {
                Uri uri = null;
                // For a gallery pick, the picked content URI is copied into tempFile and cameraUri
                // is rebuilt for it, so camera and gallery both crop the same file URI. A gallery
                // result without data leaves uri null and skips the crop.
                if (requestCode == 0 && data != null && data.getData() != null) {
                    //将相册图片复制到临时文件
                    FileUtil.copyUriToFile(this, data.getData(), tempFile);
                    //再换回camerauri
                    cameraUri = FileProviderUtils.getUriForFile(this, tempFile);
                    uri = cameraUri;
                } else if (requestCode == 5) {
                    uri = cameraUri;
                }
                if (uri != null) {
                    cropImage(uri, requestCode == 5);
                }
            }
        }
        // After a crop, only RESULT_OK uploads. RESULT_CANCELED (0) is silent, and any other code
        // shows an error toast.
        if (requestCode == cropRequestCode) {
            if (-1 == resultCode) {
                // Uploads the cropped file from cameraUri, where cropImage told the crop activity
                // to write.
                ImageUploader.uploadUri(cameraUri, 0, new SessionHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean b, Object o) {
                        if (b) {
                            final Object result = o;
                            // On success, the URL is stored, shown and then submitted, so the
                            // server only receives a URL that finished uploading. On failure, the
                            // toast is shown directly from the callback.
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadedUrl = (String) result;
                                    pickedBackground.setCircleMode(false, 0);
                                    pickedBackground.setImageUrl(uploadedUrl);
                                    submitBackgroundUrl(uploadedUrl);
                                }
                            });
                        } else {
                            UiUtils.showToastWithDuration(R.string.Ol, 0);
                        }
                    }
                });
            } else if (resultCode != 0) {
                UiUtils.showToastWithDuration(R.string.t5, 1);
            }
        }
    }

    private void submitBackgroundUrl(String url) {
        // Sends the old and new background URLs with type 4, the code AnchorCheckCallback passes
        // to canModifyInfo. A failure shows the server's message and a success shows a
        // confirmation toast.
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", backgroundUrl);
        request.addParam("new_content", url);
        request.addParam("type", 4);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                UiUtils.showMessage(s);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(R.string.fm);
                    }
                });
            }
        }).executeWithFlag(1);
    }

    /**
     * 调用系统裁剪功能
     */
    private void cropImage(Uri uri, boolean isCamera) {
        try {
            // Uses the implicit crop action. If no app handles it, startActivityForResult throws
            // and the catch shows a toast.
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The read and write grants let the crop app read its input and write its output,
            // which here are the same FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");
            // The crop is fixed at 1:1 and scaled to 720x720 pixels.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 720);
            intent.putExtra("noFaceDetection", true);

            // The output goes back into cameraUri and overwrites the source file, and the upload
            // in onActivityResult reads it from there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(R.string.qm);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
