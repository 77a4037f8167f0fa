/*
 * JSON-bound playback order holding a user id, a planned clock, progress and a type, plus a play
 * flag.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;

public class CinemaOrderModel
{
	/**
	 * Has no JSONField, so fastjson binds it under the name "play", derived from isPlay and
	 * setPlay.
	 */
	boolean play;
	@JSONField(name = "user_id")
	long userId;
	@JSONField(name = "plan_clock")
	long planClock;
	@JSONField(name = "progress")
	long progress;
	@JSONField(name = "type")
	int type;

	public long getPlanClock()
	{
		return planClock;
	}

	public long getProgress() {
		return progress;
	}

	public int getType() {
		return type;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlanClock(long planClock) {
		this.planClock = planClock;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
