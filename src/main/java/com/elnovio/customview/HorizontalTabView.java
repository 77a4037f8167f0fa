package com.elnovio.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text tabs that scrolls sideways; the chosen tab is highlighted and reported with its
 * position and view.
 */
public class HorizontalTabView extends HorizontalScrollView {

    public interface OnTabSelectListener {
        void onTabSelected(int position, TextView view);
    }

    private static final int SELECTED = 0xffff5a5f;
    private final LinearLayout row;
    private OnTabSelectListener listener;
    private int selected = -1;

    public HorizontalTabView(Context context) {
        this(context, null);
    }

    public HorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows one tab per name and selects the one at index, telling the listener when notify. */
    public void setTabs(List names, int index, boolean notify) {
        row.removeAllViews();
        selected = -1;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(String.valueOf(names.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position, true);
                }
            });
            row.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (index >= 0 && index < names.size()) {
            select(index, notify);
        }
    }

    private void select(int position, boolean notify) {
        selected = position;
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == position ? SELECTED : Color.DKGRAY);
        }
        TextView tab = (TextView) row.getChildAt(position);
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        if (notify && listener != null) {
            listener.onTabSelected(position, tab);
        }
    }
}
