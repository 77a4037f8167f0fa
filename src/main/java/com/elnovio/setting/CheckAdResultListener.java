/*
 * Receives the sync ad result for a checkbox tap and applies the position held by the originating
 * checkbox listener. It reaches the adapter through the agree listener, then updates the
 * selection, the stored mode and the activity listener.
 */
package com.elnovio.setting;

import adconfig.RewardAdManager;

import app.call2.QualityModeManager;
import app.util.ToastUtils;
import util.UiUtils;

import com.elnovio.lover.R;

class CheckAdResultListener implements RewardAdManager.SynchResultCallback {
  final CheckAdAgreeListener checkAdAgreeListener;

  CheckAdResultListener(CheckAdAgreeListener checkAdAgreeListener) {
    this.checkAdAgreeListener = checkAdAgreeListener;
  }

  @Override
  public void onResult(boolean success) {
    final int position = checkAdAgreeListener.checkBoxClickListener.position;
    // Posted to the UI thread because the body changes adapter state and redraws the list through
    // notifyDataSetChanged.
    UiUtils.runOnUi(() -> {
      ToastUtils.showToast(R.string.oi);
      checkAdAgreeListener.checkBoxClickListener.adapter.selectedIndex = position;
      // The selected list position is saved directly as the quality mode value.
      QualityModeManager.setQualityModeType(
          checkAdAgreeListener.checkBoxClickListener.adapter.selectedIndex,
          checkAdAgreeListener.checkBoxClickListener.adapter.activity);
      if (checkAdAgreeListener.checkBoxClickListener.adapter.listener != null) {
        checkAdAgreeListener.checkBoxClickListener.adapter.listener.onItemSelected(
            checkAdAgreeListener.checkBoxClickListener.adapter.getItem(position), position);
      }
      checkAdAgreeListener.checkBoxClickListener.adapter.notifyDataSetChanged();
    });
  }
}
