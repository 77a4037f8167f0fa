/*
 * Receives the server reply to a move-friend request. When the reply body reports error 0, it
 * posts a MoveSuccessTask to the UI thread, which applies the move locally.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.MoveFriGroupRecv;
import com.elnovio.im.table.Contact;

import util.UiUtils;

/**
 * 移动分组回调
 *
 */
class MoveFriGroupCallback extends IGetCallBack.Stub{
	final ImFriendListActivity activity;
	final Contact contact;
	final long groupId; 

	MoveFriGroupCallback(ImFriendListActivity activity,
			Contact contact, long groupId) {
		this.activity = activity;
		this.contact = contact;
		this.groupId = groupId;
	}

	@Override
	public void onSyncGetMsgRecv(SlothGet recv) {
		if (recv != null && recv.getBody() != null) {
			try {
				MoveFriGroupRecv recvbody = (MoveFriGroupRecv) recv.getBody();
				// A nonzero error, a wrong body type (caught below) or a send failure ends without
				// any UI change.
				if (recvbody != null && recvbody.getError() == 0) {
					UiUtils.runOnUiThread(new MoveSuccessTask(this, recvbody));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSyncGetMsgSendFailed(int resultCode) {
	}

	
}
