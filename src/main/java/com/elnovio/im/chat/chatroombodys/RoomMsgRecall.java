package com.elnovio.im.chat.chatroombodys;

import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.lover.R;

/**
 * Recall of an earlier room message (7021): recall_uuid names it. The sender's callback hears
 * whether the room took the recall.
 */
public class RoomMsgRecall extends MessageChatRoomBody {

    public interface OnMsgReCallBack {
        void onReCallBack(boolean succ);
    }

    private String recall_uuid;
    private long recall_time;
    private transient OnMsgReCallBack onMsgReCallBack;

    public RoomMsgRecall() {
        setMessage_type(7021);
    }

    public void allotOnMsgReCallBack(OnMsgReCallBack callBack) {
        onMsgReCallBack = callBack;
    }

    /** Tells the sender's callback, once, whether the recall went through. */
    public void notifyReCall(boolean succ) {
        OnMsgReCallBack callBack = onMsgReCallBack;
        onMsgReCallBack = null;
        if (callBack != null) {
            callBack.onReCallBack(succ);
        }
    }

    /** The notice that replaces the recalled message in the same room. */
    public RoomSlothMsg transferToRemindSloth(RoomSlothMsg recallMsg, boolean isSelf) {
        RoomMsgRemind remind = new RoomMsgRemind();
        remind.setRoom_id(recallMsg.getConversationId());
        remind.setTimestamp(recallMsg.getMsgTime());
        remind.setContent(SlothChat.getInstance().getAppContext().getString(isSelf ? R.string.im_recall_self : R.string.im_recall_peer));
        RoomSlothMsg msg = new RoomSlothMsg();
        msg.allotBody(remind);
        msg.setIsSend(isSelf ? 1 : 0);
        msg.setMsgStatus(1);
        return msg;
    }

    public String getRecall_uuid() {
        return recall_uuid;
    }

    public void setRecall_uuid(String recall_uuid) {
        this.recall_uuid = recall_uuid;
    }

    public long getRecall_time() {
        return recall_time;
    }

    public void setRecall_time(long recall_time) {
        this.recall_time = recall_time;
    }
}
