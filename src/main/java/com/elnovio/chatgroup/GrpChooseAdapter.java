/*
 * Backs a list view of Troop objects, each row showing the troop's name and a circular avatar. New
 * data arrives through updateTroops, which replaces the list contents on the UI thread and then
 * tells the view to redraw. getCount, getItem, getItemId and getView all read that same list.
 */
package com.elnovio.chatgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovio.customview.WebImageView;
import com.elnovio.im.table.Troop;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import util.UiUtils;

public class GrpChooseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list of Troop items; in this class it changes only inside updateTroops' UI-thread
     * runnable.
     */
    private List troops;

    public GrpChooseAdapter(Context context) {
        this.troops = new ArrayList();
        this.context = context;
    }

    class ViewHolder {
        public WebImageView avatar;
        public TextView nameView;
    }

    /**
     * The caller's list is copied into troops when the runnable runs, not at the call, so changes
     * the caller makes before then still show up. Clearing first means an empty list empties the
     * view.
     */
    public void updateTroops(final List list) {
        UiUtils.runOnUiThread(new Runnable() {
            public void run() {
                troops.clear();
                troops.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    public int getCount() {
        return this.troops.size();
    }

    public Object getItem(int i) {
        return this.troops.get(i);
    }

    public long getItemId(int i) {
        // The cast requires every element to be a Troop.
        Troop troop = (Troop) this.troops.get(i);
        return troop.gainId();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        GrpChooseAdapter.ViewHolder viewHolder;
        // Rows are inflated once and then recycled; the holder stored as the tag saves repeated
        // findViewById calls.
        if (view == null) {
            view = View.inflate(this.context, R.layout.grp_choose_item, null);
            viewHolder = new GrpChooseAdapter.ViewHolder();

            viewHolder.avatar = (WebImageView) view.findViewById(R.id.grp_avatar);
            // Caps the decoded avatar bitmap at the width taken from the avatar's layout
            // parameters.
            viewHolder.avatar.setMaxBitmapSize(viewHolder.avatar.getLayoutParams().width);
            viewHolder.avatar.setDefaultDrawable(R.mipmap.default_avatar);

            viewHolder.nameView = (TextView) view.findViewById(R.id.grp_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GrpChooseAdapter.ViewHolder) view.getTag();
        }

        Troop troop = (Troop) this.troops.get(i);
        if (troop != null) {
            viewHolder.nameView.setText(troop.gainName());
            viewHolder.avatar.setCircleAvatarImageUrls(troop.gainAvatar());
        }

        return view;
    }
}
