/*
 * Fills a list of video entries with a cover image, title, view and like counts, duration and
 * uploader name. setItems replaces the items on the UI thread and refreshes the views, while
 * getView reuses rows through a view holder and inflates them with the context given to the
 * constructor.
 */
package com.elnovio.synchwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFContentModel;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class SSToolBiliAdapter extends BaseAdapter {

	private List items = new ArrayList<>();
	private Context context;

	public SSToolBiliAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies a non-null list into the adapter's own list on the UI thread, so callers may pass
	 * data from any thread; null keeps the old items.
	 */
	public void setItems(final List items) {
		UiUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (items != null) {
					SSToolBiliAdapter.this.items.clear();
					SSToolBiliAdapter.this.items.addAll(items);
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int p1)
	{
		return items.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		return p1;
	}

	@Override
	public View getView(final int position, View v, ViewGroup container) {
		BiliViewHolder holder;
		if (v == null) {
			holder = new BiliViewHolder();
			// Inflated with no parent, so layout size values meant for a list parent are not
			// applied here.
			v = LayoutInflater.from(context).inflate(R.layout.C4, null);
			holder.titleText = (TextView) v.findViewById(R.id.Io);
			holder.coverImage = (WebImageView) v.findViewById(R.id.Fo);
			holder.viewCountText = (TextView) v.findViewById(R.id.Ko);
			holder.likeCountText = (TextView) v.findViewById(R.id.Ho);
			holder.durationText = (TextView) v.findViewById(R.id.Go);
			holder.userNameText = (TextView) v.findViewById(R.id.Jo);
			v.setTag(holder);
		} else {
			holder = (BiliViewHolder) v.getTag();
		}
		SSFContentModel model = (SSFContentModel) items.get(position);
		// The second argument is 3 dp converted to pixels for the current screen density.
		holder.coverImage.loadUrl(model.getImageUrl(), UiUtils.dpToPx(3));
		holder.titleText.setText(model.getTitle());
		// The view and like counts are shortened by StringUtils.formatWan before a label is
		// appended.
		holder.viewCountText.setText(StringUtils.formatWan(model.getViewNumber()) + "观看");
		holder.likeCountText.setText(StringUtils.formatWan(model.getLikeNumber()) + "点赞");
		// The model's duration is multiplied by 1000 before formatting, so a value of 95 is passed
		// on as 95000.
		holder.durationText.setText(StringUtils.formatDurationWithTenths(model.getDuration() * 1000, false));
		holder.userNameText.setText(model.getUserName());
		return v;
	}

	class BiliViewHolder {

		private TextView titleText;
		private WebImageView coverImage;
		private TextView viewCountText;
		private TextView likeCountText;
		private TextView durationText;
		private TextView userNameText;
	}
}
