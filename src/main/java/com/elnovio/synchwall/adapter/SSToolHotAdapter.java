package com.elnovio.synchwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

/**
 * A ranked hot list of one site (items are SSFContentModel): rank, title, a line of counts from
 * the subclass, and the picture when there is one.
 */
abstract class SSToolHotAdapter extends BaseAdapter {
    private final List items = new ArrayList<>();
    private final Context context;

    SSToolHotAdapter(Context context) {
        this.context = context;
    }

    /** The line under the title. */
    abstract String subtitle(SSFContentModel model);

    public void setItems(final List items) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    SSToolHotAdapter.this.items.clear();
                    SSToolHotAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }
            }
        });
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.share_tool_hot_item, parent, false);
        }
        SSFContentModel model = (SSFContentModel) items.get(position);
        ((TextView) view.findViewById(R.id.ss_hot_rank)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.ss_hot_title)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.ss_hot_info)).setText(subtitle(model));
        WebImageView image = view.findViewById(R.id.ss_hot_image);
        if (model.getImageUrl() != null && !model.getImageUrl().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            image.loadUrl(model.getImageUrl(), UiUtils.dpToPx(3));
        } else {
            image.setVisibility(View.GONE);
        }
        return view;
    }
}
