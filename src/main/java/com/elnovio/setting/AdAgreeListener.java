/*
 * Handles the agree button of the ad dialog opened by a row tap: it logs the event, then loads the
 * sync ad with a callback that finishes that row's selection.
 */
package com.elnovio.setting;

import adconfig.RewardAdManager;

import android.content.DialogInterface;

import com.elnovio.basic.DebugLogger;

class AdAgreeListener implements DialogInterface.OnClickListener {
  final ItemClickListener itemClickListener;

  AdAgreeListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 记录用户点击事件
    DebugLogger.logEvent("movie_ad_agree");
    RewardAdManager.loadSynchAd(
        itemClickListener.adapter.activity, new AdResultListener(this));
  }
}
