/*
 * Grid adapter for local videos with a single selected position. setItems copies the new list
 * inside a Runnable passed to UiUtils.runOnUiThread, so items changes only when that runs. The
 * activity sets selectedPosition, -1 for none, and getView shows drawable P on that cell and R
 * elsewhere. Each cell's holder binds the thumbnail and makes its preview button play the video.
 * The select button is not clickable, so it does not take the touch and the grid's item click
 * handles selection.
 */
package com.elnovio.resourcepick.videopicker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnovio.customview.LocalVideoImageView;
import com.elnovio.lover.R;
import com.elnovio.resourcepick.photopicker.LocalImageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.IntentLauncher;
import app.util.ScreenUtil;
import util.UiUtils;

public class VideoSelectAdapter extends BaseAdapter {
    private WeakReference activityRef;

    private List<LocalImageHelper.LocalVideoFile> items;

    /**
     * setItems does not reset this, so after a reload it still points at the same index.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public VideoSelectAdapter(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    public void setItems(List<LocalImageHelper.LocalVideoFile> newItems) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copied so later changes to the caller's list do not reach the adapter.
                items = new ArrayList<>(newItems);
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取本地视频File
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null.
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate((Activity) activityRef.get(), R.layout.m5, null);
            VideoViewHolder holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
            // A third of the screen width, matching the three columns set by the activity.
            int wh = ScreenUtil.screenWidth/3;
            convertView.setLayoutParams(new AbsListView.LayoutParams(wh,wh));
        }

        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();

        LocalImageHelper.LocalVideoFile videoModel = items.get(position);
        // The marker is set here rather than in bind because it depends on the adapter's position,
        // not on the video.
        if (position == selectedPosition) {
            holder.selectButton.setImageResource(R.drawable.P);
        } else {
            holder.selectButton.setImageResource(R.drawable.R);
        }
        holder.bind(videoModel);

        return convertView;
    }

    private class VideoViewHolder implements View.OnClickListener {
        private LocalVideoImageView thumbnailView;
        public ImageView previewButton, selectButton;

        public VideoViewHolder(View itemView) {

            thumbnailView = itemView.findViewById(R.id.mu);

            previewButton = itemView.findViewById(R.id.nu);

            selectButton = itemView.findViewById(R.id.lu);

            // Not clickable, so taps fall through to the grid item and its selection handling.
            selectButton.setClickable(false);

        }

        public void bind(final LocalImageHelper.LocalVideoFile videoModel) {

            thumbnailView.setVideo(videoModel.getId(),videoModel);

            // Re-tagged on every bind so a recycled cell's preview plays the video it now shows.
            previewButton.setTag(videoModel);

            previewButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v == previewButton) {

                LocalImageHelper.LocalFile video = (LocalImageHelper.LocalVideoFile) v.getTag();
                IntentLauncher.playVideo((Context) activityRef.get(), video.getPath());

            } else if (v == selectButton) {
                LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) v.getTag();
            }
        }
    }
}
