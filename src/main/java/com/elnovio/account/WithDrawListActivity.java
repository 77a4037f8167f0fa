/*
 * Shows a scrolling history of withdrawal records. onCreate connects a ListView to
 * WithdrawListAdapter and a WithdrawHistoryDataSource, starts the first load, and asks for more
 * data when the user scrolls to the last row. Each finished load passes the data source's used
 * list to replaceItems. replaceItems swaps the adapter contents on the UI thread and shows or
 * hides the empty view. getView draws each WithdrawListModel into a recycled row through a
 * ViewHolder, using the two switch helpers to turn status and account-type codes into text.
 */
package com.elnovio.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovio.account.model.WithdrawHistoryDataSource;
import com.elnovio.account.model.WithdrawListModel;
import com.elnovio.basic.BasicActivity;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.TimeUtils;
import util.UiUtils;

public class WithDrawListActivity extends BasicActivity {

    private ListView listView;

    /**
     * Shown by replaceItems whenever the adapter ends up with no items, and hidden otherwise.
     */
    private View emptyView;

    private WithdrawListAdapter adapter;

    private WithdrawHistoryDataSource dataSource;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_withdraw_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.withdraw_list_title);
        listView = findViewById(R.id.withdraw_list_view);
        emptyView = findViewById(R.id.withdraw_empty_view);
        adapter = new WithdrawListAdapter();
        // 20 is the limit argument. ChargeDataSource and ConsumeDataSource in this package send
        // their limit as per_page.
        dataSource = new WithdrawHistoryDataSource(20);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible index equals the last adapter index: first 15 plus 5
                // visible minus 1 gives 19, which matches count 20 minus 1. onScroll runs
                // repeatedly during a scroll, so the isLoading check stops a second request while
                // one is in progress, and isHasMore stops requests after the last page. With an
                // empty adapter both sides are -1, so the test also holds.
                if (dataSource.isHasMore() && (firstVisibleItem + visibleItemCount - 1) == (view.getAdapter().getCount() - 1) && !dataSource.isLoading()) {
                    //已经滑动到底部
                    dataSource.loadData(false);
                }
            }
        });
        // Registered before the first loadData call so the result of that load reaches the
        // adapter. Both callbacks ignore the success flag and error details and redisplay whatever
        // list the data source holds.
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMsg) {
                adapter.replaceItems(dataSource.getUsedDataList());
            }

            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMsg) {
                adapter.replaceItems(dataSource.getUsedDataList());
            }
        });
        // true is passed for this first load, while the scroll listener passes false for later
        // pages.
        dataSource.loadData(true);
    }

    /**
     * Inner class, so getView can use the activity's strings, helpers and emptyView; its rows are
     * replaced all at once by replaceItems.
     */
    class WithdrawListAdapter extends BaseAdapter {

        /**
         * Raw list. getItem casts every element to WithdrawListModel, so only such objects may be
         * passed to replaceItems.
         */
        private List items = new ArrayList();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public WithdrawListModel getItem(int position) {
            return (WithdrawListModel) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever replaceItems reorders the
            // data.
            return position;
        }

        /**
         * Posts the swap through UiUtils.runOnUiThread, so the list change and
         * notifyDataSetChanged happen on the thread the ListView reads from, whichever thread the
         * data source reports on.
         */
        public void replaceItems(List newItems) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing first makes this a replacement rather than an append. A null or
                    // empty newItems leaves the adapter empty.
                    items.clear();
                    if (StringUtils.isNotEmptyCollection(newItems)) {
                        items.addAll(newItems);
                    }
                    notifyDataSetChanged();
                    // Visibility follows the final item count, so any reload that ends with no
                    // rows shows the empty view.
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its TextViews in a ViewHolder tag only when nothing is
            // recycled. Recycled rows reuse the tag.
            if (convertView == null) {
                convertView = View.inflate(WithDrawListActivity.this, R.layout.item_withdraw_list, null);
                ViewHolder holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.withdraw_item_time);
                holder.auditTimeView = (TextView) convertView.findViewById(R.id.withdraw_item_audit_time);
                holder.finishTimeView = (TextView) convertView.findViewById(R.id.withdraw_item_finish_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.withdraw_item_status);
                holder.accountView = (TextView) convertView.findViewById(R.id.withdraw_item_account);
                holder.accountTypeView = (TextView) convertView.findViewById(R.id.withdraw_item_account_type);
                holder.moneyView = (TextView) convertView.findViewById(R.id.withdraw_item_money);
                holder.vcoinView = (TextView) convertView.findViewById(R.id.withdraw_item_vcoin);
                holder.auditMsgView = (TextView) convertView.findViewById(R.id.withdraw_item_audit_msg);
                convertView.setTag(holder);
            }
            WithdrawListModel item = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.timeView.setText(getString(R.string.withdraw_time_label) + TimeUtils.formatDateTime(item.getTime()));
            // 状态
            holder.statusView.setText(getWithdrawStatusText(item.getStatus()));
            // Way 1 shows the Alipay label with the Alipay id. Any other value falls to the WeChat
            // label with the WeChat name.
            holder.accountView.setText(getString(R.string.withdraw_account_label) + (item.getWay() == 1 ? getString(R.string.withdraw_way_alipay) + item.getAlipayId() : getString(R.string.withdraw_way_wechat) + item.getWxName()));
            holder.accountTypeView.setText(getAccountTypeText(item.getAccountType()));
            // Money is divided by 100 as a float, so 1250 shows as 12.5 and 1200 as 12.0.
            holder.moneyView.setText(getString(R.string.withdraw_money_label) + (item.getMoney() / 100f));
            holder.vcoinView.setText(getString(R.string.withdraw_vcoin_label) + item.getVcoin());
            // A zero timestamp hides the row. Each optional view is set both ways because a
            // recycled row keeps the visibility left by the item it showed before.
            if (item.getAuditTime() == 0) {
                holder.auditTimeView.setVisibility(View.GONE);
            } else {
                holder.auditTimeView.setText(getString(R.string.withdraw_audit_time_label) + TimeUtils.formatDateTime(item.getAuditTime()));
                holder.auditTimeView.setVisibility(View.VISIBLE);
            }
            if (item.getFinishTime() == 0) {
                holder.finishTimeView.setVisibility(View.GONE);
            } else {
                holder.finishTimeView.setText(getString(R.string.withdraw_finish_time_label) + TimeUtils.formatDateTime(item.getFinishTime()));
                holder.finishTimeView.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(item.getAuditMsg())) {
                holder.auditMsgView.setVisibility(View.GONE);
            } else {
                holder.auditMsgView.setText(getString(R.string.withdraw_audit_msg_label) + item.getAuditMsg());
                holder.auditMsgView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Status codes 0 to 3 get their own strings. Any other code gets the shared fallback string.
     */
    private String getWithdrawStatusText(int status) {
        switch (status) {
            case 0:
                return getString(R.string.withdraw_status_0);
            case 1:
                return getString(R.string.withdraw_status_1);
            case 2:
                return getString(R.string.withdraw_status_2);
            case 3:
                return getString(R.string.withdraw_status_3);
            default:
                return getString(R.string.withdraw_status_other);
        }
    }

    /**
     * Only codes 6, 9, 10, 11 and 12 have labels. Any other code yields an empty string, leaving
     * the account-type view blank.
     */
    private String getAccountTypeText(int type) {
        switch (type) {
            case 6:
                return getString(R.string.withdraw_account_type_6);
            case 9:
                return getString(R.string.withdraw_account_type_9);
            case 10:
                return getString(R.string.withdraw_account_type_10);
            case 11:
                return getString(R.string.withdraw_account_type_11);
            case 12:
                return getString(R.string.withdraw_account_type_12);
            default:
                return "";
        }
    }

    /**
     * Stored as the row tag, so the findViewById lookups run once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        TextView timeView;
        TextView auditTimeView;
        TextView finishTimeView;
        TextView statusView;
        TextView accountView;
        TextView accountTypeView;
        TextView moneyView;
        TextView vcoinView;
        TextView auditMsgView;
    }
}
