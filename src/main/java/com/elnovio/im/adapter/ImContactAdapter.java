package com.elnovio.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.lover.R;

import java.util.List;

/**
 * Contacts sorted A-Z: a letter header above the first contact of each letter; the sidebar jumps
 * to a letter's section.
 */
public class ImContactAdapter extends BaseAdapter implements SectionIndexer {
    private final Context context;
    private final int layoutId;
    private final List<? extends BaseContact> contacts;

    public ImContactAdapter(Context context, int layoutId, List<? extends BaseContact> contacts) {
        this.context = context;
        this.layoutId = layoutId;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        BaseContact contact = contacts.get(position);
        TextView header = row.findViewById(R.id.im_contact_header);
        String letter = contact.gainHeader();
        boolean first = position == 0 || !TextUtils.equals(letter, contacts.get(position - 1).gainHeader());
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        header.setText(letter);
        ((TextView) row.findViewById(R.id.im_contact_name)).setText(contact.gainName());
        ((WebImageView) row.findViewById(R.id.im_contact_avatar)).setImageUrl(contact.gainAvatar());
        return row;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /** The first contact whose header letter is the section's character. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < contacts.size(); i++) {
            String h = contacts.get(i).gainHeader();
            if (h != null && !h.isEmpty() && h.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String h = contacts.get(position).gainHeader();
        return h == null || h.isEmpty() ? 0 : h.charAt(0);
    }
}
