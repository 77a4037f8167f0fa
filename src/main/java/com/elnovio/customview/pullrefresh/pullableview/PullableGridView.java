package com.elnovio.customview.pullrefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid a PullToRefreshLayout holds (the layout reads its first and last visible rows).
 */
public class PullableGridView extends GridView {

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
