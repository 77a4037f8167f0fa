/*
 * Settings screen that lets the user choose between following the system theme, dark and light,
 * through three checkboxes that each have a clickable row beside them. The stored mode is read
 * from DarkModeHelper when the view is built and kept in themeMode. On a change the mode is saved,
 * the boxes are redrawn as a single choice, and applyThemeMode both sends an onThemeMode message
 * to the Flutter side and switches the native skin.
 */
package com.elnovio.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.elnovio.baseflutter.FlutterBasicManager;
import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

import theme.ThemeSettingsManager;

import app.util.DarkModeHelper;

public class DarkModeSettingActivity extends BasicActivity implements
		View.OnClickListener {
	private CheckBox autoModeBox;
	private CheckBox darkModeBox;
	private CheckBox lightModeBox;
	
	// 2 跟随系统，1 深色，0 浅色
	private int themeMode = 2;

	/**
	 * Clears all three boxes first so exactly one ends up checked for 0, 1 or 2; any other value
	 * leaves all three unchecked.
	 */
	private void setCheckedMode(int mode) {
		autoModeBox.setChecked(false);
		darkModeBox.setChecked(false);
		lightModeBox.setChecked(false);
		if (mode == 2) {
			autoModeBox.setChecked(true);
		}
		if (mode == 1) {
			darkModeBox.setChecked(true);
		}
		if (mode == 0) {
			lightModeBox.setChecked(true);
		}
	}

	private void applyThemeMode(int mode) {
		try {
			JSONObject jb = new JSONObject();
			jb.put("key", "onThemeMode");
			jb.put("value", mode);
			FlutterBasicManager.getManager().sendMsg(jb, null);

			// Follow-system mode reads the night bits of the current configuration; when they are
			// undefined neither case matches and the skin is left as it is.
			if (mode == 2) {
				int nightModeFlags = getApplicationContext().getResources()
						.getConfiguration().uiMode
						& android.content.res.Configuration.UI_MODE_NIGHT_MASK;
				switch (nightModeFlags) {
				case android.content.res.Configuration.UI_MODE_NIGHT_YES:
					ThemeSettingsManager.getInstance().applySkin("night", 1);
					break;

				case android.content.res.Configuration.UI_MODE_NIGHT_NO:
					ThemeSettingsManager.getInstance().restoreDefault();
					break;
				}

			} else if (mode == 1) {
				ThemeSettingsManager.getInstance().applySkin("night", 1);
			} else {
				ThemeSettingsManager.getInstance().restoreDefault();
			}
		} catch (Exception e) {
			// Any exception from the message send or the skin switch is printed and swallowed, so
			// the mode is still saved even if applying it fails.
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.Bd).setOnClickListener(this);
		findViewById(R.id.zd).setOnClickListener(this);
		findViewById(R.id.Dd).setOnClickListener(this);

		autoModeBox = (CheckBox) findViewById(R.id.Cd);
		autoModeBox.setOnClickListener(this);
		darkModeBox = (CheckBox) findViewById(R.id.Ad);
		darkModeBox.setOnClickListener(this);
		lightModeBox = (CheckBox) findViewById(R.id.Ed);
		lightModeBox.setOnClickListener(this);

		themeMode = DarkModeHelper.getDarkMode();
		setCheckedMode(themeMode);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.s;
	}

	@Override
	public void onClick(View v) {
		// Each mode has a row and a checkbox that map to the same value, e.g. tapping row zd or
		// box Ad both give 1.
		int click = 0;

		int id = v.getId();
		if (id == R.id.Cd || id == R.id.Bd) {
			click = 2;
		}
		if (id == R.id.Ad || id == R.id.zd) {
			click = 1;
		}
		if (id == R.id.Ed || id == R.id.Dd) {
			click = 0;
		}

		// Picking the mode already in effect skips saving and reapplying; its box, which the tap
		// may have unchecked, is checked again.
		if (click == themeMode) {
			setCheckedMode(themeMode);
			return;
		}

		// themeMode is updated before saving, redrawing and applying, so all three see the new
		// value.
		themeMode = click;
		DarkModeHelper.setDarkMode(themeMode);
		setCheckedMode(themeMode);

		applyThemeMode(themeMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sf);
		initView();
	}

}
