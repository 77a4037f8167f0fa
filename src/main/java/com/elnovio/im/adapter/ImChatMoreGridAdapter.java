package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The "more" panel of a chat: one icon and label per action; getItem answers the icon's
 * resource id, which names the action.
 */
public class ImChatMoreGridAdapter extends BaseAdapter {
    private final List<Integer> icons;
    private final List<Integer> labels;

    public ImChatMoreGridAdapter(List icons, List labels) {
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        cell.setText(labels.get(position));
        cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return cell;
    }
}
