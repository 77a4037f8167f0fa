/*
 * Shows a tabbed member picker with one MemberListFragment per source enabled by the boolean
 * extras needConversation, needContact, needGroup and needRoom. Tabs always appear in that order
 * and the fragments get the type codes 0 to 3. The title-bar confirm collects the checked ids from
 * every MemberListFragment in the fragment manager. It returns them with result code 13 under keys
 * "data_" plus the member type.
 */
package com.elnovio.im.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.TabPagerAdapter;
import com.elnovio.customview.ViewPagerTab;
import com.elnovio.lover.R;

import member.MemberListFragment;

import java.util.ArrayList;

public class ImChooseMemActivity extends BasicActivity {

    private ViewPagerTab tabBar;
    private ViewPager viewPager;

    private MemberListFragment conversationFragment;
    private MemberListFragment contactFragment;
    private MemberListFragment groupFragment;
    private MemberListFragment roomFragment;
    private TabPagerAdapter pagerAdapter;
    private ArrayList fragments = new ArrayList();

    /**
     * All four flags default to false when the extra is absent.
     */
    private boolean showConversation = false;
    private boolean showContact = false;
    private boolean showGroup = false;
    private boolean showRoom = false;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_im_choose_mem;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.im_choose_mem_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showConversation = getIntent().getBooleanExtra("needConversation", false);
        showContact = getIntent().getBooleanExtra("needContact", false);
        showGroup = getIntent().getBooleanExtra("needGroup", false);
        showRoom = getIntent().getBooleanExtra("needRoom", false);

        // Counts the enabled sources, e.g. needContact and needRoom only gives 2 tabs: friends
        // with type 1, then room with type 3.
        int count = 0;
        if (showConversation) {
            count++;
        }
        if (showContact) {
            count++;
        }
        if (showGroup) {
            count++;
        }
        if (showRoom) {
            count++;
        }

        // With no enabled source the screen closes at once and sets no result. One or
        // more sources build the tabs below.
        if (count == 0) {
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabBar = (ViewPagerTab) findViewById(R.id.view_pager_tab);
        ArrayList<String> titles = new ArrayList<String>();
        // The array is sized to count, so toArray fills it directly with the tab titles in the
        // order they were added.
        String[] array = new String[count];

        if (showConversation) {
            conversationFragment = new MemberListFragment(0);
            fragments.add(conversationFragment);
            titles.add("会话");
        }
        if (showContact) {
            contactFragment = new MemberListFragment(1);
            fragments.add(contactFragment);
            titles.add("好友");
        }
        if (showGroup) {
            groupFragment = new MemberListFragment(2);
            fragments.add(groupFragment);
            titles.add("群");
        }
        if (showRoom) {
            roomFragment = new MemberListFragment(3);
            fragments.add(roomFragment);
            titles.add("飞聊");
        }

        pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager(), titles.toArray(array));
        viewPager.setAdapter(pagerAdapter);
        // Asks the pager to keep every other page alive, e.g. 4 tabs gives limit 3. The confirm
        // handler relies on this, since it reads the fragments from the fragment manager.
        viewPager.setOffscreenPageLimit(count - 1);
        viewPager.setCurrentItem(0);
        tabBar.setViewPager(viewPager);
    }

    @Override
    protected void onTitleBarMenuClicked(int id) {
        Bundle retData = new Bundle();
        // Iterates the fragment manager's fragments, not the fields above, and skips any fragment
        // that is not a MemberListFragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments()){
            if (!(fragment instanceof MemberListFragment)) {
                continue;
            }
            MemberListFragment memberListFragment = (MemberListFragment)fragment;
            Long[] checkedMembers = memberListFragment.getCheckedIds();
            // Unboxes Long[] into long[] for putLongArray; a null element would throw
            // NullPointerException.
            long[] checkedItems = new long[checkedMembers.length];
            for (int i = 0; i < checkedItems.length; i ++){
                checkedItems[i] = checkedMembers[i];
            }
            // The key depends on getMemberType, e.g. a value of 1 gives the key "data_1".
            retData.putLongArray("data_" + memberListFragment.getMemberType(), checkedItems);
        }
        Intent intent = new Intent();
        intent.putExtras(retData);
        // The result is set even when nothing is checked, in which case each array is empty.
        setResult(13, intent);
        finish();
    }

}
