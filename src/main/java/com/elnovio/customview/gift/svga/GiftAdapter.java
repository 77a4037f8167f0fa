/*
 * Backs a gift grid with single selection. setGifts replaces the list on the UI thread and keeps
 * the selection only if the same object is still at the selected index; otherwise it clears the
 * selection and tells the listener null. Tapping a cell toggles its selection, reports the model
 * or null, and refreshes the grid so every cell redraws its selected or plain background.
 */
package com.elnovio.customview.gift.svga;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.customview.gift.svga.models.GiftDataModel;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

public class GiftAdapter extends BaseAdapter {
	
	private Context context ;
	 
	private List gifts = new ArrayList() ;
	
	/**
	 * Index of the selected gift, or -1 for none; it is shared by setGifts, the click handler and
	 * getView.
	 */
	private int selectedPosition =-1;
	
	private OnGiftSelectedListener selectionListener ;
	
	private boolean pending = false ;
	
	public GiftAdapter(Context context) {
		this.context = context;
	}

	public void setGifts(final List gifts) {
		UiUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A load-more keeps the same gifts at the same places; only a moved or missing
				// selected gift resets the selection.
				Object selected = selectedPosition >= 0 && selectedPosition < GiftAdapter.this.gifts.size() ? GiftAdapter.this.gifts.get(selectedPosition) : null ;
				GiftAdapter.this.gifts.clear();
				if(null != gifts) {
					GiftAdapter.this.gifts.addAll(gifts) ;
				}
				if(selectedPosition != -1 && (selectedPosition >= GiftAdapter.this.gifts.size() || GiftAdapter.this.gifts.get(selectedPosition) != selected)) {
					selectedPosition = -1 ;
					if(null != selectionListener) {
						selectionListener.onGiftSelected(null);
					}
				}
				GiftAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	public void setSelectionListener(OnGiftSelectedListener l) {
		this.selectionListener = l;
	}

	public interface OnGiftSelectedListener {
		public void onGiftSelected(GiftDataModel model) ;
	}
	
	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int pos) {
		return gifts.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row id is just the position.
		return pos ;
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		if(null == conView) {
			conView = View.inflate(context, R.layout.S4, null) ;
			GiftViewHolder holder = new GiftViewHolder() ;
			holder.container = (RelativeLayout)conView.findViewById(R.id.tq) ;
			holder.preview = (WebImageView) conView.findViewById(R.id.sq) ;
			holder.name = (TextView)conView.findViewById(R.id.uq) ;
			holder.price = (TextView)conView.findViewById(R.id.vq) ; 
			holder.preview.setMaxBitmapSize(UiUtils.dpToPx(80));
			conView.setTag(holder);
		}
		GiftViewHolder h = (GiftViewHolder) conView.getTag();
		final  GiftDataModel model = (GiftDataModel) gifts.get(position) ;
		if(null != model) {
			h.preview.setImageUrl(model.getGiftPreview()) ;
			h.name.setText(model.getName()) ;
			h.price.setText(model.getPrice()+context.getString(R.string.Om)) ;
		}
		// A new listener is bound on every getView, capturing this row's position and model, so
		// recycled views report the right gift.
		h.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected cell again deselects it; tapping another cell moves the
				// selection there.
				if(selectedPosition != position) {
					selectedPosition = position ;
				} else {
					selectedPosition = -1 ;
				}
				if(null != selectionListener) {
					selectionListener.onGiftSelected((selectedPosition == -1) ? null : model);
				}
				
				notifyDataSetChanged() ;
			}
		});
		// Set on every bind, because a recycled view keeps the background of the row it last
		// showed.
		h.container.setBackgroundColor(this.selectedPosition == position ? context.getResources().getColor(R.color.a) : context.getResources().getColor(R.color.A));
		return conView;
	}
	private class GiftViewHolder {
		RelativeLayout container ;
		WebImageView preview ;
		TextView name ;
		TextView price ;
	}

}
