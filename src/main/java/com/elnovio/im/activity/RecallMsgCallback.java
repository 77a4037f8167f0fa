/*
 * Completes a message recall when the server answers. On success it turns the recall body into a
 * remind message and removes the recalled target if one was given. It then adds the remind message
 * to the conversation and saves it on the database pool through SaveMsgTask. Failures show a
 * dialog, and code 3001 gets its own text.
 */
package com.elnovio.im.activity;

import com.elnovio.im.chat.IMsgCallBack;
import com.elnovio.im.chat.ManagerConversation;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.chatbodys.MsgRecall;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

import app.util.DialogHelper;
import util.UiUtils;

/**
 * Handles the server response to a message recall.
 */
class RecallMsgCallback extends IMsgCallBack.Stub {
    final ImChatActivity activity;
    final SlothMsg recallMsg;
    final SlothMsg targetMsg;
    final int position;

    RecallMsgCallback(ImChatActivity activity, SlothMsg recallMsg, SlothMsg targetMsg, int position) {
        this.activity = activity;
        this.recallMsg = recallMsg;
        this.targetMsg = targetMsg;
        this.position = position;
    }

    @Override
    public void onMsgFinished(int result, long code, String id, String data) {
        // Success needs result 9060, code 0 and a returned id that ends the recall message's
        // unique id; anything else goes to the dialog branch.
        if (result == 9060 && code == 0 &&
                recallMsg.getMsgUniqueId().endsWith(id)) {
            MsgRecall remindModel = (MsgRecall) recallMsg.gainBody();
            SlothMsg remindMsg = remindModel.transferToRemindSloth(recallMsg, true);
            if (targetMsg != null) {
                boolean isLast = false;
                SlothMsg lastMsg = null;
                // Deleting the last item passes the previous one as the new last message; position
                // 5 of 6 items passes item 4, while a single item at position 0 passes null.
                if (position == activity.messageAdapter.getCount() - 1) {
                    isLast = true;
                    if (position > 0) {
                        lastMsg = activity.messageAdapter.getItem(position - 1);
                    }
                }
                // ResetInputTask is posted on the UI thread for targets of topic type 1, before
                // the deletion runs.
                if (targetMsg.getTopicType() == 1) {
                    UiUtils.runOnUiThread(new ResetInputTask(this));
                }
                ManagerConversation.getInstance().deleSlothMsg(targetMsg, isLast,
                        lastMsg);
            }
            ManagerConversation.getInstance().addSlothMsg(remindMsg);
            SlothChat.getInstance().imDbOperaThreadPool.submit(new SaveMsgTask(this, remindMsg));
        } else {
            if (code == 3001) {
                DialogHelper.showMessage(activity, R.string.V7);
            } else {
                DialogHelper.showMessage(activity, R.string.T7);
            }
        }
    }
}
