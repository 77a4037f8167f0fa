/*
 * Shows a paged list of billing records, chosen by the "type" extra. init picks an adapter and a
 * data source (charges for type 0, consume records otherwise), and onCreate then starts the first
 * load. Further pages load when scrolling stops near the end of the list. Both data source
 * callbacks hop to the UI thread and call refreshList, which hands the source's accumulated list
 * to the adapter and re-arms paging. Tapping a row opens BillDetActivity with the same type and
 * that row's model. init must run before loadData, because it creates the source and attaches its
 * listener.
 */
package com.elnovio.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnovio.account.model.ChargeDataSource;
import com.elnovio.account.model.ConsumeDataSource;
import com.elnovio.basic.BasicActivity;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;

import java.util.List;

import util.UiUtils;

public class BillListActivity extends BasicActivity {
    /**
     * Only one of the two adapters is created, depending on listType; the other stays null.
     */
    private BillAdapter billAdapter;
    private ConsumeAdapter consumeAdapter;
    private DataSource dataSource;
    private View emptyView;
    private ListView listView;
    private int listType;
    /**
     * Page size handed to whichever data source is built.
     */
    private final int pageSize = 10;
    /**
     * Gate against issuing a second load-more request while one is pending; the scroll handler
     * clears it, and refreshList sets it again.
     */
    private boolean canLoadMore = true;

    /**
     * Runs on the UI thread after every reload or load-more callback, whether the load succeeded
     * or failed.
     */
    private void refreshList() {
        List datas = this.dataSource.getUsedDataList();
        // The empty view is shown when the list is null or has no items.
        this.emptyView.setVisibility((datas == null || datas.isEmpty()) ? View.VISIBLE : View.GONE);
        int i = this.listType;
        if (i == 0) {
            this.billAdapter.setItems(datas);
        } else if (i == 1 || i == 2) {
            this.consumeAdapter.updateItems(datas);
        }
        this.canLoadMore = true;
    }

    private void init() {
        this.listView = (ListView) findViewById(R.id.m1);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type is passed along so the detail screen casts the model to the matching
                // class.
                Intent intent = new Intent(BillListActivity.this, BillDetActivity.class).putExtra("type", BillListActivity.this.listType);
                if (BillListActivity.this.listType == 0) {
                    intent.putExtra("model", BillListActivity.this.billAdapter.getItem(position));
                } else {
                    intent.putExtra("model", BillListActivity.this.consumeAdapter.getItem(position));
                }
                BillListActivity.this.startActivity(intent);
            }
        });
        this.emptyView = findViewById(R.id.n1);
        this.listType = getIntent().getIntExtra("type", 0);
        int i = this.listType;
        if (i == 0) {
            this.billAdapter = new BillAdapter(this);
            this.listView.setAdapter(this.billAdapter);
            setTitle(R.string.m0);
        } else if (i == 1 || i == 2) {
            if (i == 1) {
                setTitle(R.string.ca);
            } else {
                setTitle(R.string.X4);
            }
            this.consumeAdapter = new ConsumeAdapter(this, this.listType);
            this.listView.setAdapter(this.consumeAdapter);
        } else {
            // Any type other than 0, 1 or 2 falls back to type 2 with a consume adapter, and no
            // title is set in that case.
            this.listType = 2;
            this.consumeAdapter = new ConsumeAdapter(this, this.listType);
            this.listView.setAdapter(this.consumeAdapter);
        }
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override // android.widget.AbsListView.OnScrollListener
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops near the end of the list
                if (scrollState == 0 && view.getLastVisiblePosition() >= view.getCount() - 2 && BillListActivity.this.dataSource.isHasMore() && BillListActivity.this.canLoadMore) {
                    // The check needs the last visible index to be at least count minus 2; with 10
                    // rows, index 8 or 9 qualifies. The data source must also report more data,
                    // and no request may be pending.
                    BillListActivity.this.canLoadMore = false;
                    BillListActivity.this.dataSource.loadData(false);
                }
            }

            @Override // android.widget.AbsListView.OnScrollListener
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        int type = this.listType;
        // Type 0 gets a charge source; every other type (1 or 2 after the fallback) gets a consume
        // source for that type.
        this.dataSource = type == 0 ? new ChargeDataSource(pageSize) : new ConsumeDataSource(pageSize, type);
        this.dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override // com.elnovio.data.DataSource.OnDataSourceFinishListener
            public void onReloadDataFinish(DataSource dataSource, boolean success, int source, String err) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BillListActivity.this.refreshList();
                    }
                });
            }

            @Override // com.elnovio.data.DataSource.OnDataSourceFinishListener
            public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int source, String err) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BillListActivity.this.refreshList();
                    }
                });
            }
        });
    }

    @Override
    protected int myLayoutId() {
        return R.layout.f;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        init();
        // The first load passes true, while loads triggered by scrolling pass false.
        this.dataSource.loadData(true);
    }
}
