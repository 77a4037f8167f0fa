package com.elnovio.im.chat.chatbodys;

import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.table.SlothMsg;
import com.elnovio.lover.R;

/**
 * Recall of an earlier message (7021): recall_uuid names it, recall_time is its time.
 */
public class MsgRecall extends MessageChatBody {

    private String recall_uuid;
    private long recall_time;

    public MsgRecall() {
        setMessage_type(7021);
    }

    /**
     * The notice that replaces the recalled message in the same conversation: "you recalled" for
     * the sender's own recall, else "the peer recalled".
     */
    public SlothMsg transferToRemindSloth(SlothMsg recallMsg, boolean isSelf) {
        MsgRemind remind = new MsgRemind();
        remind.setReceiver_id(recallMsg.getConversationId());
        remind.setTimestamp(recallMsg.getMsgTime());
        remind.setContent(SlothChat.getInstance().getAppContext().getString(isSelf ? R.string.im_recall_self : R.string.im_recall_peer));
        SlothMsg msg = new SlothMsg();
        msg.allotBody(remind);
        msg.setConversationId(recallMsg.getConversationId());
        msg.setIsTroop(recallMsg.getIsTroop());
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
