/*
 * Timer task that moves the owning AlveNorManager's ptpState back when a phase has waited too long
 * or the connection is gone, and restarts the send queue while the state is 2. It reads the
 * manager's package-private fields directly and changes state only through setPtpState.
 */
package app.alvenor;

import logging.Logger;

import com.elnovio.manager.SessionManager;

import java.util.TimerTask;

import util.UiUtils;

/**
 * Periodically resets stale PTP states and restarts sending queued videos when idle.
 */
class PtpCheckTask extends TimerTask {
    final AlveNorManager manager;

    PtpCheckTask(AlveNorManager manger) {
        super();
        this.manager = manger;
    }

    public void run() {
        // Each state from 1 to 5 falls to 0 on disconnect. Beyond that, states 1 and 5 reset 5 s
        // after lastSyncTime or lastStopTime, 3 returns to 2 5 s after lastStartTime, and 4 resets
        // after 40 s without activity.
        switch (this.manager.ptpState) {
            case 0:
                // In state 0, a connected manager whose roomId is below the user id asks for sync
                // after 300 ms.
                if (this.manager.connected && this.manager.roomId < SessionManager.getInstance().getUserId()) {
                    UiUtils.postDelayed(() -> this.manager.requestSync(), 300L);
                }
                break;
            case 1:
                if (!this.manager.connected || System.currentTimeMillis() - this.manager.lastSyncTime > 5000L) {
                    this.manager.setPtpState(0);
                }
                break;
            case 2:
                if (!this.manager.connected) {
                    this.manager.setPtpState(0);
                }
                break;
            case 3:
                if (!this.manager.connected) {
                    this.manager.setPtpState(0);
                } else if (System.currentTimeMillis() - this.manager.lastStartTime > 5000L) {
                    this.manager.setPtpState(2);
                }
                break;
            case 4:
                if (!this.manager.connected || System.currentTimeMillis() - this.manager.lastReceiveTime > 40000L) {
                    this.manager.setPtpState(0);
                }
                break;
            case 5:
                if (!this.manager.connected || System.currentTimeMillis() - this.manager.lastStopTime > 5000L) {
                    this.manager.setPtpState(0);
                }
        }

        // This runs after the switch, so a state that just fell back from 3 to 2 restarts the
        // queue in the same tick.
        if (this.manager.ptpState == 2) {
            Logger.log("walrus-->ptp, Timer 直投时间调度触发逻辑，当前队列大小: " + this.manager.sendQueue.size());
            if (!SliceUploader.getInstance().isActive() && this.manager.sendQueue.size() > 0 && this.manager.handler != null) {
                this.manager.handler.sendEmptyMessage(10002);
            }
        }

    }

}
