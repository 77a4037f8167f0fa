package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.customview.WebImageView;
import com.elnovio.ffmpeg.model.EditorPhoto;
import com.elnovio.ffmpeg.model.EditorVideo;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

/** The media picker's grid of one folder: square thumbnails, with the length on videos. */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.Holder> {
    private final Context context;
    private final List items = new ArrayList();
    private OnItemClickListener listener;

    static class Holder extends RecyclerView.ViewHolder {
        final WebImageView image;
        final TextView duration;

        Holder(FrameLayout cell, WebImageView image, TextView duration) {
            super(cell);
            this.image = image;
            this.duration = duration;
        }
    }

    public MediaGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int side = parent.getWidth() > 0 ? parent.getWidth() / 4 : UiUtils.dp2px(80);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        WebImageView image = new WebImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView duration = new TextView(context);
        duration.setTextColor(0xffffffff);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
        cell.addView(duration, lp);
        return new Holder(cell, image, duration);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        EditorPhoto item = (EditorPhoto) items.get(position);
        if (item instanceof EditorVideo) {
            holder.image.loadThumbnail(item.getThumbPath().equals(item.getPath()) ? null : item.getThumbPath(), item.getPath());
            holder.duration.setText(StringUtils.formatClock((int) (((EditorVideo) item).getDuration() / 1000)));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImagePath(item.getPath());
            holder.duration.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }
}
