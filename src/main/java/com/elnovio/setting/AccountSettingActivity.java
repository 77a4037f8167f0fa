package com.elnovio.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovio.basic.BasicActivity;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;
import com.elnovio.setting.login.ResetPwdActivity;

import util.UiUtils;

/**
 * The account: its telephone, changing the password and deleting the account.
 */
public class AccountSettingActivity extends BasicActivity {

    private TextView phoneText;

    private TextView row(LinearLayout root, CharSequence text) {
        TextView v = new TextView(this);
        v.setText(text);
        v.setTextSize(16);
        int pad = UiUtils.dpToPx(this, 16);
        v.setPadding(pad, pad, pad, pad);
        root.addView(v);
        return v;
    }

    @Override
    protected View myLayoutView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneText = row(root, "");
        row(root, getString(R.string.account_setting_password))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AccountSettingActivity.this, ResetPwdActivity.class));
                    }
                });
        row(root, getString(R.string.account_setting_delete))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(AccountSettingActivity.this, DeleteAccountActivity.class));
                    }
                });
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_setting_title);
        SocialContact user = SessionManager.getInstance().getCurrentUser();
        String phone = user == null ? "" : user.getTelephone();
        phoneText.setText(getString(R.string.account_setting_phone, phone == null ? "" : phone));
    }
}
