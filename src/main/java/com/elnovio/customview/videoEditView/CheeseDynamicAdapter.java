package com.elnovio.customview.videoEditView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.ffmpeg.model.EditorVideo;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

/**
 * The clips of the editor's drag grid: each cell shows the clip's thumbnail, its length and a
 * remove mark, which reports the cell's position. The grid reorders the items while a clip is
 * dragged.
 */
public class CheeseDynamicAdapter extends BaseAdapter {

    public interface RemoveListener {
        void onRemove(int position);
    }

    private final Context context;
    private final List items = new ArrayList();
    private int columnCount;
    private RemoveListener removeListener;

    public CheeseDynamicAdapter(Context context, List items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    void reorder(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int side = parent.getWidth() > 0 && columnCount > 0 ? parent.getWidth() / columnCount : UiUtils.dp(80);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
        WebImageView thumb = new WebImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        EditorVideo video = (EditorVideo) items.get(position);
        thumb.loadThumbnail(video.getThumbPath().equals(video.getPath()) ? null : video.getThumbPath(), video.getPath());

        TextView length = new TextView(context);
        length.setTextColor(Color.WHITE);
        length.setText(StringUtils.formatClock((int) (video.getDuration() / 1000)));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cell.addView(length, lp);

        TextView remove = new TextView(context);
        remove.setText("×");
        remove.setTextColor(Color.WHITE);
        remove.setBackgroundColor(0x80000000);
        remove.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(UiUtils.dp(20), UiUtils.dp(20));
        rp.gravity = Gravity.TOP | Gravity.RIGHT;
        cell.addView(remove, rp);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove(position);
                }
            }
        });
        return cell;
    }
}
