/*
 * Runs once per tick of SplashAdDialog's timer, counting ticks on the dialog and comparing them
 * with a limit chosen by adStatus. One tick before the limit it applies the window flags on the UI
 * thread, and at the limit it dismisses.
 */
package app.dialog;

import logging.Logger;

import java.util.TimerTask;

import util.UiUtils;

class SplashTimerTask extends TimerTask {
    SplashTimerTask(SplashAdDialog dialog) {
        this.dialog = dialog;
    }

    final SplashAdDialog dialog;

    // Closes the splash once a timeout that depends on the ad status has passed.
    @Override
    public void run() {

        boolean shouldDismiss = false;

        ++dialog.elapsedTicks;
        Logger.debug("devuser, 定时检测增强逻辑，当前time: %d status: %d", dialog.elapsedTicks, dialog.adStatus);

        // Limits by status: all failed applies the flags at tick 2 and dismisses at 3; loaded does
        // so at 7 and 8; still waiting at 4 and 5. Example: an ad that loads during the third
        // second moves the status to 1, so tick 5 no longer dismisses and the dialog stays until
        // tick 8.
        if (dialog.adStatus == 2 && dialog.elapsedTicks >= 3) {
            shouldDismiss = true;
        } else if (dialog.adStatus == 2 && dialog.elapsedTicks == 2) {
            UiUtils.runOnUiThread(() -> dialog.applyWindowFlags());
        }

        if (dialog.adStatus == 1 && dialog.elapsedTicks >= 8) {
            shouldDismiss = true;
        } else if (dialog.adStatus == 1 && dialog.elapsedTicks == 7) {
            UiUtils.runOnUiThread(() -> dialog.applyWindowFlags());
        }

        if (dialog.adStatus == 0 && dialog.elapsedTicks >= 5) {
            shouldDismiss = true;
        } else if (dialog.adStatus == 0 && dialog.elapsedTicks == 4) {
            UiUtils.runOnUiThread(() -> dialog.applyWindowFlags());
        }

        // Because the checks use >=, dismissal is requested again on each later tick until onStop
        // cancels the timer.
        if (shouldDismiss) {

            UiUtils.runOnUiThread(() -> {
                dialog.dismiss();
            });
        }
    }
}
