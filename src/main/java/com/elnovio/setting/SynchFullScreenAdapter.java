/*
 * List adapter for choosing a full-screen mode from QualityModeManager's configs. The constructor
 * loads the VideoSize list and takes the stored mode type as selectedIndex, so the check mark and
 * the list agree only while type values equal list positions. A tap on a row records its position,
 * saves that item's type to QualityModeManager, tells the listener and redraws, so only that row's
 * box is checked.
 */
package com.elnovio.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.lover.R;

import java.util.ArrayList;

import app.call2.QualityModeManager;
import app.call2.VideoSize;

public class SynchFullScreenAdapter extends BaseAdapter {

    private Context context;

    private ArrayList items;

    /**
     * Position of the checked row; set at first from the stored mode type and later to the tapped
     * position.
     */
    private volatile int selectedIndex;

    private OnSelectListener listener;

    public SynchFullScreenAdapter(Context context) {
        this.context = context;
        items = QualityModeManager.getFullScreenModeConfigs(this.context);
        selectedIndex = QualityModeManager.getFullScreenModeType();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list from QualityModeManager gives an empty list view rather than an error.
        return items != null ? items.size() : 0 ;
    }

    @Override
    public VideoSize getItem(int position) {
        // A position at or past the end returns null, and getView then returns the view without
        // binding it.
        if (items == null || position >= items.size()) {
            return null;
        }
        return (VideoSize) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Row views are recycled, and the holder kept as the tag stores the four child views so
        // later binds skip findViewById.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.u4, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.ai);
            holder.checkBox = (CheckBox) view.findViewById(R.id.r7);
            holder.titleView = (TextView) view.findViewById(R.id.t7);
            holder.subtitleView = (TextView) view.findViewById(R.id.s7);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final VideoSize videoSize = getItem(position);
        if (videoSize == null) {
            return view;
        }

        final SynchFullScreenAdapter self = this;
        // The container and the checkbox share one listener, so a tap on either selects the row.
        // Tapping the selected row again changes nothing; the rebind checks its box again.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    self.notifyDataSetChanged();
                    return;
                }

                VideoSize item = self.getItem(position);

                selectedIndex = position;
                // The item's type is saved, not its position, while selectedIndex keeps the
                // position.
                QualityModeManager.setFullScreenModeType(item.type);

                if (listener != null) {
                    listener.onSelect(self.getItem(position), position);
                }
                self.notifyDataSetChanged();
            }
        };
        holder.container.setOnClickListener(clickListener);
        holder.checkBox.setOnClickListener(clickListener);

        holder.titleView.setText(videoSize.title);
        holder.subtitleView.setText(videoSize.subtitle);

        // Every bind sets the checked state, so a recycled view never keeps the mark of the row it
        // showed before.
        if (position == selectedIndex) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return view;
    }

    private static class ViewHolder {
        RelativeLayout container;

        CheckBox checkBox;

        TextView titleView;

        TextView subtitleView;
    }

    public interface OnSelectListener {
        void onSelect(VideoSize item, int position);
    }
}
