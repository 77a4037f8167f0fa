/*
 * Drives a two-step sign-up screen. First a phone number is confirmed by SMS code, then nickname,
 * password, gender, birthday, referral code and avatar are collected and submitted through
 * SessionManager.register. The send button checks the phone number and requires policy agreement,
 * showing a dialog when the box is unticked. When LoginTimeCache reports a recent SMS, a captcha
 * must pass before the code is sent. A successful send reveals the code view and starts a
 * 60-second countdown, and a complete code triggers server verification, whose success calls
 * showInfoStep to swap layouts; a jg_phone intent extra jumps straight there. The avatar passes
 * through gallery pick, system crop and upload, with photoFile and imageUri shared across the
 * onActivityResult calls.
 */
package com.elnovio.setting.login;

import permission.PermissionRationaleInterceptor;

import logging.Logger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.basic.AppConfig;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.customview.login.VerifyCodeView;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.ApiRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.dialog.PolicyDialog;
import app.dialog.CaptchaDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.IntentLauncher;
import app.util.StringUtils;
import app.util.ImageUploader;
import app.util.LoginTimeCache;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;
import app.util.DialogHelper;
import app.util.FileProviderUtils;
import common.FileUtil;
import crypto.AesCrypto;
import app.messaging.DeviceSecurity;

