/*
 * FragmentPagerAdapter that serves its own copy of the given fragments, with the page count taken
 * from the titles array.
 */
package com.elnovio.basic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/*
*
* 用于viewPager加载Fragment的adapter
* */
public class TabPagerAdapter extends FragmentPagerAdapter {
    //页面Fragment列表
   private List fragments = new ArrayList();
    //每个tab的标题
    private String[] titles;

    /**
     * Copies fragmentList, so later changes to the caller's list are not seen; titles is kept by
     * reference.
     */
    public TabPagerAdapter(List fragmentList, FragmentManager fm, String[] titles) {
        super(fm);
        fragments.clear();
        fragments.addAll(fragmentList);
        //每个tab的标题通过外界传入
        this.titles = titles;

    }

    /*容器长度,决定了viewpager加载几页*/
    @Override
    public int getCount() {
        // The page count follows titles, not the fragment list. If there are more titles than
        // fragments, getItem throws for the extra positions.
        return titles == null ? 0 :  titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null :  (Fragment) fragments.get(position);
    }

//    获取tab标题
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
