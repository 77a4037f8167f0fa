/*
 * Backs both transfer lists with an in-memory list of Meta and renders each entry as a row with a
 * title, status, progress bar and percentage. Each mutator wraps its change in a Runnable passed
 * to UiUtils.post; setJsonItems does the same through setItems. The list change and
 * notifyDataSetChanged therefore happen when that runnable runs, not when the method returns. Rows
 * are matched by uuid for updates and removals. Tasks in state 3 or 4 hide their progress.
 */
package com.elnovio.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.tasklist.model.JsonMeta;
import com.elnovio.tasklist.model.Meta;

import java.util.ArrayList;
import java.util.List;

import app.util.TimeUtils;
import util.UiUtils;

public class TransferListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read by getCount, getItem and getView, and changed only inside posted runnables.
     */
    private List<Meta> items = new ArrayList<>();

    public TransferListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is copied into items when the runnable runs. Any changes the caller makes
     * to it before then are included.
     */
    public void setItems(final List<Meta> list) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    public void setJsonItems(final List<JsonMeta> list) {
        // Each JsonMeta is converted right away on the calling thread through
        // TransferManager.toMeta. Only the swap into items is posted.
        List<Meta> metaList = new ArrayList<>();
        for (JsonMeta item : list) {
            metaList.add(TransferManager.toMeta(item));
        }
        setItems(metaList);
    }

    public void prependItem(final Meta item) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Inserting at index 0 puts the newest task at the top. There is no duplicate
                // check, so prepending a uuid already present gives two rows.
                items.add(0, item);
                notifyDataSetChanged();
            }
        });
    }

    public void clearItems() {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void updateItem(final Meta item) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Scans from the end and stops at the first match, so the last row with that uuid
                // is replaced. With no match the list is unchanged, but it is still notified.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).getUuid() == item.getUuid()) {
                        items.set(i, item);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    public void removeItem(Meta item) {
        UiUtils.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same backward scan as updateItem, so at most one row, the last match,
                // is removed.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).getUuid() == item.getUuid()) {
                        items.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Meta getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the uuid, so ids shift when rows are prepended or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Views are looked up once per inflated row and kept in the tag; recycled rows reuse that
        // holder. A max of 100 makes getProgress a percentage.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_transfer_task, null);
            holder = new ItemHolder();
            holder.titleText = convertView.findViewById(R.id.transfer_task_title);
            holder.percentText = convertView.findViewById(R.id.transfer_task_percent);
            holder.statusText = convertView.findViewById(R.id.transfer_task_status);
            holder.progressBar = convertView.findViewById(R.id.transfer_task_progress);
            holder.progressBar.setMax(100);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Visibility is reset on each bind because a recycled row may have been hidden by a
        // finished task.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.percentText.setVisibility(View.VISIBLE);
        Meta meta = items.get(i);

        // Title prefix depends on the upload type and the media type
        String metaName = "";
        // Upload types 2 and 4 use the upload prefix plus a media label for media types 0 to 3.
        // Type 1 uses a per-media prefix for media types 0 to 2 only, and type 3 uses the
        // transcode prefix. Any other type gets no prefix. For example, upload type 2 with media
        // type 1 gives the upload prefix, the video label, "  -  " and then the name.
        switch (meta.getUploadType()) {
            case 2:
            case 4:
                metaName = context.getResources().getString(R.string.transfer_upload_prefix);
                switch (meta.getMediaType()) {
                    case 0:
                        metaName += context.getResources().getString(R.string.upload_media_image) + "  -  ";
                        break;
                    case 1:
                        metaName += context.getResources().getString(R.string.upload_media_video) + "  -  ";
                        break;
                    case 2:
                        metaName += context.getResources().getString(R.string.upload_media_music) + "  -  ";
                        break;
                    case 3:
                        metaName += context.getResources().getString(R.string.upload_media_file) + "  -  ";
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (meta.getMediaType()) {
                    case 0:
                        metaName += context.getResources().getString(R.string.transfer_image_prefix) + "  -  ";
                        break;
                    case 1:
                        metaName += context.getResources().getString(R.string.transfer_video_prefix) + "  -  ";
                        break;
                    case 2:
                        metaName += context.getResources().getString(R.string.transfer_music_prefix) + "  -  ";
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                metaName = context.getResources().getString(R.string.transfer_transcode_prefix) + "  -  ";
                break;
            default:
                break;
        }

        // Upload type 3 uses transcode wording and every other type uses upload wording. State 3
        // appends the formatted upload time. Any other state leaves the text as it was.
        if (meta.getUploadType() == 3) {
            switch (meta.getState()) {
                case 1:
                    holder.statusText.setText(context.getResources().getString(R.string.transcode_state_waiting));
                    break;
                case 2:
                    holder.statusText.setText(context.getResources().getString(R.string.transcode_state_running));
                    break;
                case 3:
                    holder.statusText.setText(context.getResources().getString(R.string.transcode_state_done) + " :   " + TimeUtils.formatDateTime(meta.getUploadTime()));
                    break;
                case 4:
                    holder.statusText.setText(context.getResources().getString(R.string.transcode_state_failed));
                    break;
                default:
                    break;
            }
        } else {
            switch (meta.getState()) {
                case 1:
                    holder.statusText.setText(context.getResources().getString(R.string.upload_state_waiting));
                    break;
                case 2:
                    holder.statusText.setText(context.getResources().getString(R.string.upload_state_running));
                    break;
                case 3:
                    holder.statusText.setText(context.getResources().getString(R.string.upload_state_done) + ": " + TimeUtils.formatDateTime(meta.getUploadTime()));
                    break;
                case 4:
                    holder.statusText.setText(context.getResources().getString(R.string.upload_state_failed));
                    break;
                default:
                    break;
            }
        }

        // Transcode tasks show getTranscodeName after the prefix, and all others show getName.
        if (meta.getUploadType() == 3) {
            holder.titleText.setText(metaName + meta.getTranscodeName());
        } else {
            holder.titleText.setText(metaName + meta.getName());
        }
        holder.progressBar.setProgress(meta.getProgress());
        holder.percentText.setText(meta.getProgress() + "%");
        // Progress is set first and then hidden for state 3 (done) and state 4 (failed).
        if (meta.getState() == 3 || meta.getState() == 4) {
            holder.progressBar.setVisibility(View.GONE);
            holder.percentText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Stored in each row's tag so getView can skip repeated lookups.
     */
    class ItemHolder {
        TextView titleText;
        TextView percentText;
        TextView statusText;
        ProgressBar progressBar;
    }
}
