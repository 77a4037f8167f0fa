/*
 * Feeds a ListView with SSFContentModel items as numbered titles, one per row, recycling rows
 * through a holder kept in the view's tag. A click on a row only logs an analytics event.
 */
package com.elnovio.synchshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.basic.DebugLogger;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.List;

public class SSFTextAdapter extends BaseAdapter {
    private Context context;
    private List<SSFContentModel> items;

    @Override
    public SSFContentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SSFContentModel contentModel = getItem(position);
        TextViewHolder viewHolder = null;
        // Only a fresh row is inflated and given a holder; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new TextViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ssf_text, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TextViewHolder) convertView.getTag();
        }

        // Numbering is 1-based from the list position, so the first row reads "1: " followed by
        // its title.
        viewHolder.textView.setText(String.valueOf(position + 1) + ": " + contentModel.getTitle());

        // Set on every bind, replacing the listener left over from the row's previous use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogger.logEvent("ss_home_text");

                // this adapter has no click handler to forward to
            }
        });
        return convertView;
    }

    class TextViewHolder {
        private TextView textView;
    }
}
