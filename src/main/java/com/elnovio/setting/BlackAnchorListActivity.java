/*
 * Shows the server-side list of blocked anchors, with pull-to-refresh and load-more, and lets the
 * user unblock one per row. BlacklistDataSource fetches the data, and its finish callbacks copy
 * its used data list into items on the UI thread for the adapter to render. Unblocking goes
 * through ApiRequest and, on success, removes the matching row. Every change to items happens
 * inside a runOnUiThread block, so the adapter and the callbacks share one list touched from the
 * UI thread.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.XListView;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;
import com.elnovio.setting.model.BlackUserModel;
import com.elnovio.setting.model.BlacklistDataSource;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;
import app.util.VideoLog;

public class BlackAnchorListActivity extends BasicActivity {

    private View emptyView;
    private XListView listView;

    private BlacklistDataSource dataSource;

    /**
     * Shared by the adapter and every callback. The adapter reads it directly, so each change is
     * followed by notifyDataSetChanged.
     */
    private List<BlackUserModel> items = new ArrayList();
    private AnchorAdapter adapter;

    /**
     * Asks the server to unblock user_id and removes that user's row only after success. A
     * failure only shows a toast and leaves the list as it was.
     */
    private void unblockAnchor(final int position, final long user_id) {
        ApiRequest request = new ApiRequest("api/synch/unblock");
        request.addParam("block_uid", user_id);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String msg) {
                UiUtils.showToast(R.string.ad);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The list and views are changed only inside this block, which runs on the UI
                // thread.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Matches by user id rather than by the clicked position, because earlier
                        // removals shift positions. With rows A, B and C, removing A moves C from
                        // position 2 to 1, but its id still finds it.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getUser_id() == user_id) {
                                items.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).send(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.c0);
        adapter = new AnchorAdapter();
        emptyView = findViewById(R.id.o);
        listView = (XListView) findViewById(R.id.n);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh passes true and load-more passes false. The results come back through
                // the finish listener set below, not here.
                dataSource.loadData(true);
            }

            @Override
            public void onLoadMore() {
                dataSource.loadData(false);
            }
        });

        // The pull listener above reads this field when it fires, so the field must be assigned
        // here in onCreate before the first load.
        dataSource = new BlacklistDataSource(20);
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onReloadDataFinish(final DataSource source, boolean arg1, int arg2, String arg3) {
                VideoLog.error("requestFinished ");
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is rebuilt from the source's whole used data list rather than
                        // appended to, so after either callback it mirrors what the source holds.
                        items.clear();
                        if (source.getUsedDataList() != null) {
                            items.addAll(source.getUsedDataList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        // The load-more footer stays on only while the source reports more data.
                        listView.setPullLoadEnable(source.isHasMore());
                    }
                });
            }

            @Override
            public void onLoadMoreDataFinish(final DataSource source, boolean arg1, int arg2, String arg3) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more does the same full rebuild as a refresh; nothing is appended
                        // here.
                        items.clear();
                        if (source.getUsedDataList() != null) {
                            items.addAll(source.getUsedDataList());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        listView.setPullLoadEnable(source.isHasMore());
                    }
                });
            }
        });

        // The first load runs as a refresh, so the first rows arrive through onReloadDataFinish.
        dataSource.loadData(true);
    }

    class AnchorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BlackUserModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holders are built only for newly inflated rows; recycled rows already carry theirs
            // in the tag.
            if (convertView == null) {
                convertView = View.inflate(BlackAnchorListActivity.this, R.layout.c1, null);
                AnchorViewHolder holder = new AnchorViewHolder();
                holder.avatar = (WebImageView) convertView.findViewById(R.id.q1);
                holder.nameText = (TextView) convertView.findViewById(R.id.s1);
                holder.infoText = (TextView) convertView.findViewById(R.id.r1);
                holder.actionButton = (TextView) convertView.findViewById(R.id.p1);
                convertView.setTag(holder);
            }
            final BlackUserModel model = getItem(position);

            AnchorViewHolder holder = (AnchorViewHolder) convertView.getTag();
            holder.avatar.setCircleAvatarImageUrls(model.getAvatar());
            holder.nameText.setText(model.getUsername());
            // Joins the three counts with string resources. With followings 3, fans 10 and content
            // 5, the text reads 3, then b6, a space, 10, then V5, a space, 5, then qp.
            holder.infoText.setText(model.getFollowings() + BlackAnchorListActivity.this.getString(R.string.b6) + " " + model.getFans()
                    + BlackAnchorListActivity.this.getString(R.string.V5) + " " + model.getContent_num() + BlackAnchorListActivity.this.getString(R.string.qp));
            // The handler is set on every bind because a recycled row may have shown another user.
            // It captures this row's model, so the right user id is sent.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unblockAnchor(position, model.getUser_id());
                }
            });
            return convertView;
        }
    }

    class AnchorViewHolder {
        WebImageView avatar;
        TextView nameText;
        TextView infoText;
        TextView actionButton;
    }
}
