/*
 * Hosts two tabs in a ViewPager, ongoing transfers first and history second, and moves tasks
 * between them as TransferManager reports state changes. The listeners are added in onResume and
 * removed in onPause, so changes reported while paused never reach these adapters. The title-bar
 * text menu depends on the current page: only the history page offers clearing. After
 * confirmation, clearing wipes the stored history and empties the history adapter.
 */
package com.elnovio.tasklist;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.lover.R;
import com.elnovio.tasklist.model.Meta;

import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;
import app.util.PrefsStore;

public class TransferListActivity extends BasicActivity {
    private OngoingFragment ongoingFragment;
    private HistoryFragment historyFragment;
    private TabPagerAdapter pagerAdapter;
    private ViewPagerTab tabs;
    private ViewPager viewPager;
    private TransferManager.TransferListener ongoingListener;
    private TransferManager.TransferListener historyListener;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_transfer_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.transfer_list_title);
        tabs = findViewById(R.id.transfer_list_tabs);
        viewPager = findViewById(R.id.transfer_list_pager);
        List<Fragment> fragmentList = new ArrayList<>();
        ongoingFragment = new OngoingFragment();
        historyFragment = new HistoryFragment();
        fragmentList.add(ongoingFragment);
        fragmentList.add(historyFragment);
        // The fragment order must match the order of titles in transfer_list_tab_titles.
        // myTitleBarTextMenu treats index 0 as the ongoing tab.
        pagerAdapter = new TabPagerAdapter(fragmentList, getSupportFragmentManager(), getResources().getStringArray(R.array.transfer_list_tab_titles));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // myTitleBarTextMenu's result depends on the current page, so the menu is
                // refreshed on every page switch.
                updateToolbarMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setViewPager(viewPager);

        // Tasks in state 3 or 4 move from the ongoing list to the history list
        ongoingListener = new TransferManager.TransferListener() {
            @Override
            public void onTransferChanged(final Meta meta) {
                // State 1 adds the task at the top of the ongoing list, and state 2 replaces its
                // row by uuid. Other unlisted states are ignored. Each adapter is null until its
                // fragment's onCreate has run, hence the checks.
                switch (meta.getState()) {
                    case 1:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.prependItem(meta);
                        break;
                    case 2:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.updateItem(meta);
                        break;
                    case 3:
                    case 4:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.removeItem(meta);
                        if (historyFragment.adapter != null)
                            historyFragment.adapter.prependItem(meta);
                        break;
                }
            }
        };

        // Handles every state exactly as ongoingListener does. It differs only in being registered
        // as the manager's history listener.
        historyListener = new TransferManager.TransferListener() {
            @Override
            public void onTransferChanged(final Meta meta) {
                switch (meta.getState()) {
                    case 1:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.prependItem(meta);
                        break;
                    case 2:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.updateItem(meta);
                        break;
                    case 3:
                    case 4:
                        if (ongoingFragment.adapter != null)
                            ongoingFragment.adapter.removeItem(meta);
                        if (historyFragment.adapter != null)
                            historyFragment.adapter.prependItem(meta);
                        break;
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the adds in onResume, so each resume registers the listeners once. While
        // paused, the manager no longer holds these listeners, which reference the fragments.
        TransferManager.getInstance().removeOngoingListener(ongoingListener);
        TransferManager.getInstance().removeHistoryListener(historyListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TransferManager.getInstance().addOngoingListener(ongoingListener);
        TransferManager.getInstance().addHistoryListener(historyListener);
    }

    @Override
    protected int myTitleBarTextMenu() {
        // The menu can be queried before onCreate assigns viewPager. Returning 0 means no text
        // menu.
        if (viewPager == null) {
            return 0;
        }

        int index = viewPager.getCurrentItem();
        if (index == 0) {
            return 0;
        }

        // Every page other than index 0, which here is only the history page, offers
        // clear-history.
        return R.string.clear_history;
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        super.onTitleBarMenuClicked(menuId);

        // menuId is not inspected, so any title-bar menu click opens this confirmation.
        DialogHelper.showOptionalCancelDialog(this, R.string.clear_history_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored history is blanked first, so the next HistoryFragment.onCreate finds
                // an empty string and starts empty. The visible rows are cleared after that.
                PrefsStore.putString("upload_history", "");
                historyFragment.adapter.clearItems();
            }
        }, true);
    }
}
