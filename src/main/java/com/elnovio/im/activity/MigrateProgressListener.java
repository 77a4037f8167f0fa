/*
 * Mirrors migration progress onto the migration screen as "label current/total" text, and once
 * current reaches total shows the finished state with the button disabled. Each update is posted
 * to the UI thread before touching views.
 */
package com.elnovio.im.activity;

import logging.Logger;

import app.sloth.MsgMigrator;
import app.util.ToastUtils;
import util.UiUtils;

import com.elnovio.lover.R;

class MigrateProgressListener implements MsgMigrator.ProgressListener {
    final MigrateClickListener clickListener;

    MigrateProgressListener(MigrateClickListener outer) {
        this.clickListener = outer;
    }

    @Override
    public void onProgress(long total, long current) {
        UiUtils.postToUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("sloth->msg, setMigrateProgress onProgress: " + total + " current: " + current);
                clickListener.activity.statusView.setText(clickListener.activity.getString(R.string.Kb) + " " + current + "/" + total);
                // Also true when both are 0; the text is replaced with a summary, e.g. total 120
                // reports 120 messages migrated, and the button gets its final label and stays
                // unclickable.
                if (total == current) {
                    clickListener.activity.statusView.setText(clickListener.activity.getString(R.string.Kb) + " 共迁移" + total + "条消息，" + clickListener.activity.getString(R.string.N4));
                    ToastUtils.showToast(R.string.N4);
                    clickListener.activity.migrateButton.setText(R.string.Pb);
                    clickListener.activity.migrateButton.setClickable(false);
                }
            }
        });
    }
}
