package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnovio.im.table.FriendGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend groups to choose from (mode 1, the current group checked) or to manage (mode 2).
 */
public class ImGroupChooseAdapter extends BaseAdapter {
    private final List<FriendGroup> groups = new ArrayList<>();
    private final long currentGroupId;
    private final int mode;

    public ImGroupChooseAdapter(List<FriendGroup> groups, long currentGroupId, int mode) {
        this.groups.addAll(groups);
        this.currentGroupId = currentGroupId;
        this.mode = mode;
    }

    public void setGroups(List<FriendGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /** The index in the group list of the row at position (rows are the groups in order). */
    public int getGroupIndex(int position) {
        return position >= 0 && position < groups.size() ? position : -1;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public FriendGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        FriendGroup group = groups.get(position);
        row.setText(group.getGroupName());
        row.setChecked(mode == 1 && group.getGroupId() == currentGroupId);
        return row;
    }
}
