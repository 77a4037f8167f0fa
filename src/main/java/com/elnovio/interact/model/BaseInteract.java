/*
 * Holds one interaction record parsed by fastjson, with JSON keys mapped onto fields through
 * @JSONField. The raw content string and the type are kept next to a parsed BaseContentModel,
 * which is rebuilt once both are present, so setContent and setType may run in either order.
 * Setting the text also stores a plain-text copy and an emoji-rendered CharSequence. isSelf
 * compares the record's user id with the logged-in session user.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.basic.LoverApplication;
import com.elnovio.manager.SessionManager;

import java.util.Date;

import app.util.StringUtils;
import app.util.TextEmojiParser;
import util.UrlParamParser;

public class BaseInteract {

	@JSONField(name = "avatar")
	private String avatarUrl;
	@JSONField(name = "circle_id")
	private String circleId;
	/**
	 * Derived, not bound to JSON: BaseContentModel.getContent builds it from contentObjText and
	 * type, or setContentObj sets it directly.
	 */
	private BaseContentModel contentObj;
	@JSONField(name = "content")
	private String contentObjText;
	/**
	 * Derived from the raw text in setContentText; never read from JSON.
	 */
	private CharSequence contentSpanText;
	@JSONField(name = "text")
	private String contentText;
	@JSONField(name = "time")
	private Date date;
	@JSONField(name = "id")
	private String id;
	@JSONField(name = "is_supported")
	private boolean isFavored;
	@JSONField(name = "nickname")
	private String nickName;
	private String title;
	private String type;
	@JSONField(name = "user_id")
	private long userId;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getCircleId() {
		return circleId;
	}

	public String getContent() {
		return contentObjText;
	}

	public BaseContentModel getContentObj() {
		return contentObj;
	}

	public CharSequence getContentSpanText() {
		return contentSpanText;
	}

	public String getContentText() {
		return contentText;
	}

	public Date getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isFavored() {
		return isFavored;
	}

	public boolean isSelf() {
		// The > 0 test keeps an unset id of 0 from matching a session whose user id is also 0.
		return (getUserId() > 0) && (getUserId() == SessionManager.getInstance().getUserId());
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public void setContent(String content) {
		this.contentObjText = content;
		// If type is still empty, parsing waits for setType. Content then type builds the object
		// in setType; type then content builds it here.
		if (StringUtils.isNotEmpty(type)) {
			contentObj = BaseContentModel.getContent(content, type);
		}
	}

	public void setContentObj(BaseContentModel contentObj) {
		this.contentObj = contentObj;
	}

	public void setContentText(String contentText) {
		// The plain copy and the emoji spans both come from the raw argument, so the spans are not
		// built from the converted plain text.
		this.contentText = UrlParamParser.toPlainText(contentText);
		contentSpanText = TextEmojiParser.parseEmoji(LoverApplication.getInstance(), contentText);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsFavored(boolean isFavored) {
		this.isFavored = isFavored;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
		if (StringUtils.isNotEmpty(contentObjText)) {
			contentObj = BaseContentModel.getContent(contentObjText, type);
		}
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
