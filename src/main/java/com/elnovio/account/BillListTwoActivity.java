/*
 * Shows two BillFragment pages, for bill types 2 and 3, in a swipeable pager with a tab bar above
 * it. Tab titles come from a string array, whose order must match the order the fragments are
 * added in.
 */
package com.elnovio.account;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.lover.R;

import java.util.ArrayList;

import billing.BillFragment;

public class BillListTwoActivity extends BasicActivity {
    private BillFragment bf1;
    private BillFragment bf2;
    private TabPagerAdapter pagerAdapter;
    private ViewPagerTab tabBar;
    private ViewPager viewPager;

    @Override
    protected int myLayoutId() {
        return R.layout.g;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.Q3);
        this.viewPager = (ViewPager) findViewById(R.id.U0);
        this.tabBar = (ViewPagerTab) findViewById(R.id.V0);
        ArrayList fragments = new ArrayList<>();
        this.bf1 = new BillFragment();
        this.bf1.setBillType(2);
        this.bf2 = new BillFragment();
        this.bf2.setBillType(3);
        fragments.add(this.bf1);
        fragments.add(this.bf2);
        this.pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager(), getResources().getStringArray(R.array.c));
        this.viewPager.setAdapter(this.pagerAdapter);
        // With only two pages, an offscreen limit of 1 keeps the neighbouring page, so both
        // fragments stay created while the user swipes.
        this.viewPager.setOffscreenPageLimit(1);
        // The tab bar is attached after the adapter is set, so it can read the pages and their
        // titles.
        this.tabBar.setViewPager(this.viewPager);
    }
}
