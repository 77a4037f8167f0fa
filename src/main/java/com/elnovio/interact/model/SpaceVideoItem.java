/*
 * Holds one video entry read by fastjson, with JSON keys such as play_url, icon, folder_name, from
 * and pixel mapped onto fields. It also turns raw numbers and dates into display text. Items sort
 * newest first by time, and items without a time go last. getVideoState reads string resources
 * through the application instance, so that instance must exist when it is called.
 */
package com.elnovio.interact.model;

import format.AudioDurationFormat;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.basic.LoverApplication;
import com.elnovio.lover.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.StringUtils;

/**
 * 空间视频Item
 * 
 */
public class SpaceVideoItem implements Comparable<SpaceVideoItem>, Serializable {
	private String id;
	private String name;
	@JSONField(name = "play_url")
	private String playURL;
	private Date time;
	private int duration;
	private int size;
	private String tags;
	@JSONField(name = "icon")
	private String cover;
	@JSONField(name = "folder_name")
	private String folderName;
	@JSONField(name = "from")
	private int sourceFrom;
	private String definition;
	/**
	 * Processing code: below 3, exactly 3, and above 3 select the three texts returned by
	 * getVideoState.
	 */
	private int state;

	@JSONField(name = "in_channel")
	private boolean inChannel;//是不是已经是频道视频

	@JSONField(name = "pixel")
	private String resolution;//分辨率

	@Override
	public int compareTo(SpaceVideoItem another) {
		if (another == null)
			return -1;
		Date anotherTime = another.getTime();
		Date time = getTime();
		if (time != null && anotherTime != null) {
			return anotherTime.compareTo(time);
		} else if (time == null && anotherTime == null) {
			return 0;
		} else if (time == null) {
			return 1;
		} else {
			return -1;
		}
	}

	public String getCover() {
		return cover;
	}

	public String getDefinition() {
		return definition;
	}

	public int getDuration() {
		return duration;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlayURL() {
		return playURL;
	}

	public String getResolution() {
		return resolution;
	}

	public int getSize() {
		return size;
	}

	public int getSourceFrom() {
		return sourceFrom;
	}

	public int getState() {
		return state;
	}

	public String getTags() {
		return tags;
	}

	public Date getTime() {
		return time;
	}

	public String getTimeDuration() {
		return StringUtils.formatClock(duration);
	}

	public String getVideoSize() {
		return AudioDurationFormat.formatSize(size);
	}

	/**
	 * State 2 yields the processing text, 3 the available text, and 5 the unavailable text.
	 */
	public String getVideoState() {
		Context context = LoverApplication.getInstance();
		return context.getString(state < 3 ? R.string.video_state_processing
				: (state == 3 ? R.string.video_state_available : R.string.video_state_unavailable));
	}

	/**
	 * A new formatter is built on each call and uses the device default time zone; time must be
	 * set before this is called.
	 */
	public String getVideoTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(time);
	}

	public boolean isInChannel() {
		return inChannel;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInChannel(boolean inChannel) {
		this.inChannel = inChannel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSourceFrom(int sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
