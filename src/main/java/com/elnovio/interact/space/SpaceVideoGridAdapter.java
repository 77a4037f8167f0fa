package com.elnovio.interact.space;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.interact.model.SpaceVideoItem;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ScreenUtil;
import util.UiUtils;

/**
 * The video space in a two-column grid: the cover with the name and state under it. A tap plays
 * the video, a long press asks the space for its options.
 */
public class SpaceVideoGridAdapter extends BaseAdapter {
    private final SpaceActivity activity;
    private final List<SpaceVideoItem> videos = new ArrayList<>();
    private SpaceActivity.ItemActionListener itemListener;

    public SpaceVideoGridAdapter(SpaceActivity activity) {
        this.activity = activity;
    }

    public void setItemActionListener(SpaceActivity.ItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setData(List list) {
        videos.clear();
        if (list != null) {
            videos.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SpaceVideoItem getDataItem(int position) {
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.i4, null);
        }
        WebImageView image = convertView.findViewById(R.id.hc);
        TextView title = convertView.findViewById(R.id.Xl);
        int len = (ScreenUtil.screenWidth - UiUtils.dp(25) * 2 - SpaceActivity.SPACING) / 2;
        convertView.setLayoutParams(new AbsListView.LayoutParams(len, len + UiUtils.dp(28)));
        final SpaceVideoItem item = videos.get(position);
        image.setImageUrl(item.getCover());
        title.setText(item.getName() + "  " + item.getVideoState());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.playVideo(activity, item.getPlayURL());
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemAction(v, position);
                }
                return true;
            }
        });
        return convertView;
    }
}
