/*
 * A confirmation dialog that shows an amount and the user's balance, fetching the balance from the
 * server each time the dialog is created. The amount may be set before or after creation, while
 * the balance comes only from the request callback. The confirm button passes the amount to an
 * OnConfirmListener and closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.util.AccountStore;
import app.util.NumberFormatter;
import app.util.ScreenUtil;
import util.UiUtils;

public class RechargeDialog2 extends Dialog {

    private View container;
    private TextView amountView;
    private Context context;
    private OnConfirmListener listener;
    private TextView confirmButton;
    /**
     * Both are 0 until set. balance stays 0 when the request fails or returns no model.
     */
    private int amount = 0;

    private int balance = 0;

    private TextView balanceView;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public RechargeDialog2(Context context) {
        // Theme 0 makes Dialog use the default dialog theme of the context.
        this(context,0);
    }

    public RechargeDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public interface OnConfirmListener {

        void onConfirm(int amount);
    }

    /**
     * Stores the value for onCreate to display. If the view already exists it is updated on the UI
     * thread; before onCreate the view is null and only the field changes.
     */
    public void setAmount(int amount) {

        this.amount = amount;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (amountView != null) {
                    amountView.setText("" + amount);
                }
            }
        });
    }

    /**
     * Parses the response with AppConfig.baseTwoKey. A null result ends the callback silently and
     * failures are ignored, both leaving balance at 0. On success the model is also stored in
     * AccountStore, and the field and the text are updated together on the UI thread, where view
     * writes must happen.
     */
    private void loadBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResultClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFinished(ApiRequest request) {

                VIPChargeModel model = (VIPChargeModel) request.parseResult(AppConfig.baseTwoKey);
                if (model == null) {
                    return;
                }

                AccountStore.setChargeModel(model);
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        balance = model.getCharge();
                        balanceView.setText(
                                NumberFormatter.formatWithCommas(model.getCharge()));
                    }
                });
            }
            @Override
            public void requestFailed(ApiRequest request, int id, String err) {
            }
        }).send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.j1);

        container = findViewById(R.id.qj);
        amountView = ((TextView) findViewById(R.id.pj));
        // Shows any amount set before the dialog was created.
        amountView.setText(amount + "");
        // Integer division comes first: a 1080 pixel screen gives 1080 / 10 * 8 = 864, and 1085
        // gives the same 864.
        container.getLayoutParams().width = ScreenUtil.screenWidth / 10 * 8;

        // 余额
        balanceView = (TextView) findViewById(R.id.nj);

        confirmButton = (TextView) findViewById(R.id.oj);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A balance of 0 also covers loading that has not finished or has failed. Example:
                // amount 50 with balance 30 shows the toast.
                if (balance <= 0 || amount > balance) {
                    UiUtils.showToast(R.string.L);
                }

                if (listener != null) {
                    listener.onConfirm(amount);
                }
                dismiss();
            }
        });
        // Started last, after balanceView is found, because the success callback writes to it.
        loadBalance();
    }
}
