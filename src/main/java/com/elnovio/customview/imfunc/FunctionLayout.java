/*
 * Paged grid of function buttons. Icon and label resource ids are split into pages of pageSize
 * cells, each page becomes a GridView backed by FunctionAdapter, and the pages go to a ViewPager
 * whose page changes move the PageControl position. Tapping a filled cell reports its icon
 * resource id to the FunctionListener. The id lists are static, so setData on one instance changes
 * what every instance builds next. Pages are built at construction and again on each setData call,
 * and updateHeight then sizes the pager and spreads the grid rows.
 */
package com.elnovio.customview.imfunc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.customview.PageControl;
import com.elnovio.lover.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import pager.PagerItemAdapter;

import app.util.StringUtils;
import util.UiUtils;

public class FunctionLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout container;
    private Context context;
    private LinearLayout indicatorLayout;
    private List pageViews;
    private PageControl pageControl;
    private PagerItemAdapter pagerAdapter;
    private FunctionListener listener;
    /**
     * Replaced during construction by buildPages with the size of the icon list.
     */
    private int itemCount = 13;
    /**
     * Cells per page; after padding, every page list holds exactly this many entries.
     */
    private int pageSize = 8;
    private ViewPager viewPager;

    /**
     * Static and shared by all instances, and both are indexed by the same position, so textResIds
     * must be at least as long as iconResIds.
     */
    private static List iconResIds = new ArrayList();
    private static List textResIds = new ArrayList();

    public static class FunctionItem {
        int iconResId;
        String text;

        FunctionItem(int iconResId, String text) {
            this.iconResId = iconResId;
            this.text = text;
        }
    }

    public interface FunctionListener {
        void onItemSelected(int iconResId);
    }

    public FunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private View createPage(Context context, List items) {
        View view = View.inflate(context, R.layout.o2, null);
        GridView gridView = (GridView) view.findViewById(R.id.T7);
        gridView.setAdapter(new FunctionAdapter(context, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // position indexes the same list the adapter shows, including null padding, so
                // taps on empty cells report nothing.
                FunctionItem item = (FunctionItem) items.get(position);
                if (item != null && listener != null) {
                    listener.onItemSelected(item.iconResId);
                }
            }
        });
        return view;
    }

    private void init(Context context) {
        this.container = (LinearLayout) View.inflate(context, R.layout.p2, this);
        // hasTransparentBackground returns true here, so the color is applied only when it is
        // overridden to return false.
        if (!this.hasTransparentBackground()) {
            this.container.setBackgroundColor(this.getResources().getColor(R.color.L));
        }
        this.viewPager = (ViewPager) this.findViewById(R.id.w7);
        this.pageControl = (PageControl) this.findViewById(R.id.u7);
        this.indicatorLayout = (LinearLayout) this.findViewById(R.id.v7);
        this.pagerAdapter = new PagerItemAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                FunctionLayout.this.pageControl.setCurrentPosition(position);
            }
        });
        // Builds from whatever the static lists hold at that moment; with empty lists this yields
        // zero pages.
        this.buildPages(context);
        this.clearIndicators(context);
    }

    private void clearIndicators(Context context) {
        this.indicatorLayout.removeAllViews();
    }

    private void buildPages(Context context) {
        int itemCount = iconResIds.size();
        this.itemCount = itemCount;
        // Rounds up so a partial last page still gets a page: 13 items with pageSize 8 gives
        // ceil(1.625) = 2 pages.
        int pages = (int) Math.ceil((double) itemCount / (double) this.pageSize);
        this.pageControl.setMaxCount(pages);
        List pageList = new ArrayList();
        for (int i = 0; i < pages; i++) {
            List pageItems = new ArrayList();
            int start = i * this.pageSize;
            // Clamped to the item count, so with 13 items the second page covers indices 8 to 12.
            int end = Math.min(start + this.pageSize, this.itemCount);
            for (int j = start; j < end; j++) {
                pageItems.add(new FunctionItem(((Integer) iconResIds.get(j)).intValue(), this.getContext().getString(((Integer) textResIds.get(j)).intValue())));
            }
            int actualItemCount = end - start;
            // Pad the last page with empty cells
            if (actualItemCount < this.pageSize) {
                // For that page, 5 real items leave 3 null cells, which FunctionAdapter draws
                // invisible.
                int remaining = this.pageSize - actualItemCount;
                for (int k = 0; k < remaining; k++) {
                    pageItems.add(null);
                }
            }
            pageList.add(pageItems);
        }

        this.pageViews = new ArrayList();
        for (int i = 0; i < pages; i++) {
            View pageView = this.createPage(context, (List) pageList.get(i));
            this.pageViews.add(pageView);
        }
        // Each call creates fresh GridViews and passes the whole new page list to the pager
        // adapter.
        this.pagerAdapter.setItems(this.pageViews);
    }

    public boolean hasTransparentBackground() {
        return true;
    }

    public void onClick(View v) {
    }

    public void setData(List iconResIds, List textResIds) {
        // Replaces the shared lists for every instance before rebuilding this one's pages.
        FunctionLayout.iconResIds = iconResIds;
        FunctionLayout.textResIds = textResIds;
        this.itemCount = iconResIds.size();
        this.buildPages(this.context);
        this.clearIndicators(this.context);
    }

    public void setFunctionListener(FunctionListener l) {
        this.listener = l;
    }

    public void updateHeight(int height) {
        // Non-positive heights are ignored, so the pager keeps its current layout.
        if (height <= 0) {
            return;
        }

        ViewGroup.MarginLayoutParams vpParams = (ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams();
        // The pager gets the given height minus 50dp.
        int vpHeight = height - UiUtils.dpToPx(50);
        vpParams.height = vpHeight;
        this.viewPager.setLayoutParams(vpParams);

        int padding = UiUtils.dpToPx(70);
        int spacingMin = UiUtils.dpToPx(20);
        // Splits what remains after 70dp of padding at top and bottom and a 20dp minimum into
        // three gaps; in pixels, a 500px pager with padding 140 and minimum 40 gives (500 - 280 -
        // 40) / 3 = 60.
        int spacing = (vpHeight - padding * 2 - spacingMin) / 3;
        if (StringUtils.isNotEmptyCollection(this.pageViews)) {
            for (Object object : this.pageViews) {
                View view = (View) object;
                // Only page roots that are GridViews get the spacing; any other root is logged and
                // left unchanged.
                if (view instanceof GridView) {
                    GridView gridView = (GridView) view;
                    gridView.setVerticalSpacing(spacing);
                } else {
                    Logger.log("dev.....updateHeight view type error: " + view);
                }
            }
        }
        // The same spacing becomes the pager's top padding, and it is applied even when there are
        // no pages.
        this.viewPager.setPadding(0, spacing, 0, 0);
    }
}
