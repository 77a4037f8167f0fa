/*
 * Hosts a search screen whose search box, run by the base activity, feeds each query into an
 * embedded AddFriendFragment, and forwards one kind of returned result to that fragment's
 * addFriendToGroup. The fragment is created and attached in onCreate, so it exists before any
 * search or result reaches it.
 */
package com.elnovio.im.activity;

import app.friendlist.AddFriendFragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import util.UiUtils;

public class ImAddFriendAndTroopActivity extends BasicActivity {
    private AddFriendFragment searchFragment;

    @Override
    protected void doSearch(int type, String content) {
        super.doSearch(type, content);
        // The base class handles the search first, then the raw content goes to the fragment.
        searchFragment.search(content);
    }

    @Override
    protected boolean isSearchType() {
        return true;
    }

    @Override
    protected int editTextHint() {
        return R.string.E9;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.B;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 99 with result 100 and non-null data is acted on; all other results fall
        // through.
        if (requestCode==99 && resultCode==100 && data!=null) {
            // A missing type extra defaults to 1, so the group branch runs unless another type is
            // sent.
            int arg = data.getIntExtra("type", 1);
            if (arg==1) {
                long groupId = data.getLongExtra("groupId", 0);
                // A missing groupId reads as 0, which this check skips, as it does any negative
                // value.
                if (groupId>0) searchFragment.addFriendToGroup(groupId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchFragment = new AddFriendFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.Oa, searchFragment);
        ft.show(searchFragment);
        ft.commit();
        // Bring up the keyboard on the search field shortly after the screen opens
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showSoftKeyboard(getSearchEditText());
            }
        }, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
