package com.elnovio.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with footer views under its items: the items' last row is padded with empty cells,
 * then each footer takes a row of its own (its first cell, as wide as the grid).
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> footers = new ArrayList<>();
    private ListAdapter inner;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footers.add(view);
        if (inner != null) {
            setAdapter(inner);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old instanceof FooterAdapter) {
            ((FooterAdapter) old).release();
        }
        inner = adapter;
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter items;
        private final DataSetObserver relay = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(relay);
        }

        void release() {
            items.unregisterDataSetObserver(relay);
        }

        /** The item cells rounded up to whole rows. */
        private int itemCells() {
            int n = items.getCount();
            int c = columns();
            return (n + c - 1) / c * c;
        }

        @Override
        public int getCount() {
            return itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < items.getCount() ? items.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.getCount() ? items.getItemViewType(position) : items.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return position < items.getCount() && items.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < items.getCount()) {
                return items.getView(position, convertView, parent);
            }
            int rest = position - itemCells();
            FrameLayout cell = new FrameLayout(getContext());
            if (rest >= 0 && rest % columns() == 0) {
                View footer = footers.get(rest / columns());
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                int width = GridViewWithHeaderAndFooter.this.getWidth() - getPaddingLeft() - getPaddingRight();
                ViewGroup.LayoutParams lp = footer.getLayoutParams();
                int height = lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                cell.addView(footer, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height));
                cell.setClipChildren(false);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        footer.getVisibility() == GONE ? 0 : (height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT)));
            } else {
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            return cell;
        }
    }
}