/**
 * Implements View.OnClickListener; onClick dispatches on view ids for the register, gender,
 * birthday and avatar controls.
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {
    private EditText nicknameEdit;
    private TelephoneEditTextView phoneInput;
    private EditText referralCodeEdit;
    private VerifyCodeView verifyCodeView;
    private EditText passwordEdit;
    private View maleOption;
    private View femaleOption;
    private TextView birthdayText;
    private WebImageView avatarView;
    private Button sendCodeButton;
    private RelativeLayout phoneLayout;
    private LinearLayout infoLayout;
    private ImageView agreeCheckBox;
    private TextView agreementText;
    private TextView privacyText;
    private View nextStepView;
    /**
     * Whether the policy checkbox is ticked; sending a code is blocked until it is true, and both
     * the checkbox and the policy dialog flip it and redraw the icon.
     */
    private boolean agreed = false;

    private boolean phoneStep = true;
    /**
     * 0 means no choice yet and makes register refuse; onClick sets 1 for the male option and 2
     * for the female option.
     */
    private int gender = 0;
    /**
     * Formatted date from the picker, or empty when none was chosen or the chosen date gave an age
     * of 17 or less; passed to register as is.
     */
    private String birthday = "";
    private String avatarUrl = "";
    /**
     * Set only after the send-code request succeeds; verifyCode refuses to run until then.
     */
    private boolean codeSent;
    /**
     * Number captured when the code is sent, or taken from the jg_phone extra; this, not the
     * current input text, is what register submits.
     */
    private String phone;

    /**
     * Temporary file at the capture path that a picked gallery image is copied into before
     * cropping.
     */
    private File photoFile;
    /**
     * Content URI of photoFile; it is the crop input, the crop output target and later the upload
     * source.
     */
    private Uri imageUri;

    private boolean mediaPermissionRequested;
    private Timer countdownTimer;
    /**
     * Start time in milliseconds that every countdown tick measures elapsed time against.
     */
    private long countdownStart;

    @Override
    protected int myLayoutId() {
        return R.layout.b0;
    }

    @Override
    protected boolean needTitleBar() {
        return true;
    }

    /**
     * Called when the code view reports complete input; checks locally that a code was sent and
     * entered, then asks the server to verify it with code_type 0 and moves to the info step on
     * success. Failures other than error 1118 show no message.
     */
    private void verifyCode() {
        final String code = verifyCodeView.getEditContent();
        if (!codeSent) {
            ToastUtils.showToast(R.string.of);
            return;
        }
        if (StringUtils.isEmpty(code)) {
            UiUtils.showToast(R.string.Yd);
            return;
        }

        ApiRequest apiRequest = new ApiRequest("/api/user/verify_code_before_register");
        apiRequest.addParam("code_type", 0);
        apiRequest.addParam("code", code);
        apiRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int error, String errorInfo) {
                switch (error) {
                    case 1118:
                        UiUtils.showToast(R.string.Qm);
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {

                // The step switch touches views, so it is handed to UiUtils.postToMain, the same
                // route the countdown uses for its view updates.
                UiUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        showInfoStep();
                    }
                });
            }
        }).execute(1);
    }

    /**
     * Binds views and installs listeners; onCreate calls it right after super.onCreate, and it
     * must run before showInfoStep, which uses fields bound here.
     */
    private void initViews() {
        birthdayText = findViewById(R.id.Ei);
        avatarView = findViewById(R.id.Ki);
        sendCodeButton = findViewById(R.id.Si);
        phoneLayout = findViewById(R.id.Mi);
        infoLayout = findViewById(R.id.Ss);
        agreeCheckBox = findViewById(R.id.Oi);
        // The icon is drawn from the current agreed value; the same ternary is repeated wherever
        // agreed flips, so icon and flag stay in step.
        agreeCheckBox.setImageResource(agreed ? R.drawable.P : R.drawable.R);
        agreeCheckBox.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                agreed = !agreed;
                agreeCheckBox.setImageResource(agreed ? R.drawable.P : R.drawable.R);

            }
        });
        privacyText = findViewById(R.id.Ni);
        agreementText = findViewById(R.id.Qi);
        privacyText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                IntentLauncher.openWebUrl(RegisterActivity.this, AppConfig.tpPrivacyUrl);
            }
        });
        agreementText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                IntentLauncher.openWebUrl(RegisterActivity.this, AppConfig.tpLicenceUrl);
            }
        });
        // 发送验证码
        sendCodeButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Without agreement the policy dialog is shown instead; accepting there flips
                // agreed and re-clicks this button, so the send continues.
                if (!agreed) {
                    showAgreementDialog();
                } else {
                    // After a recent SMS, as judged by LoginTimeCache, a captcha dialog must
                    // succeed before sendCode runs; otherwise the code is sent directly.
                    if (LoginTimeCache.isSmsRecent()) {
                        DialogHelper.showCustomDialog(RegisterActivity.this, new CaptchaDialog.CaptchaCallback() {
                            @Override
                            public void onStart() {
                                ToastUtils.showToast(R.string.Ym);
                            }

                            @Override
                            public void onFailed() {
                                ToastUtils.showToast(R.string.Zm);
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtils.showToast(R.string.Wm);
                                sendCode();
                            }
                        });
                    } else {
                        sendCode();
                    }
                }

            }
        });
        // 昵称输入
        passwordEdit = findViewById(R.id.Ii);
        nicknameEdit = findViewById(R.id.Hi);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips non-word characters and caps the result at byte width 20. setText
                // re-enters this watcher, but the second pass finds the text unchanged, so the
                // equality check ends the loop; the cursor is moved to the end after the rewrite.
                String originstr = s.toString();
                String str = StringUtils.removeNonWordChars(originstr);
                String showStr = StringUtils.truncateByByteWidth(20, str);
                if (!showStr.equals(nicknameEdit.getText().toString())) {
                    nicknameEdit.setText(showStr);
                    nicknameEdit.setSelection(showStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 邀请码输入
        referralCodeEdit = findViewById(R.id.Fi);
        referralCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filter-and-rewrite pattern as the nickname, keeping only letters and digits
                // with a width limit of 6.
                String originstr = s.toString();
                String str = StringUtils.removeNonAlphanumeric(originstr);
                String showStr = StringUtils.truncateByByteWidth(6, str);
                if (!showStr.equals(referralCodeEdit.getText().toString())) {
                    referralCodeEdit.setText(showStr);
                    referralCodeEdit.setSelection(showStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneInput = findViewById(R.id.Pi);
        verifyCodeView = findViewById(R.id.Ri);
        verifyCodeView = findViewById(R.id.Ri);
        // Entering the last code digit triggers server verification immediately; there is no
        // separate confirm step for the code.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                verifyCode();
            }

            @Override
            public void onInputCleared() {
            }
        });
        nextStepView = findViewById(R.id.Gi);
        maleOption = findViewById(R.id.Li);
        femaleOption = findViewById(R.id.Ji);
        // Both gender options start dimmed at half opacity; onClick raises the chosen one to full
        // opacity.
        maleOption.setAlpha(0.5f);
        femaleOption.setAlpha(0.5f);
    }

    /**
     * Ends the phone step: stops any running countdown so its ticks no longer rewrite the send
     * button, hides the phone and code views, shows the info form and restores the button's
     * clickability and text.
     */
    private void showInfoStep() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        phoneLayout.setVisibility(View.GONE);
        verifyCodeView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        phoneStep = false;
        sendCodeButton.setClickable(true);
        sendCodeButton.setText(R.string.ae);

        nextStepView.setVisibility(View.VISIBLE);

    }

    /**
     * Checks that a password is present with 6 to 20 characters inclusive and that a gender is
     * chosen, then submits; a 5- or 21-character password stops here with a toast, while nickname,
     * birthday and referral code go through without further checks.
     */
    private void register() {
        String code = referralCodeEdit.getEditableText().toString();
        String pwd = passwordEdit.getEditableText().toString();
        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.showToast(R.string.M4);
            return;
        }
        if (pwd.length() > 20 || pwd.length() < 6) {
            UiUtils.showToast(R.string.rb);
            return;
        }
        if (gender == 0) {
            ToastUtils.showToast("请选择性别");
            return;
        }
        showProgress(getString(R.string.yd));
        SessionManager.getInstance().register(
                gender, pwd, birthday, code, phone, nicknameEdit.getEditableText().toString(), new SessionHelper.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        dismissProgress();
                        // Only success closes the screen with result code 1; on failure the
                        // progress is dismissed and the form stays for another attempt.
                        if (success) {
                            setResult(1);
                            finish();
                        }
                    }
                }
        );
    }

    /**
     * Checks the phone number, then sends an AES-encrypted JSON payload (phone, app id, timestamp,
     * and device identifiers when available) to the pre-register code endpoint; success shows the
     * code view and starts the countdown.
     */
    private void sendCode() {
        phone = phoneInput.getTelephone();
        if (StringUtils.isEmpty(phone)) {
            UiUtils.showToast(R.string.qb);
            return;
        }
        if (!UrlParamParser.isValidPhone(phone)) {
            UiUtils.showToast(R.string.pb);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("telephone", phone);
        jsonObject.put("app_id", AppConfig.getTabIndex());
        jsonObject.put("time", System.currentTimeMillis());
        try {
            // Device identifiers are optional: an exception here is printed and the payload goes
            // on with whatever fields were already put.
            DeviceSecurity instance = DeviceSecurity.getInstance();
            String deviceId = instance.getDeviceId();
            if (StringUtils.isNotEmpty(deviceId)) {
                jsonObject.put("device_id", deviceId);
            }
            String uid = Settings.Secure.getString(LoverApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

            jsonObject.put("uuid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The send time is recorded before the request is made, so even a failed request makes the
        // next tap go through the captcha check.
        LoginTimeCache.recordSms();

        ApiRequest request = new ApiRequest("/api/user/send_code_before_register_vs");
        try {
            // The whole JSON object is encrypted with the chat AES key and URL-encoded into the
            // single param field.
            String param = AesCrypto.encrypt(jsonObject, ChatConfig.CHAT_AES_KEY);
            request.addParam("param", URLEncoder.encode(param));

        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgress(getString(R.string.yd));
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int error, String errorInfo) {
                dismissProgress();
                // Error codes 8101, 1116 and 1119 each map to their own toast; any other code only
                // dismisses the progress.
                switch (error) {
                    case 8101:
                        UiUtils.showToast(R.string.d);
                        break;
                    case 1116:
                        UiUtils.showToast(R.string.zb);
                        break;
                    case 1119:
                        UiUtils.showToast(R.string.sd);
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                dismissProgress();
                UiUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // codeSent is set here so that verifyCode, which the code view triggers on
                        // complete input, can proceed.
                        codeSent = true;
                        verifyCodeView.setVisibility(View.VISIBLE);
                        UiUtils.showToast(R.string.nf);
                        startCountdown();
                    }
                });
            }
        }).execute(1);
    }

    private void showDatePicker() {
        com.elnovio.customview.DatePickerView.DatePickerDialog datePickerDialog = com.elnovio.customview.DatePickerView.DatePickerDialog.newInstance(new com.elnovio.customview.DatePickerView.DatePickerDialog.DateSetListener() {
            @Override
            public void onDateSet(com.elnovio.customview.DatePickerView.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1 for display, so month index 4 and day 7
                // become -05-07; the age check below compares it unshifted, as Calendar.MONTH is
                // zero-based too.
                birthday = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

                Calendar calendar = Calendar.getInstance();
                // Age is the year difference, minus one when this year's birthday has not come
                // yet; a user turning 18 later this year counts as 17 and is rejected, while one
                // turning 18 today counts as 18 and is accepted.
                int age = calendar.get(Calendar.YEAR) - year;
                // 检查是否已经过了生日
                if (calendar.get(Calendar.MONTH) < monthOfYear ||
                        (calendar.get(Calendar.MONTH) == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
                    age--; // 今年还未到生日，减一岁
                }
                if (age <= 17) {
                    birthday = "";
                    ToastUtils.showToast("仅限18岁以上的用户使用");
                    birthdayText.setText("选择出生日期");
                } else {
                    birthdayText.setText("生日:   " + birthday);
                }
            }
        }, 2000, 0, 1);

        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Asks for the media images permission with a rationale, then opens the gallery picker under
     * request code 0; on denial nothing happens and the avatar stays unchanged.
     */
    private void pickAvatar() {
        mediaPermissionRequested = true;
        XXPermissions.with(this)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .interceptor(new PermissionRationaleInterceptor(R.string.Z3)).request(new OnPermissionCallback() {


                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        try {
                            // A fresh temp path is taken on each pick, and its parent directories
                            // are created so the copy in onActivityResult has somewhere to write.
                            photoFile = new File(SessionHelper.getCaptureTempPathNow());
                            if (!photoFile.getParentFile().exists()) {
                                photoFile.getParentFile().mkdirs();
                            }
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast("系统图库打开失败");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });

    }


    /**
     * When a jg_phone extra is present the SMS step is skipped: the number is taken as confirmed
     * and the info form is shown directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ae);
        initViews();

        String jgPhone = getIntent().getStringExtra("jg_phone");
        if (StringUtils.isNotEmpty(jgPhone)) {
            phone = jgPhone;
            showInfoStep();
        }
    }

    /**
     * Launches the system crop action under request code 1 for a square 480 by 480 JPEG; read and
     * write URI grants are both set because the crop app reads uri and writes into imageUri.
     */
    private void cropImage(Uri uri, boolean camera) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("noFaceDetection", true);
            // Output goes to imageUri, which after a gallery pick is the same URI as the input, so
            // the cropped image replaces photoFile's content.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast("系统裁剪开启失败");
        }
    }

    /**
     * Handles three request codes: 0, the gallery pick, copies the chosen image and crops it; 5
     * crops imageUri as already set; 1, the crop, uploads imageUri and shows the returned URL as
     * the avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("tester," + "-----requestCode: " + requestCode + "---resultCode: " + resultCode
                + "--data:" + data + "---uriFile: " + imageUri);
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 5 || requestCode == 0) && Activity.RESULT_OK == resultCode) {
            Uri uri = null;
            // The picked image is copied into photoFile and exposed again through
            // FileProviderUtils; imageUri is updated so the crop output and the upload use this
            // same URI.
            if (requestCode == 0 && data != null && data.getData() != null) {
                FileUtil.copyUriToFile(this, data.getData(), photoFile);
                uri = FileProviderUtils.getUriForFile(this, photoFile);
                imageUri = uri;

            } else if (requestCode == 5) {
                uri = imageUri;
            }
            if (uri != null) {
                cropImage(uri, requestCode == 5);
            }
        }
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {

                // The upload uses type 2; on success the result is cast to a String URL, stored in
                // avatarUrl and applied to the avatar view.
                ImageUploader.uploadUri(imageUri, 2,
                        new SessionHelper.ResultCallback() {

                            @Override
                            public void onResult(final boolean success, final Object result) {
                                if (success) {
                                    UiUtils.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            avatarUrl = (String) result;
                                            avatarView.setCircleAvatarImageUrls(avatarUrl);
                                        }
                                    });
                                } else {
                                    UiUtils.showToast(R.string.Ol,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        });
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // A cancelled crop is silent; any other result that is not OK shows this long
                // toast.
                UiUtils.showToast(R.string.t5, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed here are ignored.
        if (v.getId() == R.id.Di) {
            // 注册
            register();
        } else if (v.getId() == R.id.Li) {
            // 选择男性
            gender = 1;
            maleOption.setAlpha(1f);
            femaleOption.setAlpha(0.5f);
        } else if (v.getId() == R.id.Ji) {
            // 选择女性
            gender = 2;
            maleOption.setAlpha(0.5f);
            femaleOption.setAlpha(1f);
        } else if (v.getId() == R.id.Ei) {
            // 生日选择
            showDatePicker();
        } else if (v.getId() == R.id.Ki) {
            // 头像选择
            pickAvatar();
        }
    }

    /**
     * which 0 is acceptance: agreed flips, to true since the dialog only appears while it is
     * false, and callOnClick re-runs the send button listener, which now proceeds. 1 and 2 open
     * the licence and privacy pages, and 3 closes the registration screen.
     */
    private void showAgreementDialog() {
        PolicyDialog policyDialog = new PolicyDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    agreed = !agreed;
                    agreeCheckBox.setImageResource(agreed ? R.drawable.P : R.drawable.R);
                    sendCodeButton.callOnClick();
                } else if (which == 1) {
                    // 用户协议
                    IntentLauncher.openWebUrl(RegisterActivity.this, AppConfig.tpLicenceUrl);
                } else if (which == 2) {
                    IntentLauncher.openWebUrl(RegisterActivity.this, AppConfig.tpPrivacyUrl);
                } else if (which == 3) {
                    finish();
                }
            }
        });
        policyDialog.show();


    }

    /**
     * Ticks every 500 ms from now, showing totalTime minus whole elapsed seconds: at 30.5 s
     * elapsed that is 60 - 30 = 30, shown as 30s. Once elapsed exceeds 60000 ms, e.g. at 60.5 s,
     * the tick still posts 0s and then posts the reset, so the button ends clickable with its
     * resend text.
     */
    private void startCountdown() {
        final int totalTime = 60; // 60秒倒计时
        countdownStart = System.currentTimeMillis();

        countdownTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                final long now = System.currentTimeMillis();


                // 更新UI必须在主线程中执行
                UiUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Every tick disables the button again, so taps are ignored for the whole
                        // countdown.
                        sendCodeButton.setClickable(false);
                        long mm = totalTime - (now - countdownStart) / 1000;
                        sendCodeButton.setText(mm + "s");
                    }
                });
                if (now - countdownStart > (totalTime * 1000)) {
                    UiUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeButton.setClickable(true);
                            sendCodeButton.setText(R.string.q);
                        }
                    });
                    // cancel stops this task and countdownTimer.cancel ends the timer itself, so
                    // no further ticks run.
                    cancel();
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }

            }
        };
        countdownTimer.schedule(timerTask, 0, 500);
    }

    /**
     * Stops the countdown so ticks no longer post updates to the button of this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }


}
