/*
 * Fills a list of apps, each drawn as a round icon loaded from a URL with the app's name beneath
 * it. setItems copies new data into the adapter's own list on the UI thread and then refreshes the
 * views, while getView reuses rows through a view holder.
 */
package com.elnovio.synchwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.synchshare.home.model.SSFAppModel;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

public class SSToolAppAdapter extends BaseAdapter {

	private List items = new ArrayList<>();

	@Override
	public SSFAppModel getItem(int position) {
		return (SSFAppModel) items.get(position);
	}

	/**
	 * A null list is ignored and leaves the current items in place; the copy means later changes
	 * to the caller's list do not show up here.
	 */
	public void setItems(final List items) {
		UiUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (items != null) {
					SSToolAppAdapter.this.items.clear();
					SSToolAppAdapter.this.items.addAll(items);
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
	public long getItemId(int p1)
	{
		return p1;
	}

	@Override
	public View getView(final int position, View v, ViewGroup container) {
		AppViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(container.getContext()).inflate(R.layout.B4, container, false);
			holder = new AppViewHolder();
			holder.iconImage = (WebImageView) v.findViewById(R.id.Do);
			// Caps the decoded bitmap at the icon's layout width so large images are not kept at
			// full size.
			holder.iconImage.setMaxBitmapSize(holder.iconImage.getLayoutParams().width);
			holder.iconImage.setCircleMode(true, 0);
			holder.nameText = (TextView) v.findViewById(R.id.Eo);
			v.setTag(holder);
		} else {
			holder = (AppViewHolder)v.getTag();
		}
		SSFAppModel model = getItem(position);
		holder.iconImage.setCircleMode(true, 0);
		holder.iconImage.setImageUrl(model.getIcon());
		holder.nameText.setText(model.getName());
		return v;
	}

	class AppViewHolder {

		private WebImageView iconImage;
		private TextView nameText;
	}
}
