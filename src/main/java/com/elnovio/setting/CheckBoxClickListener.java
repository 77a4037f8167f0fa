/*
 * Handles a tap on a row's checkbox and decides whether the tapped entry can be selected now.
 * Non-VIP users are refused entries with profileId 3 or more, and a profileId 2 entry sends them
 * through an ad dialog when an ad is due. Otherwise the adapter's selection, the stored quality
 * mode and the activity listener are updated together, and the rows are redrawn.
 */
package com.elnovio.setting;

import adconfig.RewardAdManager;

import android.view.View;

import app.call2.QualityModeManager;
import app.call2.VideoResolution;
import app.util.DialogHelper;
import app.util.ToastUtils;

import com.elnovio.lover.R;
import com.elnovio.manager.SessionManager;

class CheckBoxClickListener implements View.OnClickListener {

  final SynchQualityAdapter adapter;
  final int position;

  CheckBoxClickListener(SynchQualityAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    // Tapping the already selected row does nothing.
    if (adapter.selectedIndex != position) {
      VideoResolution video = adapter.getItem(position);
      if (!SessionManager.getInstance().isVip()) {
        if (video.profileId >= 3) {
          ToastUtils.showToast(R.string.Zi);
          return;
        } else if (video.profileId == 2) {
          // Example: when a non-VIP user taps a profileId 2 entry and no ad is due, the dialog is
          // skipped and the entry is selected at once.
          if (RewardAdManager.isSynchAdDue()) {
            DialogHelper.showTitledDialogWithCancel(
                adapter.activity,
                adapter.activity.getString(R.string.Xi),
                String.format(
                    adapter.activity.getString(R.string.Yi), RewardAdManager.synchIntervalHours),
                new CheckAdAgreeListener(this),
                new CheckAdCancelListener(this));
            return;
          }
        }
      }

      adapter.selectedIndex = position;
      QualityModeManager.setQualityModeType(adapter.selectedIndex, adapter.activity);
      if (adapter.listener != null) {
        adapter.listener.onItemSelected(adapter.getItem(position), position);
      }
      adapter.notifyDataSetChanged();
    }
  }
}
