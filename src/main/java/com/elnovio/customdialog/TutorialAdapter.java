package com.elnovio.customdialog;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a tutorial dialog, one text row each; style 1 shows them in bold.
 */
public class TutorialAdapter extends BaseAdapter {

    private final List<Object> items = new ArrayList<>();
    private int style;

    public void setItems(List items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setData(List data) {
        setItems(data);
    }

    public void setStyle(int style) {
        this.style = style;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(0xff333333);
        row.setTypeface(null, style == 1 ? Typeface.BOLD : Typeface.NORMAL);
        row.setText(String.valueOf(items.get(position)));
        return row;
    }
}
