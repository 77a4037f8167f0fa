/*
 * Handles the cancel button of the ad dialog opened by a checkbox tap; it only logs an event, so
 * the adapter's current selection is left untouched.
 */
package com.elnovio.setting;

import android.content.DialogInterface;

import com.elnovio.basic.DebugLogger;

class CheckAdCancelListener implements DialogInterface.OnClickListener {
  final CheckBoxClickListener checkBoxClickListener;

  CheckAdCancelListener(CheckBoxClickListener checkBoxClickListener) {
    this.checkBoxClickListener = checkBoxClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 记录用户取消事件
    DebugLogger.logEvent("synch_ad_cancel");
  }
}
