/*
 * Feeds a list view with the tags of one group, picked from a list of tag groups, and passes taps
 * on tags to a listener. selectGroup picks the group and refreshes the view. getCount and getItem
 * read only that group, and return 0 or an empty string when the groups, the group or the position
 * are missing. getView hides any row whose text is empty, and taps on tags in the disabled list
 * are not passed on.
 */
package com.elnovio.setting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;

import java.util.ArrayList;

public class TagListAdapter extends BaseAdapter {
    /**
     * Each element is read as a list of tag strings, and a null group counts as zero tags.
     */
    private ArrayList tagGroups;
    private int selectedGroup = 0;
    /**
     * Starts as an empty list and is replaced only by a non-empty list given to the constructor,
     * so it is not null after construction.
     */
    private ArrayList disabledTags = new ArrayList();
    private OnTagSelectedListener listener;

    public TagListAdapter(ArrayList tagGroups, ArrayList disabledTags) {
        this.tagGroups = tagGroups;
        if (disabledTags != null && !disabledTags.isEmpty()) {
            this.disabledTags = disabledTags;
        }
    }

    /**
     * Any index at or above the group count is ignored and keeps the current selection, as is
     * every index when the groups are null. Example: with 3 groups, selectGroup(3) does nothing,
     * while selectGroup(2) switches the group and redraws.
     */
    public void selectGroup(int group) {
        ArrayList<ArrayList<String>> groups = this.tagGroups;
        if (groups != null && group < groups.size()) {
            this.selectedGroup = group;
            notifyDataSetChanged();
        }
    }

    public interface OnTagSelectedListener {
        void onTagSelected(String str);
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.listener = onTagSelectedListener;
    }

    public int getCount() {
        ArrayList<ArrayList<String>> groups = this.tagGroups;
        if (groups != null && this.selectedGroup < groups.size()) {
            ArrayList tags = (ArrayList) this.tagGroups.get(this.selectedGroup);
            if (tags != null) {
                return tags.size();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns an empty string, not null, for a position past the end of the selected group, such
     * as position 4 in a group of 3 tags, and getView then hides that row.
     */
    public String getItem(int position) {
        ArrayList<ArrayList<String>> groups = this.tagGroups;
        if (groups != null && this.selectedGroup < groups.size()) {
            ArrayList tags = (ArrayList) this.tagGroups.get(this.selectedGroup);
            if (tags != null && position < tags.size()) {
                return (String) tags.get(position);
            }
            return "";
        }
        return "";
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TagListAdapter.ViewHolder holder;
        // Rows are recycled: a row is inflated only when no convertView is given, and its
        // ViewHolder is stored as the view's tag so that reuse skips the lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.X4, parent, false);
            holder = new TagListAdapter.ViewHolder();
            holder.label = convertView.findViewById(R.id.Mq);
            convertView.setTag(holder);
        } else {
            holder = (TagListAdapter.ViewHolder) convertView.getTag();
        }
        final String item = getItem(position);
        if (TextUtils.isEmpty(item)) {
            holder.label.setVisibility(View.GONE);
            return convertView;
        } else {
            holder.label.setText(item);
            // Visibility is set back to visible here because a recycled row may have been hidden
            // for an empty item.
            holder.label.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so that a tap reports this position's item, not
            // the item a recycled row showed before.
            holder.label.setOnClickListener(new OnNoMultiClickListener() {
                public void onNoMultiClick(View view) {
                    // Disabled tags are not reported to the listener
                    if ((disabledTags == null || disabledTags.isEmpty() || !disabledTags.contains(item)) && listener != null) {
                        listener.onTagSelected(item);
                    }
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView label;

        private ViewHolder() {
        }
    }
}
