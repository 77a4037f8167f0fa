/*
 * Extends BaseInteract with the comment list, the users who liked the record and a raw permission
 * JSON object. The liked flag follows the like list: setFavorUsers marks it when the current user
 * appears, and setFavorBySelf adds or removes the current user and sets the flag.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.SimpleUser;
import com.elnovio.manager.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class Interact extends BaseInteract {

	@JSONField(name = "comment")
	private List<Comment> comments;
	@JSONField(name = "support")
	private List<SimpleUser> favorUsers;
	@JSONField(name = "access")
	private JSONObject permissionJson;

	/**
	 * Creates the list lazily with capacity 1, so a record with no comments can keep a null list.
	 */
	public void addComment(Comment comment) {
		if (comments == null) {
			comments = new ArrayList<Comment>(1);
		}
		comments.add(comment);
	}

	public List<Comment> getCommentModels() {
		return comments;
	}

	public List<SimpleUser> getFavorUsers() {
		return favorUsers;
	}

	public JSONObject getPermissionJson() {
		return permissionJson;
	}

	public String getPermissionString() {
		// Returns an empty string, not null, when no permission object was parsed.
		return permissionJson != null ? permissionJson.toString() : "";
	}

	@Override
	public boolean isSelf() {
		return (getUserId() > 0) && (getUserId() == SessionManager.getInstance().getUserId());
	}

	public void setCommentModels(List<Comment> comments) {
		this.comments = comments;
	}

	public void setFavorBySelf(boolean isFavor) {
		if (favorUsers == null) {
			favorUsers = new ArrayList<SimpleUser>(1);
		}
		final SimpleUser self = SessionManager.getInstance().getCurrentUser().getSimpleUser();
		if (isFavor) {
			// Removal goes through List.remove, so it depends on SimpleUser equality matching the
			// instance built here.
			favorUsers.add(self);
		} else {
			favorUsers.remove(self);
		}
		setIsFavored(isFavor);
	}

	public void setFavorUsers(List<SimpleUser> favorUsers) {
		this.favorUsers = favorUsers;
		if (favorUsers != null) {
			for (SimpleUser user : favorUsers) {
				// Only ever sets the flag to true. A list without the current user leaves the
				// previous flag unchanged.
				if (user.getUserId() == SessionManager.getInstance().getCurrentUser().getUserId()) {
					setIsFavored(true);
					break;
				}
			}
		}
	}

	public void setPermissionJson(JSONObject permissionJson) {
		this.permissionJson = permissionJson;
	}

}
