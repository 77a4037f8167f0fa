/*
 * Supplies BasicActivity with the activity_tool_kit layout and adds no behavior.
 */
package com.elnovio.synchwall.toolkit;

import com.elnovio.basic.BasicActivity;
import com.elnovio.lover.R;

public class ToolKitActivity extends BasicActivity {

	@Override
	protected int myLayoutId() {
		return R.layout.activity_tool_kit;
	}

}
