package com.elnovio.im.table;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.AbsSlothMsg;
import com.elnovio.im.chat.MessageChatBody;
import com.elnovio.im.chat.MessageType;
import com.elnovio.im.chat.NotificationContent;
import com.elnovio.im.chat.SlothChat;
import com.elnovio.im.chat.chatbodys.MsgImage;
import com.elnovio.im.chat.chatbodys.MsgText;

/**
 * One chat message row (table SLOTH_MSG). The body travels as JSON; allotBody fills the columns
 * from it: text in CONTENT, image local path in CONTENT, remote url in IMG_PATH and
 * width/height/type in RESERVE1..3, any other type its body JSON in CONTENT.
 */
public class SlothMsg extends AbsSlothMsg implements Parcelable {

    private Long id;
    private int msgBigType;
    private int msgChatType;
    private int isTroop;
    private int isSend;
    private int msgStatus;
    private long conversationId;
    private Long talkerId;
    private int isDownload;
    private String content;
    private String imgPath;
    private int isReSend;
    private Long msgTime;
    private String talkerName;
    private String topicUuid;
    private String topicNewMsg;
    private int topicType;
    private int topicMsgNums;
    private int topicMembers;
    private Integer topicNewMsgNum;
    private int reserve1;
    private int reserve2;
    private int limitType;
    private long limitTime;
    private int reserve3;
    private String reserve4;
    private int coin_type;
    private int coin;
    private String talkerHeadicon;

    public SlothMsg() {
        talkerId = 0L;
        msgTime = 0L;
        topicNewMsgNum = 0;
    }

    /**
     * Takes the body and fills the columns from it. The conversation is the receiver when this
     * user sent it (or nobody is named as sender), else the sender; troop messages stay in the
     * troop's conversation.
     */
    @Override
    public void allotBody(MessageChatBody msgChatBody) {
        super.allotBody(msgChatBody);
        if (msgChatBody == null) {
            return;
        }
        msgBigType = msgChatBody.getType();
        msgChatType = msgChatBody.getMessage_type();
        long me = SlothChat.getInstance().getUserId();
        boolean troop = MessageType.isTroopBody(msgChatBody);
        isTroop = troop ? 1 : 0;
        if (msgChatBody.getSender_id() == 0 || msgChatBody.getSender_id() == me) {
            isSend = 1;
            conversationId = msgChatBody.getReceiver_id();
            talkerId = me;
        } else {
            isSend = 0;
            conversationId = troop ? msgChatBody.getReceiver_id() : msgChatBody.getSender_id();
            talkerId = msgChatBody.getSender_id();
            if (msgChatBody.getNickname() != null) talkerName = msgChatBody.getNickname();
            if (msgChatBody.getHeadicon() != null) talkerHeadicon = msgChatBody.getHeadicon();
        }
        topicType = msgChatBody.getTopic_type();
        topicUuid = msgChatBody.getTopic_uuid();
        limitTime = msgChatBody.getLimit_time();
        limitType = msgChatBody.getLimit_type();
        coin_type = msgChatBody.getCoin_type();
        coin = msgChatBody.getCoin();
        if (msgTime == 0) {
            msgTime = msgChatBody.getTimestamp() > 0 ? msgChatBody.getTimestamp() : System.currentTimeMillis();
        }
        if (msgChatBody instanceof MsgText) {
            content = ((MsgText) msgChatBody).getContent();
        } else if (msgChatBody instanceof MsgImage) {
            MsgImage image = (MsgImage) msgChatBody;
            content = image.getLocal_url();
            imgPath = image.getRemote_url();
            reserve1 = image.getWidth();
            reserve2 = image.getHeight();
            reserve3 = image.getImage_type();
        } else {
            content = JSON.toJSONString(msgChatBody);
        }
    }

    /** Sets the body read back from the row, leaving the columns as they are. */
    public void allotBodyFromDb(MessageChatBody msgChatBody) {
        body = msgChatBody;
    }

    /** The body; for a row read from the database it is rebuilt from the columns on first use. */
    @Override
    public MessageChatBody gainBody() {
        if (body == null && msgChatType != 0) {
            jsonToMessageChatBody(this, content);
        }
        return body;
    }

    public String getUuid() {
        return getMsgUniqueId();
    }

