/*
 * Handles the server's reply to a troop-member removal. Error 0 removes the row at the
 * long-pressed position, and 315 first deletes the member from the local database on the IM pool.
 * 318 and any other code show a toast, and a failed send shows the generic failure toast.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.IGetCallBack;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.SlothGet;
import com.elnovio.im.chat.recvbodys.get.DeleTroopMemberRecv;
import com.elnovio.im.chat.sendbodys.get.DeleTroopMemberSend;
import com.elnovio.lover.R;

import util.UiUtils;

class RemoveMemberCallback extends IGetCallBack.Stub {

    final RemoveMemberConfirmListener listener;
    /**
     * The request body is kept so DeleteLocalMemberTask can read the troop and member ids.
     */
    final DeleTroopMemberSend send;

    RemoveMemberCallback(RemoveMemberConfirmListener listener, DeleTroopMemberSend send) {
        this.listener = listener;
        this.send = send;
    }

    @Override
    public void onSyncGetMsgRecv(SlothGet recv) {
        if (recv != null && recv.getBody() != null) {
            DeleTroopMemberRecv recvBody = (DeleTroopMemberRecv) recv.getBody();
            if (recvBody != null) {
                int error = recvBody.getError();
                if (error == 0) {
                    listener.listener.activity.userAdapter.removeItem(listener.position, listener.contact.gainId());
                } else if (error == 318) {
                    UiUtils.showToast(R.string.y7);
                } else if (error == 315) {
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new DeleteLocalMemberTask(this));
                } else {
                    UiUtils.showToast(R.string.ad);
                }
            }
        }
    }

    @Override
    public void onSyncGetMsgSendFailed(int error) {
        UiUtils.showToast(R.string.ad);
    }
}
