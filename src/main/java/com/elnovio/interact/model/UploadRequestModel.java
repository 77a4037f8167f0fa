/*
 * Describes one entry submitted after a file upload. It carries the uploaded file's server id
 * (sent as r_id), a display name, a media type code and the add_channel flag. The album screen
 * sends type "1" with the file name. The video screen sends type "0" with a blank name. Both send
 * add_channel as 0.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @Description 用于上传视频和图片的申请对应的bean类
 * 
 */
public class UploadRequestModel implements Serializable{
	@JSONField(name = "r_id")
	private String rId;

	private String name;

	private String type;

	@JSONField(name = "add_channel")
	private int addChannel;

	/**
	 * All four values are fixed at construction; callers build a list of these and pass it to
	 * submitUpload.
	 */
	public UploadRequestModel(String rId, String name, String type,
			int addChannel) {
		super();
		this.rId = rId;
		this.name = name;
		this.type = type;
		this.addChannel = addChannel;
	}

	public int getAddChannel() {
		return addChannel;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getrId() {
		return rId;
	}

	public void setAddChannel(int addChannel) {
		this.addChannel = addChannel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setrId(String rId) {
		this.rId = rId;
	}
}
