/*
 * Signs a user in by phone number, either with a password or with an SMS code, and opens the
 * register and reset-password screens. A tap on the login button first needs the policy to be
 * agreed, then acts by mode: with codeLoginMode true it signs in with the password, and otherwise
 * it requests an SMS code. Either path goes through a captcha dialog while LoginTimeCache reports
 * a recent attempt. A sent code shows the code view and starts a 60-second countdown on the
 * button, and a complete code signs in. Every sign-in path, including an OAuth token returned in
 * onActivityResult, closes the screen only when SessionManager reports success.
 */
package com.elnovio.setting.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.LoverApplication;
import com.elnovio.customview.edittext.TelephoneEditTextView;
import com.elnovio.customview.login.VerifyCodeView;
import com.elnovio.im.chat.ChatConfig;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.OnNoMultiClickListener;
import com.elnovio.webview.ApiRequest;
import com.elnovio.webview.SessionHelper;

import app.dialog.CaptchaDialog;
import app.dialog.PolicyDialog;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import crypto.AesCrypto;
import app.messaging.DeviceSecurity;
import app.util.DialogHelper;
import app.util.IntentLauncher;
import app.util.LoginTimeCache;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.TouchCounter;
import util.UiUtils;
import util.UrlParamParser;

public class LoginActivity extends BasicActivity implements View.OnClickListener {

    private Button loginButton;
    private VerifyCodeView verifyCodeView;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView resetPasswordLink;
    private TextView switchModeLink;
    private TextView privacyLink;
    private TextView agreementLink;
    private TelephoneEditTextView phoneInput;
    private View noticeView;
    private View passwordLayout;
    /**
     * Non-null while a countdown runs. The mode switch reads it to decide whether the button shows
     * the countdown, and onDestroy cancels it.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * The time the current countdown began; each tick works out the remaining seconds from it.
     */
    private long countdownStart;
    /**
     * Shown by the passwordToggle image, drawable P when agreed and R when not. The login button
     * and the code input both check it before doing anything else.
     */
    private boolean agreedPolicy = false;
    private boolean touchRecorded = false;
    private String smsVerified = null;
    private String smsCode = null;
    /**
     * When true, the password layout is shown and the login button signs in with the password.
     * When false, the button requests an SMS code and shows the countdown.
     */
    private boolean codeLoginMode = true;
    private boolean unusedFlag = false;

    @Override
    protected int myLayoutId() {
        return R.layout.N;
    }

    private void onPolicyAccepted() {
    }

