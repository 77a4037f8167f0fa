/*
 * Shows the user's wall content as a three-column grid whose first cell is a fixed publish entry,
 * and returns the chosen item to the caller. SSContentDataSource loads the data, and its listener
 * pushes the whole used list into ContentGridAdapter. The adapter copies that list and prepends a
 * placeholder model, so each adapter position is one ahead of the matching data-list position.
 * Picking a ready item, or finishing a publish through SSPublishActivity, ends the screen with
 * result code 1. A long press confirms and then deletes the item on the server and from both
 * lists.
 */
package com.elnovio.synchwall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.customview.GifView;
import com.elnovio.customview.WebImageView;
import com.elnovio.customview.XListView;
import com.elnovio.data.DataSource;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.synchwall.model.SSContentDataSource;
import com.elnovio.synchwall.model.SSWallContentModel;
import com.elnovio.webview.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.ScreenUtil;
import app.util.StringUtils;
import app.util.ToastUtils;
import util.UiUtils;

public class SSContentListActivity extends BasicActivity {

    private GridView gridView;
    private View emptyView;
    private boolean isOwner;

    private ContentGridAdapter adapter;
    private SSContentDataSource dataSource;


    private class GridItemViewHolder {
        WebImageView imageView;
        GifView gifView;
    }

    private class ContentGridAdapter extends BaseAdapter {
        /**
         * This is the adapter's own copy with the placeholder at index 0; it is separate from the
         * data source's list, so a deletion must update both.
         */
        private List<SSWallContentModel> items = new ArrayList<>();

        /**
         * Replaces every item with a copy of the given list. When the list fails isNotEmpty, it
         * only shows the empty view and leaves the previous items on screen.
         */
        public void setItems(List items) {
            if (StringUtils.isNotEmpty(items)) {
                SSContentListActivity.this.emptyView.setVisibility(View.GONE);
                this.items.clear();
                this.items.addAll(items);
                // the first cell is the publish entry
                this.items.add(0, new SSWallContentModel());
                notifyDataSetChanged();
            } else {
                SSContentListActivity.this.emptyView.setVisibility(View.VISIBLE);
            }
        }

        public void removeItem(int position) {
            this.items.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SSWallContentModel getItem(int itemId) {
            return items.get(itemId);
        }

        @Override
        public long getItemId(int itemId) {
            return itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SSContentListActivity.this, R.layout.K4, null);
                // Cells are square: the screen width minus 40dp, split three ways. For example, a
                // 1080px screen on which 40dp is 120px gives 320px cells.
                int sz = (ScreenUtil.screenWidth - UiUtils.dp2px(40))/3;
                convertView.setLayoutParams(new ViewGroup.LayoutParams(sz, sz));

                GridItemViewHolder holder = new GridItemViewHolder();
                holder.imageView = (WebImageView)convertView.findViewById(R.id.xp);
                holder.gifView = (GifView)convertView.findViewById(R.id.wp);
                convertView.setTag(holder);
            }
            GridItemViewHolder holder = (GridItemViewHolder)convertView.getTag();
            // Position 0 always draws the fixed publish icon, whatever the placeholder model
            // holds.
            if (position == 0) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.mipmap.N);
                holder.gifView.setVisibility(View.GONE);
                return convertView;
            }

            SSWallContentModel item = getItem(position);
            // Type 1 shows its cover URL; any other type shows its first picture, so such items
            // need a non-empty pictures list. The gif view stays hidden in both cases.
            if (item.getType() == 1) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageUrl(item.getCoverUrl());
                holder.gifView.setVisibility(View.GONE);
            } else {
                holder.gifView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageUrl(item.getPictures().get(0));
            }

            return convertView;
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.k0;
    }

    @Override
    protected View myLayoutView() { return this.gridView; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed publish (request 1, result 1) is passed on as this screen's result, so the
        // caller sees the same code as when an existing item is picked.
        if (requestCode == 1 && resultCode == 1) {
            this.setResult(1, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.Ja);

        this.gridView = (GridView)findViewById(R.id.Sm);
        this.emptyView = findViewById(R.id.Tm);
        this.findViewById(R.id.Rm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SSContentListActivity.this, SSPublishActivity.class), 1);
            }
        });

        isOwner = SessionManager.getInstance().isOnWifi();

        this.adapter = new ContentGridAdapter();
        this.dataSource = new SSContentDataSource(30);
        this.gridView.setAdapter(this.adapter);
        // Loads more data: when scrolling stops with the last cell visible, another load is
        // requested if the data source has more, otherwise a toast is shown.
        this.gridView.setOnScrollListener(new XListView.ScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
                    if (SSContentListActivity.this.dataSource.isHasMore()) {
                        SSContentListActivity.this.dataSource.loadData(false);
                    } else {
                        UiUtils.showToast(R.string.eb);
                    }
                }
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder cell opens the publish screen, the same as the button wired
                // above.
                if (position == 0) {
                    startActivityForResult(new Intent(SSContentListActivity.this, SSPublishActivity.class), 1);
                    return;
                }
                SSWallContentModel item = adapter.getItem(position);
                // Items with status 0 cannot be picked; a toast is shown and the screen stays
                // open.
                if (item.getStatus() == 0) {
                    ToastUtils.show(R.string.Gh);
                    return;
                }

                // The chosen model goes back in the content extra with result code 1.
                Intent i = new Intent();
                i.putExtra("content", item);
                setResult(1, i);
                finish();
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true on the placeholder consumes the long press, so no item click
                // follows and no delete dialog appears.
                if (position == 0) {
                    return true;
                }

                DialogHelper.showOptionalCancelDialog(SSContentListActivity.this, R.string.Q4,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position was captured when the dialog opened; the item is looked
                            // up only once the user confirms.
                            deleteContent(adapter.getItem(position).getId(), position);
                        }
                    }, true);
                return true;
            }
        });
        // Both callbacks rebuild the grid from the whole used list, so loading more redraws every
        // cell instead of appending; the update is posted to the UI thread.
        this.dataSource.setListener(new DataSource.OnDataSourceFinishListener(){

            @Override
            public void onLoadMoreDataFinish(final DataSource dataSource, boolean hasCache, int errCode, String errString) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SSContentListActivity.this.adapter.setItems(dataSource.getUsedDataList());
                    }
                });
            }

            @Override
            public void onReloadDataFinish(final DataSource dataSource, boolean hasCache, int errCode, String errString) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SSContentListActivity.this.adapter.setItems(dataSource.getUsedDataList());
                    }
                });

            }
        });
        // Initial load with true; the scroll listener later requests more with false.
        this.dataSource.loadData(true);
    }

    /**
     * Deletes one item on the server; the grid changes only after the request finishes, using an
     * adapter position that includes the placeholder offset.
     */
    private void deleteContent(String contentId, final int position) {
        ApiRequest request = new ApiRequest("api/synch/delete_content");
        request.addParam("content_id", contentId);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void requestFailed(ApiRequest request, int errCode, String errString) {
                UiUtils.showToast(R.string.w5);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The model is removed from the data source so a later setItems does not
                        // bring it back. This must happen before removeItem, because once the
                        // adapter list shifts, getItem(position) returns the next item.
                        dataSource.getUsedDataList().remove(adapter.getItem(position));
                        adapter.removeItem(position);
                        ToastUtils.show(R.string.y5);
                    }
                });
            }
        }).execute(1);
    }
}
