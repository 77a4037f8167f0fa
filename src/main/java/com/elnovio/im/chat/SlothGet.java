/*
 * Parcelable wrapper for a received chat message: it carries a MessageGetBody and copies the
 * body's type and uuid into its own fields when the body is set. It also holds per-message flags:
 * sent/resent state, unread, offline. The body can be exported as fastjson text, optionally
 * AES-encrypted with the chat key. The callback is not parcelled.
 */
package com.elnovio.im.chat;

import crypto.AesCrypto;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import logging.Logger;

/**
 * 接收消息实体对象
 *
 */
public class SlothGet implements Parcelable {
	int msgBigType = 1;
	int msgGetType;
	MessageGetBody body;
	/**
	 * Defaults to 1; only the int constructor lowers it to 0.
	 */
	int isSend = 1;
	int isReSend = 0;
	String uuid;
	/**
	 * Transient only affects Java serialization: writeToParcel still writes unread and offline
	 * explicitly.
	 */
	transient int unread = 1;
	transient int offline = 0;

	transient IGetCallBack iGetCallBack = null;

	public SlothGet() {

	}

	public SlothGet(int isrecved) {
		// Any value other than 1, including 0 or negatives, marks the message as not sent.
		if (isrecved == 1) return;
		isSend = 0;
	}

	public SlothGet(MessageGetBody getBody) {
		setBody(getBody);
	}

	private SlothGet(Parcel in) {
		msgBigType = in.readInt();
		msgGetType = in.readInt();
		// Reads must follow the exact order of writeToParcel; a mismatch misaligns every later
		// field.
		body = in.readParcelable(MessageGetBody.class.getClassLoader());
		isSend = in.readInt();
		isReSend = in.readInt();
		uuid = in.readString();
		unread = in.readInt();
		offline = in.readInt();
	}

	public static final Creator<SlothGet> CREATOR = new Creator<SlothGet>() {
		@Override
		public SlothGet createFromParcel(Parcel in) {
			return new SlothGet(in);
		}

		@Override
		public SlothGet[] newArray(int size) {
			return new SlothGet[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public MessageGetBody getBody() {
		return body;
	}

	/**
	 * @return 使用AES加密后的body JSON字符串，加密失败时为null
	 */
	public String getBodyAesString() {
		// Only the body is serialized, so the wrapper's flags and callback never reach the
		// encrypted string.
		String bodyStr = JSON.toJSONString(body);    //这里使用FastJson来实现序列化
		String aesStr = null;
		try {
			aesStr = AesCrypto.encrypt(bodyStr, ChatConfig.CHAT_AES_KEY);
		} catch (Exception e) {
			Logger.log("AES256 encode error!");
		}
		return aesStr;
	}

	public String getBodyJsonString() {
		String bodyStr = JSON.toJSONString(body);    //这里使用FastJson来实现序列化
		return bodyStr;
	}

	public int getIsReSend() {
		return isReSend;
	}

	public int getIsSend() {
		return isSend;
	}

	public String getKey() {
		if (body == null) {
			return null;
		}
		// Uses the body's uuid, which can differ from this object's uuid field after setUuid.
		return body.getUuid();
	}

	public int getOffline() {
		return offline;
	}

	public int getUnread() {
		return unread;
	}

	public String getUuid() {
		return uuid;
	}

	public IGetCallBack getiGetCallBack() {
		return iGetCallBack;
	}

	public void setBody(MessageGetBody getBody) {
		// getBody must not be null, because its type and uuid are read immediately to keep
		// msgGetType and uuid in step with it.
		body = getBody;
		msgGetType = getBody.getType();
		uuid = getBody.uuid;
	}

	public void setIsReSend(int isReSend) {
		this.isReSend = isReSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setiGetCallBack(IGetCallBack iGetCallBack) {
		this.iGetCallBack = iGetCallBack;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgBigType);
		dest.writeInt(msgGetType);
		dest.writeParcelable(body, 0);
		dest.writeInt(isSend);
		dest.writeInt(isReSend);
		dest.writeString(uuid);
		dest.writeInt(unread);
		dest.writeInt(offline);
	}
}
