/*
 * Describes one music item parsed from JSON, storing its duration in milliseconds. It also gives
 * display strings for the duration, the size and the upload day. MusicList takes its paging cursor
 * from getLongTime.
 */
package com.elnovio.interact.model;

import format.AudioDurationFormat;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.StringUtils;

public class Music implements Serializable {
	/**
	 * Stored in milliseconds; the JSON length arrives in seconds and is scaled in setDuration.
	 */
	private int duration;
	private String folderName;
	private String from;
	private String iconUrl;
	private String id;
	private String localPath;
	
	private String name;

	private String singerName;
	private int size;
	private int state;
	private int status;
	private Date time;
	private String url;
	
	/**
	 * Bound to the JSON key length and treated as seconds: 185 becomes 185000.
	 */
	@JSONField(name = "length")
	public void setDuration(int duration) {
		setDuration(duration, false);
	}
	
	public void setDuration(int duration, boolean isMill) {
		// With isMill true the value is stored unchanged; with false it is multiplied by 1000.
		this.duration = duration * (isMill ? 1 : 1000);
	}
	
	public int getDuration() {
		return duration;
	}
	
	public String getFolderName() {
		return folderName;
	}
	
	public String getFrom() {
		return from;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public long getLongTime() {
		// Returns 0 when no time is set.
		return time == null ? 0 : time.getTime();
	}
	
	public String getMusicDuration() {
		// Divides back to whole seconds before formatting: 185000 gives formatClock(185), and any
		// remainder below one second is dropped.
		return StringUtils.formatClock(duration / 1000);
	}
	
	public String getMusicSize() {
		return AudioDurationFormat.format(size);
	}
	
	public String getName() {
		return name;
	}
	
	public String getSingerName() {
		return singerName;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getState() {
		return state;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Date getTime() {
		return time;
	}
	
	public String getUploadTime() {
		// Formats only the date part, in the default time zone, with a new formatter on each call.
		// The time must be set first.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Bound to the JSON key singer.
	 */
	@JSONField(name = "singer")
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
