/*
 * After a member change, it refreshes the visitor list. If an RTC client exists, it then asks the
 * client on the UI thread to update that member by user id.
 */
package com.elnovio.room.music;

import com.elnovio.room.model.RoomMemberModel;

import util.UiUtils;

class MemberUpdateRunnable implements Runnable {
    final MusicChatPrivateActivity activity;
    final RoomMemberModel member;

    MemberUpdateRunnable(MusicChatPrivateActivity activity, RoomMemberModel member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void run() {
        activity.visitorAdapter.notifyDataSetChanged();
        if (activity.rtcClient != null) {
            UiUtils.runOnUiThread(() -> activity.rtcClient.updateMember(this.member.getUserId()));
        }
    }
}
