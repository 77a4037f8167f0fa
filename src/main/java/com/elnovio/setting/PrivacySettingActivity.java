/*
 * Menu screen with three rows that share this activity's onClick. The tapped row's id decides
 * whether BlackListChooseActivity, FansSettingActivity or TelephoneSettingActivity is started.
 */
package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

public class PrivacySettingActivity extends BasicActivity implements View.OnClickListener {

    @Override
    protected int myLayoutId() {
        return R.layout.Y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sf);
        initView();
    }


    private void initView() {
        findViewById(R.id.al).setOnClickListener(this);
        findViewById(R.id.ol).setOnClickListener(this);
        findViewById(R.id.yl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch starts the sub-screen without flags or extras, so this screen stays on the
        // back stack and pressing back returns here.
        if (v.getId() == R.id.al) {
            Intent intent = new Intent(this, BlackListChooseActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ol) {
            Intent intent = new Intent(this, FansSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.yl) {
            Intent intent = new Intent(this, TelephoneSettingActivity.class);
            startActivity(intent);
        }
    }
}
