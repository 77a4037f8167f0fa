/*
 * Grid adapter for one page of function cells. Each item is a FunctionLayout.FunctionItem holding
 * an icon resource and a label, and null entries become invisible placeholder cells that keep the
 * grid's shape. Views are recycled through a ViewHolder kept in the view tag, so inflation and
 * view lookups happen only when convertView is null.
 */
package com.elnovio.customview.imfunc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.lover.R;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public FunctionAdapter(Context context, List list) {
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        List list = this.items;
        // A null list counts as empty, so the grid shows no cells.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int index) {
        List list = this.items;
        return list != null ? list.get(index) : null;
    }

    public long getItemId(int index) {
        return (long) index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.C2, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.Ba);
            holder.text = (TextView) convertView.findViewById(R.id.Ca);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null elements are expected here: they are the padding cells added by FunctionLayout and
        // are handled in the else branch.
        FunctionLayout.FunctionItem item = (FunctionLayout.FunctionItem) this.items.get(index);
        if (item != null) {
            holder.icon.setImageResource(item.iconResId);
            holder.text.setText(item.text);
            // Visibility is set back to VISIBLE because a recycled view may have been hidden
            // earlier as a placeholder; likewise the else branch hides a view that was previously
            // shown.
            holder.icon.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.text.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;


    }
}
