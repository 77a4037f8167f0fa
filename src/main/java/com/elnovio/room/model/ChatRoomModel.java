/*
 * Serializable room record that fastjson fills from JSON, with each JSONField mapping a JSON key
 * onto a differently named field, such as room_id to id and total_member to memberNumber. The
 * content string is kept raw here; CinemaModel and PlayRoomModel parse it on demand into a movie
 * or a game. Members and owner are RoomMemberModel, which is also Serializable, so the whole
 * record can be serialized.
 */
package com.elnovio.room.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class ChatRoomModel implements Serializable
{
	@JSONField(name="content")
	private String content;
	@JSONField(name="host")
	private long host;
	@JSONField(name="room_id")
	private long id;
	@JSONField(name="total_member")
	private int memberNumber;
	@JSONField(name = "members")
	private RoomMemberModel[] members;
	@JSONField(name = "owner")
	private RoomMemberModel owner;
	@JSONField(name="permission")
	private int permission;
	@JSONField(name="room_name")
	private String roomName;
	@JSONField(name = "time")
	private Date time;

	@JSONField(name = "b_type")
	private int bType;

	public String getContent()
	{
		return content;
	}

	public long getHost()
	{
		return host;
	}

	public long getId()
	{
		return id;
	}

	public int getMemberNumber()
	{
		return memberNumber;
	}

	public RoomMemberModel[] getMembers() {
		return members;
	}

	public RoomMemberModel getOwner() {
		return owner;
	}

	public int getPermission()
	{
		return permission;
	}

	public String getRoomName()
	{
		return roomName;
	}

	public Date getTime()
	{
		return time;
	}

	public int getbType() {
		return bType;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setHost(long host)
	{
		this.host = host;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setMemberNumber(int memberNumber)
	{
		this.memberNumber = memberNumber;
	}

	public void setMembers(RoomMemberModel[] members) {
		this.members = members;
	}

	public void setOwner(RoomMemberModel owner) {
		this.owner = owner;
	}

	public void setPermission(int permission)
	{
		this.permission = permission;
	}

	public void setRoomName(String roomName)
	{
		this.roomName = roomName;
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public void setbType(int bType) {
		this.bType = bType;
	}
}
