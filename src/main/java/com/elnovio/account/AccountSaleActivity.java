/*
 * Recharge screen where the amount comes from one of six preset coin packages in a grid or from
 * typed text. Both inputs write coinAmount, and typing clears the grid highlight held in
 * selectedIndex. An optional "need_coin" extra preselects the first package that covers it. On
 * submit the amount must lie between 100 and 100000 coins. A server order is then created, and a
 * returned order opens the pay screen and finishes this activity.
 */
package com.elnovio.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnovio.account.model.ChargeItemModel;
import com.elnovio.account.model.OrderInfoModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ToastUtils;
import util.UiUtils;

public class AccountSaleActivity extends BasicActivity implements View.OnClickListener
{
    private EditText amountEdit;
    private TextView submitText;
    private GridView gridView;

    // data
    private int selectedIndex = -1;
    /**
     * This is the amount sent on submit. A grid tap, typed text or the need_coin preselection sets
     * it, and it becomes 0 when the typed text does not parse.
     */
    private int coinAmount = 0;
    /**
     * Filled once in onCreate with ChargeItemModel objects. The adapter reads this untyped list
     * directly and casts each element.
     */
    List chargeItems = new ArrayList();
    private ChargeAdapter chargeAdapter;

    @Override
    protected int myLayoutId()
    {
        return R.layout.l;
    }

    @Override
    protected int myTitleBarTextMenu()
    {
        return R.string.Ho;
    }

    private void initViews()
    {
        submitText = findViewById(R.id.l2);
        amountEdit = findViewById(R.id.n2);
        amountEdit.addTextChangedListener(amountWatcher);

        gridView = findViewById(R.id.m2);
        chargeAdapter = new ChargeAdapter();
        gridView.setAdapter(chargeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long l)
            {
                // A tap sets both the index and the amount, then redraws so the highlight moves.
                // Any text already in the field stays, and the tapped amount holds until that text
                // changes again.
                selectedIndex = position;
                coinAmount = chargeAdapter.getItem(position).getCoin();
                chargeAdapter.notifyDataSetChanged();
            }
        });
    }

    private TextWatcher amountWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            try
            {
                // Any edit drops the grid highlight, so a package is never shown as chosen while a
                // typed amount is in use.
                if (selectedIndex >= 0)
                {
                    selectedIndex = -1;
                    chargeAdapter.notifyDataSetChanged();
                }
                // Empty or non-numeric text throws here, and coinAmount is reset to 0 so a
                // cleared field is never submitted with its last value.
                coinAmount = Integer.parseInt(amountEdit.getText().toString());
            }
            catch (Exception e)
            {
                coinAmount = 0;
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

    private void createOrder(int amount)
    {
        // Only vcoin changes between calls. The other parameters are fixed, and the recharged user
        // is the signed-in user from SessionManager.
        ApiRequest request = new ApiRequest("api/account/generate_order_info");
        request.addParam("client", 2);
        request.addParam("vcoin", amount);
        request.addParam("acty_id", 0);
        request.addParam("rechg_type", 1);
        request.addParam("rechged_uid", SessionManager.getInstance().getUserId());

        request.setModelClass(OrderInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback()
        {
            @Override
            public void requestFinished(ApiRequest request)
            {
                // When there is no order model, nothing opens and the screen stays on the recharge
                // form without a message.
                OrderInfoModel orderInfoModel = (OrderInfoModel) request.getResult();
                if (orderInfoModel == null)
                {
                    return;
                }

                IntentLauncher.startPay(AccountSaleActivity.this, orderInfoModel);
                // Finishing after the pay screen starts removes this form from the back stack.
                finish();
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage)
            {
                UiUtils.showError(errorMessage);
            }
        }).sendWithType(1);
    }

    //===============================================
    // override android methods
    //===============================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("账户充值");
        initViews();

        // generate all charge items
        int[] coin = new int[]{ 100, 500, 1000, 5000, 10000, 15000};
        // Prices pair with the coin array by index, so 100 coins cost 1 and 15000 cost 150, which
        // is 100 coins per price unit.
        String[] prices = new String[]{ "1", "5", "10", "50", "100", "150" };
        // The bound 6 must match both array lengths, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++)
        {
            ChargeItemModel model = new ChargeItemModel();
            model.setCoin(coin[i]);
            model.setPrice(prices[i]);
            chargeItems.add(model);
        }

        // Picks the first package whose coin count is at least the requirement. For example, 700
        // selects 1000 at index 2. A requirement above 15000 selects nothing, leaving index -1 and
        // amount 0.
        int needCoin = getIntent().getIntExtra("need_coin", 0);
        if (needCoin > 0)
        {
            for (Object item : chargeItems)
            {
                ChargeItemModel charge = (ChargeItemModel) item;
                if (charge.getCoin() >= needCoin)
                {
                    // The for-each loop keeps no counter, so the position is recovered from the
                    // list.
                    selectedIndex = chargeItems.indexOf(item);
                    coinAmount = charge.getCoin();
                    break;
                }
            }
        }
        // Needed because the adapter was attached in initViews before the list was filled.
        chargeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onTitleBarMenuClicked(int menuIndex)
    {
        super.onTitleBarMenuClicked(menuIndex);
        // 账单记录
        IntentLauncher.startBillList(this, 0);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.q2)
        {
            IntentLauncher.openWebPage(this, AppConfig.chargeLicenceUrl);
        }
        else if (id == R.id.l2)
        {
            // submit

            if (coinAmount > 100000)
            {
                // The accepted range is 100 to 100000 inclusive. A typed value that failed to
                // parse arrives as 0 and gets the minimum message below.
                ToastUtils.showText("充值金币最高100000枚(1000元)");
                return;
            }

            if (coinAmount < 100)
            {
                ToastUtils.showText("充值金币最低100枚(1元)");
                return;
            }
            else
            {
                // create order and request pay info
                createOrder(coinAmount);
            }
        }
    }

    //===============================================
    // internal class
    //===============================================

    class ChargeItemViewHolder
    {
        /**
         * Holder stored in the cell's tag so a recycled cell skips the findViewById lookups.
         */
        TextView priceText;
        TextView coinText;
    }

    class ChargeAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return chargeItems.size();
        }

        @Override
        public ChargeItemModel getItem(int i)
        {
            return (ChargeItemModel) chargeItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The position doubles as the id because the items are a fixed local list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                // A cell is inflated and given a holder only when no recycled view is passed in.
                view = View.inflate(AccountSaleActivity.this, R.layout.i1, null);
                ChargeItemViewHolder holder = new ChargeItemViewHolder();
                holder.coinText = (TextView) view.findViewById(R.id.o2);
                holder.priceText = (TextView) view.findViewById(R.id.p2);
                view.setTag(holder);
            }
            ChargeItemModel item = getItem(i);
            ChargeItemViewHolder holder = (ChargeItemViewHolder) view.getTag();
            holder.priceText.setText("￥" + item.getPrice());
            holder.coinText.setText(item.getCoin() + "金币");

            // Both branches set a background because a recycled view keeps the background of the
            // cell it last showed.
            if (i == selectedIndex)
            {
                view.setBackground(getResources().getDrawable(R.drawable.g));
            }
            else
            {
                view.setBackground(getResources().getDrawable(R.drawable.h));
            }
            return view;
        }
    }
}
