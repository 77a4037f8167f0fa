package com.elnovio.im.table;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_RECOMMEND": the columns are the entity's fields (Properties), bound by TableDao.
 */
public class FriendRecommendDao extends TableDao<FriendRecommend> {

    public static final String TABLENAME = "FRIEND_RECOMMEND";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Headicon = new Property(3, String.class, "headicon", false, "HEADICON");
        public final static Property IsTroop = new Property(4, Integer.class, "isTroop", false, "IS_TROOP");
        public final static Property TroopId = new Property(5, Long.class, "troopId", false, "TROOP_ID");
        public final static Property TroopName = new Property(6, String.class, "troopName", false, "TROOP_NAME");
        public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
        public final static Property IsNew = new Property(8, Integer.class, "isNew", false, "IS_NEW");
        public final static Property UpdateTime = new Property(9, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
    }

    public FriendRecommendDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession, FriendRecommend.class);
    }
}
