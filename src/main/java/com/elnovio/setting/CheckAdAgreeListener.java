/*
 * Handles the agree button of the ad dialog opened by a checkbox tap: it logs the event, then
 * loads the sync ad with a callback that completes that checkbox's selection.
 */
package com.elnovio.setting;

import adconfig.RewardAdManager;

import android.content.DialogInterface;

import com.elnovio.basic.DebugLogger;

class CheckAdAgreeListener implements DialogInterface.OnClickListener {
  final CheckBoxClickListener checkBoxClickListener;

  CheckAdAgreeListener(CheckBoxClickListener checkBoxClickListener) {
    this.checkBoxClickListener = checkBoxClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 记录用户点击事件
    DebugLogger.logEvent("movie_ad_agree");
    RewardAdManager.loadSynchAd(
        checkBoxClickListener.adapter.activity, new CheckAdResultListener(this));
  }
}
