/*
 * Shows the user's account balance and links out to recharge, withdraw, bill and licence screens.
 * On every resume it requests the balance from the server, saves a non-null result through
 * AccountStore and falls back to an empty model otherwise. It then fills the frozen, charge and
 * income views, where income is a sum of seven per-source fields. That sum is kept in totalIncome
 * for the withdraw click, so it stays 0 until a balance request has completed. The raw response is
 * also set as this activity's result.
 */
package com.elnovio.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import app.util.AccountStore;
import app.util.IntentLauncher;
import app.util.NumberFormatter;
import app.util.ToastUtils;
import util.UiUtils;

public class AccountActivity extends BasicActivity implements View.OnClickListener
{
    // data
    private int totalIncome;
    /**
     * Replaced on every completed balance request, and never null after one because a missing
     * result becomes an empty model.
     */
    private VIPChargeModel vipModel;

    // view
    private TextView chargeText;
    private TextView incomeText;
    private TextView frozenText;

    @Override
    protected int myLayoutId()
    {
        return R.layout.E0;
    }

    @Override
    protected boolean needTitleBar()
    {
        return false;
    }

    private void initViews()
    {
        incomeText = findViewById(R.id.H0);
        chargeText = findViewById(R.id.F0);
        frozenText = findViewById(R.id.jv);
    }

    private void updateViews()
    {
        frozenText.setText(NumberFormatter.formatWithCommas(vipModel.getFrozen()) + " " + getString(R.string.P3));
        chargeText.setText(NumberFormatter.formatWithCommas(vipModel.getCharge()));

        // Income is the sum of the seven per-source amounts. For example, bid 100 and live 250
        // with all others 0 gives 350, shown with thousands separators and the unit string.
        totalIncome = vipModel.getBid() + vipModel.getLive() + vipModel.getPpv() +
                vipModel.getReward() + vipModel.getSycnReward() + vipModel.getTime() + vipModel.getVideo();
        incomeText.setText(NumberFormatter.formatWithCommas(totalIncome) + " " + getString(R.string.P3));
    }

    private void getBalance()
    {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setModelClass(VIPChargeModel.class);

        request.setCallback(new ApiRequest.RequestCallback()
        {
            @Override
            public void requestFinished(ApiRequest request)
            {
                // AccountStore.save is called only for a non-null result, so an empty response
                // does not overwrite what was saved before.
                vipModel = (VIPChargeModel) request.getField(AppConfig.baseTwoKey);
                if (vipModel != null)
                {
                    AccountStore.save(vipModel);
                }

                // The empty model lets updateViews run without a null check when the response has
                // no balance.
                vipModel = (vipModel == null) ? new VIPChargeModel() : vipModel;
                // A caller that started this screen for a result receives code 1 and the unparsed
                // response under "data".
                setResult(1, new Intent().putExtra("data", request.getRawData()));
                // Text views are changed through UiUtils.runOnUiThread so that the update happens
                // on the UI thread.
                UiUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateViews();
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage)
            {

            }
        }).send();
    }

    //===============================================
    // override android methods
    //===============================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Requesting again on each resume refreshes the amounts after returning from the recharge
        // or withdraw screens.
        getBalance();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.G0)
        {
            IntentLauncher.startAccountSale(this);
        }
        else if (id == R.id.I0)
        {
            // Passes the last computed income sum, which is 0 if no balance response has arrived
            // yet.
            startActivity(new Intent(this, WithDrawActivity.class).putExtra("income", totalIncome));
        }
        else if (id == R.id.gv)
        {
            IntentLauncher.startBillList(this, 1);
        }
        else if (id == R.id.fv)
        {
            Intent intent = new Intent(this, BillListTwoActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
        else if (id == R.id.iv)
        {
            ToastUtils.show(R.string.zo);
        }
        else if (id == R.id.D0 || id == R.id.E0)
        {
            onBackPressed();
        }
        else if (id == R.id.hv)
        {
            IntentLauncher.openWebPage(this, AppConfig.chargeLicenceUrl);
        }
    }
}
