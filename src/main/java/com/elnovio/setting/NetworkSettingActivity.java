/*
 * Lets the user choose among three domain-replacement modes held by DomainReplacer, numbered 0, 1
 * and 2, each with a tappable row and a check box. initView reads the stored mode and checks its
 * box. onClick maps the tapped row or box to a mode, writes it back only when it differs from
 * selectedMode, and redraws the boxes.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.elnovio.basic.BasicActivity;
import com.elnovio.basic.DomainReplacer;
import com.elnovio.lover.R;

public class NetworkSettingActivity extends BasicActivity implements View.OnClickListener {

    private CheckBox mobileBox, wifiBox, autoBox;

    /**
     * Last mode read from or written to DomainReplacer; onClick compares against it so an
     * unchanged mode is not rewritten.
     */
    private int selectedMode;


    @Override
    protected int myLayoutId() {
        return R.layout.U;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sf);
        initView();
    }

    /**
     * All three boxes are cleared before one is checked, so only the chosen mode's box ends up
     * checked; a value other than 0, 1 or 2 leaves none checked.
     */
    private void selectMode(int mode) {
        autoBox.setChecked(false);
        wifiBox.setChecked(false);
        mobileBox.setChecked(false);
        if (mode == 0) {
            autoBox.setChecked(true);
        } else if (mode == 1) {
            wifiBox.setChecked(true);
        } else if (mode == 2) {
            mobileBox.setChecked(true);
        }
    }

    private void initView() {
        findViewById(R.id.Nf).setOnClickListener(this);
        findViewById(R.id.Pf).setOnClickListener(this);
        findViewById(R.id.Mf).setOnClickListener(this);
        autoBox = findViewById(R.id.Of);
        autoBox.setOnClickListener(this);
        wifiBox = findViewById(R.id.Rf);
        wifiBox.setOnClickListener(this);
        mobileBox = findViewById(R.id.Qf);
        mobileBox.setOnClickListener(this);

        selectedMode = DomainReplacer.getInstance().getReplaceDomainMode();
        selectMode(selectedMode);
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so a click from a view with none of the six ids counts as mode 0.
        int modeType = 0;
        if (v.getId() == R.id.Pf || v.getId() == R.id.Rf) {
            modeType = 1;
        } else if (v.getId() == R.id.Mf || v.getId() == R.id.Qf) {
            modeType = 2;
        } else if (v.getId() == R.id.Nf || v.getId() == R.id.Of) {
            modeType = 0;
        }

        // Picking the mode already selected returns without writing to DomainReplacer; its box,
        // which the tap may have unchecked, is checked again.
        if (selectedMode == modeType) {
            selectMode(selectedMode);
            return;
        }
        selectedMode = modeType;
        DomainReplacer.getInstance().setReplaceDomainMode(selectedMode);
        selectMode(selectedMode);
    }
}