    /** Notification for this message: tapping it opens the conversation (type 8007). */
    public NotificationContent gainNewSlothMsgNotification() {
        String title = talkerName != null && !talkerName.isEmpty() ? talkerName : String.valueOf(conversationId);
        Intent intent = NotificationContent.openConversationIntent(conversationId);
        return new NotificationContent((int) conversationId, title, MessageType.digest(this), intent, msgTime);
    }

    /** Broadcast telling an open chat and the conversation list that this message arrived. */
    public Intent gainSlothMsgBroadCast() {
        if (msgBigType == 9071) {
            // a call signal: the call screens' ordered receiver reads it from VideoCallManager.signals
            return new Intent(SlothChat.getInstance().getChatCallSignalRecvBroAction())
                    .putExtra(SlothChat.BROADCAST_PARAM_FROM, SlothChat.BROADCAST_TYPE_CALL_SIGNAL_MSG)
                    .putExtra(SlothChat.BROADCAST_PARAM_MSG_UUID, getMsgUniqueId());
        }
        Intent intent = new Intent(SlothChat.getInstance().getSlothMsgRecvBroAction());
        intent.putExtra(SlothChat.BROADCAST_PARAM_TYPE, SlothChat.BROADCAST_TYPE_SLOTH_MSG);
        intent.putExtra(SlothChat.BROADCAST_PARAM_ID, conversationId);
        intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_UUID, getMsgUniqueId());
        intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_TOPIC_UUID, topicUuid);
        intent.putExtra(SlothChat.BROADCAST_PARAM_MSG_TOPIC_TYPE, topicType);
        return intent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMsgBigType() {
        return msgBigType;
    }

    public void setMsgBigType(int msgBigType) {
        this.msgBigType = msgBigType;
    }

    public int getMsgChatType() {
        return msgChatType;
    }

    public void setMsgChatType(int msgChatType) {
        this.msgChatType = msgChatType;
    }

    public int getIsTroop() {
        return isTroop;
    }

    public void setIsTroop(int isTroop) {
        this.isTroop = isTroop;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(Long talkerId) {
        this.talkerId = talkerId;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getIsReSend() {
        return isReSend;
    }

    public void setIsReSend(int isReSend) {
        this.isReSend = isReSend;
    }

    public Long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Long msgTime) {
        this.msgTime = msgTime;
    }

    public String getTalkerName() {
        return talkerName;
    }

    public void setTalkerName(String talkerName) {
        this.talkerName = talkerName;
    }

    public String getTopicUuid() {
        return topicUuid;
    }

    public void setTopicUuid(String topicUuid) {
        this.topicUuid = topicUuid;
    }

    public String getTopicNewMsg() {
        return topicNewMsg;
    }

    public void setTopicNewMsg(String topicNewMsg) {
        this.topicNewMsg = topicNewMsg;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicMsgNums() {
        return topicMsgNums;
    }

    public void setTopicMsgNums(int topicMsgNums) {
        this.topicMsgNums = topicMsgNums;
    }

    public int getTopicMembers() {
        return topicMembers;
    }

    public void setTopicMembers(int topicMembers) {
        this.topicMembers = topicMembers;
    }

    public Integer getTopicNewMsgNum() {
        return topicNewMsgNum;
    }

    public void setTopicNewMsgNum(Integer topicNewMsgNum) {
        this.topicNewMsgNum = topicNewMsgNum;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(long limitTime) {
        this.limitTime = limitTime;
    }

    public int getReserve3() {
        return reserve3;
    }

    public void setReserve3(int reserve3) {
        this.reserve3 = reserve3;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public int getCoin_type() {
        return coin_type;
    }

    public void setCoin_type(int coin_type) {
        this.coin_type = coin_type;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getTalkerHeadicon() {
        return talkerHeadicon;
    }

    public void setTalkerHeadicon(String talkerHeadicon) {
        this.talkerHeadicon = talkerHeadicon;
    }


    protected SlothMsg(Parcel in) {
        ParcelRows.read(in, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelRows.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SlothMsg> CREATOR = new Creator<SlothMsg>() {
        @Override
        public SlothMsg createFromParcel(Parcel in) {
            return new SlothMsg(in);
        }

        @Override
        public SlothMsg[] newArray(int size) {
            return new SlothMsg[size];
        }
    };
}
