package com.elnovio.im.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.Contact;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text messages of a conversation found by a search: who wrote it, the text and the time.
 */
public class ImSearchMsgAdapter extends BaseAdapter {
    private final Context context;
    private final long conversationId;
    private final List<SlothMsg> data = new ArrayList<>();

    public ImSearchMsgAdapter(Context context, long conversationId) {
        this.context = context;
        this.conversationId = conversationId;
    }

    public void replaceData(List list) {
        data.clear();
        addData(list);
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
    public SlothMsg getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.im_add_friend_item, parent, false);
        SlothMsg msg = data.get(position);
        row.findViewById(R.id.im_af_add).setVisibility(View.GONE);
        row.findViewById(R.id.Fa).setVisibility(View.GONE);
        row.findViewById(R.id.Ia).setVisibility(View.GONE);
        String who;
        String avatar;
        if (msg.getIsSend() == 1) {
            who = SlothChat.getInstance().getUserNickname();
            avatar = SlothChat.getInstance().getUserAvatar();
        } else {
            Contact c = ManagerContact.getInstance().getOneContact(msg.getTalkerId() > 0 ? msg.getTalkerId() : conversationId);
            who = c != null ? c.gainDisplayName() : msg.getTalkerName();
            avatar = c != null ? c.getHeadicon() : msg.getTalkerHeadicon();
        }
        ((TextView) row.findViewById(R.id.im_af_name)).setText(who + "  " + DateFormat.format("yyyy-MM-dd HH:mm", msg.getMsgTime()));
        ((TextView) row.findViewById(R.id.im_af_state)).setText(msg.getContent());
        ((WebImageView) row.findViewById(R.id.im_af_avatar)).setImageUrl(avatar);
        return row;
    }
}
