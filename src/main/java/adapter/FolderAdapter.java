package adapter;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovio.customview.WebImageView;
import com.elnovio.ffmpeg.model.EditorPhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.UiUtils;

/**
 * The media picker's folder list: one row per folder with the cover of its first item, its
 * name and its item count, folders in name order.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    private final List<String> names = new ArrayList<>();
    private Map data;
    private OnItemClickListener listener;

    static class Holder extends RecyclerView.ViewHolder {
        final WebImageView cover;
        final TextView title;

        Holder(LinearLayout row, WebImageView cover, TextView title) {
            super(row);
            this.cover = cover;
            this.title = title;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(final Map map) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData(map);
                }
            });
            return;
        }
        data = map;
        names.clear();
        if (map != null) {
            for (Object key : map.keySet()) {
                names.add(String.valueOf(key));
            }
            java.util.Collections.sort(names);
        }
        notifyDataSetChanged();
    }

    public String getFolderName(int position) {
        return names.get(position);
    }

    public List getFolderFiles(String folder) {
        return data == null ? null : (List) data.get(folder);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = UiUtils.dp2px(6);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(72)));
        WebImageView cover = new WebImageView(parent.getContext());
        row.addView(cover, new LinearLayout.LayoutParams(UiUtils.dp2px(60), UiUtils.dp2px(60)));
        TextView title = new TextView(parent.getContext());
        title.setPadding(pad * 2, 0, 0, 0);
        row.addView(title);
        return new Holder(row, cover, title);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String name = names.get(position);
        List files = getFolderFiles(name);
        int count = files == null ? 0 : files.size();
        holder.title.setText(name + " (" + count + ")");
        if (count > 0) {
            EditorPhoto first = (EditorPhoto) files.get(0);
            holder.cover.loadThumbnail(first.getThumbPath(), first.getPath());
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
