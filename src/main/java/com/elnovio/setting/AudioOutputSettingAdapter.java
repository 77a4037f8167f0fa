/*
 * Backs a single-choice list of audio outputs where each row shows a name, a comment and a
 * checkbox. Tapping a row or its checkbox moves the selection, tells the registered listener and
 * redraws the list. The starting selection is read once from
 * AppRTCAudioManager.selectedOutputIndex in the constructor.
 */
package com.elnovio.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.im.videocall.AppRTCAudioManager;
import com.elnovio.lover.R;
import com.elnovio.setting.model.AudioSettingModel;

import java.util.ArrayList;

public class AudioOutputSettingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AudioSettingModel> items;
	/**
	 * Holds the position of the checked row, not the item. It is read by the click handlers and by
	 * getView.
	 */
	private volatile int selectedIndex;
	private OnAudioOutputSelectedListener listener;

	public AudioOutputSettingAdapter(Context context, ArrayList<AudioSettingModel> items){
		this.context = context;
		this.items = items;
		selectedIndex = AppRTCAudioManager.selectedOutputIndex;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public AudioSettingModel getItem(int position) {
		// Returns null when items is null or the position is at or past the end; getView treats
		// that as a row with nothing to bind.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.u3,
					null);
			viewHolder = new ViewHolder();
			viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.z0);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.w0);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.y0);
			viewHolder.commentText = (TextView)convertView.findViewById(R.id.x0);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AudioSettingModel model = getItem(position);
		// A row with no model keeps whatever its recycled views last showed and gets no click
		// handlers.
		if(model == null) {
			return convertView;
		}

		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row that is already checked does nothing, so the listener is not
				// told twice about the same choice. Example: with three rows and row 0 checked,
				// tapping row 2 sets selectedIndex to 2, calls onSelected(item 2, 2) and refreshes
				// the list; tapping row 2 again returns here.
				if(selectedIndex == position) {
					return;
				}

				getItem(position);
				selectedIndex = position;
				if(listener != null) {
					listener.onSelected(getItem(position), position);
				}
				notifyDataSetChanged();
			}
		});
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedIndex == position) {
					return;
				}

				getItem(position);
				selectedIndex = position;
				if(listener != null) {
					listener.onSelected(getItem(position), position);
				}
				notifyDataSetChanged();
			}
		});
		viewHolder.nameText.setText(model.getName());
		viewHolder.commentText.setText(model.getComment());
		// Both branches are needed because a recycled row may carry a checked state from another
		// position.
		if(position == selectedIndex) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout container;
		CheckBox checkBox;
		TextView nameText;
		TextView commentText;
	}
	public void setListener(OnAudioOutputSelectedListener listener) {
		this.listener = listener;
	}

	public static interface OnAudioOutputSelectedListener {
		public void onSelected(AudioSettingModel model, int index);
	}
}
