package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class ConversationDao extends TableDao<Conversation> {

    public static final String TABLENAME = "CONVERSATION";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ConvName = new Property(2, String.class, "convName", false, "CONV_NAME");
        public final static Property ConvHeadicon = new Property(3, String.class, "convHeadicon", false, "CONV_HEADICON");
        public final static Property IsTroop = new Property(4, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property IsTop = new Property(5, Integer.class, "isTop", false, "IS_TOP");
        public final static Property MsgType = new Property(6, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property Draft = new Property(7, String.class, "draft", false, "DRAFT");
        public final static Property Digest = new Property(8, String.class, "digest", false, "DIGEST");
        public final static Property UnReadCount = new Property(9, Integer.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property ConversationTime = new Property(10, Long.class, "conversationTime", false, "CONVERSATION_TIME");
        public final static Property Reserve1 = new Property(11, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(12, Integer.class, "reserve2", false, "RESERVE2");
        public final static Property Reserve3 = new Property(13, String.class, "reserve3", false, "RESERVE3");
    }

    public ConversationDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, Conversation.class);
    }
}
