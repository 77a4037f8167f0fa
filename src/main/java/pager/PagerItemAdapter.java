/*
 * Pages a ViewPager through a list of ready-made views. Each item is itself the page object, added
 * to the pager when instantiated and removed when destroyed.
 */
package pager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PagerItemAdapter extends PagerAdapter {
    private List items;

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) items.get(position));
    }

    @Override
    public int getCount() {
        // Before setItems is called the list is null, so the pager sees zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) items.get(position));
        return items.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
