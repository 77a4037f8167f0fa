package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends (and troops) to choose from. With checking on, a tap toggles the contact's temp flag
 * (1 chosen) and reports it; with it off, rows are plain and the screen handles taps.
 */
public class ImFriChooseUserAdapter extends BaseAdapter {

    public interface OnContactCheckListener {
        void onContactChecked(BaseContact contact);
    }

    private List<BaseContact> contacts = new ArrayList<>();
    private final boolean checkable;
    private boolean troopFunctionClosed;
    private OnContactCheckListener listener;

    public ImFriChooseUserAdapter(List contacts, boolean checkable) {
        this.contacts = contacts;
        this.checkable = checkable;
    }

    public void setContacts(List contacts) {
        this.contacts = contacts;
    }

    public void setTroopFunctionClosed(boolean closed) {
        troopFunctionClosed = closed;
    }

    public void setOnContactCheckListener(OnContactCheckListener listener) {
        this.listener = listener;
    }

    /** Sets a contact's chosen flag and redraws. */
    public void setContactFlag(BaseContact contact, int flag) {
        contact.allotTempFlag(flag);
        notifyDataSetChanged();
    }

    /** Drops the row at position when it is still the contact with this id (a removed troop member). */
    public void removeItem(int position, long id) {
        if (position >= 0 && position < contacts.size() && contacts.get(position).gainId() == id) {
            contacts.remove(position);
        } else {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).gainId() == id) {
                    contacts.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public BaseContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts.get(position).gainId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.im_choose_contact_item, parent, false);
        final BaseContact contact = contacts.get(position);
        TextView header = row.findViewById(R.id.im_choose_header);
        String letter = contact.gainHeader();
        boolean first = position == 0 || letter == null || !letter.equals(contacts.get(position - 1).gainHeader());
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        header.setText(letter);
        ((TextView) row.findViewById(R.id.im_choose_name)).setText(contact.gainName());
        ((WebImageView) row.findViewById(R.id.im_choose_avatar)).setImageUrl(contact.gainAvatar());
        CheckBox check = row.findViewById(R.id.im_choose_check);
        check.setVisibility(checkable && !(troopFunctionClosed && contact.gainType() == 1) ? View.VISIBLE : View.GONE);
        check.setChecked(contact.gainTempFlag() == 1);
        if (checkable) {
            row.setOnClickListener(v -> {
                if (troopFunctionClosed && contact.gainType() == 1) {
                    return;
                }
                contact.allotTempFlag(contact.gainTempFlag() == 1 ? 0 : 1);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onContactChecked(contact);
                }
            });
        } else {
            row.setOnClickListener(null);
            row.setClickable(false);
        }
        return row;
    }
}
