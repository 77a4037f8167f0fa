/*
 * A fragment that lists room members for picking a gift recipient, with the current user removed.
 * setMembers copies the given list, drops the caller's own entry and pushes the result to
 * GiftMemberAdapter once the view exists; initView pushes it too, so a list given before
 * onCreateView still shows. Tapping a row sends that member to the listener, and the confirm
 * button calls onConfirm through an OnNoMultiClickListener. GiftMemberAdapter swaps its rows on
 * the UI thread and uses each member's user id as the row id.
 */
package com.elnovio.customview.gift.svga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovio.customview.WebImageView;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.room.model.RoomMemberModel;
import com.elnovio.utils.OnNoMultiClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.StringUtils;
import util.UiUtils;

public class MemberSelectFragment extends Fragment implements View.OnClickListener {
	
		private Activity activity ;

		private LayoutInflater layoutInflater ;

		private ListView listView;

		private GiftMemberAdapter adapter ;

		private View rootView ;
		
		private TextView confirmButton ;
		
		private OnMemberSelectListener listener;
		
		/**
		 * The filtered copy of the last list given; it stays null until setMembers gets a non-null
		 * list.
		 */
		private List members;
		

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

		}
		
		private void initView(View rootView) {

			listView = (ListView) rootView.findViewById(R.id.ud) ;
			confirmButton = (TextView) rootView.findViewById(R.id.td);
			confirmButton.setOnClickListener(new OnNoMultiClickListener() {
				@Override
				public void onNoMultiClick(View v) {
					if(null != listener) {
						listener.onConfirm();
					}
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Guards against taps arriving before initView has created the adapter;
					// getItem can also return null past the end of the list.
					if(MemberSelectFragment.this.adapter != null) {
						RoomMemberModel member = adapter.getItem(position) ;
						if(null != member&&null != listener) {
							listener.onMemberSelected(member);
						}
					}
				}
			});
			adapter = new GiftMemberAdapter(getContext());
			listView.setAdapter(adapter);
			updateAdapter() ;
		}
		
		/**
		 * 去掉送礼人自己
		 * @param members
		 */
		private void removeSelf(List members) {
			// Copies the list so removing the current user never changes the caller's list; a null
			// argument keeps and refilters the previous copy.
			if(null != members) {
				this.members = new ArrayList(members) ;
			} 
			long uid = SessionManager.getInstance().getUserId() ;
			// A user id of zero or less is treated as no logged-in user, so nothing is removed.
			if(uid <= 0 ) return ;
			if(this.members != null && this.members.size() > 0) {
				Iterator it = this.members.iterator() ;
				while(it.hasNext()) {
					RoomMemberModel member = (RoomMemberModel)it.next() ;
					if(uid == member.getUserId()) {
						// Only the first matching entry is removed, and the loop stops at once,
						// because removing through the list rather than the iterator would make
						// the next it.next() throw ConcurrentModificationException.
						this.members.remove(member) ;
						break ;
					}
				}
			}
		}
		
		private void updateAdapter () {
			// A missing list leaves whatever rows are already shown.
			if(members != null && null != adapter) {
				adapter.setMembers(members) ;
			}
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			if(context instanceof Activity) {
				this.activity =(Activity) context ;
			} else {
				this.activity = getActivity();
			}
			// Kept from the attaching context; onCreateView inflates with the inflater it is given
			// instead.
			layoutInflater = LayoutInflater.from(context) ;
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.c2, container,false) ;
			// Makes the root consume taps, so touches on empty areas do not fall through to views
			// beneath the fragment.
			rootView.setClickable(true) ;
			initView(rootView);
			Log.d("sloth-->","onCreateView MemberSelectFragment");
			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
		}
		
		public void setSelectionListener(OnMemberSelectListener listener) {
			this.listener = listener ;
		}
		
		public void setMembers(List list) {
			// The filtering runs first, so the adapter never receives the current user.
			removeSelf(list) ;
			updateAdapter() ;
		}
		
		
		public interface OnMemberSelectListener {
			void onMemberSelected(RoomMemberModel model) ;
			void onConfirm() ;
		}
			
		
		

	/**
	 * Row adapter for the member list; it keeps its own list so replacements from other threads
	 * only land on the UI thread.
	 */
	public static class GiftMemberAdapter extends BaseAdapter {
		private List members = new ArrayList();
		private Context context ;
		public GiftMemberAdapter(Context context) {
			this.context = context ;
		}

		@Override
		public RoomMemberModel getItem(int position) {
			// Positions at or past the end return null instead of throwing, which the row click
			// handler checks for.
			if(members != null && members.size() > position) {
				return (RoomMemberModel) members.get(position) ;
			}
			return null ;
		}

		public void setMembers(final List members) {
			// Null input is ignored, so old members stay listed.
			if(members == null) return ;
			UiUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clear and add run together on the UI thread before notifying, so the list
					// never changes between the ListView's count and getView calls.
					GiftMemberAdapter.this.members.clear();
					GiftMemberAdapter.this.members.addAll(members);
					GiftMemberAdapter.this.notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public long getItemId(int pos) {
			// Uses the member's user id as the stable row id, so a null entry at this position
			// would throw here.
			RoomMemberModel data = (RoomMemberModel) members.get(pos);
			return data.getUserId();
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.r2, null);
				MemberViewHolder vh = new MemberViewHolder();
				vh.nameView = (TextView) convertView.findViewById(R.id.O7);
				vh.avatarView = (WebImageView) convertView.findViewById(R.id.N7);
				// Avatars are limited to 50dp bitmaps, drawn as circles, with R.mipmap.h shown
				// until an image loads.
				vh.avatarView.setMaxBitmapSize(UiUtils.dpToPx(50));
				vh.avatarView.setDefaultDrawable(R.mipmap.h);
				vh.avatarView.setCircleMode(true, 0);
				convertView.setTag(vh);
			}

			MemberViewHolder vh = (MemberViewHolder) convertView.getTag();
			RoomMemberModel data = (RoomMemberModel) members.get(arg0);
			if (data != null) {
				// Names are passed through StringUtils.truncateString with a limit of 12 before
				// display.
				vh.nameView.setText(StringUtils.truncateString(data.getUserName(),12));
				vh.avatarView.setImageUrl(data.getHeadIcon());
			}
		return convertView;
		}


		class MemberViewHolder {
			TextView nameView;
			WebImageView avatarView;
		}
	}

}
