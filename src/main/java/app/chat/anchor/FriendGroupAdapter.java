package app.chat.anchor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovio.customview.ImExpandableListView;
import com.elnovio.customview.WebImageView;
import com.elnovio.im.chat.BaseContact;
import com.elnovio.im.table.FriendGroup;
import com.elnovio.lover.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Expandable friend-group list with a pinned group header. The adapter tracks expanded state
 * itself in expandedStates, apart from the list view.
 */
public class FriendGroupAdapter extends BaseExpandableListAdapter implements ImExpandableListView.HeaderAdapter {

	private LayoutInflater inflater;
	private ImExpandableListView listView;
	private List groups;
	private Hashtable childrenMap;
	private HashMap expandedStates = new HashMap();
	private Context context;
	private ChildClickListener childListener;
	private GroupLongClickListener groupListener;

	public FriendGroupAdapter(List groups, Hashtable childrenMap, Context context, ImExpandableListView listView) {
		this.childrenMap = childrenMap;
		this.groups = groups;
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public BaseContact getChild(int groupPosition, int childPosition) {
		// childrenMap is looked up with the boxed Integer group position, so its keys must be
		// Integer. A missing key makes the List cast receive null.
		return (BaseContact) ((List) childrenMap.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	private class ChildViewHolder {
		public WebImageView avatarView;
		public TextView nameView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		// Views are reused through the tag holder. Listeners are set again on every call so their
		// captured positions match the row now shown.
		ChildViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.H2, null);
			viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.Y9);
			// The bitmap cap is the avatar's layout width in pixels, taken from the inflated
			// layout.
			viewHolder.avatarView.setMaxBitmapSize(viewHolder.avatarView.getLayoutParams().width);
			viewHolder.avatarView.setDefaultDrawable(R.mipmap.h);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.fa);
			convertView.setTag(viewHolder);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (childListener != null) {
					childListener.onChildClick(groupPosition, childPosition, isLastChild);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (childListener != null) {
					childListener.onChildLongClick(groupPosition, childPosition, isLastChild);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		BaseContact contactInfo = getChild(groupPosition, childPosition);
		if (contactInfo != null) {
			viewHolder.nameView.setText(contactInfo.gainName());
			viewHolder.avatarView.setCircleAvatarImageUrls(contactInfo.gainAvatar());
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the group's friend list. A null list, an out-of-range position or
		// any exception gives 0.
		try {
			if (groups != null && groupPosition < groups.size()) {
				return ((FriendGroup) groups.get(groupPosition)).gainFriends().size();
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null && groupPosition < groups.size()) {
			return groups.get(groupPosition);
		} else
			return null;
	}

	@Override
	public int getGroupCount() {
		if (groups != null) {
			return groups.size();
		} else
			return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflateGroupView();
		}
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (groupListener != null) {
					groupListener.onGroupLongClick(groupPosition, isExpanded);
				}
				return true;
			}
		});
		// The toggle follows the adapter's own map, where an unseen group reads as 0, collapsed. A
		// stored value other than 0 or 1 makes the click do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 = collapsed, 1 = expanded
				if (getExpandedState(groupPosition) == 0) {
					setExpandedState(groupPosition, 1);
					listView.expandGroup(groupPosition);
				} else if (getExpandedState(groupPosition) == 1) {
					setExpandedState(groupPosition, 0);
					listView.collapseGroup(groupPosition);
				}

			}
		});
		TextView groupNameView = (TextView) convertView.findViewById(R.id.ba);
		ImageView indicatorView = (ImageView) convertView.findViewById(R.id.aa);
		indicatorView.setImageResource(isExpanded ? R.drawable.L : R.drawable.M);
		// Unlike getGroup, this cast does not check groups for null or the position for range.
		FriendGroup group = (FriendGroup) groups.get(groupPosition);
		groupNameView.setText(group.getGroupName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A missing entry, or one that is not an Integer, reads as 0, collapsed.
	 */
	@Override
	public int getExpandedState(int groupPosition) {
		try {
			if (expandedStates.containsKey(groupPosition)) {
				return (Integer) expandedStates.get(groupPosition);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 2 for a group's last child, 0 for the header (childPosition -1) of a collapsed group, 1
	 * otherwise. For example, with 3 children, childPosition 2 gives 2. In an empty group the
	 * count minus 1 is -1, so its header always gets 2.
	 */
	@Override
	public int getPinnedHeaderType(int groupPosition, int childPosition) {
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void setExpandedState(int groupPosition, int state) {
		expandedStates.put(groupPosition, state);
	}

	/**
	 * Only the group name is written; childPosition and alpha do not change the header.
	 */
	@Override
	public void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha) {
		FriendGroup groupData = (FriendGroup) groups.get(groupPosition);
		String groupName = groupData.getGroupName();
		((TextView) header.findViewById(R.id.ba)).setText(groupName);
	}

	public void setChildListener(ChildClickListener childListener) {
		this.childListener = childListener;
	}

	public void setGroupListener(GroupLongClickListener groupListener) {
		this.groupListener = groupListener;
	}

	private View inflateGroupView() {
		return inflater.inflate(R.layout.G2, null);
	}

	public void collapseAll() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			setExpandedState(i, 0);
			listView.collapseGroup(i);
		}
	}

	public interface ChildClickListener {
		public void onChildClick(int groupPosition, int childPosition, boolean isChildLast);

		public void onChildLongClick(int groupPosition, int childPosition, boolean isChildLast);
	}

	public interface GroupLongClickListener {
		public void onGroupLongClick(int groupPosition, boolean isExpanded);
	}

	public List getGroups() {
		return groups;
	}

}
