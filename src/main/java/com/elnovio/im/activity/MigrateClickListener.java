/*
 * Handles a migrate-button click by waiting 500 ms, asking how many messages can be migrated for
 * the partner, and starting the migration when there are any. It reads the peer type, zone user ID
 * and views straight from MsgMigrationActivity.
 */
package com.elnovio.im.activity;

import android.view.View;

import app.sloth.MsgMigrator;
import app.util.ToastUtils;
import util.UiUtils;

import com.elnovio.lover.R;
import com.elnovio.utils.OnNoMultiClickListener;

class MigrateClickListener extends OnNoMultiClickListener {
    final MsgMigrationActivity activity;

    MigrateClickListener(MsgMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoMultiClick(View v) {
        // peerType stays 0 until the zone info request finds the current user in the zone, so a
        // click before that only shows a toast.
        if (activity.peerType <= 0) {
            ToastUtils.showToast(R.string.Qb);
            return;
        }
        UiUtils.postToUiThreadDelayed(() -> {
            long count = MsgMigrator.queryMigrateCount(activity, activity.peerType);
            // -1 and 0 each show their own status and leave the button as it is; a positive count
            // disables the button and registers the progress listener before migration starts.
            if (count == -1) {
                activity.statusView.setText(R.string.Mb);
            } else if (count == 0) {
                activity.statusView.setText(R.string.Nb);
            } else {
                activity.migrateButton.setText(R.string.Ob);
                activity.migrateButton.setClickable(false);
                MsgMigrator.setProgressListener(new MigrateProgressListener(MigrateClickListener.this));
                MsgMigrator.migrateMessages(activity, activity.zoneUserId, activity.peerType);
            }
        }, 500);
    }
}
