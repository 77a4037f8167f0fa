/*
 * Withdrawal screen. It shows the income passed in the "income" extra, loads the bound payout
 * account from the server, lets the user bind an account through a dialog, and submits withdrawal
 * requests. withdrawInfo, filled by loadBindInfo, drives both actions: a withdrawal needs a
 * non-empty account id, and the bind dialog opens only while there is none. The title bar menu
 * opens WithDrawListActivity, and onClick dispatches on the tapped view's id.
 */
package com.elnovio.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovio.account.model.WithdrawModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.dialog.CaptchaLoginDialog;

import app.util.IntentLauncher;
import app.util.NumberFormatter;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import util.UrlParamParser;

public class WithDrawActivity extends BasicActivity {
    private EditText amountInput;
    private TextView alipayView;
    private TextView incomeView;
    /**
     * Upper limit for one withdrawal, read from the "income" extra; it is 0 when the extra is
     * missing, so then every positive amount is refused.
     */
    private int maxAmount = 0;
    /**
     * Stays null until a bind info request returns a model.
     */
    private WithdrawModel withdrawInfo;

    /**
     * Fetches the bind info and stores the model, then shows any account id on the UI thread; it
     * is called from onCreate and again after a successful bind. Failures are ignored without a
     * message.
     */
    private void loadBindInfo() {
        new ApiRequest("api/account/get_bind_info").setModelClass(WithdrawModel.class).setCallback(new ApiRequest.RequestCallback() {
            @Override // com.elnovio.webview.ApiRequest.RequestCallback
            public void requestFinished(ApiRequest request) {
                try {
                    WithDrawActivity.this.withdrawInfo = (WithdrawModel) request.getModel();
                    // A null model ends the callback before the view is touched.
                    if (WithDrawActivity.this.withdrawInfo == null) {
                        return;
                    }
                } catch (Exception e) {
                }
                UiUtils.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // When an account id exists, it is shown after a label and the view is
                        // disabled, so tapping it no longer opens the bind dialog.
                        if (StringUtils.isNotEmpty(WithDrawActivity.this.withdrawInfo.getAlipayId())) {
                            WithDrawActivity.this.alipayView.setText(WithDrawActivity.this.getString(R.string.Ko) + WithDrawActivity.this.withdrawInfo.getAlipayId());
                            WithDrawActivity.this.alipayView.setEnabled(false);
                        }
                    }
                });
            }

