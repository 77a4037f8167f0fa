package com.elnovio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The clip collector's pager. Its pages are scrolling lists and grids, so a swipe belongs to the
 * page: the pager turns through its tabs only.
 */
public class VideoSelectViewPager extends ViewPager {

    public VideoSelectViewPager(Context context) {
        super(context);
    }

    public VideoSelectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
