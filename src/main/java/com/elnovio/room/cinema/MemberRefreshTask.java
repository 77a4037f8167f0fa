/*
 * Refreshes the member list after one room member changes: it redraws the adapter on the calling
 * thread and, when the RTC manager exists, passes that member's user id to updateMember on the UI
 * thread.
 */
package com.elnovio.room.cinema;

import com.elnovio.room.model.RoomMemberModel;

import util.UiUtils;

class MemberRefreshTask implements Runnable {
	
	private final CinemaPrivateActivity activity;
	private final RoomMemberModel member;
	
	MemberRefreshTask(CinemaPrivateActivity activity, RoomMemberModel model) {
		this.activity = activity;
		this.member = model;
	}
	
	@Override
	public void run() {
		this.activity.memberAdapter.notifyDataSetChanged();
		if (this.activity.rtcManager != null) {
			UiUtils.runOnUiThread(() -> this.activity.rtcManager.updateMember(this.member.getUserId()));
		}
	}
}
