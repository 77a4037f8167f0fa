/*
 * Lists document entries and, in edit mode, lets the user move a row up or down or delete it. The
 * adapter edits the list it was given, not a copy, and after each edit it refreshes the views and
 * writes the whole list as JSON into a preferences entry under a fixed key. getView picks a type
 * icon by searching the file type text.
 */
package com.elnovio.synchwall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovio.lover.R;
import com.elnovio.synchwall.model.SSToolContentModel;

import java.util.Collections;
import java.util.List;

import app.util.PrefsStore;

public class SSToolDocAdapter extends BaseAdapter {

	private List items;
	/**
	 * Set once at construction; it controls whether each row shows its move and delete controls.
	 */
	private boolean editMode;

	public SSToolDocAdapter(List items, boolean editMode) {
		this.items = items;
		this.editMode = editMode;
	}

	private void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
		saveItems();
	}
	/**
	 * Positions come from the tapped row; the move buttons are hidden on the first and last rows,
	 * so both indices stay in range.
	 */
	private void swapItems(int from, int to) {
		Collections.swap(items, from, to);
		notifyDataSetChanged();
		saveItems();
	}

	/**
	 * Saves the full list each time, so the stored copy always matches the list after every delete
	 * or swap.
	 */
	private void saveItems() {
		PrefsStore.putString("ss_tool_list_4", JSON.toJSONString(items));
	}

	@Override
	public SSToolContentModel getItem(int p1)
	{
		return (SSToolContentModel) items.get(p1);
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
		DocViewHolder holder;
		SSToolContentModel model = getItem(position);
		if (v == null) {
			v = LayoutInflater.from(container.getContext()).inflate(R.layout.D4, container, false);
			holder = new DocViewHolder();
			holder.titleText = (TextView) v.findViewById(R.id.Ro);
			holder.subtitleText = (TextView) v.findViewById(R.id.Qo);
			holder.typeIcon = (ImageView) v.findViewById(R.id.Po);
			holder.editControls = v.findViewById(R.id.Lo);
			holder.moveUpButton = v.findViewById(R.id.Oo);
			holder.deleteButton = v.findViewById(R.id.Mo);
			holder.moveDownButton = v.findViewById(R.id.No);
			v.setTag(holder);
		} else {
			holder = (DocViewHolder) v.getTag();
		}
		holder.editControls.setVisibility(editMode ? View.VISIBLE:View.GONE);
		// INVISIBLE instead of GONE keeps the button's space, so rows stay aligned while blocking
		// a move past either end.
		holder.moveUpButton.setVisibility(position == 0 ? View.INVISIBLE: View.VISIBLE);
		holder.moveDownButton.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		// Listeners are set again on every bind because each one captures this row's position, and
		// recycled views would otherwise act on an old row.
		holder.moveUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p1)
			{
				swapItems(position, position - 1);
			}
		});
		holder.moveDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p1)
			{
				swapItems(position, position + 1);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p1)
			{
				removeItem(position);
			}
		});
		holder.titleText.setText(model.getTitle());
		String playType = model.getFileType();
		// The first matching substring wins, so a type containing both "word" and "pdf" gets the
		// word icon; any type with none of the three gets the default icon.
		if (playType.contains("word")) {
			holder.typeIcon.setImageResource(R.drawable.Z);
		} else if (playType.contains("excel")){
			holder.typeIcon.setImageResource(R.drawable.G1);
		} else if (playType.contains("pdf")){
			holder.typeIcon.setImageResource(R.drawable.Z0);
		} else {
			holder.typeIcon.setImageResource(R.drawable.o1);
		}
		return v;
	}

	class DocViewHolder {

		private TextView titleText;
		private TextView subtitleText;
		private ImageView typeIcon;

		private View editControls;
		private View deleteButton;
		private View moveUpButton;
		private View moveDownButton;
	}
}
