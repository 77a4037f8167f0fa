/*
 * Backs the payment-method list. Each PayWayModel becomes a row with an icon chosen by its id (0
 * balance, 2 Alipay, 4 WeChat), its name, and a check mark on the selected position. Rows are
 * built once with a ViewHolder and then rebound. The balance row gains two extra child views, a
 * balance tip and a recharge button, which the Alipay and WeChat branches strip when a recycled
 * row is reused. setItems replaces the list on the UI thread and starts loadBalance when the first
 * item has id 0; its result updates balanceCharge and redraws the rows.
 */
package com.elnovio.account.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.account.model.PayWayModel;
import com.elnovio.account.model.VIPChargeModel;
import com.elnovio.basic.AppConfig;
import com.elnovio.lover.R;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util.AccountStore;
import app.util.IntentLauncher;
import app.util.NumberFormatter;
import app.util.StringUtils;
import util.UiUtils;

/**
 * 支付方式列表
 */
public class PayWayListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of PayWayModel; every read casts its elements to that type.
     */
    private List items = new ArrayList();
    private boolean largeLayout, darkTheme;
    /**
     * selectedPosition starts at 0, so the first item is selected until a row is tapped;
     * balanceCharge stays 0 until loadBalance finishes.
     */
    private int selectedPosition, balanceCharge;


    public PayWayListAdapter(Context context, boolean largeLayout, boolean darkTheme) {
        this.context = context;
        this.largeLayout = largeLayout;
        this.darkTheme = darkTheme;
    }

    /**
     * Maps the selected position to the model id: with items balance, WeChat, Alipay and the third
     * row tapped, this returns 2. It needs a non-empty list, because position 0 is looked up even
     * when nothing was tapped.
     */
    public int getSelectedId() {
        return (int) getItemId(selectedPosition);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((PayWayModel) items.get(position)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            v = View.inflate(context, R.layout.row_pay_way, null);
            // The listener is attached only when the row is inflated and reads the position from
            // the tag, so it follows whatever position the recycled row was last bound to.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = ((ViewHolder) v.getTag()).position;
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            holder = new ViewHolder();
            holder.container = (RelativeLayout) v.findViewById(R.id.row_container);
            // Row height is 60dp in the large layout and 50dp otherwise; the icon size and padding
            // below follow the same flag.
            holder.container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, largeLayout ? UiUtils.dpToPx(context, 60) : UiUtils.dpToPx(context, 50)));
            holder.checkIcon = (ImageView) v.findViewById(R.id.row_check);
            holder.icon = (ImageView) v.findViewById(R.id.row_icon);
            if (largeLayout) {
                holder.icon.getLayoutParams().width = UiUtils.dpToPx(context, 35);
                holder.icon.getLayoutParams().height = UiUtils.dpToPx(context, 35);
                int p = UiUtils.dpToPx(5);
                holder.icon.setPadding(p, p, p, p);
            } else {
                holder.icon.getLayoutParams().width = UiUtils.dpToPx(context, 25);
                holder.icon.getLayoutParams().height = UiUtils.dpToPx(context, 25);
                int p = UiUtils.dpToPx(2);
                holder.icon.setPadding(p, p, p, p);
            }
            holder.nameView = (TextView) v.findViewById(R.id.row_name);
            holder.nameView.setTextSize(largeLayout ? 17 : 14);
            holder.container.setPadding(UiUtils.dpToPx(context, 10), 0, 0, 0);
            v.setTag(holder);
        }

        holder = (ViewHolder) v.getTag();
        // Refreshed on every bind so the click listener set at inflation selects the row's current
        // position.
        holder.position = position;
        RelativeLayout container;
        // Ids other than 0, 2 and 4 fall through and only get their name and check mark set below.
        switch (((PayWayModel) items.get(position)).getId()) {
            case 0:
                // 余额支付：在名称后追加余额提示和充值按钮
                holder.icon.setImageResource(R.drawable.ic_pay_balance);
                // The code counts on the inflated row having three children. More than three means
                // this row already carries the balance tip at index 3 and its button, so only the
                // tip text is updated.
                container = (RelativeLayout) v;
                if (container.getChildCount() > 3) {
                    ((TextView) container.getChildAt(3)).setText(String.format(context.
                            getResources().getString(R
                            .string.pay_way_balance_format), NumberFormatter.formatCompact(balanceCharge)));
                } else {
                    // First bind of a balance row. The tip sits right of the name and the recharge
                    // button right of the tip, which is why the tip is given a fixed id.
                    TextView tips = new TextView(context);
                    tips.setId(R.id.balance_tips);
                    tips.setTextColor(context.getResources().getColor(R.color.pay_way_balance_text));
                    tips.setTextSize(largeLayout ? 13 : 12);
                    // balanceCharge goes through NumberFormatter.formatCompact before filling the
                    // pay_way_balance_format string.
                    tips.setText(String.format(context.getResources().getString(R.string.pay_way_balance_format), NumberFormatter.formatCompact(balanceCharge)));
                    RelativeLayout.LayoutParams tipsLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tipsLP.addRule(RelativeLayout.RIGHT_OF, R.id.row_name);
                    tipsLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    tipsLP.leftMargin = UiUtils.dpToPx(context, largeLayout ? 10 : 6);
                    container.addView(tips, tipsLP);

                    Button rechargeButton = new Button(context);
                    rechargeButton.setText(context.getResources().getString(R.string.recharge));
                    if (darkTheme) {
                        rechargeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_pay_button_dark));
                        rechargeButton.setTextAppearance(context, R.style.PayButtonTextDark);
                    } else {
                        rechargeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_pay_button));
                        rechargeButton.setTextAppearance(context, R.style.PayButtonText);
                    }
                    rechargeButton.setAllCaps(false);
                    rechargeButton.setTextSize(largeLayout ? 13 : 12);
                    rechargeButton.setPadding(5, 5, 5, 5);
                    rechargeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRecharge();
                        }
                    });
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(context, largeLayout ? 50 : 45), UiUtils.dpToPx(context, largeLayout ? 25 : 20));
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    lp.addRule(RelativeLayout.RIGHT_OF, tips.getId());
                    lp.leftMargin = UiUtils.dpToPx(context, largeLayout ? 10 : 5);
                    container.addView(rechargeButton, lp);
                }
                break;
            case 2:
                // Removes the balance extras left on a recycled row. A reused balance row has five
                // children, and two removals at index 3 bring it back to three.
                while (((RelativeLayout) v).getChildCount() > 3) {
                    ((RelativeLayout) v).removeViewAt(3);
                }
                holder.icon.setImageResource(R.mipmap.ic_pay_alipay);
                break;
            case 4:
                while (((RelativeLayout) v).getChildCount() > 3) {
                    ((RelativeLayout) v).removeViewAt(3);
                }
                holder.icon.setImageResource(R.mipmap.ic_pay_wechat);
                break;
        }
        holder.nameView.setText(((PayWayModel) items.get(position)).getName());
        // The check mark is reset on every bind, so a recycled row never keeps the previous row's
        // state.
        holder.checkIcon.setImageResource(selectedPosition == position ? R.drawable.ic_checked : R.drawable.ic_unchecked);

        return v;
    }

    private void openRecharge() {
        IntentLauncher.startAccountSale(context);
    }

    /**
     * Fetches the balance. On failure nothing changes, and the tip keeps showing the current
     * balanceCharge.
     */
    private void loadBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setModelClass(VIPChargeModel.class);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

            }

            @Override
            public void requestFinished(final ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The model comes from the request's cached data under
                        // AppConfig.baseTwoKey, not from getResult(). When present it is saved to
                        // AccountStore; when absent, a new VIPChargeModel supplies the charge.
                        VIPChargeModel model = (VIPChargeModel) request.getCachedData(AppConfig.baseTwoKey);
                        if (model == null) {
                            model = new VIPChargeModel();
                        } else {
                            AccountStore.save(model);
                        }
                        balanceCharge = model.getCharge();
                        // Redraws so the balance row picks up the new charge through the index-3
                        // update path.
                        notifyDataSetChanged();
                    }
                });
            }
        }).execute();
    }

    public void setItems(final List newItems) {
        // A null or empty list is ignored and the current items stay, so this method never clears
        // the list.
        if (StringUtils.isCollectionEmpty(newItems)) {
            return;
        }

        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The contents of newItems are copied into the adapter's own list rather than
                // keeping the caller's list.
                items.clear();
                items.addAll(newItems);
                // Only the first item is checked, so a balance entry must come first to get its
                // balance loaded, as PayWayView arranges.
                if (((PayWayModel) newItems.get(0)).getId() == 0) {
                    loadBalance();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 列表行的视图缓存
     */
    class ViewHolder {
        RelativeLayout container;
        ImageView icon, checkIcon;
        TextView nameView;
        /**
         * Written on each bind and read by the row click listener.
         */
        int position;
    }
}
