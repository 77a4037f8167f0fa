package com.elnovio.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.table.RoomConversation;
import com.elnovio.lover.R;

import java.util.List;

/**
 * Chat rooms to forward or send to; a tap toggles the room's check (msgStatus 1 chosen).
 */
public class ImFriChooseRoomAdapter extends BaseAdapter {

    public interface OnRoomCheckListener {
        void onRoomChecked(RoomConversation conversation);
    }

    private final List<RoomConversation> rooms;
    private final boolean checkable;
    private OnRoomCheckListener listener;

    public ImFriChooseRoomAdapter(List<RoomConversation> rooms, boolean checkable) {
        this.rooms = rooms;
        this.checkable = checkable;
        for (RoomConversation room : rooms) {
            room.setMsgStatus(0);
        }
    }

    public void setOnRoomCheckListener(OnRoomCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public RoomConversation getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rooms.get(position).getConversationId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.im_choose_contact_item, parent, false);
        final RoomConversation room = rooms.get(position);
        row.findViewById(R.id.im_choose_header).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.im_choose_name)).setText(room.getConvName() != null ? room.getConvName()
                : String.valueOf(room.getConversationId()));
        ((WebImageView) row.findViewById(R.id.im_choose_avatar)).setImageUrl(room.getConvHeadicon());
        CheckBox check = row.findViewById(R.id.im_choose_check);
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setChecked(room.getMsgStatus() == 1);
        row.setOnClickListener(v -> {
            room.setMsgStatus(room.getMsgStatus() == 1 ? 0 : 1);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onRoomChecked(room);
            }
        });
        return row;
    }
}
