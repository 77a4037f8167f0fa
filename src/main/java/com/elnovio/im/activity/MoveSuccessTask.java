/*
 * Applies a confirmed friend move on the UI thread: it moves the contact in ManagerContact, raises
 * the stored version if the reply's is higher, and reloads the activity's lists.
 */
package com.elnovio.im.activity;

import logging.Logger;

import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.recvbodys.get.MoveFriGroupRecv;

class MoveSuccessTask implements Runnable {
	final MoveFriGroupCallback callback;
	final MoveFriGroupRecv recv;

	MoveSuccessTask(MoveFriGroupCallback callback,
		MoveFriGroupRecv recv) {
		this.callback = callback;
		this.recv = recv;
	}

	@Override
	public void run() {
		Logger.info("--------------移动好友成功，准备刷新界面!");
		ManagerContact instance = ManagerContact.getInstance();
		instance.moveFriToOtherGroup(callback.contact, callback.groupId);
		// Only raises the version: stored 5 with reply 7 gives 7, while stored 7 with reply 5
		// stays 7.
		if (SlothChat.getInstance().getVersionCode() < recv.getVersion_id()) {
			SlothChat.getInstance().setVersionCode(
					recv.getVersion_id());
		}
		callback.activity.refreshContactList(false);
	}
}