    private void initViews() {
        this.noticeView = findViewById(R.id.kd);
        // Shows a toast while LoverApplication.styleConfigured is false, and otherwise calls
        // onPolicyAccepted.
        this.noticeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoverApplication.getInstance();
                if (!LoverApplication.styleConfigured) {
                    ToastUtils.showTextToast("\u7531\u4e8e\u4f60\u672a\u540c\u610f\u300a\u9690\u79c1\u653f\u7b56\u300b\uff0c\u8be5\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528");
                } else {
                    LoginActivity.this.onPolicyAccepted();
                }
            }
        });
        if (AppConfig.featureFlag2 && LoverApplication.getPushManufacturerId() == 5) {
            this.noticeView.setVisibility(View.GONE);
        }
        if (System.currentTimeMillis() - 1773361697000L < 604800000) {
            this.noticeView.setVisibility(View.GONE);
        }
        this.noticeView.setVisibility(View.GONE);
        this.passwordToggle = (ImageView) findViewById(R.id.gd);
        // agreedPolicy is still false at this point, so the not-agreed image R is shown first.
        this.passwordToggle.setImageResource(this.agreedPolicy ? R.drawable.P : R.drawable.R);
        this.passwordToggle.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View view) {
                LoginActivity.this.agreedPolicy = !LoginActivity.this.agreedPolicy;
                LoginActivity.this.passwordToggle.setImageResource(LoginActivity.this.agreedPolicy ? R.drawable.P : R.drawable.R);
            }
        });
        this.privacyLink = (TextView) findViewById(R.id.fd);
        this.agreementLink = (TextView) findViewById(R.id.ld);
        this.privacyLink.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View view) {
                IntentLauncher.openWebPage(LoginActivity.this, AppConfig.tpPrivacyUrl);
            }
        });
        this.agreementLink.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View view) {
                IntentLauncher.openWebPage(LoginActivity.this, AppConfig.tpLicenceUrl);
            }
        });
        this.loginButton = (Button) findViewById(R.id.cd);
        this.loginButton.setOnClickListener(new OnNoMultiClickListener() {
            public void onNoMultiClick(View view) {
                // Without agreement the policy dialog opens instead, and accepting it there clicks
                // this button again so that the chosen action then runs.
                if (!LoginActivity.this.agreedPolicy) {
                    LoginActivity.this.showPolicyDialog();
                } else if (LoginActivity.this.codeLoginMode) {
                    // loginWithPassword records each attempt with LoginTimeCache.recordLogin, so
                    // while isLoginRecent holds, a further attempt must pass the captcha dialog
                    // first. Only onSuccess goes on to sign in; onStart and onFailed just show a
                    // toast.
                    if (LoginTimeCache.isLoginRecent()) {
                        DialogHelper.showCustomDialog(LoginActivity.this, new CaptchaDialog.CaptchaCallback() {

                            public void onStart() {
                                ToastUtils.showToast(R.string.Ym);
                            }

                            public void onFailed() {
                                ToastUtils.showToast(R.string.Zm);
                            }

                            public void onSuccess() {
                                LoginActivity.this.loginWithPassword();
                            }
                        });
                    } else {
                        LoginActivity.this.loginWithPassword();
                    }
                } else if (LoginTimeCache.isSmsRecent()) {
                    DialogHelper.showCustomDialog(LoginActivity.this, new CaptchaDialog.CaptchaCallback() {

                        public void onStart() {
                            ToastUtils.showToast(R.string.Ym);
                        }

                        public void onFailed() {
                            ToastUtils.showToast(R.string.Zm);
                        }

                        public void onSuccess() {
                            LoginActivity.this.sendVerifyCode();
                        }
                    });
                } else {
                    LoginActivity.this.sendVerifyCode();
                }
            }
        });
        this.resetPasswordLink = (TextView) findViewById(R.id.bd);
        this.switchModeLink = (TextView) findViewById(R.id.ad);
        this.resetPasswordLink.setOnClickListener(this);
        this.switchModeLink.setOnClickListener(this);
        findViewById(R.id.jd).setOnClickListener(this);
        findViewById(R.id.id).setOnClickListener(this);
        this.phoneInput = (TelephoneEditTextView) findViewById(R.id.dd);
        // Fills the phone field with the last login name, when there is one.
        String lastLoginName = SessionManager.getInstance().getLastLoginName();
        if (StringUtils.isNotEmpty(lastLoginName)) {
            this.phoneInput.setTelephoneText(lastLoginName);
        }
        this.passwordInput = (EditText) findViewById(R.id.hd);
        this.passwordLayout = findViewById(R.id.ed);
        this.verifyCodeView = (VerifyCodeView) findViewById(R.id.md);
        this.verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            public void onInputComplete() {
                // The code is only submitted after the code view reports complete input, the
                // policy is agreed and the phone is valid. The screen closes only on success.
                if (!LoginActivity.this.agreedPolicy) {
                    UiUtils.showMessageRes(R.string.uf);
                    return;
                }
                if (!LoginActivity.this.phoneInput.isValid()) {
                    UiUtils.showMessageWithDuration(LoginActivity.this.getString(R.string.pd), 0);
                    return;
                }
                LoginActivity.this.showProgress();
                // Signs in with the phone and the code text from the code view. The progress shown
                // just above is dismissed whatever the result.
                SessionManager.getInstance().loginByPhoneCode(LoginActivity.this.phoneInput.getTelephone(), LoginActivity.this.verifyCodeView.getEditContent(), new SessionHelper.BooleanCallback() {
                    public void onResult(boolean result) {
                        LoginActivity.this.dismissProgress();
                        if (result) {
                            LoginActivity.this.finish();
                        }
                    }
                });
            }

            public void onInputCleared() {
            }
        });
        // One listener counts touches on both inputs, so the touchRecorded flag is shared between
        // them.
        this.phoneInput.setOnTouchListener(this.touchListener);
        this.passwordInput.setOnTouchListener(this.touchListener);
    }

    /**
     * Checks the phone with isValid, then rejects an empty phone or an empty password, each with
     * its own message. The attempt is recorded before the request, so a failed attempt also counts
     * toward the captcha gate.
     */
    private void loginWithPassword() {
        if (!this.phoneInput.isValid()) {
            UiUtils.showMessageWithDuration(getString(R.string.pd), 0);
            return;
        }
        String telephone = this.phoneInput.getTelephone();
        final String password = this.passwordInput.getText().toString();
        if (StringUtils.isEmpty(telephone)) {
            UiUtils.showMessageWithDuration(getString(R.string.ob), 0);
        } else if (StringUtils.isEmpty(password)) {
            UiUtils.showMessageWithDuration(getString(R.string.M4), 0);
        } else {
            LoginTimeCache.recordLogin();
            showProgress();
            SessionManager.getInstance().loginByPasswordWithFlag(telephone, password, false, new SessionHelper.BooleanCallback() {
                public void onResult(boolean result) {
                    LoginActivity.this.dismissProgress();
                    if (result) {
                        LoginActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Checks the phone three ways, each with its own message: isValid, not empty, and
     * UrlParamParser.isValidPhone. Only then does it build the request fields as JSON: telephone,
     * app_id from AppConfig.getTabIndex, and the current time in milliseconds.
     */
    private void sendVerifyCode() {
        if (!this.phoneInput.isValid()) {
            UiUtils.showMessageWithDuration(getString(R.string.pd), 0);
            return;
        }
        String telephone = this.phoneInput.getTelephone();
        if (StringUtils.isEmpty(telephone)) {
            UiUtils.showMessageRes(R.string.qb);
        } else if (!UrlParamParser.isValidPhone(telephone)) {
            UiUtils.showMessageRes(R.string.pb);
        } else {
            JSONObject params = new JSONObject();
            params.put("telephone", telephone);
            params.put("app_id", Integer.valueOf(AppConfig.getTabIndex()));
            params.put("time", Long.valueOf(System.currentTimeMillis()));
            // A failure while reading the device id or the Android ID is only logged. The fields
            // put before the failure stay, and the request is still sent.
            try {
                String deviceId = DeviceSecurity.getInstance().getDeviceId();
                // device_id is left out when it is empty.
                if (StringUtils.isNotEmpty(deviceId)) {
                    params.put("device_id", deviceId);
                }
                params.put("uuid", Settings.Secure.getString(LoverApplication.getInstance().getContentResolver(), "android_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recorded before the request, so even a failed request counts for
            // LoginTimeCache.isSmsRecent on the next tap.
            LoginTimeCache.recordSms();
            ApiRequest createApiRequest = new ApiRequest("/api/user/send_code_vs");
            try {
                // The request payload is sent encrypted
                createApiRequest.addParam("param", URLEncoder.encode(AesCrypto.encrypt(params, ChatConfig.CHAT_AES_KEY)));
            } catch (Exception e2) {
                // If encryption throws, the request is still posted, but without the param field.
                e2.printStackTrace();
            }
            createApiRequest.setCallback(new ApiRequest.RequestCallback() {

                public void requestFinished(ApiRequest request) {
                    // The views are changed through UiUtils.runOnUi. The countdown starts only
                    // after the server accepts the request.
                    UiUtils.runOnUi(new Runnable() {
                        public void run() {
                            LoginActivity.this.verifyCodeView.setVisibility(View.VISIBLE);
                            UiUtils.showMessageRes(R.string.nf);
                            LoginActivity.this.startCountdown();
                        }
                    });
                }

                public void requestFailed(ApiRequest request, int code, String msg) {
                    // Codes 1119 and 1121 each get their own message, and any other code gets
                    // R.string.zb.
                    if (code != 1119) {
                        if (code == 1121) {
                            UiUtils.showMessageRes(R.string.xd);
                        } else {
                            UiUtils.showMessageRes(R.string.zb);
                        }
                    } else {
                        UiUtils.showMessageRes(R.string.sd);
                    }
                }
            }).post(1);
        }
    }

    /**
     * The dialog reports a choice index: 0 accepts, 1 opens the licence page, 2 opens the privacy
     * page, and 3 closes the login screen.
     */
    private void showPolicyDialog() {
        new PolicyDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog is shown only while agreedPolicy is false, so this flip sets it to
                // true, and callOnClick then repeats the tap that opened the dialog.
                if (which == 0) {
                    LoginActivity.this.agreedPolicy = !LoginActivity.this.agreedPolicy;
                    LoginActivity.this.passwordToggle.setImageResource(LoginActivity.this.agreedPolicy ? R.drawable.P : R.drawable.R);
                    LoginActivity.this.loginButton.callOnClick();
                } else if (which == 1) {
                    IntentLauncher.openWebPage(LoginActivity.this, AppConfig.tpLicenceUrl);
                } else if (which == 2) {
                    IntentLauncher.openWebPage(LoginActivity.this, AppConfig.tpPrivacyUrl);
                } else if (which == 3) {
                    LoginActivity.this.finish();
                }
            }
        }).show();
    }

    /**
     * Ticks every 500 ms, starting at once, on a background Timer and posts each update to the UI
     * thread. The button shows the remaining whole seconds: at 12,600 ms elapsed it shows 60 - 12
     * = 48s.
     */
    private void startCountdown() {
        this.countdownStart = System.currentTimeMillis();
        final Timer timer = new Timer();
        this.countdownTimer = timer;
        this.countdownTask = new TimerTask() {
            public void run() {
                final long currentTimeMillis = System.currentTimeMillis();
                UiUtils.runOnUi(new Runnable() {
                    public void run() {
                        // Only code mode shows the countdown. In password mode the ticks go on but
                        // leave the button alone.
                        if (!LoginActivity.this.codeLoginMode) {
                            LoginActivity.this.loginButton.setClickable(false);
                            LoginActivity.this.loginButton.setText((60 - ((currentTimeMillis - LoginActivity.this.countdownStart) / 1000)) + "s");
                        }
                    }
                });
                // The first tick past 60,000 ms ends the countdown. That tick has already queued
                // its own text, such as 0s at 60,300 ms, and it then queues the reset below, which
                // makes the button clickable again with its R.string.q label.
                if (currentTimeMillis - LoginActivity.this.countdownStart > 60000) {
                    UiUtils.runOnUi(new Runnable() {
                        public void run() {
                            // Cleared on the UI thread, where the mode switch reads it, so a later
                            // mode switch sees that no countdown is running.
                            LoginActivity.this.countdownTimer = null;
                            if (!LoginActivity.this.codeLoginMode) {
                                LoginActivity.this.loginButton.setClickable(true);
                                LoginActivity.this.loginButton.setText(R.string.q);
                            }
                        }
                    });
                    // Its own timer: the field may already be cleared on the UI thread.
                    timer.cancel();
                }
            }
        };
        this.countdownTimer.schedule(this.countdownTask, 0, 500);
    }

    /**
     * Request 1011 carries an OAuth result. With result code 1, a non-empty token signs in using
     * the dmxy and nkss extras and an empty token does nothing; any other result code shows
     * R.string.nd. Register and reset-password both return under 1012, and 1012 or 3210 with
     * result code 1 closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 1011) {
            if (requestCode != 1012 || resultCode != 1) {
                if (requestCode == 3210 && resultCode == 1) {
                    finish();
                }
            } else {
                finish();
            }
        } else if (resultCode != 1) {
            ToastUtils.showToast(R.string.nd);
        } else {
            String token = intent.getStringExtra("token");
            String extra = intent.getStringExtra("dmxy");
            String secondExtra = intent.getStringExtra("nkss");
            if (StringUtils.isNotEmpty(token)) {
                showProgress();
                SessionManager.getInstance().loginByOauth(token, extra, secondExtra, new SessionHelper.BooleanCallback() {
                    public void onResult(boolean result) {
                        LoginActivity.this.dismissProgress();
                        if (result) {
                            LoginActivity.this.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the reset link, both register entries and the mode switch; any other id does
     * nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.bd) {
            startActivityForResult(new Intent(this, ResetPwdActivity.class), 1012);
        } else if (view.getId() == R.id.jd || view.getId() == R.id.id) {
            startActivityForResult(new Intent(this, RegisterActivity.class), 1012);
        } else if (view.getId() == R.id.ad) {
            // Going back to password mode leaves any countdown running, but its ticks stop
            // touching the button.
            if (!this.codeLoginMode) {
                this.verifyCodeView.setVisibility(View.GONE);
                this.passwordLayout.setVisibility(View.VISIBLE);
                this.loginButton.setText(R.string.ib);
                this.loginButton.setClickable(true);
                this.switchModeLink.setText(R.string.jb);
                this.codeLoginMode = true;
                return;
            }
            this.passwordLayout.setVisibility(View.GONE);
            // With no countdown running, the button offers a new code. Otherwise the code view is
            // shown again for the code already sent, and the button stays blank and unclickable
            // until the next tick, within 500 ms, fills in the seconds.
            if (this.countdownTimer == null) {
                this.loginButton.setClickable(true);
                this.loginButton.setText(R.string.q);
            } else {
                this.verifyCodeView.setVisibility(View.VISIBLE);
                this.loginButton.setClickable(false);
                this.loginButton.setText("");
            }
            this.switchModeLink.setText(R.string.kb);
            this.codeLoginMode = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from running more ticks, which would post updates to this
        // screen's views after it is destroyed.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.ib);
        initViews();
        if (SessionManager.getInstance().isAuthenticated()) {
            onPolicyAccepted();
        }
    }

    /**
     * Attached to the phone and password inputs in initViews.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Records the touch count once, on the first release that exceeds the stored maximum
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // touchRecorded is set only when the count beats the stored
            // maximum, so until then every release counts again.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && !LoginActivity.this.touchRecorded) {
                int countTouches = UiUtils.countTouches(LoginActivity.this);
                if (countTouches > TouchCounter.maxTouch) {
                    TouchCounter.updateMaxTouch(countTouches);
                    LoginActivity.this.touchRecorded = true;
                }
            }
            // Returning false leaves the touch unconsumed, so the input still gets its normal
            // focus and cursor handling.
            return false;
        }
    };
}