            @Override // com.elnovio.webview.ApiRequest.RequestCallback
            public void requestFailed(ApiRequest request, int error, String msg) {
            }
        }).send();
    }

    /**
     * Sends the amount and a withdrawal type, which the shown caller always sets to 1. On success
     * a fixed toast is shown; on failure the server's message is shown.
     */
    private void requestWithdraw(int vcoin, int type) {
        new ApiRequest("api/account/withdraw").addIntParam("type", type).addIntParam("vcoin", vcoin).setCallback(new ApiRequest.RequestCallback() {
            @Override // com.elnovio.webview.ApiRequest.RequestCallback
            public void requestFinished(ApiRequest request) {
                UiUtils.showToast(R.string.op);
            }

            @Override // com.elnovio.webview.ApiRequest.RequestCallback
            public void requestFailed(ApiRequest request, int error, String msg) {
                UiUtils.showToastText(msg);
            }
        }).sendWithMode(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.O0;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.Ho;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loadBindInfo();
        setTitle(R.string.Io);
        // This value is later used to check entered amounts before any request is sent.
        this.maxAmount = getIntent().getIntExtra("income", 0);
        this.incomeView = (TextView) findViewById(R.id.pv);
        this.amountInput = (EditText) findViewById(R.id.Bv);
        this.incomeView.setText(NumberFormatter.formatWithCommas(this.maxAmount) + getString(R.string.Jo));
        this.alipayView = (TextView) findViewById(R.id.nv);
    }

    @Override // com.elnovio.basic.BasicActivity
    protected void onTitleBarMenuClicked(int id) {
        super.onTitleBarMenuClicked(id);
        startActivity(new Intent(this, WithDrawListActivity.class));
    }

    public void onClick(View v) {
        int id = v.getId();
        // Opens the web page at AppConfig.withdrawLicenceUrl.
        if (id == R.id.Cv) {
            IntentLauncher.openWebPage(this, AppConfig.withdrawLicenceUrl);
        } else if (id == R.id.ov) {
            // A withdrawal is refused with a toast until an account id is bound.
            if (this.withdrawInfo == null || !StringUtils.isNotEmpty(this.withdrawInfo.getAlipayId())) {
                ToastUtils.show(R.string.Mo);
                return;
            }
            // Input that does not parse becomes 0 and is dropped without a message; for example,
            // "abc" does nothing, "500" with a limit of 300 shows the over-limit toast, and "200"
            // sends a request.
            int vcoin = StringUtils.parseIntOrDefault(this.amountInput.getEditableText().toString(), 0);
            if (vcoin == 0) {
                return;
            }
            if (vcoin > this.maxAmount) {
                ToastUtils.show(R.string.Lo);
            } else {
                requestWithdraw(vcoin, 1);
            }
        } else if (id == R.id.nv) {
            // The bind dialog opens only while no account id is known; once one is bound, this
            // view is disabled.
            if (this.withdrawInfo == null || !StringUtils.isNotEmpty(this.withdrawInfo.getAlipayId())) {
                final CaptchaLoginDialog dialog = new CaptchaLoginDialog(this);
                // The captcha row and third button are hidden. The three inputs are the name, the
                // numeric account id and an optional email.
                dialog.setCaptchaVisibility(View.GONE);
                dialog.setThirdButtonVisibility(View.GONE);
                dialog.setInputHint(1, getString(R.string.No));
                dialog.setInputHint(2, getString(R.string.Oo));
                dialog.setInputHint(3, getString(R.string.Po));
                dialog.setInputType(2, InputType.TYPE_CLASS_NUMBER);
                dialog.setButtonText(1, getString(R.string.Yc));
                dialog.setButtonText(2, getString(R.string.j0));
                dialog.setTitle(R.string.Qo);
                dialog.setActionListener(new CaptchaLoginDialog.ActionListener() {
                    @Override // app.dialog.CaptchaLoginDialog.ActionListener
                    public void onAction(int button) {
                        // Button 1 submits; any other button closes the dialog.
                        if (button != 1) {
                            dialog.dismiss();
                            return;
                        }
                        final String username = dialog.getInputText(1);
                        final String accountId = dialog.getInputText(2);
                        String iEmail = dialog.getInputText(3);
                        if (StringUtils.isEmpty(username)) {
                            ToastUtils.show(R.string.Ro);
                            return;
                        }
                        if (StringUtils.isEmpty(accountId)) {
                            ToastUtils.show(R.string.So);
                            return;
                        }
                        // The account id must pass isValidAccount before anything is sent.
                        if (!UrlParamParser.isValidAccount(accountId)) {
                            UiUtils.showToast(R.string.pb);
                            return;
                        }
                        ApiRequest add = new ApiRequest("api/account/update_alipay_bind_info");
                        // The email parameter is added only when the field is non-empty and passes
                        // isValidEmail.
                        if (StringUtils.isNotEmpty(iEmail)) {
                            if (!UrlParamParser.isValidEmail(iEmail)) {
                                ToastUtils.show(R.string.To);
                            } else {
                                add.addParam("alipay_email", iEmail);
                            }
                        }
                        add.addParam("alipay_uid", accountId);
                        add.addParam("alipay_name", username);
                        add.setCallback(new ApiRequest.RequestCallback() {
                            @Override // com.elnovio.webview.ApiRequest.RequestCallback
                            public void requestFinished(ApiRequest request) {
                                // Reloading refreshes withdrawInfo with the new id, which enables
                                // withdrawals. The view is also updated right away from the
                                // entered id.
                                WithDrawActivity.this.loadBindInfo();
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override // java.lang.Runnable
                                    public void run() {
                                        dialog.dismiss();
                                        WithDrawActivity.this.alipayView.setText(WithDrawActivity.this.getString(R.string.Ko) + accountId);
                                        WithDrawActivity.this.alipayView.setEnabled(false);
                                    }
                                });
                            }

                            @Override // com.elnovio.webview.ApiRequest.RequestCallback
                            public void requestFailed(ApiRequest request, int error, String msg) {
                                UiUtils.showToastText(msg);
                            }
                        }).sendWithMode(1);
                    }
                });
                // Because the dialog cannot be cancelled, it closes only through its buttons or a
                // successful bind.
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
        }
    }
}
