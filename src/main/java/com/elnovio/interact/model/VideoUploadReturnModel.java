/*
 * Receives the JSON the server returns after a video upload: video_id, key and video_img_url.
 * SocialVideoActivity parses the reply into this type and submits the id to the current folder.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 上传视频成功之后 后台会返回一个JSON串
 * 本Model负责解析
 *
 */
public class VideoUploadReturnModel {
	//视频的ID
	@JSONField(name = "video_id")
	private String id;
	private String key;
	//视频截图的路径
	@JSONField(name = "video_img_url")
	private String videoImgUrl;
	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}
}
