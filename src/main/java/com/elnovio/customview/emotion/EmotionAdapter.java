/*
 * Shows each Integer item as an image resource in a grid cell with one ImageView. Cells are
 * inflated from a fixed layout only when no recycled convertView is offered; the resource id given
 * to the constructor is only passed on to ArrayAdapter.
 */
package com.elnovio.customview.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnovio.lover.R;

import java.util.List;

public class EmotionAdapter extends ArrayAdapter<Integer> {
	public EmotionAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
	}
	
	@Override
	public Integer getItem(int position) {
		return super.getItem(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = View.inflate(this.getContext(), R.layout.P2, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.uc);
		// The item is unboxed to an int resource id here, so a null item would throw a
		// NullPointerException.
		icon.setImageResource(getItem(position));
		return convertView;
	}
	

}
