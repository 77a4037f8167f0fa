/*
 * Handles the cancel button of the ad dialog opened by a row tap; it only logs an event, so the
 * adapter's previous selection stays in place.
 */
package com.elnovio.setting;

import android.content.DialogInterface;

import com.elnovio.basic.DebugLogger;

class AdCancelListener implements DialogInterface.OnClickListener {
  final ItemClickListener itemClickListener;

  AdCancelListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 记录用户取消事件
    DebugLogger.logEvent("synch_ad_cancel");
  }
}
