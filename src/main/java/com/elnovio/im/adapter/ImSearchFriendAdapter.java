package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends and troops found by a local search: avatar and name.
 */
public class ImSearchFriendAdapter extends BaseAdapter {
    private final List<BaseContact> data = new ArrayList<>();

    public void setData(List list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BaseContact getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).gainId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.im_choose_contact_item, parent, false);
        BaseContact contact = data.get(position);
        row.findViewById(R.id.im_choose_header).setVisibility(View.GONE);
        row.findViewById(R.id.im_choose_check).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.im_choose_name)).setText(contact.gainName());
        ((WebImageView) row.findViewById(R.id.im_choose_avatar)).setImageUrl(contact.gainAvatar());
        return row;
    }
}
