/*
 * Lists the upload modes offered for one video and tracks which one is selected. The constructor
 * gets the mode list from VideoUploadModel: the full set when recommendMode is 1, the low set
 * otherwise. It then selects the first entry whose modeType equals the requested mode. Tapping a
 * row or its checkbox moves the selection, informs the listener and redraws the list. Only the
 * selected row shows its detail panel with the video's name, duration and size, plus a speed
 * estimate for mode type 2.
 */
package com.elnovio.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.tasklist.model.VideoUploadModel;

import java.util.ArrayList;

public class UploadVideoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VideoUploadModel> models;
    /**
     * An index into models. It stays at the int default of 0 when no mode matches, so the first
     * entry then shows as selected.
     */
    private volatile int selectedPosition;
    /**
     * Set once in the constructor and not updated on clicks. After construction, the selection is
     * tracked only through selectedPosition.
     */
    private volatile int selectedModeType;
    private UploadVideoAdapter.OnItemSelectedListener listener;

    private static class ViewHolder {
        RelativeLayout row;
        RelativeLayout selectedPanel;
        CheckBox checkBox;
        TextView nameText;
        TextView introText;
        TextView infoText;
        TextView durationText;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(VideoUploadModel model, int position);
    }

    public UploadVideoAdapter(Context context, int modeType, int recommendMode, long duration, long size, String name) {
        this.context = context;
        if (recommendMode == 1) {
            this.models = VideoUploadModel.getAllUploadModeModelHashtable(context, duration, size, name, recommendMode);
        } else {
            this.models = VideoUploadModel.getLowUploadModeModelHashtable(context, duration, size, name, recommendMode);
        }

        selectedModeType = modeType;
        // The loop breaks on the first match, so if several entries share a modeType, the earliest
        // one is selected.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).modeType == selectedModeType) {
                selectedPosition = i;
                break;
            }
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoUploadModel getItem(int i) {
        // Returns null for null models or an index at or past the end. getView then leaves that
        // row's views as they were.
        if (models == null || i >= models.size()) {
            return null;
        }

        return models.get(i);
    }

    @Override
    public int getCount() {
        if (models != null) {
            return models.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_upload_mode, null);
            holder = new ViewHolder();
            holder.row = (RelativeLayout) view.findViewById(R.id.upload_mode_row);
            holder.selectedPanel = (RelativeLayout) view.findViewById(R.id.upload_mode_detail);
            holder.checkBox = (CheckBox) view.findViewById(R.id.upload_mode_check);
            holder.nameText = (TextView) view.findViewById(R.id.upload_mode_name);
            holder.introText = (TextView) view.findViewById(R.id.upload_mode_intro);
            holder.infoText = (TextView) view.findViewById(R.id.upload_mode_info);
            holder.durationText = (TextView) view.findViewById(R.id.upload_mode_estimate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VideoUploadModel model = getItem(position);
        if (model != null) {
            // The listeners are replaced on every bind, so a recycled view always captures its
            // current position.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing: no callback and no
                    // refresh.
                    if (UploadVideoAdapter.this.selectedPosition != position) {
                        UploadVideoAdapter.this.selectedPosition = position;
                        if (listener != null) {
                            listener.onItemSelected(getItem(position), position);
                        }
                        UploadVideoAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            // The checkbox follows the same rule as the row click. Without it, the checkbox would
            // toggle on its own without moving the selection.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onItemSelected(getItem(position), position);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            holder.nameText.setText(model.modelName);
            holder.introText.setText(model.modelIntro);
            if (position == selectedPosition) {
                holder.selectedPanel.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
                holder.infoText.setText(String.format(context.getString(R.string.upload_mode_video_info), model.videoName, model.videoDuration, model.videoSize));
                if (model.modeType == 2) {
                    holder.durationText.setVisibility(View.VISIBLE);
                    // Shows half of the model's videoDuration. For example, 5 gives 2.5f, which
                    // Float.toString prints as "2.5".
                    holder.durationText.setText(String.format(context.getString(R.string.upload_mode_speed_estimate), Float.toString(model.videoDuration / 2.0f)));
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }
            } else {
                // Unselected rows only hide the panel and uncheck the box. Their info and estimate
                // texts are left untouched.
                holder.selectedPanel.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
        }

        return view;
    }
}
