/*
 * Base RecyclerView adapter that keeps its own copy of the item list and serves items by position.
 * Subclasses create and bind the views. Callers push new data through updateItems, which swaps the
 * list and refreshes the view on the UI thread.
 */
package com.elnovio.basic;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

import listener.AdapterListener;

/**
 * RecyclerView adapter 基类
 * 数据更新通过UiUtils.runOnUiThread在UI线程执行
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected List items;
    protected AdapterListener listener;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null or empty input sets items to null rather than an empty list, and getItem and
     * getItemCount both treat null as no items. A non-empty list is copied, so later changes to
     * the caller's list are not seen.
     */
    public void updateItems(List data) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isCollectionEmpty(data)) {
                    items = null;
                } else {
                    items = new ArrayList(data);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null only when there are no items at all; on a non-empty list, an index out of range
     * throws from List.get.
     */
    public Object getItem(int i) {
        return items == null ? null :  items.get(i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
