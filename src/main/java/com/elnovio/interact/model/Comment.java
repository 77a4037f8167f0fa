/*
 * Holds one comment on an interaction, with its author flattened into avatar, id and name fields,
 * plus an optional user being replied to. getShowSpanContent builds a display line from these
 * fields and caches it. getUser and setUser convert the author to and from a SimpleUser.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.basic.LoverApplication;
import com.elnovio.data.SimpleUser;
import com.elnovio.lover.R;

import java.util.Date;

import app.util.TextEmojiParser;
import util.UiUtils;

public class Comment {

	@JSONField(name = "avatar")
	private String avatarUrl;
	@JSONField(name = "comment_content")
	private String content;
	/** 回复谁 */
	@JSONField(name = "replyer")
	private SimpleUser replyUser;
	/**
	 * Filled on the first call to getShowSpanContent. The setters never clear it, so later changes
	 * to the name, content or reply target do not show.
	 */
	protected CharSequence showSpanContent;
	private Date time;
	/**
	 * The JSON key id holds the author's user id, not a comment id.
	 */
	@JSONField(name = "id")
	private long userId;
	@JSONField(name = "nickname")
	private String userName;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getContent() {
		return content;
	}

	public SimpleUser getReplyUser() {
		return replyUser;
	}

	public CharSequence getShowSpanContent() {
		if (showSpanContent == null) {
			String content;
			// Without a reply target the line reads, for example, "Tom : hi". With one, the
			// R.string.sg text sits between the two names, followed by " : " and the content.
			if (replyUser == null) {
				content = String.format("%s : %s", getUserName(), getContent());
			} else {
				content = String.format("%s%s%s : %s", getUserName(), LoverApplication.getInstance().getString(R.string.sg),
				        replyUser.getUserName(), getContent());
			}
			// Emoji are drawn 18dp square, converted to pixels for the current screen.
			int emojiSize = UiUtils.dpToPx(18);
			showSpanContent = TextEmojiParser.parseEmojiWithSize(LoverApplication.getInstance(), content, emojiSize, emojiSize);
		}
		return showSpanContent;
	}

	public Date getTime() {
		return time;
	}

	public SimpleUser getUser() {
		// Returns a new SimpleUser on each call, so changing it does not touch this comment.
		final SimpleUser user = new SimpleUser();
		user.setAvatarUrl(avatarUrl);
		user.setUserId(userId);
		user.setUserName(userName);
		return user;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReplyUser(SimpleUser replyUser) {
		this.replyUser = replyUser;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setUser(SimpleUser user) {
		// The user must not be null.
		userId = user.getUserId();
		avatarUrl = user.getAvatarUrl();
		userName = user.getUserName();
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
