/*
 * Menu screen that opens either the blocked-anchor list or the blocked-user list. Both openers
 * take a View to match Android's click-handler signature, and each starts a new activity.
 */
package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

public class BlackListChooseActivity extends BasicActivity {

    public void blackAnchor(View v) {
        startActivity(new Intent(this, BlackAnchorListActivity.class));
    }

    public void blackUser(View v) {
        startActivity(new Intent(this, BlackUserListActivity.class));
    }

    @Override
    protected int myLayoutId() {
        return R.layout.j;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.c0);
    }
}
