/*
 * Drives a three-step password reset on one screen: the account and captcha step, the step where
 * the user types the code sent by SMS or email, and the new-password step. The step field picks
 * which views updateViewState shows and what the next button does. The cookie taken from the
 * captcha response is kept in sessionId and set before each of the three API calls. The first call
 * starts a 60-second countdown on a Timer that locks the next button. A successful reset then logs
 * in with the stored account and the new password.
 */
package com.elnovio.setting.login;

import app.messaging.DeviceSecurity;

import imageloader.CaptchaImageRequest;

import download.DownloadProgressListener;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.elnovio.webview.SessionHelper;
import com.elnovio.webview.ApiRequest;

import crypto.AesCrypto;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;
import app.util.DialogHelper;

public class ResetPwdActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Values of step; updateViewState treats any value other than the last two like
     * STEP_REQUEST_CODE.
     */
    private static final int STEP_REQUEST_CODE = 0;
    private static final int STEP_INPUT_CODE = 1;
    private static final int STEP_RESET_PWD = 2;
    private int step = STEP_REQUEST_CODE;// 0 input account and captcha,1 input 6 number code,2 input password
    private LinearLayout account;
    private RelativeLayout accountInputLayout;
    private TelephoneEditTextView accountInput;
    private WebImageView verifyCode;
    private RelativeLayout verifyCodeLayout;
    private EditText verifyCodeInput;
    private VerifyCodeView verifyCodeView;
    private LinearLayout password;
    private EditText passwordInput;
    private Button nextBtn;
    private RelativeLayout homeStartBtnLay;

    /**
     * Account accepted by requestSmsCode, a phone number or an email; it is used again for the
     * login after the reset.
     */
    private String telephone;
    /**
     * Code read from verifyCodeView; it is checked by check_code_vs and then sent again as the
     * reset code.
     */
    private String verifyCodePhone;
    /**
     * Set only once apply_reset_password_vs succeeds, so a code finished before that gets a toast
     * and no request.
     */
    private boolean smsSent;
    private Timer timer;
    private TimerTask timerTask;
    private CaptchaImageRequest mVerifyCodeImageRequest;
    /**
     * Set-Cookie value from the captcha response. It is sent back on later captcha loads and set
     * with SessionHelper.setLocalCookie before each API request.
     */
    private String sessionId;

    @Override
    protected int myLayoutId() {
        return R.layout.c0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.a6);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick posts work to a destroyed activity.
        if(timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Countdown counter shared between the timer thread and startCountdown. Each tick shows it and
     * then lowers it.
     */
    private int secondsLeft = 60;

    @Override
    public void onClick(View view) {
        if (view == verifyCode) {
            loadCaptcha(verifyCode);
        } else if (view == nextBtn) {
            onNextClicked();
        }

    }

    /**
     * In steps 0 and 1 the button (re)requests a code. In step 1 it is unclickable until the
     * countdown ends, so a click there asks for a new code.
     */
    private void onNextClicked() {
        if(step!=ResetPwdActivity.STEP_RESET_PWD){
        requestSmsCode();}
        else{
            submitNewPassword();
        }
    }


    /**
     * Loads a new captcha into the given view.
     */
    private void loadCaptcha(ImageView imageView1) {
        String vcUrl = UrlParamParser.buildUrl(AppConfig.httpBaseUrl + "/api/user/verify_code").toString();
        // The anonymous subclass sends every result through handleBitmap. That calls the
        // listener's two-argument onSuccess with the headers, so the cookie is saved along with
        // the image.
        mVerifyCodeImageRequest = new CaptchaImageRequest(vcUrl, 100, 50, new DownloadProgressListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // A new image makes the old typed answer useless, so the field is
                            // cleared.
                            verifyCodeInput.setText("");
                            imageView1.setImageBitmap(bitmap);
                        }
                    });
                }
                // The field is cleared on success and on failure; it only holds a request in
                // flight.
                mVerifyCodeImageRequest = null;
            }

            @Override
            public void onSuccess(Map resHeaders, byte[] data) {
                super.onSuccess(resHeaders, data);
                sessionId = (String) resHeaders.get("Set-Cookie");
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                mVerifyCodeImageRequest = null;
            }
        }) {
            @Override
            protected void handleBitmap(Map resHeaders, Bitmap data) {
                super.handleBitmap(resHeaders, data);
                mListener.onSuccess(resHeaders, null);
            }

            @Override
            protected void handleResult(Map resHeaders, Object data) {
                handleBitmap(resHeaders, (Bitmap) data);
            }
        };
        // Later loads send the stored cookie. The new captcha then belongs to the same session the
        // API calls use.
        if (sessionId != null) mVerifyCodeImageRequest.getHeaders().put("cookie", sessionId);
        SessionHelper.getNetworkManager().enqueue(mVerifyCodeImageRequest);
    }

    private void initView() {
        account = (LinearLayout) findViewById(R.id.Xi);
        password=(LinearLayout)findViewById(R.id.dj);
        accountInputLayout = (RelativeLayout) findViewById(R.id.aj);
        verifyCodeLayout = (RelativeLayout) findViewById(R.id.ej);
        homeStartBtnLay = (RelativeLayout) findViewById(R.id.Yi);
        accountInput = (TelephoneEditTextView) findViewById(R.id.Zi);
        verifyCode = (WebImageView) findViewById(R.id.dt);
        verifyCode.setOnClickListener(this);
        verifyCodeInput = (EditText) findViewById(R.id.Rs);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.ct);
        passwordInput=(EditText)findViewById(R.id.cj);
        nextBtn = (Button) findViewById(R.id.bj);
        nextBtn.setOnClickListener(this);
        // The code is checked as soon as VerifyCodeView reports it complete, not through the next
        // button.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                submitVerifyCode();
            }

            @Override
            public void onClear() {

            }
        });

        // Shows the step-0 views and fetches the first captcha.
        updateViewState();
        loadCaptcha(verifyCode);
    }
    /**
     * Checks the emailed or texted code with check_code_vs and moves to the password step on
     * success.
     */
    private void submitVerifyCode(){
        verifyCodePhone=verifyCodeView.getEditContent();
        if(!smsSent){
            ToastUtils.show(R.string.of);
        }
        else if(StringUtils.isEmpty(verifyCodePhone)){
            ToastUtils.show(R.string.Yd);
        }
        else{
           JSONObject jo=new JSONObject();
           // type is 0 for an email account and 1 for a phone, the same mapping resetPassword
           // uses.
           jo.put("type",usingEmail?0:1);
           jo.put("code",verifyCodePhone);
           jo.put("time",System.currentTimeMillis());
           // device_id is added only when it is non-empty. If reading either id throws, the JSON
           // is sent without the rest.
           try {
               String deviceId = DeviceSecurity.getInstance().getDeviceId();
               if (StringUtils.isNotEmpty(deviceId)) {
                   jo.put("device_id", deviceId);
               }
               jo.put("uuid", Settings.Secure.getString(LoverApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
           } catch (Exception e) {
               e.printStackTrace();
           }
           ApiRequest request=new ApiRequest("/api/user/check_code_vs");
           // The captcha session's cookie goes with this request; it is read when the request
           // leaves, so it stays set.
           SessionHelper.setLocalCookie(sessionId);
           try {
               // The whole payload goes as one AES-encrypted, URL-encoded param. If encryption
               // throws, the request runs with no param.
               request.addParam("param", URLEncoder.encode(AesCrypto.encryptParams(jo, ChatConfig.CHAT_AES_KEY)));
           } catch (Exception e) {
               e.printStackTrace();
           }
           request.setCallback(new ApiRequest.RequestCallback() {
               @Override
               public void requestFailed(ApiRequest request, int code, String msg) {
                   // Only this code shows a message; other failures leave the screen as it is.
                   if(code==1118){
                       UiUtils.toast(R.string.Qm);
                   }
               }

               @Override
               public void requestFinished(ApiRequest request) {
                   // The view changes are posted through UiUtils.post, not made inside the
                   // callback.
                   UiUtils.post(new Runnable() {
                       @Override
                       public void run() {
                           enterResetStep();
                       }
                   });
               }
           }).execute(1);
        }
    }
    /**
     * Set in requestSmsCode from the email check, before any other validation.
     */
    private boolean usingEmail;
    /**
     * Requires startCountdown to have run. smsSent, which submitVerifyCode needs, is only set next
     * to it, so timer and timerTask exist here.
     */
    private void enterResetStep(){
        timerTask.cancel();
        timer.cancel();
        step=STEP_RESET_PWD;
         updateViewState();
         // The countdown made the button unclickable and left "Ns" on it. Both are undone here
         // because updateViewState does not set the text in step 2.
         nextBtn.setClickable(true);
         nextBtn.setText(R.string.Yc);
    }
    /**
     * Checks the new password, sends it, and reports the result in a dialog.
     */
    private void submitNewPassword(){
        final String newPwd=passwordInput.getEditableText().toString();
        if(StringUtils.isEmpty(newPwd)){
            ToastUtils.show(R.string.M4);
        }
        else if(newPwd.length()>20||newPwd.length()<6){
            ToastUtils.show(R.string.rb);
        }
        else{
            resetPassword(usingEmail,newPwd, verifyCodePhone, new ApiRequest.RequestCallback() {
                @Override
                public void requestFailed(ApiRequest request,int code, String msg) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the dialog's button just closes the activity.
                            DialogHelper.showTitleDialogOptionalCancel(ResetPwdActivity.this, R.string.Ce, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UiUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }

                            }, false);
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showTitleDialogOptionalCancel(ResetPwdActivity.this, R.string.De, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                            UiUtils.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Logs in with the stored account and the new
                                                    // password. setResult(1) is set only when the login
                                                    // succeeds; the activity finishes either way.
                                                    SessionManager.getInstance()
                                                            .loginByPassword(telephone, newPwd,new SessionHelper.BooleanCallback() {
                                                                @Override
                                                                public void onResult(boolean success) {
                                                                    if(success==true){
                                                                        setResult(1);
                                                                    }
                                                                    finish();
                                                                }
                                                            });

                                                }
                                            });

                                }

                            }, false);
                        }
                    });

                }
            });
        }
    }
    /**
     * Validates the account and captcha, then asks the server to send a code.
     */
    private void requestSmsCode() {
        String captchaText = verifyCodeInput.getText().toString();
        String telePhone = accountInput.getTelephone();
        boolean smsValid = UrlParamParser.isPhoneNumber(telePhone);
        boolean emailValid = UrlParamParser.isEmail(telePhone);
        usingEmail=emailValid;
        // An empty account is reported before the format check. A value that is neither a phone
        // number nor an email gets the second toast.
        if (StringUtils.isEmpty(telePhone)) {
            ToastUtils.show(R.string.qb);
        }
        else if(smsValid==false&&emailValid==false){
            ToastUtils.show(R.string.pb);
        }
        else {
            // The account is stored before the captcha check, so a missing captcha does not lose
            // it.
            this.telephone = telePhone;

            if (StringUtils.isEmpty(captchaText)) {
                ToastUtils.show(R.string.Zd);
            } else {
                applyResetPassword(emailValid,telephone, captchaText, new ApiRequest.RequestCallback() {
                    @Override
                    public void requestFailed(ApiRequest request,int code, String msg) {
                        // Codes not listed here show nothing. 1120 also loads a new captcha.
                        switch(code){
                            case 3010:
                                UiUtils.toast(R.string.ha);
                                break;
                            case 1116:
                                UiUtils.toast(usingEmail?R.string.zb:R.string.vb);
                                break;
                            case 1119:
                                UiUtils.toast(R.string.sd);
                                break;
                            case 1120:
                                UiUtils.toast(R.string.rd);
                                loadCaptcha(verifyCode);
                                break;
                            case 8101:
                                UiUtils.toast(R.string.d);
                                break;
                        }
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        UiUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // Moves to step 1 and records that a code was sent. The button
                                // stays locked while the countdown runs.
                                step=STEP_INPUT_CODE;
                                updateViewState();
                                smsSent=true;
                                UiUtils.toast(usingEmail?R.string.nf:R.string.mf);
                                nextBtn.setClickable(false);
                                startCountdown();
                            }
                        });
                    }
                });
            }
        }
    }
    /**
     * Any older timer is cancelled first, so only one countdown ticks at a time.
     */
    private void startCountdown(){
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; view changes are passed to UiUtils.post.
                UiUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        nextBtn.setText(secondsLeft+"s");
                    }
                });
                // With the 0 ms delay and 1000 ms period, ticks show 60s, 59s … 0s, 61 ticks in
                // all. On the "0s" tick the button is re-enabled and the counter goes back to 60.
                // A new captcha is loaded so the next request has a fresh one.
                if(secondsLeft==0){
                    UiUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            nextBtn.setClickable(true);
                            nextBtn.setText(R.string.q);
                        }
                    });
                    // Cancels this task and its timer so the countdown stops after this tick.
                    cancel();
                    timer.cancel();
                    secondsLeft=60;
                    loadCaptcha(verifyCode);
                }
                else{
                    secondsLeft--;
                }
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    /**
     * Sends the account and captcha answer to apply_reset_password_vs in one encrypted param,
     * using the same device fields as submitVerifyCode.
     */
    private void applyResetPassword(boolean useEmail,String telephone,String verCodeStr, ApiRequest.RequestCallback callback){
        JSONObject jo = new JSONObject();
        jo.put("verify_code", verCodeStr);
        // app_id comes from AppConfig.getTabIndex in all three requests.
        jo.put("app_id", AppConfig.getTabIndex());
        jo.put("telephone", telephone);

        try {
            String deviceId = DeviceSecurity.getInstance().getDeviceId();
            if (StringUtils.isNotEmpty(deviceId)) {
                jo.put("device_id", deviceId);
            }
            jo.put("uuid", Settings.Secure.getString(LoverApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiRequest request=new ApiRequest("/api/user/apply_reset_password_vs");
        try {
            request.addParam("param", URLEncoder.encode(AesCrypto.encryptParams(jo, ChatConfig.CHAT_AES_KEY)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same captcha session cookie as in submitVerifyCode.
        SessionHelper.setLocalCookie(sessionId);
        request.setCallback(callback).execute(1);
    }
    /**
     * Sends the new password with the checked code. reset is the usingEmail flag, mapped to type 0
     * or 1.
     */
    private void resetPassword(boolean reset, String newPwd, String verCodeStr, ApiRequest.RequestCallback callback){
        ApiRequest apiRequest = new ApiRequest("api/user/reset_password");
        apiRequest.addParam("type",reset?0:1);
        String pwdStr=newPwd;
        try{
            // The password is AES-encrypted with the chat key and then URL-encoded before it is
            // added.
            pwdStr=AesCrypto.encrypt(newPwd, ChatConfig.CHAT_AES_KEY);
            pwdStr = URLEncoder.encode(pwdStr);}
        catch(Exception e){
            e.printStackTrace();
        }
        apiRequest.addParam("new_password", pwdStr);
        apiRequest.addParam("code", verCodeStr);
        apiRequest.addParam("app_id", AppConfig.getTabIndex());
        // The same captcha session cookie as the other reset requests.
        SessionHelper.setLocalCookie(sessionId);
        apiRequest.setCallback(callback).execute(1);
    }
    /**
     * Sets visibility for the current step. Step 1 differs from step 0 only by showing
     * verifyCodeView and keeping the button text.
     */
    private void updateViewState() {
        switch (step){
            case ResetPwdActivity.STEP_RESET_PWD:
                // Step 2 hides the whole account block and shows the password block.
                account.setVisibility(View.GONE);
                password.setVisibility(View.VISIBLE);
                homeStartBtnLay.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                break;
            case ResetPwdActivity.STEP_INPUT_CODE:
                account.setVisibility(View.VISIBLE);
                password.setVisibility(View.GONE);
                accountInputLayout.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                verifyCodeView.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                break;
            // Step 0 and any unknown value: code entry is hidden and the button gets its request
            // text back.
            default:
                account.setVisibility(View.VISIBLE);
                password.setVisibility(View.GONE);
                accountInputLayout.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                verifyCodeView.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);
                nextBtn.setText(R.string.q);
                break;
        }
    }
}
