package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROOM_SLOTH_MSG": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class RoomSlothMsgDao extends TableDao<RoomSlothMsg> {

    public static final String TABLENAME = "ROOM_SLOTH_MSG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgBigType = new Property(1, Integer.class, "msgBigType", false, "MSG_BIG_TYPE");
        public final static Property MsgChatType = new Property(2, Integer.class, "msgChatType", false, "MSG_CHAT_TYPE");
        public final static Property IsTroop = new Property(3, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property IsSend = new Property(4, Integer.class, "isSend", false, "IS_SEND");
        public final static Property MsgStatus = new Property(5, Integer.class, "msgStatus", false, "MSG_STATUS");
        public final static Property ConversationId = new Property(6, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property TalkerId = new Property(7, Long.class, "talkerId", false, "TALKER_ID");
        public final static Property MsgUniqueId = new Property(8, String.class, "msgUniqueId", false, "MSG_UNIQUE_ID");
        public final static Property IsDownload = new Property(9, Integer.class, "isDownload", false, "IS_DOWNLOAD");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property ImgPath = new Property(11, String.class, "imgPath", false, "IMG_PATH");
        public final static Property IsReSend = new Property(12, Integer.class, "isReSend", false, "IS_RE_SEND");
        public final static Property MsgTime = new Property(13, Long.class, "msgTime", false, "MSG_TIME");
        public final static Property TalkerName = new Property(14, String.class, "talkerName", false, "TALKER_NAME");
        public final static Property TopicUuid = new Property(15, String.class, "topicUuid", false, "TOPIC_UUID");
        public final static Property TopicNewMsg = new Property(16, String.class, "topicNewMsg", false, "TOPIC_NEW_MSG");
        public final static Property TopicType = new Property(17, Integer.class, "topicType", false, "TOPIC_TYPE");
        public final static Property TopicMsgNums = new Property(18, Integer.class, "topicMsgNums", false, "TOPIC_MSG_NUMS");
        public final static Property TopicMembers = new Property(19, Integer.class, "topicMembers", false, "TOPIC_MEMBERS");
        public final static Property TopicNewMsgNum = new Property(20, Integer.class, "topicNewMsgNum", false, "TOPIC_NEW_MSG_NUM");
        public final static Property Reserve1 = new Property(21, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(22, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property LimitType = new Property(23, Integer.class, "limitType", false, "LIMIT_TYPE");
        public final static Property LimitTime = new Property(24, Long.class, "limitTime", false, "LIMIT_TIME");
        public final static Property Reserve3 = new Property(25, Integer.class, "reserve3", false, "RESERVE3");
        public final static Property Reserve4 = new Property(26, String.class, "reserve4", false, "RESERVE4");
        public final static Property Coin_type = new Property(27, Integer.class, "coin_type", false, "COIN_TYPE");
        public final static Property Coin = new Property(28, Integer.class, "coin", false, "COIN");
        public final static Property TalkerHeadicon = new Property(29, String.class, "talkerHeadicon", false, "TALKER_HEADICON");
    }

    public RoomSlothMsgDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, RoomSlothMsg.class);
    }
}
