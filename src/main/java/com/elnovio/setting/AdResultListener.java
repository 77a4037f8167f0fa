/*
 * Receives the sync ad result for a row tap and applies the selection that the tap asked for. It
 * reaches the adapter and the position through the agree listener and then the row's click
 * listener.
 */
package com.elnovio.setting;

import adconfig.RewardAdManager;

import app.call2.QualityModeManager;
import app.util.ToastUtils;
import util.UiUtils;

import com.elnovio.lover.R;

class AdResultListener implements RewardAdManager.SynchResultCallback {
  final AdAgreeListener adAgreeListener;

  AdResultListener(AdAgreeListener adAgreeListener) {
    this.adAgreeListener = adAgreeListener;
  }

  @Override
  public void onResult(boolean success) {
    final int position = adAgreeListener.itemClickListener.position;
    // The selection change, listener call and redraw are posted to the UI thread, so the view
    // updates run there whatever thread delivers the result.
    UiUtils.runOnUi(() -> {
      ToastUtils.showToast(R.string.oi);

      adAgreeListener.itemClickListener.adapter.selectedIndex = position;
      // The list position doubles as the quality mode value that is stored.
      QualityModeManager.setQualityModeType(
          adAgreeListener.itemClickListener.adapter.selectedIndex,
          adAgreeListener.itemClickListener.adapter.activity);
      if (adAgreeListener.itemClickListener.adapter.listener != null) {
        adAgreeListener.itemClickListener.adapter.listener.onItemSelected(
            adAgreeListener.itemClickListener.adapter.getItem(position), position);
      }
      adAgreeListener.itemClickListener.adapter.notifyDataSetChanged();
    });
  }
}
