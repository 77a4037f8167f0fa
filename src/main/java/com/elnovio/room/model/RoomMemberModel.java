/*
 * Serializable room member, with the JSON keys headicon, id and nickname mapped onto headIcon,
 * userId and userName. Equality and hashing both use only the user id.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.interact.model.SocialContact;
import com.elnovio.manager.SessionManager;

import java.io.Serializable;

public class RoomMemberModel implements Serializable
{
	@JSONField(name = "headicon")
	private String headIcon;
	@JSONField(name = "id")
	private long userId;
	@JSONField(name = "nickname")
	private String userName;

	/**
	 * With no signed-in user it still returns a member, left with userId 0 and a null name and
	 * icon.
	 */
	public static RoomMemberModel fromSelfUser()
	{
		RoomMemberModel memberModel = new RoomMemberModel();

		SocialContact self = SessionManager.getInstance().getCurrentUser();

		if (self != null)
		{
			memberModel.setUserName(self.getNickname());
			memberModel.setUserId(self.getUserId());
			memberModel.setHeadIcon(self.getHeadIcon());
		}

		return memberModel;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (getClass() != obj.getClass())
			return false;
		RoomMemberModel object = (RoomMemberModel) obj;
		if (userId == object.getUserId())
			return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id as Long.hashCode does: id 4294967297 gives 4294967297 ^ 1 =
		// 4294967296, which casts to 0. Equal ids always give equal hashes.
		return (int) (userId ^ (userId >>> 32));
	}

	public String getHeadIcon()
	{
		return headIcon;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}


	public void setHeadIcon(String headIcon)
	{
		this.headIcon = headIcon;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
