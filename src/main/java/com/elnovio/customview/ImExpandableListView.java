package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The friend groups list. Its adapter (HeaderAdapter) keeps each group's expanded state and can
 * dress the pinned group header.
 */
public class ImExpandableListView extends ExpandableListView {

    public interface HeaderAdapter {
        int getExpandedState(int groupPosition);

        void setExpandedState(int groupPosition, int state);

        int getPinnedHeaderType(int groupPosition, int childPosition);

        void configurePinnedHeader(android.view.View header, int groupPosition, int childPosition, int alpha);
    }

    public ImExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGroupExpandListener(group -> {
            if (getExpandableListAdapter() instanceof HeaderAdapter) {
                ((HeaderAdapter) getExpandableListAdapter()).setExpandedState(group, 1);
            }
        });
        setOnGroupCollapseListener(group -> {
            if (getExpandableListAdapter() instanceof HeaderAdapter) {
                ((HeaderAdapter) getExpandableListAdapter()).setExpandedState(group, 0);
            }
        });
    }
}
