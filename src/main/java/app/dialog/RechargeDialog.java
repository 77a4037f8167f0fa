/*
 * Asks for a recharge amount, preset to 100, while showing the account balance fetched from the
 * server when the dialog is created. The balance request saves the returned model to AccountStore
 * and fills balanceText on the UI thread. The confirm button hands any amount of at least 10 to a
 * ConfirmCallback and otherwise shows a toast. The dialog does not close itself on confirm.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.NumberFormatter;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;
import app.util.AccountStore;

import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

public class RechargeDialog extends Dialog {

    private View container;
    private EditText amountInput;
    private TextView balanceText;
    private TextView confirmButton;
    private int amount;
    private Context context;

    public RechargeDialog(Context context) {
        // Theme 0 lets Dialog fall back to the default dialog theme.
        this(context, 0);
    }

    public RechargeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }
    private void loadBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setModelClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int code, String msg) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                // A null model, like a failed request, leaves the balance text as the layout
                // supplied it.
                VIPChargeModel model = (VIPChargeModel) request.getData(AppConfig.baseTwoKey);
                if (model == null) {
                    return;
                }
                AccountStore.save(model);

                // The text change is posted through UiUtils.runOnUiThread, so it does not depend
                // on which thread delivers the callback.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        balanceText.setText(NumberFormatter.formatWithCommas( model.getCharge()));
                    }
                });
            }
        }).execute();
    }

    public interface ConfirmCallback {
        void onConfirm(int amount);
    }
    private ConfirmCallback callback;

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.Z3);
        container = findViewById(R.id.qj);
        amountInput = findViewById(R.id.pj);
        amountInput.setText("100");
        // Puts the cursor after the three characters of the preset 100.
        amountInput.setSelection(3);
        // Integer division comes first, so a 1080 px wide screen gives 108 * 8 = 864 px, and 1085
        // px gives the same.
        container.getLayoutParams().width = ScreenUtil.screenWidth / 10 * 8;

        balanceText = findViewById(R.id.nj);

        confirmButton = findViewById(R.id.oj);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = StringUtils.parseIntOrMinusOne(amountInput.getEditableText().toString());
                // For example, "100" passes and reaches onConfirm(100), while "9" is rejected with
                // toast ma.
                if (amount >= 10) {
                    if (callback != null) {
                        callback.onConfirm(amount);
                    }
                } else {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context,context.getResources().getString(R.string.ma));
                        }
                    });
                }
            }
        });
        // Called last because the response handler writes into balanceText, which must already be
        // bound.
        loadBalance();
    }
}
