package com.elnovio.customview.swipemenulistview;

import android.widget.BaseAdapter;

import swipemenu.SwipeMenu;

/**
 * An adapter of a SwipeMenuListView: besides its rows it fills each row's swipe menu and says
 * which rows can be swiped.
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {

    public abstract void createMenu(SwipeMenu menu, int position);

    public int getItemType(int position) {
        return 0;
    }

    public boolean canSwipe(int position) {
        return true;
    }
}
