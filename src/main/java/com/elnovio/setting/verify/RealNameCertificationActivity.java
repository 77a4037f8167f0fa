/*
 * Collects a real-name certification: a name, an 11-character phone number, an 18-character ID
 * number, and camera photos of the front and back of an ID card. Tapping either image records the
 * side in isFrontSelected, asks for camera permission and starts the camera writing into
 * photoFile. onActivityResult then decodes that file, shows it in the matching view and uploads
 * it. PhotoResultHandler passes the returned string to PhotoPathSetter, which stores it on the UI
 * thread. The submit tap runs validateInput, which calls submitCertification only when every check
 * passes.
 */
package com.elnovio.setting.verify;

import crypto.AesCrypto;

import permission.PermissionRationaleInterceptor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import imaging.BitmapUtils;
import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class RealNameCertificationActivity extends BasicActivity implements View.OnClickListener {

    private ImageView frontImageView;
    private ImageView backImageView;
    private EditText nameInput, phoneInput, idCodeInput;

    /**
     * Package-private so PhotoPathSetter can write them. Each stays empty until that side's upload
     * succeeds, and validateInput blocks submission until both are set.
     */
    String frontPhotoPath, backPhotoPath;//身份证照片地址
    /**
     * Set before openCamera and read again when the capture returns, so it decides both which view
     * shows the photo and which path the upload fills.
     */
    private boolean isFrontSelected;

    @Override
    protected int myLayoutId() {
        return R.layout.Z;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Rd);
        frontImageView = findViewById(R.id.ki);
        backImageView = findViewById(R.id.li);
        nameInput = findViewById(R.id.oi);
        phoneInput = findViewById(R.id.pi);
        idCodeInput = findViewById(R.id.ni);
    }

    /**
     * Checks stop at the first failure, each with its own toast. Phone and ID are checked only as
     * character counts.
     */
    private void validateInput() {
        String name = nameInput.getEditableText().toString();
        String phone = phoneInput.getEditableText().toString();
        String idCode = idCodeInput.getEditableText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(R.string.Cf);
            return;
        }
        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.show(R.string.Df);
            return;
        }
        if (StringUtils.isEmpty(idCode) || idCode.length() != 18) {
            ToastUtils.show(R.string.Ef);
            return;
        }
        if (StringUtils.isEmpty(frontPhotoPath) || StringUtils.isEmpty(backPhotoPath)) {
            ToastUtils.show(R.string.Ff);
            return;
        }
        submitCertification(name, phone, idCode);
    }

    private void submitCertification(String name, String phone, String idCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("phone", phone);
        jsonObject.put("id_code", idCode);
        jsonObject.put("id_photo_front", frontPhotoPath);
        jsonObject.put("id_photo_back", backPhotoPath);
        ApiRequest req = new ApiRequest("api/synch/real_name_auth_code");
        try {
            // The five fields go as one JSON object, encrypted with AesCrypto under
            // AppConfig.baseOneKey and URL-encoded into a single "param" value.
            req.addParam("param", URLEncoder.encode(AesCrypto.encrypt(jsonObject, AppConfig.baseOneKey)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {
                UiUtils.showMessage(msg);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Closing the activity and showing the success toast are posted to the UI thread.
                // A failed request only shows the server's message.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ToastUtils.show(R.string.vf);
                    }
                });
            }
        }).execute(1);
    }


    /**
     * The file the camera app writes into. openCamera sets it and onActivityResult reads it back,
     * so it must persist between those calls.
     */
    private File photoFile;

    private void openCamera() {
        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .interceptor(new PermissionRationaleInterceptor(R.string.Z3))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A timestamp suffix gives each capture a fresh name. The parent folder is
                        // created and any old file removed before the camera writes.
                        photoFile = new File(SessionHelper.getCaptureTempPath("_" + System.currentTimeMillis()));
                        if (photoFile != null) {
                            if (!photoFile.getParentFile().exists()) {
                                photoFile.getParentFile().mkdirs();
                            }
                        }
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                        // The file is shared as a content Uri from FileProviderUtils with read
                        // permission granted. Request code 5 ties the result back to
                        // onActivityResult.
                        Uri uri = FileProviderUtils.getUriForFile(RealNameCertificationActivity.this, photoFile);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 5);
                    }

                    // A denied permission does nothing, so the tap has no visible effect.
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5 with RESULT_OK is handled. A cancelled capture leaves the views and
        // paths unchanged.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (photoFile != null && photoFile.exists()) {
                    Bitmap photo = null;
                    try {
                        // Decoded with 1280 and 1280 passed as size arguments, then drawn with
                        // FIT_XY, which stretches it to fill the view.
                        photo = BitmapUtils.decodeFile(photoFile, 1280, 1280);
                        (isFrontSelected ? frontImageView : backImageView).setScaleType(ImageView.ScaleType.FIT_XY);
                        (isFrontSelected ? frontImageView : backImageView).setImageBitmap(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(R.string.Gf);
                    }

                    // A photo that failed to decode stops here, before any upload.
                    if (photo == null) {
                        ToastUtils.show(R.string.Gf);
                        return;
                    }
                    // The handler captures isFrontSelected's value now, so the result lands on the
                    // side chosen for this capture even if another image is tapped meanwhile.
                    ImageUploader.uploadBitmapWithRecycle(photo, 0, new PhotoResultHandler(this, isFrontSelected),false);
                } else {
                    ToastUtils.show(R.string.Gf);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // ki and li are the front and back image views bound in onCreate, and mi starts
        // submission.
        if (id == R.id.ki) {
            isFrontSelected = true;
            openCamera();
        } else if (id == R.id.li) {
            isFrontSelected = false;
            openCamera();
        } else if (id == R.id.mi) {
            validateInput();
        }
    }

}
