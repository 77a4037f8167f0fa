/*
 * Receives the outcome of a room id lookup. A failure shows a toast; a success stores the id on
 * the activity and starts signaling on the UI thread.
 */
package com.elnovio.room.workbench;

import com.elnovio.lover.R;

import util.UiUtils;

class RoomIdCallback implements AudioSpareE.RoomIdListener {
    final WorkbenchActivity activity;
    RoomIdCallback(WorkbenchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onGetError() {
        // 获取房间号失败
        UiUtils.showToast(R.string.r6);
    }

    @Override
    public void onGetRoomId(long roomId) {
        // The id is stored before initSignaling, so it is already set when signaling starts.
        UiUtils.runOnUiThread(() -> {
            // 保存房间号
            activity.roomId = roomId;
            // 初始化信令
            activity.initSignaling();
        });
    }
}
