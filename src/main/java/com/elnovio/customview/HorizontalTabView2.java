package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row of the tool kit: a HorizontalTabView whose titles are set with setTitles.
 */
public class HorizontalTabView2 extends HorizontalTabView {

    public interface OnTabSelectListener extends HorizontalTabView.OnTabSelectListener {
    }

    public HorizontalTabView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitles(java.util.List titles, int index, boolean notify) {
        setTabs(titles, index, notify);
    }
}
