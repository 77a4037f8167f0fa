/*
 * Fills the El text view with the R.string.Bf format, using AppConfig.appName as its argument. Any
 * failure while finding the view or formatting is swallowed, and the layout's own text stays as it
 * is.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.elnovio.basic.AppConfig;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

public class SettingContactActivity extends BasicActivity {

    private TextView contactView;

    @Override
    protected int myLayoutId() {
        return R.layout.g0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Y4);
        try {
            contactView = (TextView) findViewById(R.id.El);
            String tip = String.format(getString(R.string.Bf), AppConfig.appName);
            contactView.setText(tip);
        } catch (Exception e) {
        }
    }
}
