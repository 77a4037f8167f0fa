/*
 * Handles a tap anywhere on a quality row and applies the same rules as the checkbox listener.
 * Non-VIP users get a toast for profileId 3 or more, and for profileId 2 they get an ad dialog
 * when an ad is due. In every other case the new position is selected, saved as the quality mode,
 * reported to the activity and redrawn.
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

class ItemClickListener implements View.OnClickListener {

  final SynchQualityAdapter adapter;
  final int position;

  ItemClickListener(SynchQualityAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    if (adapter.selectedIndex != position) {
      VideoResolution video = adapter.getItem(position);
      if (!SessionManager.getInstance().isVip()) {
        if (video.profileId >= 3) {
          ToastUtils.showToast(R.string.Zi);
          return;
        } else if (video.profileId == 2) {
          if (RewardAdManager.isSynchAdDue()) {
            DialogHelper.showTitledDialogWithCancel(
                adapter.activity,
                adapter.activity.getString(R.string.Xi),
                String.format(
                    adapter.activity.getString(R.string.Yi), RewardAdManager.synchIntervalHours),
                new AdAgreeListener(this),
                new AdCancelListener(this));
            // Returning here leaves selectedIndex unchanged until the ad result callback applies
            // the new position.
            return;
          }
        }
      }

      // selectedIndex is set first, because the saved mode and the redraw triggered by
      // notifyDataSetChanged both read it.
      adapter.selectedIndex = position;
      QualityModeManager.setQualityModeType(adapter.selectedIndex, adapter.activity);
      if (adapter.listener != null) {
        adapter.listener.onItemSelected(adapter.getItem(position), position);
      }
      adapter.notifyDataSetChanged();
    }
  }
}
