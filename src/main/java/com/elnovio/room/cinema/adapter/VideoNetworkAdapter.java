/*
 * Shows favourite URL entries in a list, numbered from 1 and sorted newest first by time.
 * setFavorites copies the given list into the adapter's own list, sorts it and refreshes the view.
 * A tap passes the item to the listener. A long press opens an action sheet whose option ids and
 * pressed position are kept in one reusable ListMenu. When an option is picked, handleMenuAction
 * reads that position back: id 2 removes the entry, re-sorts it, tells the listener and refreshes,
 * and any other id copies its URL to the clipboard.
 */
package com.elnovio.room.cinema.adapter;

import com.elnovio.lover.R;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovio.room.model.UrlFavorModel;

import app.dialog.ListMenu;
import sheet.ActionSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.ToastUtils;

public class VideoNetworkAdapter extends BaseAdapter {

    public interface ItemActionListener {
        public void onItemClick(UrlFavorModel item);

        public void onItemRemove(UrlFavorModel item);
    }

    /**
     * The adapter's own copy of the data, filled by setFavorites; until then it is null and
     * getCount returns 0.
     */
    private List favorites;
    private ListView listView;
    private ListMenu popupMenu;
    /**
     * Held weakly so the adapter does not keep the Activity alive; each use casts get() to
     * Activity.
     */
    private WeakReference activityRef;
    private ActionSheet actionDialog;
    private ItemActionListener itemListener;

    public VideoNetworkAdapter(Activity activity, ListView d2) {
        this.activityRef = new WeakReference(activity);
        listView = d2;
    }

    private void handleMenuAction(int selectedIndex) {
        // The menu's id holds the pressed list position; a negative id is ignored.
        if (popupMenu != null && popupMenu.getId() >= 0) {
            ArrayList ids = popupMenu.getItems();
            // selectedIndex is the row tapped in the sheet and matches ids by order, so row 0
            // gives id 2 and row 1 gives id 1.
            if (ids != null && selectedIndex < ids.size()) {
                int menuId = ((Integer) ids.get(selectedIndex)).intValue();
                // Any id other than 2 copies the URL; showItemMenu only adds ids 1 and 2.
                if (menuId != 2) {
                    try {
                        UrlFavorModel fav = getItem(popupMenu.getId());
                        ClipboardManager cmb = (ClipboardManager) ((Activity) activityRef.get()).getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the URL on the clipboard as plain text with an empty label; any
                        // failure shows a different toast.
                        cmb.setPrimaryClip(ClipData.newPlainText("", fav.getUrl()));
                        ToastUtils.showRes(R.string.r5);
                    } catch (Exception exe) {
                        ToastUtils.showRes(R.string.q5);
                    }
                } else {
                    try {
                        UrlFavorModel fav = getItem(popupMenu.getId());
                        if (favorites != null) {
                            // List.remove(Object) removes the first entry equal to the chosen
                            // item.
                            favorites.remove(fav);
                        }
                        //更新排序
                        sortFavorites();
                        // The listener is told only after removal and re-sorting, and then the
                        // view is refreshed.
                        if (itemListener != null) {
                            itemListener.onItemRemove(fav);
                        }
                        notifyDataSetChanged();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }
    }

    private void showItemMenu(int position) {
        // The menu and its click delegate are created once and reused; each long press only
        // updates the id and the items.
        if (popupMenu == null) {
            popupMenu = new ListMenu();
            popupMenu.setDelegate(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tapped view's tag holds its row index within the sheet.
                    int selectedIndex = ((Integer) v.getTag()).intValue();
                    handleMenuAction(selectedIndex);
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                }

            });
        }
        // Stores the pressed position for handleMenuAction to read after the user picks an option.
        popupMenu.setId(position);
        if (actionDialog == null) {
            actionDialog = new ActionSheet();
        }
        ArrayList titles = new ArrayList();
        ArrayList ids = new ArrayList();
        // Titles and ids are added in pairs so index i of each list matches: the first row has id
        // 2 (remove) and the second has id 1 (copy).
        titles.add(((Activity) activityRef.get()).getString(R.string.A5));
        ids.add(Integer.valueOf(2));
        titles.add(((Activity) activityRef.get()).getString(R.string.le));
        ids.add(Integer.valueOf(1));
        popupMenu.setItems(ids);
        String[] itemTitle = (String[]) titles.toArray(new String[titles.size()]);
        actionDialog.show(itemTitle, (Activity) activityRef.get(), listView, popupMenu);
    }

    public UrlFavorModel getItem(int position) {
        // A null or empty list gives null, and getView then skips binding for that row.
        if (favorites != null && favorites.size() > 0) {
            return (UrlFavorModel) favorites.get(position);
        }
        return null;
    }

    public void setFavorites(List dt) {
        // The list is created once and then cleared and refilled, so null or empty input leaves it
        // empty.
        if (favorites == null) {
            favorites = new ArrayList();
        }
        favorites.clear();
        if (dt != null && dt.size() > 0) {
            favorites.addAll(dt);
        }
        //排序
        sortFavorites();
        notifyDataSetChanged();
    }

    public int getCount() {
        if (favorites != null) {
            return favorites.size();
        }
        return 0;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none is recycled; the holder in the tag caches the three
        // child views.
        if (convertView == null) {
            convertView = View.inflate((Context) activityRef.get(), R.layout.l5, null);
            ItemViewHolder holder = new ItemViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.du);
            holder.indexView = ((TextView) convertView.findViewById(R.id.cu));
            holder.nameView = ((TextView) convertView.findViewById(R.id.eu));
            convertView.setTag(holder);
        }
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        final UrlFavorModel item = getItem(position);
        if (item != null) {
            // The number shown is 1-based, so position 0 displays "1".
            holder.indexView.setText("" + (position + 1));
            holder.nameView.setText(item.getName());
            // Both listeners are replaced on every bind so a recycled row acts on its current item
            // and position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(item);
                    }
                }

            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    showItemMenu(position);
                    return true;
                }

            });
        }
        return convertView;
    }

    private class ItemViewHolder {
        RelativeLayout itemLayout;
        TextView indexView;
        TextView nameView;
    }

    public void setItemListener(ItemActionListener listener) {
        itemListener = listener;
    }

    /**
     * 按时间倒序排列，最新的排在前面
     */
    public void sortFavorites() {
        // A list with fewer than two entries needs no sort.
        if (favorites != null && favorites.size() > 1) {
            Collections.sort(favorites, new Comparator() {
                private int compareByTime(UrlFavorModel first, UrlFavorModel second) {
                    // A larger time sorts first: times 5 and 9 put 9 ahead. Equal times return 0,
                    // and since Collections.sort is stable, such entries keep their order.
                    if (second.getTime() == first.getTime()) {
                        return 0;
                    }
                    if (second.getTime() > first.getTime()) {
                        return 1;
                    }
                    return -1;
                }

                public int compare(Object oFirst, Object oSecond) {
                    return compareByTime((UrlFavorModel) oFirst, (UrlFavorModel) oSecond);
                }

            });
        }
    }

}
