package com.elnovio.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.chatbodys.MsgVideo;
import com.elnovio.im.table.SlothMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The video messages of a conversation as a grid of covers.
 */
public class ImChatVideoAdapter extends BaseAdapter {
    private final Context context;
    private final long conversationId;
    private final List<SlothMsg> data = new ArrayList<>();

    public ImChatVideoAdapter(Context context, long conversationId) {
        this.context = context;
        this.conversationId = conversationId;
    }

    public void replaceData(List list) {
        data.clear();
        appendData(list);
    }

    public void appendData(List list) {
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
        WebImageView cover = convertView instanceof WebImageView ? (WebImageView) convertView : new WebImageView(context);
        int size = (int) (context.getResources().getDisplayMetrics().density * 110);
        cover.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SlothMsg msg = data.get(position);
        if (msg.gainBody() instanceof MsgVideo) {
            MsgVideo video = (MsgVideo) msg.gainBody();
            String local = video.getLocal_thumbnail_url();
            cover.setImageUrl(local != null && !local.isEmpty() ? local : video.getContent());
        }
        return cover;
    }
}
