/*
 * Refreshes the visitor list on the calling thread. When an RTC manager exists, it also updates
 * this member by user id in the background.
 */
package com.elnovio.room.workbench;

import com.elnovio.room.model.RoomMemberModel;

import util.UiUtils;

/**
 * 刷新成员状态
 *
 */
class RefreshMemberTask implements Runnable {
    final WorkbenchActivity activity;
    final RoomMemberModel member;
    RefreshMemberTask(WorkbenchActivity activity, RoomMemberModel member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void run() {
        activity.visitorAdapter.notifyDataSetChanged();
        if (activity.rtcManager != null ) {
            // updateMember runs through runAsync rather than on the calling thread.
            UiUtils.runAsync(() -> activity.rtcManager.updateMember(member.getUserId()));
        }
    }
}
