/*
 * Collects a student's name, school and ID together with a photo of the student card, and submits
 * them for review. The photo is taken by the camera app into a temporary file. A mark image is
 * then drawn on it at a position and angle taken from the security info, and it is uploaded in the
 * background. The upload returns a token, and submitIdentity refuses to send until that token is
 * set. The photo path survives activity recreation through the saved instance state, so the camera
 * result can still find the file.
 */
package com.elnovio.setting.verify;

import permission.PermissionRationaleInterceptor;

import app.messaging.DeviceSecurity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FileProviderUtils;
import app.util.ImageUploader;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.VideoLog;

import imaging.BitmapUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

public class StudentVerifyActivity extends BasicActivity {

    private EditText nameInput;
    private EditText schoolInput;
    private EditText studentIdInput;
    private WebImageView pictureView;
    private ImageView aidToggle;
    private TextView submitButton;
    private boolean useAid;
    /**
     * Stays null until an upload succeeds. A failed upload leaves any earlier token in place.
     */
    private String pictureToken;
    private File photoFile;
    /**
     * angle, pointX and pointY come from the security info request and stay 0 if it fails or has
     * not answered yet.
     */
    private int angle;
    private int pointX;
    private int pointY;

    /**
     * All three text fields and an uploaded picture are required. On success, an event is logged,
     * result code 1 is returned to the caller and the screen closes.
     */
    private void submitIdentity() {

        String name = nameInput.getEditableText().toString();
        String studentId = studentIdInput.getEditableText().toString();
        String school = schoolInput.getEditableText().toString();

        if (!StringUtils.isNotEmpty(name) || !StringUtils.isNotEmpty(studentId) || !StringUtils.isNotEmpty(school)) {
            ToastUtils.showToast(R.string.fill_all_fields);
            return;
        }

        if (!StringUtils.isNotEmpty(pictureToken)){
            ToastUtils.showText("请上传学生证照片");
            return;
        }


        ApiRequest request = new ApiRequest("api/marketing/submit_identity");

        request.addParam("stu_id", studentId);
        request.addParam("name", name);
        request.addParam("school", school);
        request.addParam("picture",pictureToken);

        // The toggle row is hidden when the "aid" extra is absent or 0, so this branch is reached
        // only when the user could see and tick the box.
        if (useAid) {
            request.addParam("aid", getIntent().getIntExtra("aid", 1));
        }

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int status, String descr) {

                UiUtils.showMessage(descr);

            }

            @Override
            public void requestFinished(ApiRequest request) {

                UiUtils.runOnUi(new Runnable() {
                    @Override
                    public void run() {

                        // Logs the submission with the security component on the UI thread, before
                        // the toast and the result.
                        DeviceSecurity.getInstance().appendLog(5,1);

                        ToastUtils.showText("提交成功，等待审核！");
                        setResult(1);
                        finish();

                    }
                });

            }
        }).send(1);

    }

    /**
     * A stale file is deleted first, so the existence check in onActivityResult reflects this
     * capture only.
     */
    private void launchCamera(){

        photoFile = new File(SessionHelper.getCaptureTempPath("8"));
        if (photoFile.exists()){
            photoFile.delete();
        }
        photoFile.getParentFile().mkdirs();


        Uri fileUri = FileProviderUtils.getUriForFile(this,photoFile);


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //添加Uri读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        //添加拍照后写入到本地路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);



        // Request code 5 is the one onActivityResult matches.
        startActivityForResult(intent,5);

    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_student_verify;
    }

    /**
     * The camera app may cause this activity to be recreated. Keeping the path lets onCreate
     * restore photoFile for the result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or another request code leaves the shown picture and the token
        // unchanged.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK){


            if (photoFile != null && photoFile.exists()){

                //拍照结果，显示并画标识

                Bitmap bitmap = null;

                try {
                    bitmap = BitmapUtils.loadBitmap(photoFile.getAbsolutePath());

                    // The unmarked photo is shown. The marked copy built next is the one uploaded.
                    pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                    pictureView.setImageBitmap(bitmap);

                    //放方框
                    Bitmap mask = BitmapFactory.decodeResource(getResources(),R.mipmap.student_card_mark);

                    // The target box is 500 by 500, and the point is scaled by 500 and then
                    // divided by 100 in integer math. For example, pointX 30 gives 150.
                    bitmap = BitmapUtils.drawMark(bitmap,mask, 500,500,pointX * 500/100,pointY * 500/100,angle);

                } catch (Exception exception){
                    exception.printStackTrace();

                    ToastUtils.showText("图片处理失败");
                    bitmap = null;
                }



                // bitmap is null here only after a failure in the block above. In that case
                // nothing is uploaded.
                if (bitmap != null){
                    //后台上传处理后的图片
                    ImageUploader.uploadBitmapWithRecycle(bitmap, 0, new SessionHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object info) {

                            if (success){
                                UiUtils.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The token is set on the UI thread, where submitIdentity
                                        // reads it.
                                        pictureToken = (String) info;
                                    }
                                });

                            }
                            else {
                                UiUtils.showToastWithDuration(R.string.image_upload_failed, 0);
                            }

                        }
                    },false);
                }

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path when the activity is rebuilt while the camera is open.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        setTitle(R.string.student_verify_title);

        nameInput = (EditText) findViewById(R.id.student_name);
        schoolInput = (EditText) findViewById(R.id.student_school);
        studentIdInput = (EditText) findViewById(R.id.student_id);
        pictureView = (WebImageView) findViewById(R.id.student_picture);
        submitButton = (TextView) findViewById(R.id.student_submit);
        aidToggle = (ImageView) findViewById(R.id.student_aid_check);

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The camera opens only after the permission is granted. A denial does nothing.
                XXPermissions.with(StudentVerifyActivity.this)
                        .permission(Permission.CAMERA)
                        .interceptor(new PermissionRationaleInterceptor(R.string.permission_camera_tip))
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {

                                launchCamera();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {


                            }
                        });
            }
        });

        aidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useAid = !useAid;
                aidToggle.setImageResource(useAid ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitIdentity();

            }
        });

        // With no non-zero "aid" extra, the toggle is hidden and useAid stays false.
        if (getIntent().getIntExtra("aid", 0) == 0) {
            findViewById(R.id.student_aid_layout).setVisibility(View.GONE);
        }

        DeviceSecurity.getInstance().requestSecurityInfo(new SessionHelper.ResultCallback() {
            @Override
            public void onResult(boolean success, Object info) {

                if (success){

                    String str = (String) info;
                    VideoLog.info("getPictureParams " +str);

                    // Expects the fields "pointx", "pointy" and "angle" in the returned JSON text.
                    JSONObject jsonObject = JSON.parseObject(str);
                    pointX = jsonObject.getInteger("pointx");
                    pointY = jsonObject.getInteger("pointy");
                    angle = jsonObject.getInteger("angle");

                }

            }
        });

    }

}
